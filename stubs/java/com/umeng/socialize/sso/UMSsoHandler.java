// Stand-in for the Umeng social share SDK (not served by any registry): a share target that may
// take an activity result.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.controller.SocializeConfig;

public abstract class UMSsoHandler {

	public abstract int getRequestCode();

	public void addToSocialSDK() {
		SocializeConfig.addHandler(this);
	}

	/** WeChat answers through its callback screen, not through an activity result: nothing to take here. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
