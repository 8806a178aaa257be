package com.talvetra.gamesdk.http;

import android.content.Context;

import com.talvetra.gamesdk.exception.MDKException;

/**
 * A BaseTask whose result goes to an HttpCallBack on the main thread: doSucess(result,
 * successParams()), or doFailure(error, code) with the MDKException's code (40201 wrapped for
 * any other exception). A null callBack is allowed.
 */
public abstract class CallBackTask<T> extends BaseTask {

	public static final int ERROR_UNKNOWN = 40201;

	private final HttpCallBack<T> callBack;

	public CallBackTask(Context context, HttpCallBack<T> callBack) {
		super(context);
		this.callBack = callBack;
	}

	/** The params handed to doSucess; read on the main thread after executeTask. */
	protected String[] successParams() {
		return new String[0];
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onTaskSuccess(Object result) {
		if (callBack != null) {
			callBack.doSucess((T) result, successParams());
		}
	}

	@Override
	protected void onTaskError(Exception e) {
		super.onTaskError(e);
		if (callBack == null) {
			return;
		}
		if (e instanceof MDKException) {
			callBack.doFailure(e, ((MDKException) e).getErrorCode());
		} else {
			callBack.doFailure(new MDKException(ERROR_UNKNOWN, String.valueOf(e.getMessage()), e), ERROR_UNKNOWN);
		}
	}
}
