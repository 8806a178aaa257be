package com.talvetra.gamesdk.util;

public enum MDKSexType {
	Male,
	Female,
	/** neither given */
	Unknown
}
