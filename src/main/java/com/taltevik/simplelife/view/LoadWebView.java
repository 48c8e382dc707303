/*
 * Configures a WebView and starts loading a URL through a static helper. The helper enables
 * JavaScript, sets file-access and zoom options, and picks a default zoom from the screen density.
 * It also registers a JavaScript bridge named imagelistner, then installs a JDWebViewClient
 * carrying the given listeners before calling loadUrl. The instance constructor only stores a
 * context; the static methods are the entry points.
 */
package com.taltevik.simplelife.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

@SuppressLint("NewApi")
public class LoadWebView {
	
	private Context context;

	public LoadWebView(Context context){
		this.context = context;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public static void loadWebView(Context context, WebView view, String url, 
			JDWebViewClient.OnOverrideUrlLoadingListener onOverrideUrlLoadingListener,
			WebViewLoadingListener webViewLoadingListener){
		WebSettings webSetting = view.getSettings();
		// 是否允许java script
		webSetting.setJavaScriptEnabled(true);
		// 是否允许访问文件
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			 // Applied only on API 16 and up, where the two file-URL switches exist. File access
			 // stays on, but pages loaded from file URLs may not read other files or other
			 // origins.
			 webSetting.setAllowFileAccess(true);// 设置允许访问文件数据
			 webSetting.setAllowFileAccessFromFileURLs(false);
			 webSetting.setAllowUniversalAccessFromFileURLs(false);
		 }
		// 是否使用内置缩放机制
		webSetting.setBuiltInZoomControls(false);
		// 支持缩放
		webSetting.setSupportZoom(true);
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int density = dm.densityDpi;
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		// Only low, medium and high densities are mapped; any other value, such as xhdpi, keeps
		// MEDIUM.
		switch (density) {
		case DisplayMetrics.DENSITY_LOW:
			zoomDensity = WebSettings.ZoomDensity.CLOSE;
			break;		
		case DisplayMetrics.DENSITY_MEDIUM:
			 zoomDensity = WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			 zoomDensity = WebSettings.ZoomDensity.FAR;
			break;
		}
		// 默认缩放密度
		webSetting.setDefaultZoom(zoomDensity);// 设置默认缩放级别
		// 添加js交互接口类
		view.addJavascriptInterface(new JavascriptInterface(context), "imagelistner");
		view.setWebChromeClient(new WebChromeClient());
		// load url
		JDWebViewClient jdWebViewClient = null;
		// When no loading listener is given, as in the four-argument overload, the client is built
		// without one.
		if (null != webViewLoadingListener) {
			jdWebViewClient = new JDWebViewClient(context, webViewLoadingListener);
		}
		else{
			jdWebViewClient = new JDWebViewClient(context);
		}
		jdWebViewClient.setOnOverrideUrlLoadingListener(onOverrideUrlLoadingListener);
		view.setWebViewClient(jdWebViewClient);
		view.loadUrl(url);
	}

	public static void loadWebView(Context context, WebView view, String url, JDWebViewClient.OnOverrideUrlLoadingListener onOverrideUrlLoadingListener){
		loadWebView(context, view, url, onOverrideUrlLoadingListener,null);
	}
}
