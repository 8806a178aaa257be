package com.talvetra.gamesdk.util;

/**
 * Momo membership level. The order matches the API's vip_level 0..4.
 */
public enum MDKVipLevel {
	/** 0: not a member */
	Non,
	/** 1 */
	Normal,
	/** 2 */
	Annual,
	/** 3 */
	Flagship,
	/** 4 */
	AnnualSVIP
}
