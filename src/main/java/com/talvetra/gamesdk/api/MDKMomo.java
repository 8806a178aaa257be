/*
 * Singleton SDK entry point: registers app credentials, starts payment SDKs according to
 * configuration, and drives login, binding, logout and lifecycle reporting against the game API.
 * Login reuses a stored quick token when one exists; otherwise it chains GuestCodeTask, then
 * AccessTokenTask, then a login request. Results returned to an activity come back through
 * loginWithAuth, which finishes either a login or a bind depending on isLoginFlow. Every
 * successful login passes through loginSuccessCallBack, which records the user, starts location
 * and heartbeat, and forwards to the game's listener. registerWithAppinfo must run first, because
 * appContext and both static managers are assigned only there.
 */
package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import cn.egame.terminal.paysdk.EgamePay;
import cn.play.dserv.CheckTool;

import com.arcsoft.hpay100.HPaySdkAPI;
import com.talvetra.gamesdk.activity.MDKPersionalCenterActivity;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.contant.Configs;
import com.talvetra.gamesdk.db.DBManager;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.BaseAPI;
import com.talvetra.gamesdk.http.BaseTask;
import com.talvetra.gamesdk.http.CallBackTask;
import com.talvetra.gamesdk.http.CrashLogHttpManager;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.LoginHttpManager;
import com.talvetra.gamesdk.http.RefereeService;
import com.talvetra.gamesdk.http.StatisticsLogHttpManager;
import com.talvetra.gamesdk.http.manager.HeartBeatManager;
import com.talvetra.gamesdk.http.manager.LocationManager;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.manager.MsgManager;
import com.talvetra.gamesdk.util.MDKLogoPlaceType;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.utils.AdUtils;
import com.talvetra.gamesdk.utils.DeviceIdUtils;
import com.talvetra.gamesdk.utils.QuickSaveAndGetFromFileUtil;
import com.talvetra.gamesdk.utils.RegexpUtils;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.AnnouncementWebWindowManeger;
import com.upay.billing.sdk.Upay;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached only through defaultMDKMomo, since the constructor is private; all fields below are
 * shared by every caller of that one instance.
 */
public class MDKMomo extends BaseAPI{
	
	
	/**
	 * loginWithAuth ignores any activity result whose request code differs from this value.
	 */
	public static final int REQUEST_AUHT=0x7a;
	/**
	 * Both managers are assigned in registerWithAppinfo and used by login success and logout, so
	 * those paths throw a NullPointerException if registration hasn't run.
	 */
	private static LocationManager locationManager=null;
	private static HeartBeatManager heartBeatManager=null;

	/**
	 * Passed to setAuthToken as the token type and compared with MDKAuthentication.getType() to
	 * choose the quick-login branches.
	 */
	public final static String QUICK="quick";
	public final static String COMMOM="commom";
	/**
	 * Set by loginOut and used later for login requests, bind requests and the announcement window
	 * in appBecomeActive.
	 */
	private Activity activity;
	/**
	 * Both fields are set together by gameBindGuestAccount and read only by tokenCallBack.
	 */
	private HttpCallBack<MDKPersional> bindGuestListener;
	private Context bindGuestActivity;
	/**
	 * The holder class is initialized on the first defaultMDKMomo call, and JVM class
	 * initialization guarantees exactly one instance.
	 */
	private static class InstanceHolder {
		private static final MDKMomo instance = new MDKMomo();
	}
	
	/**
	 * When false, a RESULT_OK in loginWithAuth is treated as a bind instead of a login; loginOut
	 * and both outcomes of bindCallBack set it back to true.
	 */
	private boolean isLoginFlow = true;
	static {
		// Runs when the class loads, so a missing native library fails with UnsatisfiedLinkError
		// before any method can be used.
		System.loadLibrary("tradelib");
	}
	private MDKMomo() {
	}
	
	/**
	 * Returns the listener stored by the most recent loginOut, or null before the first one.
	 */
	public HttpCallBack<MDKPersional> getLoginListener() {
		return loginListener;
	}
	
	public static MDKMomo defaultMDKMomo() {
		return InstanceHolder.instance;
	}

	private Context appContext=null;
	private Log4Android logger = new Log4Android(MDKMomo.class.getSimpleName());
	
