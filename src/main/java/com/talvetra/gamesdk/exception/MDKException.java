package com.talvetra.gamesdk.exception;

/**
 * An SDK error with a numeric code (the API's "ec", or a local code such as 40100-range
 * network errors).
 */
public class MDKException extends Exception {

	private static final long serialVersionUID = 1L;

	private int errorCode = 0;

	public MDKException(int code, String msg) {
		super(msg);
		this.errorCode = code;
	}

	public MDKException(int code, String msg, Throwable cause) {
		super(msg, cause);
		this.errorCode = code;
	}

	/**
	 * Wraps another exception. The code is taken from it when it is an MDKException, else 0.
	 * A null argument gives code 0 and no message.
	 */
	public MDKException(Exception e) {
		super(e == null ? null : e.getMessage(), e);
		if (e instanceof MDKException) {
			this.errorCode = ((MDKException) e).getErrorCode();
		}
	}

	public int getErrorCode() {
		return errorCode;
	}
}
