/*
 * Keeps the SDK's login state in a process-wide singleton and mirrors each value into the
 * "auth_token" SharedPreferences file. init must run first: it stores the app key, redirect URL,
 * scheme and context and opens prefs, and the setters and clear methods dereference prefs. Getters
 * return the in-memory value when one is set and otherwise fall back to prefs. The quick token and
 * the user name also fall back to a file handled by QuickSaveAndGetFromFileUtil. clearAuth wipes
 * both tokens and the auth type but leaves the time and the name in place.
 */
package com.talvetra.gamesdk.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.utils.QuickSaveAndGetFromFileUtil;
import com.talvetra.gamesdk.utils.StringUtils;

public class MDKAuthentication {
	
	/**
	 * AppKey
	 */
	private String appKey = null;
	/**
	 * AppSecret
	 */
	private String appSecret = null;
	/**
	 * 重定向URI
	 */
	private String redirectUrl = null;
	/**
	 * 普通登陆的token
	 */
	private String authToken = null;
	
	/**
	 * 秒玩登陆的token
	 */
	private String quickAuthToken = null; 
	
	/**
	 * 重定向的标识
	 */
	private String scheme = null;
	
	/**
	 * 认证的方式
	 */
	private String authType = null;
	
	
	/**
	 * 认证的时间
	 */
	private String authTime = null;
	
	/**
	 * 用户的登陆类型
	 */
	private MDKUserType userType = MDKUserType.MDKUserTypeUnkown;
	
	/**
	 * 用户名
	 */
	private String userName = null;
	
	/**
	 * 应用的上下文用于存储
	 */
	private Context appContext = null;
	/**
	 * Null until init. Getters test for this and return null or "" instead of reading.
	 */
	private SharedPreferences prefs = null;
	
	private Log4Android log = new Log4Android("MDKAuth");
	
	private static MDKAuthentication instance = null;
	
	/**
	 * Created on first call and reused afterwards; there is no synchronization.
	 */
	public static MDKAuthentication defaultAuthentication(){
		if(instance == null)
			instance = new MDKAuthentication();
		return instance;
	}
	
	void init(String appkey , String redirectUrl ,String scheme, Context appContext){
		this.appKey = appkey;
		this.redirectUrl = redirectUrl;
		this.scheme = scheme;
		this.appContext = appContext;
		this.prefs = this.appContext.getSharedPreferences("auth_token", Context.MODE_PRIVATE);
		// Loads a token saved by an earlier run into memory. prefs must already be assigned here,
		// or getAuthToken would return null.
		this.authToken = this.getAuthToken();
		log.i("----------------------------");
		log.i("this.scheme====" + this.scheme);
		log.i("----------------------------");
	}
	
	public void setAuthToken(String token , String type){
		log.d("保存普通token type=" + type);
		this.authToken = token;
		this.authType = type;
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putString("key_token_out", token);
		editor.putString("key_type_out", type);
		// commit writes synchronously, so the value is on disk when the method returns.
		editor.commit();
	}
	
	public void setAuthTokenQuick(String token){
		this.quickAuthToken = token;
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putString("key_token_quick_out", token);
		editor.commit();
		
		// The file copy is written only while it is empty, so this method never replaces an
		// existing file token.
		if (StringUtils.isEmpty(QuickSaveAndGetFromFileUtil.getTokenFromFile())) {
			QuickSaveAndGetFromFileUtil.writeTokenToFile(token);
		}
	}
	
	public String getAuthTokenQuick(){
		String token = "";
		// Lookup order is memory, then prefs, then file. For example, after a restart with the
		// prefs key removed but the file still present, the file token is returned. The value
		// found is not cached back into the field.
		if (this.quickAuthToken != null) {
			token = this.quickAuthToken;
		} else if (this.prefs == null) {
			token = "";
		} else {
			token = this.prefs.getString("key_token_quick_out", "");
			if (StringUtils.isEmpty(token)) {
				token = QuickSaveAndGetFromFileUtil.getTokenFromFile();
			}
		}
		return token;
	
	}
	
	void clearQuickAuthToken() {
		this.quickAuthToken = null;
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.remove("key_token_quick_out");
		editor.commit();
		
		QuickSaveAndGetFromFileUtil.deleteTokenQuickFile();
	}
	
	MDKUserType getUserType(){
		return this.userType;
	}
	
	public void setUserType(MDKUserType currUserType){
		this.userType = currUserType;
	}

	/**
	 * Returns null before init and "" when nothing was stored, so callers must handle both.
	 */
	public String getType(){
		String type = null;
		if (this.authType != null) {
			type = this.authType;
		}else if(this.prefs == null ){
			type = null;
		}else{
			type = this.prefs.getString("key_type_out" ,"");
		}
		return type;
	}
	/**
	 * 授权时间
	 * @param time
	 */
	void setTime(String time){
		this.authTime = time;
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putString("key_time_out", time);
		editor.commit();
	}
	/**
	 * 获取授权时间
	 * @return
	 */
	public String getTime(){
		String time = null;
		if (this.authTime != null) {
			time = this.authTime;
		}else if(this.prefs == null ){
			time = null;
		}else{
			time = this.prefs.getString("key_time_out" ,"");
		} 
		return time;
	}
	
	public void setName(String name){
		this.userName = name;
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putString("key_name_out", name);
		editor.commit();
		
		if (StringUtils.isEmpty(QuickSaveAndGetFromFileUtil.getNameFromFile())) {
			QuickSaveAndGetFromFileUtil.writeNameToFile(name);
		}
	}
	
	void clearName() {
		this.userName = null;
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.remove("key_name_out");
		editor.commit();
		
		QuickSaveAndGetFromFileUtil.deleteNameQuickFile();
	}
	
	public String getName(){
		String tempName = null;
		if (this.userName != null) {
			tempName = this.userName;
		} else if (this.prefs == null) {
			tempName = null;
		} else {
			tempName = this.prefs.getString("key_name_out", "");
			if (StringUtils.isEmpty(tempName)) {
				tempName = QuickSaveAndGetFromFileUtil.getNameFromFile();
			}
		}
		return tempName;
	}
	
	/**
	 * Unlike the quick token, there is no file fallback. This returns null before init and ""
	 * after init when nothing was saved.
	 */
	public String getAuthToken(){
		String token = null;
		if (this.authToken != null) {
			token = this.authToken;
		}else if(this.prefs == null ){
			token = null;
		}else{
			log.i("获取token");
			token = this.prefs.getString("key_token_out" ,"");
		} 
		
		return token;
	}
	
	/**
	 * Leaves key_time_out, key_name_out and their fields untouched; clearName handles the name.
	 */
	public void clearAuth(){
		this.authToken = null;
		this.quickAuthToken = null;
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.remove("key_token_out");
		editor.remove("key_type_out");
		editor.remove("key_token_quick_out");
		editor.commit();
	}
	
	/**
	 * True only for a non-empty normal token; the quick token is not consulted.
	 */
	public boolean isAuthorized() {
		return !StringUtils.isEmpty(this.getAuthToken());
	}

	public String getAppKey() {
		return appKey;
	}
	
	public String getAppSecret() {
		return appSecret;
	}

	
	public String getRedirectUrl() {
		return redirectUrl;
	}

	String getScheme() {
		return scheme;
	}

	
	
}
