package com.taltevik.simplelife.customer.util;

import android.app.Activity;
import android.content.Context;

import com.calvefen.baiwen.BaseApplication;
import com.taltevik.simplelife.customer.view.JDToast;
import com.zenvaro.util.AppUtil;
import com.zenvaro.util.UserSP;

public class AppCustomerUtils {

	/**
	 * 显示提示框
	 * @param context
	 * @param msg
	 * @param style 默认为null
	 * @param length 显示提示框格式，如： JDToast.LENGTH_LONG
	 * @param priority 优先级，如：JDToast.PRIORITY_MUST
	 * @param parent 默认为0
	 */
	public static void showJDToastMsg(final Activity context,
			final String msg, final JDToast.Style style, final int length,
			final int priority, final int parent){
		if (null != msg && !"".equals(msg)) {
			JDToast toast = JDToast.makeText(context, msg, style, length);
			if (0 != parent) {
				toast.setParent(parent);
			}	
			toast.setPriority(priority);
			toast.show();
		}
	}
	
	/**
	 * 显示提示框
	 * @param context
	 * @param msg
	 * @param style 默认为null
	 * @param length 显示提示框格式，如： JDToast.LENGTH_LONG
	 * @param priority 优先级，如：JDToast.PRIORITY_MUST
	 */
	public static void showJDToastMsg(final Activity context,
			final String msg, final JDToast.Style style, final int length,
			final int priority){
		
		showJDToastMsg(context, msg, style, length, priority, 0);
	}
	
	public static boolean isLogin(final Context context){
		String cookie = UserSP.getInstance(context).getString("cookies", "");
		
		return AppUtil.isNotBlank(cookie)
				|| ((BaseApplication)BaseApplication.getJDApplicationContext()).isLogin();
	}
}
