/*
 * Main screen: a bottom radio-button tab bar whose tabs each show a CommonWebFragment, configured
 * by a JSON bundle that names a local HTML page. The index fragment sits at the bottom of the back
 * stack; every other tab pops back down to it, hides it, and pushes its own fragment on top. Back
 * pressed on the index page exits only on a second press within three seconds; elsewhere it
 * returns to the index. On creation, a background thread asks the server for the latest version
 * and hands a newer one to the main-thread handler, which shows an update dialog.
 */
package com.calvefen.baiwen;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.taltevik.simplelife.http.HttpRequest;
import com.taltevik.simplelife.http.error.HttpException;
import com.taltevik.simplelife.http.error.HttpParserException;
import com.zenvaro.html.CommonWebActivity;
import com.zenvaro.html.CommonWebFragment;
import com.zenvaro.util.AppUtil;
import com.zenvaro.util.ApplicationConstant;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面：包括底部tab，以及各个子界面
 */
public class MainActivity extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener, ApplicationConstant {

	/**
	 * Time in milliseconds of the last back press made while the index page was visible; it drives
	 * the three-second double-press exit.
	 */
	private long lastTime = 0;

	private RadioGroup rgMenu;// 底部菜单容器
	private RadioButton btnIndex;// 主页
	private RadioButton btnMore;// 更多问答
	private RadioButton btnMsg;// 科室信息
	private RadioButton btnMy;// 我
	private RadioButton btnAsk;// 问
	private ImageView imgBtn;

	private BaseApplication application;

	/**
	 * Static so the static popAllFragmentsExceptTheBottomOne can use it; each new instance
	 * reassigns it in initFragment.
	 */
	public static FragmentManager fragmentManager;

	public static final String ID_INDEX = "Index";
	private static final String ID_MY = "My";
	private static final String ID_ASK = "ask";
	private static final String ID_MORE = "more";
	private static final String ID_MSG = "Message";
	
	public static boolean isMyChecked = false;
	
