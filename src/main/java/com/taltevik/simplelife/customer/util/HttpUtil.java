package com.taltevik.simplelife.customer.util;

import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads images over HTTP; the connection follows the proxy setting (http.proxyHost, http.proxyPort).
 */
public class HttpUtil {

	public static Drawable getImageDrawable(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			return Drawable.createFromStream(in, url);
		} finally {
			in.close();
		}
	}
}
