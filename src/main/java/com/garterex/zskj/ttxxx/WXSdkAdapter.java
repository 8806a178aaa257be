/*
 * Static bridge between Cocos2d-x Lua code and the WeChat SDK. registerWX must run first, because
 * every other public method reads the stored activity or API object and would throw
 * NullPointerException while they are null. Shares go to the timeline scene, either as an image
 * with a 100-pixel thumbnail or as a web page with an 80-pixel app-icon thumbnail. Results reach
 * Lua through executeCallBack, which posts a JSON string to the handler from registerHandler on
 * the GL thread. shareSpacialWeb fetches share data over HTTP and then calls shareToPYQ with type
 * "2".
 */
package com.garterex.zskj.ttxxx;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class WXSdkAdapter {
	private static AppActivity m_mainActivity = null;
	private static IWXAPI m_api = null;
	/**
	 * A value of -1 means no Lua handler is registered, and executeCallBack then drops every
	 * result.
	 */
	private static int m_requestHandler = -1;
	
	/**
	 * Square thumbnail edge in pixels for image shares; the source bitmap is scaled to this size
	 * whatever its aspect ratio.
	 */
	private static final int THUMB_SIZE = 100; 
	
	/**
	 * Square thumbnail edge in pixels for the app icon attached to web-page shares.
	 */
	private static final int THUMBICON_SIZE = 80; 

	public static void registerWX(AppActivity _aActivity) {

		m_mainActivity = _aActivity;
		// The activity and API object stored here are shared by all later static calls.
		m_api = WXAPIFactory.createWXAPI(m_mainActivity, "YOUR_WECHAT_APP_ID",true);

		if (m_api.registerApp("YOUR_WECHAT_APP_ID")) {
			System.out.println("weixin register success");
		} else {
			System.out.println("weixin register false");

		}

	}
	
	/**
	 * Stores the Lua function handle that executeCallBack invokes; it replaces any earlier handle.
	 */
	public static void registerHandler(int _callback) {


		m_requestHandler = _callback; 

	}
	
	// _type: 1 shares a local image, 2 shares a web page
	public static void shareToPYQ(String _title, String _imgurl, String _description,String _weburl, String _type) {


		// A non-numeric type throws NumberFormatException, and a type other than 1 or 2 does
		// nothing and sends no callback.
		int _shareType = Integer.parseInt(_type);
		if(_shareType == 1){

		File file = new File(_imgurl);
        if (!file.exists()) { 
        	shareWXResualt(false, "图片不存在");

            // Toasts are posted to the UI thread because this method can run on the GL thread, as
            // it does when called from shareSpacialWeb.
            m_mainActivity.runOnUiThread(new Runnable() {
            	public void run() {
                    Toast.makeText(m_mainActivity.getApplicationContext(), "image not exsit path = " + _imgurl, Toast.LENGTH_LONG).show();
                }
            });

        }else{

        	Bitmap bmp = BitmapFactory.decodeFile(_imgurl);   
    	    WXImageObject imgObj = new WXImageObject(bmp);
    	    WXMediaMessage msg = new WXMediaMessage();
    	    msg.mediaObject = imgObj;
    	      
    	    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
    	    
    	            // The full bitmap is recycled only after the thumbnail has been scaled from
    	            // it.
    	            bmp.recycle();
    	    // Passing true also recycles the thumbnail once its PNG bytes are taken.
    	    msg.thumbData = bmpToByteArray(thumbBmp, true);
    	    
    	    System.out.println("cocos2d-x thumData size = " + msg.thumbData.length);
    	    
    	    SendMessageToWX.Req req = new SendMessageToWX.Req();
    	    // The tag is the type followed by the current milliseconds, so a clock value of 12345
    	    // gives "img12345".
    	    req.transaction = buildTransaction("img");
    	    req.message = msg;
    	    req.scene = SendMessageToWX.Req.WXSceneTimeline; 
    	    
    	    // Only a false return sends a failure callback; on true the user only sees a toast,
    	    // and no success callback is sent from this class.
    	    if (m_api.sendReq(req)) {

                m_mainActivity.runOnUiThread(new Runnable() {
                	public void run() {
                        Toast.makeText(m_mainActivity.getApplicationContext(), "正在分享到微信", Toast.LENGTH_LONG).show();                      
                    }
                });                

            }else {

                m_mainActivity.runOnUiThread(new Runnable() {
                	public void run() {
                        Toast.makeText(m_mainActivity.getApplicationContext(), "微信分享失败", Toast.LENGTH_LONG).show();                      
                    }
                }); 

                shareWXResualt(false, "微信分享失败");

                System.err.println("cocos2d-x  weixin share fail");

            }
          }
		}else if(_shareType == 2){

			// A null or empty URL shows a toast and reports failure without calling the SDK.
			if (_weburl != null && _weburl.length() > 0) {
				
	            WXWebpageObject webpage = new WXWebpageObject();
	            webpage.webpageUrl = _weburl;
	            WXMediaMessage msg = new WXMediaMessage(webpage);
	            msg.title = _title;
	            msg.description = _description;
	            // The thumbnail comes from the app icon; the image path argument is not read in
	            // this branch.
	            Bitmap thumb = BitmapFactory.decodeResource(m_mainActivity.getResources(), R.drawable.icon);
	            Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMBICON_SIZE, THUMBICON_SIZE, true);
	            thumb.recycle();
	            msg.thumbData = bmpToByteArray(thumbBmp, true);
	            
	            
	            SendMessageToWX.Req req = new SendMessageToWX.Req();
	            req.transaction = buildTransaction("webpage");
	            req.message = msg;
	            req.scene = SendMessageToWX.Req.WXSceneTimeline; 

	            if (m_api.sendReq(req)) {
	                m_mainActivity.runOnUiThread(new Runnable() {
	                	public void run() {
	                        Toast.makeText(m_mainActivity.getApplicationContext(), "正在分享到微信", Toast.LENGTH_LONG).show();                      
	                    }
	                });                

	            }else {

	                m_mainActivity.runOnUiThread(new Runnable() {
	                	public void run() {
	                        Toast.makeText(m_mainActivity.getApplicationContext(), "微信分享失败", Toast.LENGTH_LONG).show();                      
	                    }
	                }); 

	                shareWXResualt(false, "微信分享失败");

	                System.err.println("cocos2d-x  weixin share fail");

	            }
				
			}else {

                m_mainActivity.runOnUiThread(new Runnable() {
                	public void run() {
                        Toast.makeText(m_mainActivity.getApplicationContext(), "分享地址失效", Toast.LENGTH_LONG).show();                      
                    }
                });

                shareWXResualt(false, "微信分享失败");
            }
			
			
		}
	}
	
	public static int isInstallWeixin() {

		// Returns 1 or 0 instead of a boolean so Lua receives a plain number.
		return (m_api.isWXAppInstalled() ? 1 : 0);
		
	}
	
	public static int isSupporWeixinSDK() {

		return (m_api.isWXAppSupportAPI() ? 1: 0);
		
	}
	
	private static String buildTransaction(final String type) {
		// A null type yields only the millisecond count.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	public static void shareWXResualt(boolean _ret, String _msg) {
		
		// Maps true to 0 and false to 1, the same codes used across these callbacks, with empty
		// data.
		executeCallBack(_ret ? 0 : 1, _msg, null);

	}
	
	// Fetches share info from the given address and shares it as a web page
	public static void shareSpacialWeb(final String _weburl) {
		// The GET runs synchronously on the calling thread, which blocks until the response
		// arrives or an exception is thrown.
		HttpGet _httpGet = new HttpGet(_weburl);
        try {
            HttpResponse _httpResponse = new DefaultHttpClient().execute(  
                    _httpGet);
            // Only status 200 is parsed; any other status reports the generic request failure.
            if (_httpResponse.getStatusLine().getStatusCode() == 200) {
                String _result = EntityUtils.toString(_httpResponse.getEntity());
                
                System.err.println("cocos2d-x : spacial wechat response = " + _result);
                JSONObject _obj = new JSONObject(_result);
				// Missing "ec" or data fields throw JSONException, which is caught below.
				int _ret = _obj.getInt("ec");
                if (_ret == 0) {
                    JSONObject _data = _obj.getJSONObject("data");
                    final String _title = _data.getString("title");
                    final String _content = _data.getString("content");
                    final String _imageurlString = _data.getString("image_url");
                    final String _weburlString = _data.getString("link");
                
                    // The share is moved to the GL thread before it runs.
                    m_mainActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            shareToPYQ(_title, _imageurlString, _content, _weburlString, "2");

                        }
                    });
                    
                }else {
                    // The server's "em" text is only logged; Lua gets the fixed failure message.
                    String _em = _obj.getString("em");
                    System.err.println("cocos2d-x " + _em);
                    executeCallBack(1, "地址请求失败", null);
                }
            	
            }else {
            	executeCallBack(1, "地址请求失败", null);
            }
		} catch (ClientProtocolException e) {
			// Network and JSON errors reach Lua as the same failure as a bad status.
			e.printStackTrace();
			executeCallBack(1, "地址请求失败", null);
		} catch (IOException e) {
			e.printStackTrace();
			executeCallBack(1, "地址请求失败", null);
		} catch (JSONException e) {
			e.printStackTrace();
			executeCallBack(1, "地址请求失败", null);
		}
        
	}
	
	/**
	 * Builds a string such as {"ret":1,"msg":"x","data":""} for executeCallBack(1, "x", null), so
	 * data is an empty string when no object is given.
	 */
	private static void executeCallBack(int _ret, String _msg, JSONObject _data) {
		
		if (m_requestHandler == -1) {
			
			return;
			
		}
		
        JSONObject _dataJsonObject = new JSONObject();
        try {
			_dataJsonObject.put("ret", _ret);
			_dataJsonObject.put("msg", _msg);
			if (_data != null) {
				_dataJsonObject.put("data", _data);
				
			}else {
				_dataJsonObject.put("data", "");
			}
			
			final String _finalstr = _dataJsonObject.toString();
			
			
			
            // The Lua function is invoked on the GL thread, and m_requestHandler is read when the
            // runnable runs, not when it is posted.
            m_mainActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                	Log.v("cocos2d-x  executeCallBack", _finalstr);
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_requestHandler, _finalstr);
                }
            });
            
            
            
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        
	}
	
	
	
    /**
     * Encodes the bitmap as PNG; the quality value 100 has no effect on PNG output. The bytes are
     * copied out before the stream is closed, so a failed close still returns the data.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return result;
    }
	
}
