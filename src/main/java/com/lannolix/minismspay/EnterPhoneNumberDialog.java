/*
 * Builds, entirely in code, a non-cancelable dialog over the given activity that shows a prompt, a
 * text input capped at 11 characters and a row of confirm and cancel buttons. The constructor only
 * stores the activity, the extras map and the caller's handler. Every view is created in onCreate,
 * so the view fields stay null until the dialog is first created or shown. The key listener and
 * both click listeners receive this dialog, which lets them reach its package-visible fields:
 * phoneInput, progressDialog, handler, extras, callbackHandler and phoneNumber.
 */
package com.lannolix.minismspay;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

public class EnterPhoneNumberDialog extends Dialog{
	Activity activity;
	Map extras;
	Handler callbackHandler;
	
	private LinearLayout rootLayout;
	private Button confirmButton, cancelButton;
	private TextView messageView;
	EditText phoneInput;
	ProgressDialog progressDialog;
	/**
	 * Created with a reference to this dialog when the dialog is constructed, before any of its
	 * views exist.
	 */
	Handler handler = new PhoneDialogHandler(this);
	String phoneNumber;
	
	public EnterPhoneNumberDialog(Activity activity, Map extras, Handler callbackHandler){
		super(activity);
		this.activity = activity;
		this.extras = extras;
		this.callbackHandler = callbackHandler;		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		rootLayout = new LinearLayout(activity);
		rootLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER);
		rootLayout.setBackgroundColor(Color.parseColor("#55000000"));
		
		messageView = new TextView(activity);
		// The message is fixed at 260 dp wide so that long prompt text wraps instead of widening
		// the wrap-content root.
		LinearLayout.LayoutParams defaultParams = new LinearLayout.LayoutParams(DensityUtil.dipToPx(activity, 260), LayoutParams.WRAP_CONTENT);
		int padding = DensityUtil.dipToPx(activity, 10);
		messageView.setLayoutParams(defaultParams);
		messageView.setPadding(padding, padding, padding, 0);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		messageView.setTextColor(Color.WHITE);
		rootLayout.addView(messageView);
		
		phoneInput = new EditText(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(DensityUtil.dipToPx(activity, 10), DensityUtil.dipToPx(activity, 10), DensityUtil.dipToPx(activity, 10), 0);
		phoneInput.setLayoutParams(params);
		// The limit also applies to pasted text, because LengthFilter truncates whatever is
		// inserted past 11 characters.
		phoneInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		rootLayout.addView(phoneInput);
		
		LinearLayout buttonsRoot = new LinearLayout(activity);
		buttonsRoot.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		buttonsRoot.setPadding(DensityUtil.dipToPx(activity, 10), DensityUtil.dipToPx(activity, 10), DensityUtil.dipToPx(activity, 10), 0);
		confirmButton = new Button(activity);
		// Both buttons have weight 1, so they split the row's width evenly, with the cancel
		// button's 10 dp left margin as the gap between them.
		confirmButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
		confirmButton.setText("确定");
		buttonsRoot.addView(confirmButton);
		
		cancelButton = new Button(activity);
		LinearLayout.LayoutParams cancelButtonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		cancelButtonParams.setMargins(DensityUtil.dipToPx(activity, 10), 0, 0, 0);
		cancelButton.setLayoutParams(cancelButtonParams);
		cancelButton.setText("取消");
		buttonsRoot.addView(cancelButton);
		rootLayout.addView(buttonsRoot);
		
		setContentView(rootLayout);
		
		setTitle("提示");
		// Neither the back key nor a touch outside dismisses the dialog, so closing it is left to
		// code such as the button listeners.
		setCancelable(false);
		
		// Created here but not shown; it stays in a package-visible field for other code to use.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle("请稍等");
		
		messageView.setText("亲爱的用户，请输入手机号获取验证码验证。");
		// Listeners are attached last, after every view and field they might reference has been
		// set.
		phoneInput.setKeyListener(new PhoneInputKeyListener(this));
		confirmButton.setOnClickListener(new ConfirmClickListener(this));
		cancelButton.setOnClickListener(new CancelClickListener(this));
	}
}
