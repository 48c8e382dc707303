/*
 * Lets a listener decide where each link navigation goes and reports finished pages to an optional
 * loading listener; either listener may be absent.
 */
package com.taltevik.simplelife.view;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands each link to the OnOverrideUrlLoadingListener, loads the URL that it returns, and tells
 * the WebViewLoadingListener when a page has finished.
 */
public class JDWebViewClient extends WebViewClient {

	/**
	 * Returns the URL to load in place of the clicked one, or null to stay on the current page.
	 */
	public interface OnOverrideUrlLoadingListener {
		String onOverrideUrlLoading(WebView view, String url);
	}

	private final WebViewLoadingListener webViewLoadingListener;
	private OnOverrideUrlLoadingListener onOverrideUrlLoadingListener;

	public JDWebViewClient(Context context) {
		this(context, null);
	}

	public JDWebViewClient(Context context, WebViewLoadingListener webViewLoadingListener) {
		this.webViewLoadingListener = webViewLoadingListener;
	}

	public void setOnOverrideUrlLoadingListener(OnOverrideUrlLoadingListener listener) {
		this.onOverrideUrlLoadingListener = listener;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// With no listener, the WebView is told to load the link itself.
		if (onOverrideUrlLoadingListener == null) {
			return false;
		}
		String target = onOverrideUrlLoadingListener.onOverrideUrlLoading(view, url);
		if (target != null) {
			view.loadUrl(target);
		}
		// With a listener, the original load is always cancelled, even when the listener returns
		// that same URL, which is then loaded afresh.
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (webViewLoadingListener != null) {
			webViewLoadingListener.webviewLoadingFinish();
		}
	}
}
