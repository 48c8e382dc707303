/*
 * Answers a web page's bridge messages by their "type". It covers network info, string storage
 * through UserSP, sharing, toasts, confirm dialogs, and HTTP GET and POST run on new threads; any
 * other type goes to a wrapped WVJBHandler. Html5Adapter holds the Context, the HttpRequest and
 * the loading dialog, and the inner UserServerHandler uses them. Results go back through the
 * page's callback as strings.
 */
package com.zenvaro.html;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.View.OnClickListener;

import com.calvefen.baiwen.R;
import com.taltevik.simplelife.http.HttpRequest;
import com.taltevik.simplelife.http.error.HttpException;
import com.taltevik.simplelife.http.error.HttpParserException;
import com.zenvaro.html.WebViewJavascriptBridge.WVJBHandler;
import com.zenvaro.html.WebViewJavascriptBridge.WVJBResponseCallback;
import com.zenvaro.util.AppUtil;
import com.zenvaro.util.JsonUtil;
import com.zenvaro.util.UserSP;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Html5Adapter{
    Context ct;
    Dialog mProgressDialog;
	private HttpRequest<String> httpRequest;
    public Html5Adapter (Context ct){
    	this.ct =ct;
    	httpRequest = new HttpRequest<String>(this.ct);
    }
    /**
     * Returns JSON with the keys Type, TypeName, SubType and SubTypeName for the active network.
     */
    private String getNetworkType(){
        ConnectivityManager connectMgr = (ConnectivityManager) ct.getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo info =  connectMgr.getActiveNetworkInfo();
        JSONObject netObject = new  JSONObject();
        // no active network: the page gets an empty object
        if (info == null) return netObject.toString();
        try {
			netObject.put("Type",info.getType());
	        netObject.put("TypeName",info.getTypeName());
	        netObject.put("SubType",info.getSubtype());
	        netObject.put("SubTypeName",info.getSubtypeName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return netObject.toString();
    }

    /** What a page's request callback gets when the request fails: the failure's message. */
    static String errorReply(Exception e) {
        // JSONObject.quote escapes the text, and a null message becomes the string "null".
        // Example: a message of timeout gives {"msg":"timeout"}.
        return "{\"msg\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
    }
    
    /**
     * An inner class, so it shares the outer ct, httpRequest and mProgressDialog and must be built
     * from an adapter instance, as in h5a.new UserServerHandler(...).
     */
    public class UserServerHandler implements WVJBHandler{
    	/**
    	 * Overwritten by each message.
    	 */
    	private String action;
    	private WVJBHandler handler;
    	public UserServerHandler(WVJBHandler handler){
    		this.handler=handler;
    	}
		@Override
		public void handle(String data, final WVJBResponseCallback jsCallback) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				action = jsonObject.optString("type");
				// per message, as the request threads read it after later messages arrive
				final boolean hide=jsonObject.optBoolean("hide");
				if("getNetworkType".equals(action)){
					String ntype=getNetworkType();
					//调用JS中的回调函数，返回网络类型
					if (jsCallback != null)  jsCallback.callback(ntype);
				}else{
					// getValue replies with a one-element JSON array, so a missing key gives [""];
					// setValue replies with "[]".
					if("getValue".equals(action)){
						String key = jsonObject.optString("name");
						String value = UserSP.getInstance(ct).getString(key, "");
						JSONArray tmp = new JSONArray();
						tmp.put(value);
						if (jsCallback != null)  jsCallback.callback(tmp.toString());
					}
					if("setValue".equals(action)){
						String key = jsonObject.optString("name");
						String value = jsonObject.optString("value");
						UserSP.getInstance(ct).putString(key, value);
						if (jsCallback != null)  jsCallback.callback("[]");
					}

					//share
					if("share".equals(action)){
						String text = jsonObject.optJSONObject("data").optString("text");
						// Needs ct to be a CommonWebActivity; otherwise the cast throws, and the
						// outer catch only logs it.
						CommonWebActivity act=(CommonWebActivity)ct;
						act.application.mController.setShareContent(text);
						act.application.mController.openShare(act, false);
					}
					// This chain is separate from the getValue, setValue and share checks above,
					// so those types also fail each test here and reach the wrapped handler at the
					// final else.
					if("alert".equals(action)){
						String msg = jsonObject.optString("msg");
						AppUtil.showToastMsg(ct, msg);
					}else if("confirm".equals(action)){
						String title=jsonObject.optString("title");
						// The first listener replies {"suc":1} and the second {}.
						AppUtil.showConfirmDialog(ct, R.layout.dialog_confirm, title, new OnClickListener(){
							@Override
							public void onClick(View arg0) {
								if (jsCallback != null)  jsCallback.callback("{\"suc\":1}");
							}}, new OnClickListener(){
							@Override
							public void onClick(View arg0) {
								if (jsCallback != null)  jsCallback.callback("{}");
							}});
					}else if("get".equals(action)){
						// Shows a loading dialog unless the message sets "hide"; the previous
						// dialog is passed in so showLoadingDialog can work with it.
						if(!hide) mProgressDialog=AppUtil.showLoadingDialog(ct,mProgressDialog);
						final String requestUrl = jsonObject.optString("url");
						// The request runs on a new thread, so the page's callback is called from
						// that thread.
						new Thread(new Runnable() {						
							@Override
							public void run() {
								try {
									String returnData = httpRequest.doGetRequest(requestUrl, null, null);
									if (jsCallback != null)  jsCallback.callback(returnData);
									// The reply is sent before this check. For the two cart URLs
									// the body is not parsed; other bodies are read for "code",
									// and a JSONException there is only logged, since the reply
									// has already gone out.
									if(requestUrl.contains("cart/count/totalProd")|| requestUrl.contains("c/cart/list/commodity")){}else{
										JSONObject returnJson = new JSONObject(returnData);
										int code=returnJson.getInt("code");
									}

								} catch (HttpParserException e) {
									e.printStackTrace();
									// Request and parse failures reply to the page with
									// errorReply.
									if (jsCallback != null)  jsCallback.callback(errorReply(e));
								} catch (HttpException e) {
									e.printStackTrace();
									if (jsCallback != null)  jsCallback.callback(errorReply(e));
								} catch (IOException e) {
									e.printStackTrace();
									if (jsCallback != null)  jsCallback.callback(errorReply(e));
								} catch (JSONException e) {
									e.printStackTrace();
								} finally {
									// Runs whether the request succeeded or failed.
									if(!hide) mProgressDialog.dismiss();
								}
							
							}
						}).start();
					}else if("post".equals(action)){
						if(!hide) mProgressDialog=AppUtil.showLoadingDialog(ct,mProgressDialog);
						final String requestUrl = jsonObject.optString("url");
						final JSONObject requestData = jsonObject.optJSONObject("data");
						new Thread(new Runnable() {						
							@Override
							public void run() {
								try {
									// Turns the page's "data" object into a string map for the
									// POST body.
									Map<String,String> productMap = JsonUtil.getMapForJson(requestData);
									String returnData = httpRequest.doPostRequest(requestUrl, productMap, null);
									if (jsCallback != null)  jsCallback.callback(returnData);
									if(requestUrl.contains("cart/count/totalProd") || requestUrl.contains("c/cart/list/commodity")){}else{

										JSONObject returnJson = new JSONObject(returnData);
										int code=returnJson.getInt("code");
									}

								} catch (HttpParserException e) {
									e.printStackTrace();
									if (jsCallback != null)  jsCallback.callback(errorReply(e));
								} catch (HttpException e) {
									e.printStackTrace();
									if (jsCallback != null)  jsCallback.callback(errorReply(e));
								} catch (IOException e) {
									e.printStackTrace();
									if (jsCallback != null)  jsCallback.callback(errorReply(e));
								} catch (JSONException e) {
									e.printStackTrace();
								} finally {
									if(!hide) mProgressDialog.dismiss();
								}
							
							}
						}).start();
					}else{
						// For example, "title" reaches CommonWebFragment's handler here.
						if(handler!=null) handler.handle(data,jsCallback);
					}
				}
			} catch (Exception e) {
				// Any other failure, such as data that is not JSON, is logged and the page gets no
				// reply.
				e.printStackTrace();
			}
		
		}

		private Context getActivity(){
			return null;
		}
    }
}
