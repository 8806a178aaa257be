package com.lannolix.minismspay;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Key listener of the phone number field: only the digits 0-9 are taken, and the phone keyboard
 * is asked for.
 */
public class PhoneInputKeyListener extends NumberKeyListener{
	private static final char[] DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
	
	public PhoneInputKeyListener(EnterPhoneNumberDialog dialog){
	}
	
	@Override
	protected char[] getAcceptedChars(){
		return DIGITS;
	}
	
	@Override
	public int getInputType(){
		return InputType.TYPE_CLASS_PHONE;
	}
}
