package com.lannolix.minismspay;

import android.view.View;
import android.widget.Toast;

/**
 * Confirm button: a valid number (11 digits starting with 1) goes into dialog.phoneNumber, the
 * progress dialog shows, and the dialog's handler finishes the work. A wrong number is told to the
 * user and the dialog stays open.
 */
public class ConfirmClickListener implements View.OnClickListener{
	private EnterPhoneNumberDialog dialog;
	
	public ConfirmClickListener(EnterPhoneNumberDialog dialog){
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v){
		String number = dialog.phoneInput.getText().toString().trim();
		if (!number.matches("1\\d{10}")) {
			Toast.makeText(dialog.activity, "请输入正确的11位手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		dialog.phoneNumber = number;
		dialog.progressDialog.show();
		dialog.handler.sendEmptyMessage(PhoneDialogHandler.WHAT_CONFIRM);
	}
}
