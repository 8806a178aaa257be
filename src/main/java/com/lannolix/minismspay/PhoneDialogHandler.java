package com.lannolix.minismspay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * The dialog's own handler, on the main looper. On WHAT_CONFIRM it closes the progress dialog and
 * the dialog, then sends callbackHandler a WHAT_CONFIRM message whose obj is a Map with the number
 * under KEY_PHONE_NUMBER and the dialog's extras under KEY_EXTRAS. Cancel (see
 * CancelClickListener) sends WHAT_CANCEL with the same Map but no number.
 */
public class PhoneDialogHandler extends Handler{
	public static final int WHAT_CONFIRM = 1;
	public static final int WHAT_CANCEL = 2;
	
	public static final String KEY_PHONE_NUMBER = "phoneNumber";
	public static final String KEY_EXTRAS = "extras";
	
	private EnterPhoneNumberDialog dialog;
	
	public PhoneDialogHandler(EnterPhoneNumberDialog dialog){
		super(Looper.getMainLooper());
		this.dialog = dialog;
	}
	
	@Override
	public void handleMessage(Message msg){
		if (msg.what != WHAT_CONFIRM) {
			return;
		}
		if (dialog.progressDialog != null) {
			dialog.progressDialog.dismiss();
		}
		dialog.dismiss();
		if (dialog.callbackHandler != null) {
			Map<String, Object> result = new HashMap<String, Object>();
			result.put(KEY_PHONE_NUMBER, dialog.phoneNumber);
			result.put(KEY_EXTRAS, dialog.extras);
			dialog.callbackHandler.obtainMessage(WHAT_CONFIRM, result).sendToTarget();
		}
	}
}
