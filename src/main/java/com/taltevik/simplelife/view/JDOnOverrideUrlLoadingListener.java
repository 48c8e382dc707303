/*
 * Listener for JDWebViewClient that returns every URL it is given unchanged, and keeps the context
 * passed at construction.
 */
package com.taltevik.simplelife.view;

import android.content.Context;
import android.webkit.WebView;

public class JDOnOverrideUrlLoadingListener implements JDWebViewClient.OnOverrideUrlLoadingListener {


	private Context context;

	public JDOnOverrideUrlLoadingListener(final Context context) {
		this.context = context;
	}
	
	@Override
	public String onOverrideUrlLoading(final WebView view, final String url) {
		return url;
	}
}
