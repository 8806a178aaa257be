package com.lannolix.minismspay;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Cancel button: closes the dialog and sends callbackHandler a PhoneDialogHandler.WHAT_CANCEL
 * message whose obj is a Map holding the extras under PhoneDialogHandler.KEY_EXTRAS.
 */
public class CancelClickListener implements View.OnClickListener{
	private EnterPhoneNumberDialog dialog;
	
	public CancelClickListener(EnterPhoneNumberDialog dialog){
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v){
		dialog.dismiss();
		if (dialog.callbackHandler != null) {
			Map<String, Object> result = new HashMap<String, Object>();
			result.put(PhoneDialogHandler.KEY_EXTRAS, dialog.extras);
			dialog.callbackHandler.obtainMessage(PhoneDialogHandler.WHAT_CANCEL, result).sendToTarget();
		}
	}
}