	/**
	 * Set by onBackPressed just before it checks btnIndex, so the resulting onCheckedChanged call
	 * skips its own popping and leaves the pop to super.onBackPressed.
	 */
	private boolean isManual = false;
	private HttpRequest<String> httpRequest;
	/**
	 * Created on the main thread during construction, so handleMessage runs there; message 1
	 * carries the version JSON from the update check.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				final JSONObject tmp = (JSONObject)msg.obj; 
				// A force_check of 1 makes the second dialog button close every registered
				// activity, so declining the update exits the app.
				final int type = tmp.optInt("force_check");
				final String download_url = tmp.optString("download_url");
				String message = "发现新版本，请更新";
				AppUtil.showConfirmDialog(MainActivity.this, R.layout.dialog_confirm, 
					message, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// ACTION_VIEW hands the download URL to whichever installed app
							// handles it, typically a browser.
							Intent i = new Intent(Intent.ACTION_VIEW);  
							i.setData(Uri.parse(download_url));  
							startActivity(i);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (type == 1)
								application.closeAllActivity();
						}
					});
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with addActivity in onCreate, so a destroyed activity is not finished again by
		// closeAllActivity.
		application.removeActivity(this);

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		application = (BaseApplication) getApplication();
		application.addActivity(this);
		
		imgBtn = (ImageView)findViewById(R.id.askBtn);
		imgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, CommonWebActivity.class);
				Bundle bundle = new Bundle();
				// Opens the question page in a separate CommonWebActivity with showBack true,
				// unlike the Ask tab, which shows the same page as a fragment without a back
				// button.
				bundle.putString("data", "{\"name\":\"question\",\"config\": {\"title\" : \"提问\",\"showBack\" : true,\"showRight\" : false, \"rightBtnImg\":\"\",\"url\" : \"question.html\",\"urlType\" : \"file\" , \"initData\" :{}}}");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// findViews checks btnIndex before it registers the change listener, so that first check
		// does not call onCheckedChanged before initFragment has set up the fragment manager.
		findViews();
		initFragment();
		
		httpRequest = new HttpRequest<String>(this);
		// 检查新版本
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String returnData = httpRequest.doGetRequest("restbaiwen/system/version?device_type=android", null, null);
					JSONObject tmp = new JSONObject(returnData);
					// getInt throws JSONException when "code" is missing; that exception and every
					// other failure below are only printed, so a failed check shows nothing.
					if (tmp.getInt("code") != 200) 
						return;
					String download_url = tmp.optString("download_url");
					// An empty download_url means the server offers no update.
					if (download_url.length() != 0) {
						int new_ver = tmp.optInt("version_sn");
						int cur_ver = 0;
						PackageManager pm = getPackageManager();
						try {
							PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
							// If the lookup fails, cur_ver stays 0, so any positive version_sn
							// prompts; e.g. version_sn 5 against versionCode 3 sends message 1.
							cur_ver = pi.versionCode;
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}	
						if (cur_ver < new_ver) {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = tmp;
							handler.sendMessage(msg);
						}
					} else
						return;
				} catch (HttpParserException e) {
					e.printStackTrace();
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void findViews() {
		rgMenu = (RadioGroup) findViewById(R.id.bottom_menu_group);

		btnIndex = (RadioButton) findViewById(R.id.btn_index);
		btnIndex.setChecked(true);

		btnMore = (RadioButton) findViewById(R.id.btn_more);

		btnMsg = (RadioButton) findViewById(R.id.btn_message);

		btnMy = (RadioButton) findViewById(R.id.btn_my);

		btnAsk = (RadioButton) findViewById(R.id.btn_ask);

		rgMenu.setOnCheckedChangeListener(this);
	}

	private void initFragment() {
		
		String data = "";
		
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		
		CommonWebFragment indexFragment = new CommonWebFragment();
		Bundle bundle = new Bundle();
		data = "{\"name\":\"index\",\"config\": {\"title\" : \"医院百问\",\"showBack\" : false,\"showRight\" : false, \"rightBtnImg\":\"\",\"url\" : \"index.html\",\"urlType\" : \"file\" , \"initData\" :{}}}";
		bundle.putString("data", data);
		indexFragment.setArguments(bundle);
		// The index fragment is the bottom back-stack entry, and every tab switch pops back down
		// to it. onBackPressed never pops it, because it handles the visible-index case itself.
		// A recreated activity gets its fragments and back stack back, the index fragment among them.
		if (fragmentManager.findFragmentByTag(ID_INDEX) == null) {
			fragmentTransaction.add(R.id.layout_root, indexFragment, ID_INDEX);
			fragmentTransaction.addToBackStack(ID_INDEX);
		}
		
		fragmentTransaction.commit();
		// With a scan span of 0, this one request yields a single fix for the listener in
		// BaseApplication.
		application.mLocationClient.requestLocation();
	}
	
	

	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) {

		String data = "";
		FragmentTransaction fragmentTransaction;
		CommonWebFragment df;
		Bundle bundle;
		
		switch (checkId) {
		case R.id.btn_more:
			// popBackStack and commit are both queued on the fragment manager in order, so the
			// pops run before this transaction adds the new tab above the index.
			popAllFragmentsExceptTheBottomOne();
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.hide(fragmentManager.findFragmentByTag(ID_INDEX));
			df = new CommonWebFragment();
			bundle = new Bundle();
			data = "{\"name\":\"more\",\"config\": {\"title\" : \"更多问答\",\"showBack\" : false,\"showRight\" : false,\"url\" : \"list_question.html\",\"urlType\" : \"file\" , \"initData\" :{}}}";
			bundle.putString("data", data);
			df.setArguments(bundle);
			fragmentTransaction.add(R.id.layout_root, df, ID_MORE);
			fragmentTransaction.addToBackStack(ID_MORE);
			fragmentTransaction.commit();
			break;
		case R.id.btn_ask:
			popAllFragmentsExceptTheBottomOne();
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.hide(fragmentManager.findFragmentByTag(ID_INDEX));
			df = new CommonWebFragment();
			bundle = new Bundle();
			data = "{\"name\":\"question\",\"config\": {\"title\" : \"提问\",\"showBack\" : false,\"showRight\" : false,\"url\" : \"question.html\",\"urlType\" : \"file\" , \"initData\" :{}}}";
			bundle.putString("data", data);
			df.setArguments(bundle);
			fragmentTransaction.add(R.id.layout_root, df, ID_ASK);
			fragmentTransaction.addToBackStack(ID_ASK);
			fragmentTransaction.commit();
			break;
		case R.id.btn_index:
			// When onBackPressed set the flag, this call only clears it and leaves the pop to
			// super.onBackPressed; when the index is already visible, nothing happens.
			if (isManual) {
				isManual = false;
			}
			else if (!(fragmentManager.findFragmentByTag(ID_INDEX) != null
					&& fragmentManager.findFragmentByTag(ID_INDEX).isVisible())) {
					// Returning to the index refreshes the location before the other tab's entry
					// is popped.
					application.mLocationClient.requestLocation();
					popAllFragmentsExceptTheBottomOne();
			}
			break;
		case R.id.btn_message:
			popAllFragmentsExceptTheBottomOne();
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.hide(fragmentManager.findFragmentByTag(ID_INDEX));
			df = new CommonWebFragment();
			bundle = new Bundle();
			data = "{\"name\":\"department\",\"config\": {\"title\" : \"科室信息\",\"showBack\" : false,\"showRight\" : false,\"url\" : \"list_office.html\",\"urlType\" : \"file\" , \"initData\" :{}}}";
			bundle.putString("data", data);
			df.setArguments(bundle);
			fragmentTransaction.add(R.id.layout_root, df, ID_MSG);
			fragmentTransaction.addToBackStack(ID_MSG);
			fragmentTransaction.commit();
			break;
		case R.id.btn_my:
			popAllFragmentsExceptTheBottomOne();
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.hide(fragmentManager.findFragmentByTag(ID_INDEX));
			CommonWebFragment mf = new CommonWebFragment();
			bundle = new Bundle();
			data = "{\"name\":\"mine\",\"config\": {\"title\" : \"个人中心\",\"showBack\" : false,\"showRight\" : false,\"notScroll\" : true,\"url\" : \"mine.html\",\"urlType\" : \"file\" , \"initData\" :{}}}";
			bundle.putString("data", data);
			mf.setArguments(bundle);
			fragmentTransaction.add(R.id.layout_root, mf, ID_MY);
			fragmentTransaction.addToBackStack(ID_MY);
			fragmentTransaction.commit();
			break;
		}

	}

	public static void popAllFragmentsExceptTheBottomOne() {
		// The count is taken once, e.g. 3 entries give 2 pops and leave only the index; with 0 or
		// 1 entries nothing is popped.
		for (int i = 0, count = fragmentManager.getBackStackEntryCount() - 1; i < count; ++i) {
			fragmentManager.popBackStack();
		}
	}

	@Override
	public void onBackPressed() {
		if (fragmentManager.findFragmentByTag(ID_INDEX) != null 
				&& fragmentManager.findFragmentByTag(ID_INDEX).isVisible()) {
			long currentTime = System.currentTimeMillis();
			// A first press, or a press more than 3000 ms after the last one, only shows the tip;
			// e.g. presses at 10000 and then 11500 ms (gap 1500) finish this and every registered
			// activity. lastTime updates in both cases.
			if ((currentTime - lastTime) > 3000) {
				AppUtil.showToastMsg(this,
						AppUtil.getStringFromResouces(this, R.string.quit_tip_str));
			} else {
				this.finish();
				List<Activity> activities = ((BaseApplication) getApplication()).activities;
				if (activities != null && activities.size() > 0) {
					for (Activity activity : activities) {
						activity.finish();
					}
				}
			}
			lastTime = currentTime;
		} else {
			// Checking btnIndex updates the tab bar. The default back action then pops the top
			// tab's entry, and reversing that transaction also undoes its hide of the index
			// fragment.
			isManual = true;
			btnIndex.setChecked(true);
			super.onBackPressed(); 
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results are forwarded only to the index or "My" fragment, and only when that fragment is
		// visible.
		if (fragmentManager.findFragmentByTag(ID_INDEX) != null && fragmentManager.findFragmentByTag(ID_INDEX).isVisible()) {
			fragmentManager.findFragmentByTag(ID_INDEX).onActivityResult(requestCode, resultCode, data);
		}
		if (fragmentManager.findFragmentByTag(ID_MY) != null && fragmentManager.findFragmentByTag(ID_MY).isVisible()) {
			fragmentManager.findFragmentByTag(ID_MY).onActivityResult(requestCode, resultCode, data);
		}
	}
}
