/*
 * Shows an ad page either as a centered dialog or as a popup strip at the bottom of the screen,
 * through one shared instance. showPopupWindowOnTop goes to showAd, which first dismisses any
 * earlier dialog or popup, stores the activity and ad id in fields and measures the screen. It
 * then builds a WebView, installs a client chosen by view type and POSTs the auth token, app key,
 * user agent and ad id to the ad URL. Both branches also record the show time and copy a stored
 * frequency into preferences keyed by ad id. Because mActivity, adId and webView are shared
 * fields, each new show replaces what the bridge and the callbacks of an earlier show use.
 */
package com.talvetra.gamesdk.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.activity.WebViewFullScreenUtils;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.utils.AdUtils;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.StringUtils;

import org.apache.http.util.EncodingUtils;

public class AdPopupWindowUtils {
	
	
	
	private Log4Android log = new Log4Android(AdPopupWindowUtils.class.getSimpleName());  
	private PopupWindow popupWindow;
	private Activity mActivity = null;
	private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Holds the WebView of the latest show. postAdData and both onPageFinished callbacks read this
     * field rather than their own argument, so after a later show they act on the newer view.
     */
    private WebView webView = null;
    private Dialog dialog;
    
    /**
     * showAd accepts only these type strings; any other value, null or empty shows nothing and
     * records nothing.
     */
    String typeBottom = "bottom";
	String typeCenter = "center";
	private String adId;
	/**
	 * configureWebView compares against these values to choose which WebViewClient to install.
	 */
	int popupViewType = 1;
	int dialogViewType = 2;
	
	private static String adUrl = "https://game.talvetra.com/activity/2015/adsdk/index";
	
	/**
	 * Lazy holder idiom: INSTANCE is created when defaultPopupWindow first touches DefaultHolder,
	 * and JVM class initialization makes that happen once.
	 */
	private static class DefaultHolder {
		private static final AdPopupWindowUtils INSTANCE = new AdPopupWindowUtils();
	}

	private AdPopupWindowUtils() {

	}
	
	public static AdPopupWindowUtils defaultPopupWindow(){
		return DefaultHolder.INSTANCE;
	}

	public void showPopupWindowOnTop(Activity activity,String adId,String type){
		
		showAd(activity,adId,type);
	}
	 
	    
	/**
	 * @param adId
	 * @param type
	 * 展示广告
	 */
	private void showAd(Activity activity,String adId,String type){
		// Runs before the fields are overwritten, so an earlier popup or dialog is closed while
		// this instance still holds a reference to it.
		dismisspopwindow(activity);
		mActivity = activity;
		this.adId = adId;
		
		// Must come before showDialog, which sizes its layout from screenWidth and screenHeight.
		updateScreenSize();
		if (!StringUtils.isNullOrEmpty(type)) {
			if (type.equals(typeCenter)) {
				
				showDialog();
				//设置广告显示展示时间,该参数用于判断广告显示频率
				SharedPreferencesUtil.saveValue(activity, "endtime" + adId, AdUtils.getcurrentTime());
				
				// Copies the configured frequency (0 when never stored) into the "frequency" key
				// for this ad. For example, cp_frequency42 = 3 gives frequency42 = 3.
				int cpFrequency = SharedPreferencesUtil.getIntValue(activity, "cp_frequency" + adId, 0);
				SharedPreferencesUtil.saveValue(activity, "frequency" + adId, cpFrequency);
				
			} else if(type.equals(typeBottom)){
			
				showPopupWindow();
				//设置广告显示展示时间,该参数用于判断广告显示频率
				SharedPreferencesUtil.saveValue(activity, "endtime" + adId, AdUtils.getcurrentTime());
				
				int cpFrequency = SharedPreferencesUtil.getIntValue(activity, "cp_frequency" + adId, 0);
				SharedPreferencesUtil.saveValue(activity, "frequency" + adId, cpFrequency);
			}
		}
		
	}

