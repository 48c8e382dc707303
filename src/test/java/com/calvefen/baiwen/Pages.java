package com.calvefen.baiwen;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.zenvaro.html.WebViewJavascriptBridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** What a page's script does through the bridge, and waiting for the app's answer. */
final class Pages {

	/** Keeps every script that the app runs in its pages, not only the last. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		static final List<String> scripts = new ArrayList<String>();

		@Implementation
		@Override
		protected void evaluateJavascript(String script, ValueCallback<String> callback) {
			scripts.add(script);
			super.evaluateJavascript(script, callback);
		}
	}

	/** Sends data to the handler of that name (null: the default handler); returns the scripts that answered. */
	static String call(WebView web, String handler, String data) {
		RecordingWebView.scripts.clear();
		bridge(web).send(data, "cb1", handler);
		idle();
		return String.join("\n", RecordingWebView.scripts);
	}

	/** Like call, for a handler that answers from another thread: waits for its answer. */
	static String answer(WebView web, String handler, String data) throws InterruptedException {
		call(web, handler, data);
		waitFor(() -> !RecordingWebView.scripts.isEmpty());
		return String.join("\n", RecordingWebView.scripts);
	}

	static WebViewJavascriptBridge bridge(WebView web) {
		return (WebViewJavascriptBridge) shadowOf(web).getJavascriptInterface("_WebViewJavascriptBridge");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	/** Writes a small PNG to the file, as the gallery, camera or crop would. */
	static void writePng(File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
