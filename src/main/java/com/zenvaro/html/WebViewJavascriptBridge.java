package com.zenvaro.html;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Joins a page's script (assets/html/bridge.js) to native handlers. A page's message goes to the
 * handler registered under its name, or to the default handler; handlers run on the UI thread, and
 * their response reaches the page's callback on the UI thread from any thread.
 */
public class WebViewJavascriptBridge {

	public interface WVJBHandler {
		void handle(String data, WVJBResponseCallback jsCallback);
	}

	public interface WVJBResponseCallback {
		void callback(String data);
	}

	private final Activity activity;
	private final WebView webView;
	private final WVJBHandler defaultHandler;
	private final Map<String, WVJBHandler> handlers = new HashMap<String, WVJBHandler>();

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	public WebViewJavascriptBridge(Activity activity, WebView webView, WVJBHandler handler) {
		this.activity = activity;
		this.webView = webView;
		this.defaultHandler = handler;
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(this, "_WebViewJavascriptBridge");
	}

	public void registerHandler(String name, WVJBHandler handler) {
		handlers.put(name, handler);
	}

	/** Runs the handler that the page registered under this name. */
	public void callHandler(String name) {
		runScript("WebViewJavascriptBridge._handleMessageFromJava(" + JSONObject.quote(name) + ")");
	}

	/** Called by the page: data may be null, and so may the response id and the handler's name. */
	@JavascriptInterface
	public void send(final String data, final String responseId, final String handlerName) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WVJBHandler handler = handlerName == null ? defaultHandler : handlers.get(handlerName);
				if (handler == null) {
					return;
				}
				handler.handle(data, new WVJBResponseCallback() {
					@Override
					public void callback(String response) {
						runScript("WebViewJavascriptBridge._handleResponseFromJava("
								+ JSONObject.quote(responseId) + "," + JSONObject.quote(response) + ")");
					}
				});
			}
		});
	}

	private void runScript(final String script) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.evaluateJavascript(script, null);
			}
		});
	}
}
