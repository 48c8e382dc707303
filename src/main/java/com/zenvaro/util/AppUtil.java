/*
 * Static helpers that the screens share for messages, dialogs, network state and data conversion.
 * They keep no state, and each dialog helper shows the dialog it returns so that callers can
 * dismiss it later.
 */
package com.zenvaro.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calvefen.baiwen.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AppUtil {

	private static final String TAG = "baiwen";

	public static boolean isNotBlank(String str) {
		// Whitespace counts as blank: "  " gives false and " a " gives true.
		return str != null && str.trim().length() > 0;
	}

	public static void showToastMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static String getStringFromResouces(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	public static void logByE(String msg) {
		Log.e(TAG, msg);
	}

	public static boolean isConnectNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// There is no active network info when the device has no network at all, hence the null
		// check.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showNoNetWork(Context context) {
		showToastMsg(context, "网络不可用，请检查网络设置");
	}

	public static Dialog showLoadingDialog(Context context, Dialog dialog) {
		return showLoadingDialog(context, dialog, "加载中。。。");
	}

	/**
	 * Shows the given dialog again, or a new progress dialog with the message when there is none.
	 */
	public static Dialog showLoadingDialog(Context context, Dialog dialog, String message) {
		// Passing back the dialog that an earlier call returned shows that one again instead of
		// stacking a second; the message is used only when no dialog exists.
		if (dialog == null) {
			ProgressDialog progress = new ProgressDialog(context);
			progress.setMessage(message);
			dialog = progress;
		}
		dialog.show();
		return dialog;
	}

	/**
	 * A dialog from the layout: its message, and two buttons that dismiss it and run their listener.
	 */
	public static Dialog showConfirmDialog(Context context, int layout, String message,
			final View.OnClickListener okListener, final View.OnClickListener cancelListener) {
		// The layout must hold views with the ids dialog_message, dialog_ok and dialog_cancel,
		// since each is looked up and used directly.
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(layout);
		((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
		dialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing before the listener runs means the listener finds the dialog closed
				// and may open another.
				dialog.dismiss();
				okListener.onClick(v);
			}
		});
		dialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				cancelListener.onClick(v);
			}
		});
		dialog.show();
		return dialog;
	}

	/**
	 * An asset file as UTF-8 text, or "" when it can't be read.
	 */
	public static String getFromAssets(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			// Decoding after all the bytes are gathered keeps a multi-byte UTF-8 character whole
			// even when a read splits it.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * PNG without line breaks, as it goes inside a JSON string.
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		// NO_WRAP drops the line breaks that default Base64 output inserts every 76 characters.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