	/** 
	* @Title: registerWithAppinfo 
	* @param appkey
	* @param redirectUrl
	* @param SCHEME
	* @param isDebug 是否调试
	* @param appContext
	*/
	public void registerWithAppinfo(String appkey,String redirectUrl,String SCHEME,boolean isDebug, Context appContext) {
		// Order matters: authentication and the payment SDKs are initialized from the caller's
		// context before appContext is stored. If CTEGamePay is configured, the argument must be
		// an Activity, or the cast below throws ClassCastException.
		MDKAuthentication.defaultAuthentication().init(appkey, redirectUrl, SCHEME,appContext.getApplicationContext());
		
		if(RegexpUtils.regexPayment(appContext,"CTEGamePay")){
			logger.i("EgamePay.init================");
			EgamePay.init((Activity) appContext);
			CheckTool.init(appContext);
		}
		if(RegexpUtils.regexPayment(appContext,"YouyifuPay")){
			logger.i("HPaySdkAPI.initHPaySdk==========");
			//初始化优易付相关参数
			HPaySdkAPI.initHPaySdk(appContext);
		}
		SDKKit.defaultkit().init(appContext);
		// Resets the init_state flag to false in the init_sharePreference file on every
		// registration.
		SharedPreferencesUtil.saveValueTOFile(appContext.getApplicationContext(), "init_state", false, "init_sharePreference");
		RefereeService.getInstance().initApiHosts();
		this.appContext=appContext.getApplicationContext();
		// Turns on the Log4Android output that is limited to debug builds of the caller.
		Log4Android.IS_CP_DEBUG=isDebug;
		
		// Runs on its own thread, so registration returns before that request finishes.
		initDebugDomain();
		
		//insert table_check
		DBManager.insertDBbugLog("table_check", 3, "registerWithAppinfo", "50101", "appid = "+appkey+", redirectUrl = "+redirectUrl
				+", scheme = "+MDKAuthentication.defaultAuthentication().getScheme()+", market = "+SDKKit.defaultkit().getMarketSource()
				+", gameVersion = "+SDKKit.defaultkit().getGameVersionName()+", sdkVersion = "+defaultMDKMomo().getSDKVersionName());
		
		// Created here and not at class load because LocationManager needs the application
		// context.
		locationManager=LocationManager.defaultLocationManager(this.appContext);
		heartBeatManager=HeartBeatManager.defaultHeartBeatManager();
		
		// caseNo is overwritten before each check-log line, so it holds only the number of the
		// last line written.
		caseNo = 1;
		Log.i(logTag, logHeader+"CaseNo:"+caseNo+"\nDescription:"+appkey+","+redirectUrl+","+MDKAuthentication.defaultAuthentication().getScheme()+","+SDKKit.defaultkit().getMarketSource()+","+SDKKit.defaultkit().getGameVersionName()+","+defaultMDKMomo().getSDKVersionName()+logFooter);
		caseNo = 9;
		Log.i(logTag, logHeader+"CaseNo:"+caseNo+"\nDescription: SDK版本号为:"+defaultMDKMomo().getSDKVersionName()+logFooter);
	}
	
