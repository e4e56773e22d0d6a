/*
 * Fires a GET at the given URL with a new AsyncHttpClient and turns the reply body into a message
 * for a screen's static handler. A body containing "result" goes to Login as what 2, with the
 * parsed JSONObject as obj. Otherwise a body holding a "1" sends what 1 to ForgetActivity, and one
 * holding a "0" but no "1" sends what 0 there. Failures and retries are only logged.
 */
package com.alroria.internet;

import android.os.Message;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.veltatec.ForgetActivity;
import com.veltatec.Login;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class HTTPRequest {
	private static String TAG="智慧云谷";
	
	public static void send(final String url){		
		Log.e(TAG, "--"+url);

		AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            	Log.e(TAG, "-成功："+new String(responseBody));
            	// The face service's replies (FaceSettingActivity's face.php calls) are only logged:
            	// no screen reads them, and Login and ForgetActivity must not take them for their own.
            	if (url.indexOf("face.php") >= 0) return;
                try {
  					String temp=new String(responseBody);
		            // The tests are substring checks in this order, so {"result":0} goes to Login,
		            // "10" counts as 1, and a body with none of them sends nothing.
		            if(temp.indexOf("result")>=0){
		            	JSONObject ob=null;
						try {
							// If parsing fails, ob stays null and Login still gets what 2 with a
							// null obj.
							ob = new JSONObject(temp);
						} catch (JSONException e) {
							e.printStackTrace();
						}
		            	Message msg=new Message();
		                msg.what=2;
		                msg.obj=ob;
		                Login.handler.sendMessage(msg);
		            }else if(temp.indexOf("1")>=0){
		                Message msg=new Message();
		                msg.what=1;
		                ForgetActivity.handler.sendMessage(msg);
		            }else if(temp.indexOf("0")>=0){
		                Message msg=new Message();
		                msg.what=0;
		                ForgetActivity.handler.sendMessage(msg);					
		            }
  		            
  				} catch (Exception e) {
  					e.printStackTrace();
  				}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e(TAG, "-发送失败！错误代码："+statusCode);
            }
            
            @Override
            public void onRetry(int retryNo) {
                Log.e(TAG, "-retryNo-"+retryNo);
            }
        });	
	}
}
