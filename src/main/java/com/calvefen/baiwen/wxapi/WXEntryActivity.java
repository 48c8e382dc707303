package com.calvefen.baiwen.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * @description 微信登录返回界面
 */
public class WXEntryActivity extends WXCallbackActivity {
	
}