	private String logTag = "MOMOSDK";
	private String logHeader = "\n=================MDKCheckLog==================\n";
	private String logFooter = "\n=============================================";
	private int caseNo = 1;
	/**
	 * The network call runs on a new thread; an MDKException is only logged and never reaches the
	 * caller.
	 */
	private void initDebugDomain() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					new LoginHttpManager().debugDomain();
				} catch (MDKException e) {
					logger.e(e);
				}
			}
		}).start();
	}

	/**
	 * loginListener is the game's callback for the current login; bindListener is set only when a
	 * bind starts from MDKPersionalCenterActivity.
	 */
	HttpCallBack<MDKPersional> loginListener=null;
	HttpCallBack<MDKPersional> bindListener=null;
	private  String bindToken=null;
	/**
	 * mPersion and isLogin are set by loginSuccessCallBack; logout clears isLogin but keeps
	 * mPersion.
	 */
	public MDKPersional mPersion=null;
	public boolean isLogin=false;
	/**
	 * Starts a login using one of three paths: an authorized quick token logs in directly, a
	 * stored quick token is first made the current token and then used, and otherwise the guest
	 * flow (guest code, then access token, then login) runs. Each path ends in
	 * loginSuccessCallBack.
	 */
	public void loginOut(Activity activity,HttpCallBack<MDKPersional> loginListener) {
		this.loginListener=loginListener;
		this.activity=activity;
		isLoginFlow = true;
		
		//上传登录点击埋点
		new StatisticsLogHttpManager().uploadStatisLog(activity, false, "3", "1", "login_type", "1");
		
		if (MDKAuthentication.defaultAuthentication().isAuthorized()&&MDKAuthentication.defaultAuthentication().getType().equals(QUICK)) {
			logger.i("已经授权，直接进行登录");
			LoginHttpManager manager=new LoginHttpManager();
			manager.login(activity, "auto",loginSuccessCallBack);
		}else if(!StringUtils.isEmpty(MDKAuthentication.defaultAuthentication().getAuthTokenQuick())){
			MDKAuthentication.defaultAuthentication().setAuthToken(MDKAuthentication.defaultAuthentication().getAuthTokenQuick() , QUICK );
			LoginHttpManager manager=new LoginHttpManager();
			manager.login(activity, "auto", loginSuccessCallBack);
		} else {
			logger.i("进行授权====");
			new GuestCodeTask(appContext).execute();
		}
	}

	
	/**
	 * Shared by every login path, so each success updates the same user id, mPersion and
	 * background managers before reaching the game.
	 */
	HttpCallBack<MDKPersional> loginSuccessCallBack=new HttpCallBack<MDKPersional>(){
		@Override
		public void doSucess(MDKPersional obj, String... params) {
			onLoginSuccess(obj, params);
		}

		public void onLoginSuccess(MDKPersional obj, String... params) {
			// The login code is taken only when exactly one parameter is passed; ("a","b") or no
			// parameters give "".
			String loginCode="";
			if (params != null && params.length > 0) {
				if (params.length == 1) {
					loginCode = params[0];
				}
			}		
			
			// The user id is written to preferences first, because appBecomeActive reads it back
			// to decide whether to upload device data.
			saveUserId(obj.getUserId());
			mPersion=obj;
			logger.i("login : login code = "+loginCode);
			// Both managers must come from registerWithAppinfo; they keep running until logout
			// stops them.
			locationManager.startAutoLoc();
			heartBeatManager.startHeartBeat();
			if (Configs.DEBUG) {
				new CrashLogHttpManager().uploadCrashLog(appContext);
			}
			isLogin = true;
			SharedPreferencesUtil.clearAll(activity);
			new LoginHttpManager().gameAd(activity);
			// The game's listener gets the login code, not the full parameter list.
			loginListener.doSucess(obj, loginCode);
		}
		
		@Override
		public void doFailure(Exception error, int errorCode) {
			// Failure and cancel are forwarded unchanged; loginListener must be set by loginOut
			// first.
			loginListener.doFailure(error, errorCode);
		}
		
		@Override
		public void doCancel() {
			loginListener.doCancel();
		};
	};
	
	
	/**
	 * Called with the game's activity result. RESULT_OK completes a login or bind, RESULT_CANCELED
	 * and any other code report to the listener, and 124 completes a login with the stored
	 * mPersion.
	 */
	public void loginWithAuth(int requestcode, int result, Intent data , HttpCallBack<MDKPersional> loginListener,Context context) {
		if (requestcode==REQUEST_AUHT) {
			switch (result) {
			case Activity.RESULT_OK:
				if (isLoginFlow) {
					// The extra's login type is replaced by "client" when the installed client
					// supports the game SDK (version code 77 or higher) and no quick token is
					// stored.
					String logintype=data.getStringExtra("logintype");
					//SDK版本支持客户端登录且没有快速登录token时，按client方式登录
					if(defaultMDKMomo().isSupportGameSDK()&&StringUtils.isEmpty(MDKAuthentication.defaultAuthentication().getAuthTokenQuick())){
						logintype = "client";
					}
				
					logger.i("授权成功后，进行登录=====");
					String token=data.getStringExtra("token");
					logger.i("lgoinWithAuth token received");
					
					// A quick-type session stores the token both as the current token and as the
					// quick token; any other type stores it only as a common token.
					if (MDKAuthentication.defaultAuthentication().getType().equals(QUICK)) {
						MDKAuthentication.defaultAuthentication().setAuthToken(token, QUICK);
						MDKAuthentication.defaultAuthentication().setAuthTokenQuick(token);
					}else {
						MDKAuthentication.defaultAuthentication().setAuthToken(token, COMMOM);
					}
					
					LoginHttpManager manager=new LoginHttpManager();
					// Uses the activity saved by loginOut, not the context argument.
					manager.login(activity,logintype,loginSuccessCallBack);
				}else {
					String token=data.getStringExtra("token");
					logger.i("lgoinWithAuth token received");
					bindToken=token;
					// bindListener is assigned only for the personal center, and bindCallBack
					// calls it only in that same case.
					if(activity instanceof MDKPersionalCenterActivity){
						bindListener =loginListener;
					}
					new LoginHttpManager().bind(activity, bindToken, bindCallBack);
				}	
				break;
			case Activity.RESULT_CANCELED:
				if(loginListener!=null){
					loginListener.doCancel();
				}
				logger.iDebug("登录取消");
				break;
			// Reuses mPersion from the earlier login and passes the vtoken extra as the login
			// code, so the game sees a normal success.
			case 124:
				logger.i("网页跳转SSO授权绑定成功，进行登录===");
				String loginCode = data.getStringExtra("vtoken");
				loginSuccessCallBack.doSucess(mPersion, loginCode);
				break;
			// Every unlisted result code is reported as failure 40100 with no exception.
			default:
				if(loginListener!=null){
					loginListener.doFailure(null, 40100);
				}
				logger.iDebug("登录失败");
				break;
			}
		}
	}
	/**
	 * 注销登录
	 */
	public void logout() {
	
		// appid and token are read before clearAuth runs below, so the background unauth request
		// still sends the session that is ending.
		isLogin=false;
		final String appid=MDKAuthentication.defaultAuthentication().getAppKey();
		final String token=MDKAuthentication.defaultAuthentication().getAuthToken();
		MsgManager.getDefaultMsgManager(appContext).hideDropzone();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					requestUnauth(appid, token);
				} catch (MDKException e) {
					logger.e(e);
				}
			}
		}).start();
		// These calls need registerWithAppinfo to have run, or the static managers are still null.
		locationManager.stopAutoLoc();
		heartBeatManager.stopHeartBeat();
		MDKAuthentication.defaultAuthentication().clearAuth();
		AdUtils.defaultAdUtils().deleteAdFile();
		//insert table_check
		DBManager.insertDBbugLog("table_check", 3, "logout", "50105", "注销");
		
		/*CaseNo:5
		Description:注销
		*/		
		caseNo = 5;
		Log.i(logTag, logHeader+"CaseNo:"+caseNo+"\nDescription:"+"注销"+logFooter);
	}
	
	
	/**
	 * 获取appid
	 * @return
	 */
	public String getAppid(){
		return MDKAuthentication.defaultAuthentication().getAppKey();
	}
	
	public String getRedirectUrl(){
		return MDKAuthentication.defaultAuthentication().getRedirectUrl();
	}
	
	public String getScheme(){
		return MDKAuthentication.defaultAuthentication().getScheme();
	}
	
	
	/**
	 * Blocking network call used by GuestCodeTask. It posts the app id, the cached nonce as the
	 * sign, and the device id read from file, then returns data.code. Any JSON error becomes an
	 * MDKException with ERROR_PARSE.
	 */
	String getGuestCode() throws MDKException{
		DeviceIdUtils deviceIdUtils = new DeviceIdUtils(appContext);
		Map<String,String> map = new HashMap<String,String>();
		map.put("appid", getAppid());
		map.put("sign", getNonce());
		map.put("kid", deviceIdUtils.getDeviceIdFile());
		logger.i(map);
		String resultString = doPost(GAMEAPIURL + "/2/auth/guest", map);
		String guestCode = null;
		try {
			JSONObject object = new JSONObject(resultString);
			JSONObject data = object.getJSONObject("data");
			guestCode = data.getString("code");
		} catch (JSONException e) {
			throw new MDKException(ERROR_PARSE, "服务器数据解析失败", e);
		}
		return guestCode;
	}
	
	
	/**
	 * Exchanges a code for a token and stores it before returning. Type 11 saves it as a quick
	 * token with a timestamp; any other type saves it as a common token.
	 */
	public  String getAccesstokenWithReflushcode(String reflushcode,String sign,int type) throws MDKException {
		Map<String,String> map = new HashMap<String, String>();
		map.put("code", reflushcode);
		map.put("redirect_uri", MDKAuthentication.defaultAuthentication().getRedirectUrl());
		map.put("appid", MDKAuthentication.defaultAuthentication().getAppKey());
		map.put("app_secret", MDKAuthentication.defaultAuthentication().getAppSecret());
		map.put("sign", sign);
		String resultString  = doPost(GAMEAPIURL + "/2/auth/access_token", map);
		String accesstoken=null;
		try {
			JSONObject object = new JSONObject(resultString);
			JSONObject data = object.getJSONObject("data");
			accesstoken = data.getString("token");
			if (type==11) {
				MDKAuthentication.defaultAuthentication().setAuthToken(accesstoken, QUICK);
				MDKAuthentication.defaultAuthentication().setAuthTokenQuick(accesstoken);
				// The time is stored in seconds as a string; for example, 12345678 ms becomes
				// "12345".
				MDKAuthentication.defaultAuthentication().setTime(System.currentTimeMillis()/1000+"");
			}else {
				MDKAuthentication.defaultAuthentication().setAuthToken(accesstoken, COMMOM);
			}
		} catch (JSONException e) {
			throw new MDKException(ERROR_PARSE, "服务器数据解析失败", e);
		}
		return accesstoken;
	}
	
	private String timestamp="";
	/**
	 * The first call stores the current milliseconds, and every later call returns that same value
	 * for the life of the singleton, so the guest-code and access-token requests send the same
	 * sign.
	 */
	private String getNonce(){
		if (StringUtils.isEmpty(timestamp)) {
			timestamp=System.currentTimeMillis()+"";
		}
		return timestamp;
	}

	
	
	private void checkReflush() {
		RefereeService.getInstance().checkReflush();
	}
	
	public boolean isAuthorized(){
		boolean isAuthed=MDKAuthentication.defaultAuthentication().isAuthorized();
		logger.i("SDK authorized = "+isAuthed);
		return isAuthed;
	}
	
	public String getToken(){
		return MDKAuthentication.defaultAuthentication().getAuthToken();
	}
	
	private void saveUserId(String userid){
		// commit() writes synchronously before returning.
		SharedPreferences p=appContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit=p.edit();
		edit.putString("key_userid", userid);
		edit.commit();
	}
	
	/**
	 * Returns "" before registration or when no user id has been saved; appBecomeActive uses "" to
	 * skip its upload.
	 */
	public String getCurrentUserId(){
		if (appContext==null) {
			return "";
		}else {
			return appContext.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("key_userid", "");
		}
	}


	/**
	 * getSDKVersion returns 107, and uploadDeviceLog sends its own literal "107", so changing one
	 * doesn't change the other.
	 */
	public String getSDKVersionName() {
		return "1.0.4.s";
	}
	public int getSDKVersion() {
		return 107;
	}
	
	/**
	 * A NameNotFoundException from the package lookup means the package is absent, so the result
	 * stays false; appContext must already be set.
	 */
	public boolean isMomoInstalled(){
		boolean installed = false;
		PackageManager pm = appContext.getPackageManager();
		try {
			pm.getPackageInfo("com.talvetra.momo", 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			;
		}
		return installed;	
	}
	
	public String getMomoAPKDownloadUrl(){
		return "http://download.example/client.apk";
	}
	
	public boolean isSupportGameSDK(){
		// Example: version code 76 gives false and 77 gives true; loginWithAuth uses this to force
		// the "client" login type.
		if (SDKKit.defaultkit().getMomoVersionCode()>=77) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Second step of the guest flow: executeTask exchanges the code for a token, onTaskSuccess
	 * starts the login, and onTaskError reports to loginListener.
	 */
	private class AccessTokenTask extends BaseTask{
		Context context;
		String code;
		
		@Override
		protected Object executeTask(Object... objects) throws Exception {
			return fetchAccessToken(objects);
		}

		@Override
		protected void onTaskSuccess(Object obj) {
			onAccessTokenReceived((String)obj);
		}

		public AccessTokenTask(Context context,String code,int type) {
			super(context);
			this.context = context;
			this.code = code;
			this.type = type;
		}
		
		@Override
		protected void onPreTask() {
			super.onPreTask();
		}
		
		@Override
		protected void onTaskFinish() {
			super.onTaskFinish();
		}
		
		protected String fetchAccessToken(Object... objects) throws MDKException{
			// The code and type come from the constructor; the nonce is the cached value also used
			// by getGuestCode.
			return MDKMomo.defaultMDKMomo().getAccesstokenWithReflushcode(code , getNonce() , type);
			
		} 
		
		/**
		 * The token argument isn't passed on, because getAccesstokenWithReflushcode has already
		 * stored it in MDKAuthentication before this login runs.
		 */
		protected void onAccessTokenReceived(String accessToken){
			logger.i("获取token成功，调用verify接口======");
			LoginHttpManager loginHttpManager=new LoginHttpManager();
			loginHttpManager.login(activity, "auto", loginSuccessCallBack);
		}
		
		/**
		 * 11 makes the token be stored as a quick token; any other value stores it as a common
		 * token.
		 */
		int type = 0;//11为quick登录，其他为普通登录
		@Override
		protected void onTaskError(Exception e) {
			super.onTaskError(e);
			// An MDKException keeps its own error code; any other error, including null, is
			// wrapped and reported with ERROR_UNKNOWN.
			if (e!=null&&e instanceof MDKException) {
				MDKException mException=(MDKException) e;
				loginListener.doFailure(e, mException.getErrorCode());				
			}else {
				loginListener.doFailure(new MDKException(e), CallBackTask.ERROR_UNKNOWN);
			}
		}
	}
	
	/**
	 * First step of the guest flow; when it succeeds, it chains an AccessTokenTask with type 11 so
	 * that the resulting token is saved as a quick token.
	 */
	private class GuestCodeTask extends BaseTask{
		Context context;
		
		@Override
		protected Object executeTask(Object... objects) throws Exception {
			return fetchGuestCode(objects);
		}

		@Override
		protected void onTaskSuccess(Object obj) {
			onGuestCodeReceived((String)obj);
		}
		
		public GuestCodeTask(Context context) {
			super(context);
			this.context = context;
		}
		
		@Override
		protected void onPreTask() {
			super.onPreTask();
		}
		
		@Override
		protected void onTaskFinish() {
			super.onTaskFinish();
		}
		
		protected String fetchGuestCode(Object... objects) throws MDKException{
			return MDKMomo.defaultMDKMomo().getGuestCode();
			
		} 
		
		protected void onGuestCodeReceived(String guestCode){
			logger.i("获取code成功，根据code获取token======");
			new AccessTokenTask(context,guestCode,11).execute();
		}
		
		@Override
		protected void onTaskError(Exception e) {
			super.onTaskError(e);
			// Same error mapping as AccessTokenTask: MDKException codes pass through, and anything
			// else becomes ERROR_UNKNOWN.
			if (e!=null&&e instanceof MDKException) {
				MDKException mException=(MDKException) e;
				loginListener.doFailure(e, mException.getErrorCode());				
			}else {
				loginListener.doFailure(new MDKException(e), CallBackTask.ERROR_UNKNOWN);
			}
		}
	}
	
	public void appBecomeBackgroud(){
	}
	
	/**
	 * 应用进入前台的时候调用
	 * @throws MDKException
	 */
	private void uploadDeviceLog() throws MDKException{
		
		// Posts the current token, both device ids, the model, the OS API level, the market and
		// the versions; appBecomeActive calls it only when a user id is stored.
		String model = Build.MODEL; 
		int osversion = Build.VERSION.SDK_INT;
		DeviceIdUtils deviceIdUtils = new DeviceIdUtils(appContext);
		Map<String,String> map=new HashMap<String, String>();
		map.put("token", MDKAuthentication.defaultAuthentication().getAuthToken());
		map.put("appid", defaultMDKMomo().getAppid());
		map.put("uid", deviceIdUtils.getDeviceIdSP());
		map.put("kid", deviceIdUtils.getDeviceIdFile());
		map.put("model", model);
		map.put("rom", osversion+"");
		map.put("market", SDKKit.defaultkit().getMarketSource());
		map.put("game_version", SDKKit.defaultkit().getGameVersion()+"");
		map.put("sdk_version", "107");
		this.doPostWithToken(GAMEAPIURL + "/2/log", map);
	}
	/**
	 * 上传分服信息
	 * @throws MDKException 
	 */
	private void uploadServerInfo() throws MDKException{
		
		// Posts an empty map; doPostWithToken supplies the token.
		Map<String,String> map=new HashMap<String, String>();
		logger.i("上传分服信息接口。。。。。。。。");
		this.doPostWithToken(GAMEAPIURL + "/2/dc/fake_verify", map);
	}
	
	/**
	 * The server is always stored in SDKKit, but it is uploaded only while isLogin is true. A null
	 * server is logged with a placeholder description.
	 */
	public void setGameServer(GameServer gameServer){
		SDKKit.defaultkit().setGameServer(gameServer);
		if (isLogin) {
			new Thread() {
				@Override
				public void run() {
					try {
						uploadServerInfo();
					} catch (MDKException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
		caseNo = 4;
		if (gameServer != null) {
			DBManager.insertDBbugLog("table_check", 3, "setGameServer", "50104", gameServer.gameServer());
			Log.i(logTag, logHeader+"CaseNo:"+caseNo+"\nDescription:"+gameServer.gameServer()+logFooter);
		} else {
			DBManager.insertDBbugLog("table_check", 3, "setGameServer", "50104", "服务器信息");
			Log.i(logTag, logHeader+"CaseNo:"+caseNo+"\nDescription:"+logFooter);
		}
	}
	
	/**
	 * The device upload runs on its own thread, and its MDKException is dropped. The announcement
	 * is shown only after loginOut has set an activity and while isLoginFlow is true.
	 */
	public void appBecomeActive(){
		//异步上传设备信息
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (StringUtils.isEmpty(MDKMomo.defaultMDKMomo().getCurrentUserId())) {
					}else{
						uploadDeviceLog();
					}
				} catch (MDKException e) {
					e.getErrorCode();
				} 
			} 
		}).start();
		
		//打开公告弹窗
		if (activity!=null&&isLoginFlow) {
			AnnouncementWebWindowManeger.defaultPopupWindow().showAnnouncementWebWindow(activity);
		}
		checkReflush();
		
		//insert table_check
		DBManager.insertDBbugLog("table_check", 3, "appBecomeActive", "50106", "游戏进入前台");
		
		/*CaseNo:6
		Description:游戏进入前台
		*/		
		caseNo = 6;
		Log.i(logTag, logHeader+"CaseNo:"+caseNo+"\nDescription:"+"游戏进入前台"+logFooter);
	}

	

	
	/**
	 * Blocking request; logout calls it on a separate thread with values read before the auth is
	 * cleared.
	 */
	private void requestUnauth(String appid,String token) throws MDKException{
		
		Map<String,String> map=new HashMap<String, String>();
		map.put("token", token);
		map.put("appid", appid);
		
		doPost(GAMEAPIURL + "/2/auth/unauth", map);
	}

	/**
	 * 退出第三方支付
	 */
	public void exitThirdPay() {
		// Each payment SDK is shut down only if its name is configured. UPay also needs a saved
		// app key, and is skipped when the key is missing or empty.
		logger.i("注销优易付支付");
		if(RegexpUtils.regexPayment(appContext,"YouyifuPay")){
			HPaySdkAPI.unInitHPaySdk(appContext.getApplicationContext());
		}
		if(RegexpUtils.regexPayment(appContext,"UPay")){
			String appKey = SharedPreferencesUtil.getStringValueOfFile(appContext, "upay_appkey", null, "upay_SharedPreferences");
			if(!StringUtils.isEmpty(appKey)){
				Upay.getInstance(appKey).exit();
			}
		}
	}
	
	
	public MDKUserType getUserType(){
		return MDKAuthentication.defaultAuthentication().getUserType();
	}
	
	public void showUserCenterLogo(Activity mActivity,MDKLogoPlaceType place){
		MsgManager.getDefaultMsgManager(mActivity).showDropzone(mActivity, place);
	}
	
	public void hideUserCenterLogo(Activity mActivity){
		MsgManager.getDefaultMsgManager(mActivity).hideDropzone(mActivity);
	}

	/**
	 * Clears the quick token and name first, then logout clears the rest of the auth state and
	 * ends the session.
	 */
	public void deleteToken(){
		MDKAuthentication.defaultAuthentication().clearQuickAuthToken();
		MDKAuthentication.defaultAuthentication().clearName();
		this.logout();
	}
	
	/**
	 * Stores the activity and listener for tokenCallBack, then requests a bind-guest token. The
	 * login that follows reports straight to the game's listener, not through
	 * loginSuccessCallBack.
	 */
	public void gameBindGuestAccount(Activity activity,String session,HttpCallBack<MDKPersional> bindGuestTokenCallBack){
		this.bindGuestActivity = activity;
		this.bindGuestListener = bindGuestTokenCallBack;
		//获取绑定游客账号的token
		new LoginHttpManager().getBindGuestToken(activity, session, tokenCallBack);
	}

	/**
	 * Both success and failure set isLoginFlow back to true, so the next RESULT_OK in
	 * loginWithAuth is handled as a login.
	 */
	HttpCallBack<MDKPersional> bindCallBack=new HttpCallBack<MDKPersional>(){


		@SuppressWarnings("static-access")
		public void onBindSuccess(MDKPersional obj, String... params) {
			isLoginFlow=true;
			logger.i("绑定成功===");
			if (activity instanceof MDKPersionalCenterActivity) {
				bindListener.doSucess(obj, params);
			}else {
				WebUtil.sendBindSuccess();
			}
		}

		@Override
		public void doSucess(MDKPersional obj, String... params) {
			onBindSuccess(obj, params);
		}

		@SuppressWarnings("static-access")
		@Override
		public void doFailure(Exception error, int errorCode) {
			isLoginFlow = true;
			if(error!=null&&error instanceof MDKException){
				MDKException e = (MDKException) error;
				int code = e.getErrorCode();
				// Only error codes 30020 and 30008 show a toast; any other failure and cancel give
				// no feedback.
				if (code==30020) {
					Toast.makeText(appContext, "绑定失败，该游客账号已被绑定", Toast.LENGTH_SHORT).show();
				}else if (code==30008) {
					Toast.makeText(appContext, "绑定失败，陌陌账号已绑定，请更换陌陌账号", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void doCancel() {
		}
	
	};
	private HttpCallBack<MDKPersional> tokenCallBack = new HttpCallBack<MDKPersional>(){

		// The token is taken only when exactly one parameter arrives. When it is empty or missing,
		// nothing happens and bindGuestListener is never called.
		public void onTokenReceived(MDKPersional mdkPersional,String... params) {
			String token = null;
			if (params != null && params.length > 0) {
				if (params.length == 1) {
					token = params[0];
				}
			}	
			logger.i("token received: "+!StringUtils.isEmpty(token));
			if(!StringUtils.isEmpty(token)){
				// If a quick token file already exists, auth is cleared and the file deleted
				// before the new token is saved, so only the new token remains.
				if(StringUtils.isEmpty(QuickSaveAndGetFromFileUtil.getTokenFromFile())){//本地没有快速登录token文件
					saveQuickToken(token);
				}else{
					//删除token文件并保存新的token
					MDKAuthentication.defaultAuthentication().clearAuth();
					QuickSaveAndGetFromFileUtil.deleteTokenQuickFile();
					saveQuickToken(token);
				}
			LoginHttpManager manager=new LoginHttpManager();
			manager.login(bindGuestActivity, QUICK, bindGuestListener);
			} 
			
		};
		@Override
		public void doFailure(Exception error, int errorCode) {
			bindGuestListener.doFailure(error, errorCode);
			logger.i("get token failure...."+"error "+error+"\nerrorCode: "+errorCode);
		};
		@Override
		public void doCancel() {
			bindGuestListener.doCancel();
			logger.i("get token cacncel....");
		};
		
		@Override
		public void doSucess(MDKPersional obj, String... params) {
			onTokenReceived(obj, params);
		};
	
	};

	/**
	 * Same three writes as the type-11 branch of getAccesstokenWithReflushcode: current token,
	 * quick token, and time in seconds.
	 */
	private void saveQuickToken(String token) {
		MDKAuthentication.defaultAuthentication().setAuthToken(token, QUICK);
		MDKAuthentication.defaultAuthentication().setAuthTokenQuick(token);
		MDKAuthentication.defaultAuthentication().setTime(System.currentTimeMillis()/1000+"");
		
	}
	
	/**
	 * roleId, roleName and roleLevel stay public so they can be read directly; playerInfo holds
	 * the last normalized JSON string.
	 */
	private String playerInfo=null;
	public String roleId = "";
	public String roleName = "";
	public int roleLevel = 1;
	/**
	 * roleId, roleName and roleLevel are reset before parsing. A missing string key (roleName,
	 * zoneId, zoneName, partyName) takes its default, like an empty one.
	 */
	public void submitPlayerDataWithDic(String data){
		try {
			// If the input isn't valid JSON, the exception is printed and returns before the
			// reset, so the role fields and playerInfo keep their old values.
			JSONObject obj = new JSONObject(data);
			
			roleId = "";
			// The role id is kept only if it parses as an int: "42" stays "42", while "abc" or
			// "12345678901" become "".
			if(isIntegerField(obj, "roleId")){
				roleId = obj.getString("roleId");
			}
			
			roleName = "";
			if(!StringUtils.isEmpty(obj.optString("roleName"))){
				roleName = obj.getString("roleName");
			}
			
			roleLevel = 1;
			// Level "0" becomes 1, a missing or non-numeric value gives 1, and a negative value
			// such as "-3" is kept.
			if(isIntegerField(obj, "roleLevel")){
				roleLevel = Integer.parseInt(obj.getString("roleLevel"));
				if(roleLevel == 0){
					roleLevel = 1;
				}
			}
			
			String zoneId = "all_1";
			if(!StringUtils.isEmpty(obj.optString("zoneId"))){
				zoneId = obj.getString("zoneId");
			}
			
			String zoneName = "";
			if(!StringUtils.isEmpty(obj.optString("zoneName"))){
				zoneName = obj.getString("zoneName");
			}
			
			int balance = 0;
			// Balance and vip use the same integer check, with defaults 0 and 1.
			if(isIntegerField(obj, "balance")){
				balance = Integer.parseInt(obj.getString("balance"));
			}
			
			int vip = 1;
			if(isIntegerField(obj, "vip")){
				vip = Integer.parseInt(obj.getString("vip"));
			}
			
			String partyName = "无帮派";
			if(!StringUtils.isEmpty(obj.optString("partyName"))){
				partyName = obj.getString("partyName");
			}
			
			// The stored JSON always holds all eight keys, with defaults filled in, whatever
			// subset the input had.
			JSONObject newObj = new JSONObject();
			newObj.put("roleId", roleId);
			newObj.put("roleName", roleName);
			newObj.put("roleLevel", roleLevel);
			newObj.put("zoneId", zoneId);
			newObj.put("zoneName", zoneName);
			newObj.put("balance", balance);
			newObj.put("vip", vip);
			newObj.put("partyName", partyName);
			setPlayerInfo(newObj.toString());
			
			/*CaseNo:10/11/12
			Description:进入游戏/角色升级/创建角色, 信息保存成功
			*/
			String _id = obj.optString("_id");
			if (_id.equals("enterServer")) {
				caseNo = 10;
				Log.i(logTag, logHeader+"CaseNo:"+caseNo+"\nDescription:"+"进入游戏, 信息保存成功"+logFooter);
			}else if (_id.equals("levelUp")) {
				caseNo = 11;
				Log.i(logTag, logHeader+"CaseNo:"+caseNo+"\nDescription:"+"角色升级, 信息保存成功"+logFooter);
			}else if (_id.equals("createRole")) {
				caseNo = 12;
				Log.i(logTag, logHeader+"CaseNo:"+caseNo+"\nDescription:"+"创建角色, 信息保存成功"+logFooter);
			}
			logger.i(newObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void setPlayerInfo(String info) {
		playerInfo = info;
	}
	
	 /**
	  * Returns "" when no player data has been submitted.
	  */
	 public String getPlayerInfo() {
		 return StringUtils.isEmpty(playerInfo)?"":playerInfo;
	 }
	
	/**
	 * A missing key makes getString throw a JSONException, which gives false. A numeric value is
	 * read as text, so 5 gives true, while 5.5 fails parseInt and gives false.
	 */
	private boolean isIntegerField(JSONObject obj,String key){
		boolean flag = false;
		try {
			Integer.parseInt(obj.getString(key));
			flag = true;
		} catch (NumberFormatException e) {
			flag = false;
		} catch (JSONException e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}
}
