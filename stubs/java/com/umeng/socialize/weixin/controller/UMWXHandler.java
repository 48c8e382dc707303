// Stand-in for the Umeng social share SDK (not served by any registry): the WeChat share target,
// or WeChat's circle when setToCircle(true).
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	public static final int WEIXIN_REQUEST_CODE = 10086;
	public static final int CIRCLE_REQUEST_CODE = 10087;

	private boolean toCircle;

	/** The app id and secret would go to WeChat, which isn't here. */
	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	@Override
	public int getRequestCode() {
		return toCircle ? CIRCLE_REQUEST_CODE : WEIXIN_REQUEST_CODE;
	}
}
