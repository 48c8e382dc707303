package com.taltevik.simplelife.view;

import android.content.Context;

/**
 * The object that LoadWebView adds to its pages as "imagelistner".
 */
public class JavascriptInterface {

	private final Context context;

	public JavascriptInterface(Context context) {
		this.context = context;
	}
}