	/**
	 * Popup dismissal is posted to the UI thread and skipped when the activity is null or
	 * finishing. The dialog is dismissed directly and only when it is showing, so a dialog that
	 * was created but is hidden keeps its reference.
	 */
	public void dismisspopwindow(Activity activity){
		log.i(popupWindow == null);
		log.i(dialog == null);
		if (popupWindow != null && activity != null && !activity.isFinishing()) {
			log.i("popupWindow  dissmiss");
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Runs later on the UI thread, so popupWindow is read at that moment, not when
					// the Runnable was posted.
					popupWindow.dismiss();
					popupWindow = null;
				}
			});
			
		}
		
		if (dialog != null && dialog.isShowing()) {
			log.i("mDialog  dissmiss");
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * 获取手机屏幕高度宽度
	 */
	private void updateScreenSize() {
        // Display.getWidth and getHeight give the size in pixels for the current orientation.
        Display mDisplay = mActivity.getWindowManager().getDefaultDisplay();
        screenWidth = mDisplay.getWidth();
        screenHeight = mDisplay.getHeight();
        log.i("w=" + screenWidth);
        log.i("H=" + screenHeight);
    }
	
	/**
	 * 展示广告（对话框）
	 */
	private void showDialog(){
		dialog = new Dialog(mActivity,MResource.getIdByName(mActivity, "style", "mdk_ad_style"));
		RelativeLayout mLayout = new RelativeLayout(mActivity);
		RelativeLayout.LayoutParams webParams;
		// In landscape the content is screenHeight wide (the short side) and fills the height. In
		// portrait it fills the width and is screenWidth tall. For example, a 1080x1920 portrait
		// screen gives a full-width area 1080 pixels tall.
		if(Configuration.ORIENTATION_LANDSCAPE == mActivity.getResources().getConfiguration().orientation){//横屏
			log.i("横屏");
			RelativeLayout.LayoutParams  relLayoutParams = new RelativeLayout.LayoutParams(screenHeight,  LayoutParams.MATCH_PARENT);
			mLayout.setLayoutParams(relLayoutParams);
			
			webParams = new RelativeLayout.LayoutParams(screenHeight,  LayoutParams.MATCH_PARENT);
			webParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		}else{
			log.i("竖屏");
		
			RelativeLayout.LayoutParams  relLayoutParams = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, screenWidth);
			mLayout.setLayoutParams(relLayoutParams);
			
			webParams = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, screenWidth);
			webParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		}
		webView = new WebView(mActivity);
		configureWebView(webView,dialogViewType);
		mLayout.addView(webView, webParams);
		// The bridge is registered before postAdData starts the load, so page scripts, including
		// the error page's reload button, can call window.aobj.
		webView.addJavascriptInterface(new JavascriptBridge(mActivity), "aobj");
		postAdData();
		
		WebViewFullScreenUtils.assistActivity(mActivity);

		dialog.setContentView(mLayout);
		
		dialog.show();
		// The back key closes the dialog; touches outside it do not.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);	
		
		log.i("showPopwindow");
	}
	
	/**
	 * 展示悬浮层广告
	 */
	private void showPopupWindow(){
		
		RelativeLayout mLayout = new RelativeLayout(mActivity);
		
		/* 获取需要广告条的高度 */  
        int adHeight = mActivity.getResources().getDimensionPixelOffset(MResource.getIdByName(mActivity, "dimen", "ad_height")) ; 
        log.i("height=====" + adHeight);
		
        // The popup is not focusable, so key events keep going to the activity underneath while
        // touches still reach the strip.
        popupWindow = new PopupWindow(mLayout,LayoutParams.MATCH_PARENT,adHeight);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(false); 
		popupWindow.setOutsideTouchable(true);
		
		// getPixels converts 310 into the pixel width used by both the container and the WebView.
		int width = (int) SDKKit.defaultkit().getPixels(310, mActivity);
		RelativeLayout.LayoutParams  relLayoutParams = new RelativeLayout.LayoutParams(width,adHeight);
		relLayoutParams.addRule(RelativeLayout.RIGHT_OF);
		mLayout.setLayoutParams(relLayoutParams);
		
		RelativeLayout.LayoutParams  webParams = new RelativeLayout.LayoutParams(width,adHeight);
		webParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		webView = new WebView(mActivity);
		configureWebView(webView,popupViewType);
		mLayout.addView(webView, webParams);
		webView.addJavascriptInterface(new JavascriptBridge(mActivity), "aobj");
		postAdData();
		WebViewFullScreenUtils.assistActivity(mActivity);
		
		// Anchored to the bottom of the window with zero offsets.
		popupWindow.showAtLocation(popupWindow.getContentView(), Gravity.BOTTOM, 0, 0);
		
		log.i("showPopwindow");
	}
	
	/**
	 * Posts token, appid, ua and id to adUrl as one form body, each value URL-encoded.
	 */
	private void postAdData() {
		
		String userAgent = webView.getSettings().getUserAgentString();
		log.w("userAgent = "+userAgent);
		
		// Uri.encode keeps '&' or '=' inside a value from splitting the form fields. For example,
		// id "a&b" is sent as id=a%26b.
		String body = "token=" + Uri.encode(MDKAuthentication.defaultAuthentication().getAuthToken())
				+ "&appid=" + Uri.encode(MDKAuthentication.defaultAuthentication().getAppKey())
				+ "&ua=" + Uri.encode(SDKKit.defaultkit().getUserAgentStr())  
				+ "&id=" + Uri.encode(adId);
		log.i(body);
		webView.postUrl(adUrl, EncodingUtils.getBytes(body, "base64"));
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebView(WebView mWebView,int viewType) {
		// clearCookies runs each time a WebView is configured, before postAdData issues the
		// request.
		SDKKit.defaultkit().clearCookies(mActivity);// 清除旧的cookies
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		WebSettings mWebViewSettings = mWebView.getSettings();
		// Caching is off and JavaScript is on, so each show fetches the page fresh and its scripts
		// can reach the bridge.
		mWebViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebViewSettings.setJavaScriptEnabled(true);
		
		if (viewType == dialogViewType) {
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					log.i("failingUrl========" + failingUrl);
			        // When the ad POST itself failed, the page is replaced by an error page whose
			        // button calls window.aobj.reload(), which sends the form again; a plain link
			        // could only issue a GET.
			        if (!StringUtils.isEmpty(failingUrl) && failingUrl.equals(adUrl)) {
						
						String failStyle = "<head>" +
								"<script type='text/javascript'> function reload() { window.aobj.reload();} </script></head>";
						String failBody = "<body><article>" +
								"<h1 style='text-align: center;'>找不到网页</h1>" +
								"<ul style='text-align: left;'><li>可能原因：</li><li>此网页可能暂时出现故障</li><li>输入的网址不正确</li><li>没有网络信号或数据连接</li></ul></article><input type='button' value='重新加载' style='height:35px;line-height:35px;font-size:15px;background-color: #fff;border-radius:5px;display:block;color: #007aff;border:1px solid #007aff;text-align: center;width:50%;margin:40px auto;outline:none;-webkit-appearance:none;'focus='-webkit-tap-highlight-color:rgba(0,0,0,0);-webkit-user-modify:read-write-plaintext-only;'  onclick='reload()' /></body>";
						view.loadDataWithBaseURL(null, "<html>" + failStyle + failBody + "</html>", "text/html", "utf-8", failingUrl);
			        } else {
						// For any other failing URL, the body is replaced through a javascript:
						// URL with an error page that links back to failingUrl. The URL is escaped
						// because it sits inside a double-quoted script string and an href
						// attribute.
						String failingUrlStyle = "<body><article>" +
								"<h1 style='text-align: center; margin:40px auto;'>找不到网页</h1>" +
								"<ul style='text-align: left;'><li>可能原因：</li><li>此网页可能暂时出现故障</li><li>输入的网址不正确</li><li>没有网络信号或数据连接</li></ul></article>"
								+ "<a href='"
								+ escapeMarkup(String.valueOf(failingUrl))
								+ "' style='text-decoration:none;height:35px;line-height:35px;font-size:15px;background-color: #fff;border-radius:5px;display:block;color: #007aff;border:1px solid #007aff;text-align: center;width:50%;margin:40px auto;outline:none;-webkit-appearance:none; ' focus='-webkit-tap-highlight-color:rgba(0,0,0,0);-webkit-user-modify:read-write-plaintext-only;'' >重新加载</a></body>";
						view.loadUrl("javascript:document.body.innerHTML=\"" + failingUrlStyle + "\"");
					}
				}
				@Override
				public void onPageFinished(WebView view, String url) {

					super.onPageFinished(view, url);
					// Makes the shared webView field visible once any page has finished loading.
					webView.setVisibility(View.VISIBLE);
				}
				
			});
		} else if (viewType == popupViewType) {
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					log.i("failingUrl========" + failingUrl);
					// In the bottom strip, a load error closes the popup instead of showing an
					// error page.
					dismisspopwindow(mActivity);
				}
				@Override
				public void onPageFinished(WebView view, String url) {

					super.onPageFinished(view, url);
					webView.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
	
	
	/**
	 * Replaces each listed character with a decimal character reference. Example: '<' becomes
	 * "&#60;", '"' becomes "&#34;", and '%' becomes "&#37;", so it is not read as a percent escape
	 * inside the javascript: URL. A null argument throws, which is why the caller passes
	 * String.valueOf(...).
	 */
	private static String escapeMarkup(String text) {
		// The input length is only the starting capacity; each escaped character grows to its
		// numeric form, e.g. '\n' becomes "&#10;".
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': case '<': case '>': case '"': case '\'': case '\\': case '%':
			case '\r': case '\n': case '\u2028': case '\u2029':
				sb.append("&#").append((int) c).append(';');
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Exposed to page scripts as "aobj". Calls arrive on a WebView background thread, so reload
	 * moves to the UI thread before it touches the WebView.
	 */
	class JavascriptBridge {
		Activity activity = null;

		public JavascriptBridge(Activity activity) {
			this.activity = activity;
		}

		@JavascriptInterface
		public void reload() {
			activity.runOnUiThread(() -> postAdData());
		}
	}
}
