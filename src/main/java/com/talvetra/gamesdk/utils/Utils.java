package com.talvetra.gamesdk.utils;

public class Utils {

	/**
	 * Reads the local token file's format, in which each char of the token is stored shifted up
	 * by key code points: shifts every char back down by key. null gives "".
	 */
	public static String L1Decrypt(String text, int key) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			sb.append((char) (text.charAt(i) - key));
		}
		return sb.toString();
	}
}
