package com.talvetra.gamesdk.contant;

/**
 * SDK-wide settings.
 */
public class Configs {

	/**
	 * Debug build of the SDK: a login then also uploads the saved crash log.
	 */
	public static boolean DEBUG = false;
}
