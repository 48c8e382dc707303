package com.taltevik.simplelife.view;

import android.content.Context;

/**
 * The object that LoadWebView adds to its pages as "imagelistner"; the pages call none of its
 * methods, so it has none.
 */
public class JavascriptInterface {

	public JavascriptInterface(Context context) {
	}
}
