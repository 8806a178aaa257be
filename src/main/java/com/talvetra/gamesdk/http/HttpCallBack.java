package com.talvetra.gamesdk.http;

/**
 * Result of an SDK request, delivered on the main thread.
 */
public interface HttpCallBack<T> {

	void doSucess(T obj, String... params);

	void doFailure(Exception error, int errorCode);

	void doCancel();
}
