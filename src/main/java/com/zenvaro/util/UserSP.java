/*
 * Reads and writes strings in the private preferences file "user". getInstance must run first,
 * since it binds the static preferences and editor that the instance methods use.
 */
package com.zenvaro.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户信息存储：the app's SharedPreferences, taken from the context of each getInstance call.
 */
public class UserSP {

	private static final UserSP instance = new UserSP();
	private static SharedPreferences sp;
	public static SharedPreferences.Editor ed;

	public static UserSP getInstance(Context context) {
		sp = context.getApplicationContext().getSharedPreferences("user", Context.MODE_PRIVATE);
		ed = sp.edit();
		return instance;
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void putString(String key, String value) {
		// commit writes synchronously, so the value is stored when this returns.
		ed.putString(key, value).commit();
	}
}
