/*
 * Builds Intents for the SDK's screens. The deprecated profile method rejects quick-login users
 * and host versions below a threshold. It then packs the package name, app credentials, token and
 * target user id into an action Intent bound to a fixed package. The other method returns an
 * explicit Intent for the SDK's personal center activity.
 */
package com.talvetra.gamesdk.api;

import android.content.Context;
import android.content.Intent;

import com.talvetra.gamesdk.activity.MDKPersionalCenterActivity;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.exception.MDKSupportException;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.util.MDKUserType;

/**
 * SDK本身的functional模块
 * 
 */
public class MDKLaunch {

	Log4Android log = new Log4Android(this);
	
	public MDKLaunch() {
		
	}
	
	@Deprecated
	public Intent getUserProfileActivityIntent(String clickUserMomoId , Context callerContext) throws MDKException{
		// Checked before the version, so a temporary account gets error 40213 even on an old host.
		if(MDKMomo.defaultMDKMomo().getUserType() == MDKUserType.MDKUserTypeQuickLogin){
			throw new MDKException(40213, "您还是临时帐号，无法访问个人资料");
		}
		// A version below 203 throws MDKSupportException before any Intent is built.
		if(SDKKit.defaultkit().getMomoVersion() < 203){
			throw new MDKSupportException();
		}
		Intent userProfileIntent = new Intent("com.talvetra.momo.action.USERPROFILE");
		userProfileIntent.setPackage("com.talvetra.momo");
		userProfileIntent.putExtra("packagename", callerContext.getPackageName());
		userProfileIntent.putExtra("appid", MDKAuthentication.defaultAuthentication().getAppKey());
		userProfileIntent.putExtra("appsecret", MDKAuthentication.defaultAuthentication().getAppSecret());
		// The token is read at call time, so it is null before the authentication singleton has
		// been initialized.
		userProfileIntent.putExtra("token", MDKAuthentication.defaultAuthentication().getAuthToken());
		userProfileIntent.putExtra("sdk_version", 107);
		userProfileIntent.putExtra("user_id", clickUserMomoId);
	    return userProfileIntent;
	}
	
	
	
	/**
	 * 获取个人中心的Intent
	 * @param context
	 * @return
	 */
	public Intent getPersionalCenterActivityIntet(Context context){
	    return new Intent(context, MDKPersionalCenterActivity.class);
	}


}
