package com.talvetra.gamesdk.api;

/**
 * Tells the game about SDK events that it does not ask for. The SDK does not know the game's
 * classes, so the game sets a listener (once, at start-up) and the SDK calls it.
 */
public class WebUtil {

	public interface OnBindSuccessListener {
		void onBindSuccess();
	}

	private static OnBindSuccessListener bindSuccessListener = null;

	public static void setOnBindSuccessListener(OnBindSuccessListener listener) {
		bindSuccessListener = listener;
	}

	/** A guest account was bound to a Momo account; nothing happens without a listener. */
	public static void sendBindSuccess() {
		OnBindSuccessListener listener = bindSuccessListener;
		if (listener != null) {
			listener.onBindSuccess();
		}
	}
}
