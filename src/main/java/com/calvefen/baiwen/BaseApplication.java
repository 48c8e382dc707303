/*
 * Application object that, when created, registers two WeChat share handlers with the social SDK
 * and starts a Baidu location client. The client's listener stores each fix as four-decimal
 * longitude and latitude strings. It also marks the user as logged in when the stored "cookies"
 * preference is non-blank. It keeps a static copy of the application context, which the static
 * toast helpers and the listener read. It also keeps a list of open activities: activities such as
 * MainActivity add and remove themselves, so closeAllActivity can finish whatever is still
 * registered.
 */
package com.calvefen.baiwen;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zenvaro.util.AppUtil;
import com.zenvaro.util.UserSP;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.ArrayList;

public class BaseApplication extends Application {

	/**
	 * Public, and MainActivity.onBackPressed iterates it directly; an activity stays here until it
	 * calls removeActivity or closeAllActivity clears the list.
	 */
	public ArrayList<Activity> activities = new ArrayList<Activity>();
	/**
	 * Assigned only in onCreate, so getJDApplicationContext returns null if it is called before
	 * the application is created.
	 */
	public static Context mApplicationContext;
	public UMSocialService mController;
	private String userId;

	public void onCreate() {
		super.onCreate();
		mController = UMServiceFactory.getUMSocialService("com.calvefen.baiwen");
		
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
        new UMWXHandler(this, appId, appSecret).addToSocialSDK();
        
        // 添加微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        
		//启动位置服务
		mLocationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setPriority(2);
		option.setProdName("Location-zenvaro");
		// A scan span of 0 asks for a single fix rather than periodic updates, so fresh
		// coordinates come from explicit requestLocation calls such as those in MainActivity.
		option.setScanSpan(0);
		
		mLocationClient.setLocOption(option);
		// myListener is already set here because field initializers run during construction,
		// before onCreate.
		mLocationClient.registerLocationListener(myListener);
		
		mLocationClient.start();
		
		mApplicationContext = this.getApplicationContext();
		
		//更新登录信息
		if (AppUtil.isNotBlank(UserSP.getInstance(BaseApplication.this).getString("cookies",""))) {
			isLogin = true;
		}
		
	}

	public static Context getJDApplicationContext() {

		return mApplicationContext;

	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * 注销Activity
	 * 
	 * @param activity
	 */
	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭所有Activity
	 */
	public void closeAllActivity() {
		try {
			for (int i = 0; i < activities.size(); i++) {
				if (activities.get(i) != null) {
					activities.get(i).finish();
				}
			}
			// Runs only if no finish call threw; the empty catch then leaves the list untouched.
			activities.clear();
		} catch (Exception e) {
		}
	}

	public ArrayList<Activity> getActivities() {
		return activities;
	}

	// =========================================================================
	// 提示
	public static void toast(String msg) {
		Toast t = Toast.makeText(getJDApplicationContext(), msg,
				Toast.LENGTH_SHORT);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}

	public static void toast(int stringRes) {
		Toast t = Toast.makeText(getJDApplicationContext(), stringRes,
				Toast.LENGTH_SHORT);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}

	// =========================================================================
	// 位置相关
	private String longitude = "0";
	private String latitude = "0";
	public LocationClient mLocationClient = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	private boolean isLogin = false;

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				AppUtil.showToastMsg(BaseApplication.getJDApplicationContext(),"定位失败");
			} else {
				if (location.getLocType() == BDLocation.TypeNetWorkLocation) {

				}
				// Rounds to four decimals, e.g. 116.40739 becomes "116.4074".
				longitude = String.format("%.4f", location.getLongitude());
				latitude = String.format("%.4f", location.getLatitude());
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation == null) {
				AppUtil.showToastMsg(BaseApplication.getJDApplicationContext(),"定位失败");
			} else {
				longitude = String.format("%.4f", poiLocation.getLongitude());
				latitude = String.format("%.4f", poiLocation.getLatitude());
			}

		}
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	
	public boolean isLogin() {
		return this.isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}
	
	public String getUserId_2() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public void loginOut(Activity activity,String msg) {
		((BaseApplication) BaseApplication.getJDApplicationContext()).setLogin(false);
		UserSP.getInstance(activity).putString("cookies", "");
		UserSP.ed.clear().commit();
		AppUtil.showToastMsg(activity, msg);
	}

}
