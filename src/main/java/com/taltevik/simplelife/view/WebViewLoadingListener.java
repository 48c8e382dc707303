/*
 * Single-method callback that LoadWebView passes to JDWebViewClient when one is supplied.
 */
package com.taltevik.simplelife.view;

public interface WebViewLoadingListener {
	public void webviewLoadingFinish();
}
