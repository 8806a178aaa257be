package com.talvetra.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.http.BaseAPI;

import java.nio.charset.StandardCharsets;

/**
 * The logged-in user's personal centre: one WebView that posts the token and appid to the centre
 * page, the way the SDK's ad and announcement pages are loaded. The back key closes it.
 */
public class MDKPersionalCenterActivity extends Activity {

	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		WebSettings settings = webView.getSettings();
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setJavaScriptEnabled(true);
		// Links on the page open in this web view, not in an outside browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		String body = "token=" + Uri.encode(MDKAuthentication.defaultAuthentication().getAuthToken())
				+ "&appid=" + Uri.encode(MDKAuthentication.defaultAuthentication().getAppKey());
		webView.postUrl(BaseAPI.GAMEAPIURL + "/2/user/center", body.getBytes(StandardCharsets.UTF_8));
	}
}
