package com.talvetra.gamesdk.util;

/**
 * Login type of the user. The order matches the API's user_type 0..3.
 */
public enum MDKUserType {
	/** 0: unknown (default) */
	MDKUserTypeUnkown,
	/** 1: quick-login guest, not bound */
	MDKUserTypeQuickLogin,
	/** 2: quick-login guest, bound to a Momo account */
	MDKUserTypeQuickLoginBind,
	/** 3: normal Momo user */
	MDKUserTypeNormal
}
