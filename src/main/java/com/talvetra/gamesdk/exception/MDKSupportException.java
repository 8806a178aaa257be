package com.talvetra.gamesdk.exception;

/**
 * Thrown when the installed Momo app is too old for the requested feature.
 */
public class MDKSupportException extends MDKException {

	private static final long serialVersionUID = 1L;

	public MDKSupportException() {
		super(40214, "陌陌版本过低");
	}
}
