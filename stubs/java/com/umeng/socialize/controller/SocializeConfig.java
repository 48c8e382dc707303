// Stand-in for the Umeng social share SDK (not served by any registry): the share targets that
// have been added, by their request code.
package com.umeng.socialize.controller;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class SocializeConfig {

	static final SocializeConfig INSTANCE = new SocializeConfig();

	private final Map<Integer, UMSsoHandler> ssoHandlers = new HashMap<Integer, UMSsoHandler>();

	public static void addHandler(UMSsoHandler handler) {
		INSTANCE.ssoHandlers.put(handler.getRequestCode(), handler);
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandlers.get(requestCode);
	}
}
