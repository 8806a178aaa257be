package com.talvetra.gamesdk.util;

/**
 * Which friends to list: those who authorised the game, or the others.
 */
public enum MDKAuthType {
	Authorized,
	Unauthorized
}
