/*
 * Custom RelativeLayout that inflates a layout holding a WebView and shows an announcement page in
 * it, fetched by an HTTP POST that carries the app key. Construction runs the whole setup in
 * order: inflate, configure the WebView and its error handling, size it to the screen, register a
 * JavaScript bridge named aobj, then post the request. When a load fails, the WebViewClient swaps
 * in a local error page. On that page a reload control either calls back through the bridge or
 * links to the failed URL. Click and back-key listeners are kept in fields instead of being handed
 * to the View system, and are invoked by fireClick and dispatchKeyEvent.
 */
package com.talvetra.gamesdk.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.utils.StringUtils;

import org.apache.http.util.EncodingUtils;

class AnnouncementView extends RelativeLayout {
	private Context context = null;
	private WebView  webView;
	/**
	 * onReceivedError compares the failing URL against this exact string to decide which error
	 * page to build.
	 */
	private static String announcementUrl = "https://sdk.example/sdk/gameinner/announcement/index?";
	
	private OnKeyListener keyListener = null;
	private OnClickListener clickListener = null;
	private View rootView = null;
	/**
	 * Filled from SDKKit in adjustLayoutSize; both stay zero until then.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	private Log4Android logger = new Log4Android("AnnouncementView");

	public AnnouncementView(Context context) {
		this(context, null);
	}

	public AnnouncementView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AnnouncementView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView();
	}

	private void initView() {
		// 加载Webview布局
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as root attaches the layout's children to this RelativeLayout,
		// so the returned rootView is this view itself.
		rootView = layoutInflater.inflate(
				MResource.getIdByName(context, "layout", "mdk_announcement_layout"),
				this);
		webView = rootView.findViewById(MResource.getIdByName(
				context, "id", "mdk_notice_webview"));		
		setupWebView();
		// Must run after inflation, because it casts the WebView's params to
		// RelativeLayout.LayoutParams; it also casts context to Activity, so this view must be
		// built from an Activity.
		adjustLayoutSize();
		// The bridge is registered before the first load so that the error page's reload() script
		// can reach window.aobj.
		webView.addJavascriptInterface(new ReloadBridge(),"aobj");
		loadAnnouncement();
	}

	private void adjustLayoutSize() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) webView
				.getLayoutParams();
		screenWidth = SDKKit.getWidth((Activity) context);
		screenHeight = SDKKit.getHeight((Activity) context);
		// In landscape the two values from SDKKit are swapped. In portrait the view is as wide as
		// the screen and 80 px taller than wide: a width of 1080 gives 1080 by 1160, with 25 px
		// side margins.
		int top = 40;
		if(SDKKit.isLandScape(context)){
			lp.width = screenHeight;
			lp.height = screenWidth ;
		}else{
			lp.width = screenWidth;
			lp.height = screenWidth+top*2;
			lp.setMargins(25, 0, 25, 0);
		}
		webView.setLayoutParams(lp);
	}

	private void loadAnnouncement() {
		// The POST body is a single appid form field, taken from the authentication singleton's
		// app key.
		String content = "appid=" + MDKAuthentication.defaultAuthentication().getAppKey();
		webView.postUrl(announcementUrl,
                EncodingUtils.getBytes(content, "base64"));
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		// Cookies are cleared and caching is turned off, so each load fetches the page fresh.
		SDKKit.defaultkit().clearCookies(context);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		WebSettings webSettings = webView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			// 页面出错回调，修改页面显示
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, final String failingUrl) {
				logger.i("failingUrl========" + failingUrl);

				String data;
				
				// When the announcement URL itself fails, the whole document is replaced with
				// static HTML whose button calls window.aobj.reload() to post the request again.
				// failingUrl is passed as the history URL, so that address is kept as the history
				// entry.
				if(!StringUtils.isEmpty(failingUrl) && failingUrl.equals(announcementUrl)){					
					String src = "<head><script type='text/javascript'> function reload() { window.aobj.reload();} </script></head>";
					data = "<body><article><h1 style='text-align: center;'>找不到网页</h1><ul style='text-align: left;'><li>可能原因：</li><li>此网页可能暂时出现故障</li><li>输入的网址不正确</li><li>没有网络信号或数据连接</li></ul></article><input type='button' value='重新加载' style='height:35px;line-height:35px;font-size:15px;background-color: #fff;border-radius:5px;display:block;color: #007aff;border:1px solid #007aff;text-align: center;width:50%;margin:40px auto;outline:none;-webkit-appearance:none;'focus='-webkit-tap-highlight-color:rgba(0,0,0,0);-webkit-user-modify:read-write-plaintext-only;'  onclick='reload()' /></body>";
					view.loadDataWithBaseURL(null, "<html>"+src+data+"</html>", "text/html", "utf-8", failingUrl);
				}else{
					// Escape characters that could break out of the href attribute or the script string
					String safeUrl = String.valueOf(failingUrl).replace("\\", "%5C").replace("\"", "%22")
							.replace("'", "%27").replace("<", "%3C").replace(">", "%3E");
					data = "<body><article><h1 style='text-align: center; margin:40px auto;'>找不到网页</h1><ul style='text-align: left;'><li>可能原因：</li><li>此网页可能暂时出现故障</li><li>输入的网址不正确</li><li>没有网络信号或数据连接</li></ul></article><a href='"+safeUrl+"' style='text-decoration:none;height:35px;line-height:35px;font-size:15px;background-color: #fff;border-radius:5px;display:block;color: #007aff;border:1px solid #007aff;text-align: center;width:50%;margin:40px auto;outline:none;-webkit-appearance:none; ' focus='-webkit-tap-highlight-color:rgba(0,0,0,0);-webkit-user-modify:read-write-plaintext-only;'' >重新加载</a></body>";
					// For any other URL, only the current body is replaced through script, and the
					// reload link navigates to the escaped failing URL.
					view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Reveals the WebView whenever a page finishes loading.
				AnnouncementView.this.webView.setVisibility(View.VISIBLE);
			}
		});

	}
    // Exposed to the page's script as window.aobj
    class ReloadBridge {
		/**
		 * Called by page script on a WebView background thread, so the reload is posted to the UI
		 * thread, where WebView methods must run.
		 */
		@JavascriptInterface
		public void reload() {
			webView.post(() -> loadAnnouncement());
		}
    }
	/**
	 * Lets the owning code trigger the stored click listener by hand; nothing happens if no
	 * listener is set.
	 */
	public void fireClick() {
		if (this.clickListener != null) {
			clickListener.onClick(this);
		}
	}

	@Override
	public void setOnClickListener(OnClickListener clickListener) {
		// The listener is stored but not passed to super, so tapping the view does not call it;
		// only fireClick does.
		this.clickListener = clickListener;
	}

	@Override
	public void setOnKeyListener(OnKeyListener keyListener) {
		this.keyListener = keyListener;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		boolean handled = false;
		// Back key events are consumed and forwarded for both key-down and key-up, so the listener
		// sees each press twice. Other keys, and back when no listener is set, follow normal
		// dispatch.
		if(e.getKeyCode() == KeyEvent.KEYCODE_BACK && keyListener != null){
			keyListener.onKey(this, KeyEvent.KEYCODE_BACK, e);
			handled = true;
		} else {
			handled = super.dispatchKeyEvent(e);
		}
		return handled;
	}
}
