/*
 * Hosts one web page in a WebView and links it to native code through a JavaScript bridge.
 * onCreate builds the bridge around a handler for "title" and "getPhoto" messages, then initData
 * registers the named handlers and reads the JSON "data" extra of the launching Intent to set up
 * the header, the initData string and the page to load. Opening a new window starts another
 * instance of this same activity with JSON of the same shape. A photo request keeps the page's
 * callback and crop settings in fields, which the crop result later uses to answer with an
 * uploaded image path or a base64 data URI.
 */
package com.zenvaro.html;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvefen.baiwen.BaseApplication;
import com.calvefen.baiwen.MainActivity;
import com.calvefen.baiwen.R;
import com.taltevik.simplelife.customer.util.AppCustomerUtils;
import com.taltevik.simplelife.customer.util.UploadUtil;
import com.zenvaro.html.WebViewJavascriptBridge.WVJBHandler;
import com.zenvaro.html.WebViewJavascriptBridge.WVJBResponseCallback;
import com.zenvaro.util.AppUtil;
import com.zenvaro.util.UserSP;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.hybridsquad.android.library.BasePhotoCropActivity;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公用的Webview
 */
public class CommonWebActivity extends BasePhotoCropActivity implements View.OnClickListener {

	private WebView webView;
	/**
	 * Created in onCreate before initData runs, because setBridgeEvent registers handlers on it
	 * and onResume calls through it.
	 */
	private WebViewJavascriptBridge bridge; // js桥对象
	/**
	 * Empty until the page sends a "config" message for an openWin, other or callJS button; it
	 * then holds {"name":..., "config":...} for onClick to act on.
	 */
	private String rightBtnData = ""; // 存放右边按钮的跳转流程
	/**
	 * setCropParms overwrites its aspect and output sizes; its uri is where the camera writes and
	 * where the cropped image is read back for upload or base64.
	 */
	private CropParams mCropParams = new CropParams();
	/**
	 * Callback of the latest getPhoto request, replaced on each request and answered by
	 * onPhotoCropped or UploadTask.
	 */
	private WVJBResponseCallback callback;
	/**
	 * "url" uploads the cropped image and returns its server path; any other backType becomes
	 * "file", which returns the image inline as base64.
	 */
	private String photoGoBack = "url"; // 是否想根据url返回
	public BaseApplication application;

	/**
	 * Filled from config.initData of the launch extras and handed to the page by the "data"
	 * handler; stays empty when that object is absent or empty.
	 */
	private String initData = ""; // 手动数据提交给JS

	private String activityName;

	@Override
	protected void onResume() {
		super.onResume();
		// Fires on every return to the foreground, including the first one right after onCreate.
		bridge.callHandler("viewWillAppear");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request codes that have a registered SSO handler are forwarded to it.
		UMSsoHandler ssoHandler = application.mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addActivity call in onCreate.
		application.removeActivity(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_web);

		application = (BaseApplication) getApplication();
		// Registering here is what lets closeWin's finishLogin branch reach this instance through
		// closeAllActivity.
		application.addActivity(this);
		// 启动定位
		application.mLocationClient.requestLocation();

		webView = (WebView) findViewById(R.id.web_detail);
		Html5Adapter h5a = new Html5Adapter(this);

		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setAppCacheEnabled(false);

		// js代理
		WVJBHandler handler = new WVJBHandler() {
			@Override
			public void handle(String data, WVJBResponseCallback jsCallback) {
				// If data is not valid JSON, action stays empty, so neither branch below matches.
				JSONObject config = null;
				String action = "";
				try {
					JSONObject jsonObject = new JSONObject(data);
					action = jsonObject.optString("type");
					config = jsonObject.optJSONObject("config");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if ("title".equals(action))
					CommonWebActivity.this.setTitle(config.optString("title"));

				if ("getPhoto".equals(action)) {

					// Stored before the dialog opens, so the crop result that arrives later
					// answers this request.
					callback = jsCallback;
					// Runs before the choice is made, so the requested size applies to both
					// gallery and camera.
					setCropParms(config);
					final String[] names = { "相册上传", "拍照上传" };
					new AlertDialog.Builder(CommonWebActivity.this)
							.setTitle("请选择上传方式")
							.setItems(names,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// getCropParams returns this same field, so the
											// assignment keeps the object that setCropParms
											// filled.
											mCropParams = getCropParams();
											// which is the index into names: 0 is the album item,
											// 1 the camera item.
											if (which == 0) {

												Intent intent = CropHelper
														.buildCropFromGalleryIntent(mCropParams);
												startActivityForResult(intent,
														CropHelper.REQUEST_CROP);
											}

											if (which == 1) {
												// The camera writes its photo to mCropParams.uri and
												// comes back with REQUEST_CAMERA, while the gallery
												// path asks for the crop directly with REQUEST_CROP.
												Intent intent = CropHelper
														.buildCaptureIntent(mCropParams.uri);
												startActivityForResult(intent,
														CropHelper.REQUEST_CAMERA);
											}

										}
									}).setNegativeButton("取消", null).show();

				}

			}
		};

		// The default handler is wrapped in an Html5Adapter.UserServerHandler; the bridge must
		// exist before initData registers the named handlers on it.
		bridge = new WebViewJavascriptBridge(this, webView, h5a.new UserServerHandler(
				handler));

		initData();

	}

	/**
	 * Overloads Activity.setTitle for String arguments and writes to the custom header's tv_title
	 * instead of the window title.
	 */
	public void setTitle(String titleName) {
		TextView title = (TextView)findViewById(R.id.tv_title);
		title.setText(titleName);
	}

	/**
	 * Registers the bridge handlers first, then reads the launch extras; if there is no non-empty
	 * "data" string it returns and nothing is loaded. The login JSON built in closeWin shows the
	 * expected shape.
	 */
	public void initData() {
		setBridgeEvent();
		Button leftBtn = (Button) this.findViewById(R.id.btn_header_left);
		Button rightBtn = (Button) this.findViewById(R.id.btn_header_right);
		// The right button keeps the "none" background until the config chooses a look for it.
		rightBtn.setBackgroundResource(R.drawable.none);

		Bundle bundle = this.getIntent().getExtras();
		if (null != bundle) {
			String data = bundle.getString("data");
			if (data == null || data.length() == 0)
				return;
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(data);

				JSONObject config = jsonObject.optJSONObject("config");
				activityName = jsonObject.optString("name");
				setTitle(config.optString("title"));

				// 是否显示返回键
				if (config.optBoolean("showBack")) {
					leftBtn.setVisibility(View.VISIBLE);
					leftBtn.setOnClickListener(this);
				} else {
					leftBtn.setVisibility(View.GONE);
				}

				// 是否显示有右边键
				if (config.optBoolean("showRight")) {
					rightBtn.setVisibility(View.VISIBLE);
					rightBtn.setOnClickListener(this);

					// rightBtnImg names a file under assets/img; it becomes the background, with
					// width fixed at 80 px and height keeping the image's ratio, so a 120x60 image
					// gives an 80x40 button.
					String img = config.optString("rightBtnImg");
					if (img.length() > 0) {
						AssetManager assetManager = getAssets();
						Bitmap bitmap = null;
						try {
							InputStream in = assetManager.open("img/" + img);
							bitmap = BitmapFactory.decodeStream(in);
							in.close();
						} catch (IOException e) {

						}
						// setBackground exists only from Jelly Bean on, so older versions use
						// setBackgroundDrawable.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							rightBtn.setBackgroundDrawable(new BitmapDrawable(
									getResources(), bitmap));
						} else {
							rightBtn.setBackground(new BitmapDrawable(
									getResources(), bitmap));
						}
						RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
								80, (int) (80.0F * ((float) bitmap.getHeight() / (float) bitmap
										.getWidth())));
						lp1.addRule(RelativeLayout.CENTER_VERTICAL);
						lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
						rightBtn.setLayoutParams(lp1);
					} else {
						// Without an image the button is a 60x30 dp text button turned into pixels
						// by density: at density 2.0 that is 120x60 px.
						float d = getResources().getDisplayMetrics().density;
						RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
								(int) (60.0F * d), (int) (30.0F * d));
						lp1.addRule(RelativeLayout.CENTER_VERTICAL);
						lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
						rightBtn.setLayoutParams(lp1);

						GradientDrawable drawable = new GradientDrawable();
						drawable.setShape(GradientDrawable.RECTANGLE);
						drawable.setStroke(2, Color.WHITE);
						drawable.setCornerRadius(10);
						// ARGB colour with alpha 0x22, so the fill is mostly transparent inside
						// the white outline.
						drawable.setColor(0x22f7778e);

						rightBtn.setBackgroundDrawable(drawable);
						rightBtn.setTextColor(Color.WHITE);
						rightBtn.setText(config.optString("rightBtnName"));
					}

				} else {
					rightBtn.setVisibility(View.GONE);
				}

				// 手动数据提交给JS
				try {
					// Only a non-empty initData object replaces the field; otherwise it keeps its
					// empty value.
					JSONObject tmp = config.optJSONObject("initData");
					if (tmp != null && tmp.length() > 0) {
						initData = tmp.toString();
					}
				} catch (Exception e) {

				}

				String url = config.optString("url");
				String url_type = config.optString("urlType");
				if (url_type.equals("file")) {
					String baseUrl = "file:///android_asset/";
					webView.loadDataWithBaseURL(baseUrl,
							AppUtil.getFromAssets(this, "html/" + url),
							"text/html", "utf-8", null);

				} else {
					webView.loadUrl(url);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * @Description webview 事件
	 */
	public void setBridgeEvent() {

		// 手动数据提交给JS
		bridge.registerHandler("data", new WVJBHandler() {
			@Override
			public void handle(String data, WVJBResponseCallback jsCallback) {
				// Replies with initData and then fires viewWillAppear, so the page gets its data
				// before the appear event that follows.
				jsCallback.callback(initData);
				bridge.callHandler("viewWillAppear");
			}
		});

		// 获取地址
		bridge.registerHandler("gps", new WVJBHandler() {
			@Override
			public void handle(String data, WVJBResponseCallback jsCallback) {
				// 启动定位
				if (application != null
						&& application.mLocationClient != null) {
					// The location client runs only for the length of this call; the reply uses
					// whatever latitude and longitude the application already holds, as strings,
					// e.g. {"latitude":"…","longitude":"…"}.
					application.mLocationClient.start();
				}
				String gpsString = "{\"latitude\":\""
						+ application.getLatitude() + "\",\"longitude\":\""
						+ application.getLongitude() + "\"}";
				jsCallback.callback(gpsString);
				if (application != null
						&& application.mLocationClient != null) {
					application.mLocationClient.stop();
				}
			}
		});

		// 打开新窗口
		bridge.registerHandler("openNewWin", new WVJBHandler() {
			@Override
			public void handle(String data, WVJBResponseCallback jsCallback) {
				// The JS callback is passed through, but openNewWin never calls it.
				openNewWin(data, jsCallback);
			}
		});

		// 关闭窗口
		bridge.registerHandler("closeWin", new WVJBHandler() {
			@Override
			public void handle(String data, WVJBResponseCallback jsCallback) {
				// With null data this only finishes. For type finishLogin it closes every
				// registered activity and opens MainActivity when a uid is stored, or else a fresh
				// login page in this class; any other type just finishes.
				if (data == null) {
					// 关闭窗口
					CommonWebActivity.this.finish();
				} else {
					try {
						AppUtil.logByE(data);
						JSONObject jsonObject = new JSONObject(data);
						AppUtil.logByE("" + jsonObject.optString("type"));
						if (jsonObject.optString("type").equals("finishLogin")) {
							String uid = UserSP.getInstance(
									CommonWebActivity.this).getString("uid", "");
							application.closeAllActivity();
							Intent intent = new Intent();
							if (!uid.equals("")) {
								intent.setClass(CommonWebActivity.this,
										MainActivity.class);
							} else {
								intent.setClass(CommonWebActivity.this,
										CommonWebActivity.class);
								Bundle bundle = new Bundle();
								// Same shape that initData reads: urlType "file" makes login.html
								// load from assets/html, with no back or right button.
								bundle.putString("data",
										"{\"name\":\"login\",\"config\": {\"title\" : \"登录\",\"showBack\" : false,\"showRight\" : false,\"rightBtnName\" : \"\",\"url\" : \"login.html\",\"urlType\" : \"file\"}}");
								intent.putExtras(bundle);

							}
							startActivity(intent);
							CommonWebActivity.this.finish();
						} else {
							// 关闭窗口
							CommonWebActivity.this.finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
		});

		// 右边按钮配置
		bridge.registerHandler("config", new WVJBHandler() {
			@Override
			public void handle(String data, WVJBResponseCallback jsCallback) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					JSONObject config = jsonObject.optJSONObject("config");

					// A message without config or rightBtn leaves rightBtnData unchanged.
					if (config == null || config.length() == 0)
						return;

					JSONObject rightBtnConfig = config
							.optJSONObject("rightBtn");
					if (rightBtnConfig == null || rightBtnConfig.length() == 0)
						return;

					String type = rightBtnConfig.optString("type");

					// name is moved to the top level so the stored string matches openNewWin's
					// input, while config keeps type for onClick to dispatch on:
					// {"type":"openWin","name":"a","url":"b.html"} becomes
					// {"name":"a","config":{"type":"openWin","url":"b.html"}}.
					if (type.equals("openWin") || type.equals("other")) {

						JSONObject dataObject = new JSONObject();
						dataObject.put("name", rightBtnConfig.optString("name"));
						rightBtnConfig.remove("name");
						dataObject.put("config", rightBtnConfig);
						rightBtnData = dataObject.toString();
					}

					// callJS keeps the whole button config under the fixed name "js"; onClick
					// later runs its jsData.
					if (type.equals("callJS")) {
						JSONObject dataObject = new JSONObject();
						dataObject.put("name", "js");
						dataObject.put("config", rightBtnConfig);
						rightBtnData = dataObject.toString();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_header_left:
			this.finish();
			break;
		case R.id.btn_header_right:
			// Clicks are ignored until the page has configured the button.
			if (rightBtnData.length() == 0)
				return;

			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(rightBtnData);
				JSONObject config = jsonObject.optJSONObject("config");

				if (config.optString("type").equals("openWin")
						|| config.optString("type").equals("other")) {
					openNewWin(rightBtnData, null);
				} else if (config.optString("type").equals("callJS")) {
					// jsData is run in the current page as a javascript: URL.
					webView.loadUrl("javascript:" + config.optString("jsData"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		}

	}

	/**
	 * @Description 打开新窗口
	 */
	public void openNewWin(String data, WVJBResponseCallback jsCallback) {
		JSONObject jsonObject;
		try {
			// When loginCheck is true and the user is not logged in, this returns without opening
			// anything; otherwise data goes unchanged into the "data" extra of a new instance,
			// whose initData reads it.
			jsonObject = new JSONObject(data);
			JSONObject config = jsonObject.optJSONObject("config");

			// 检查登录
			if (config.optBoolean("loginCheck")) {
				if (!AppCustomerUtils.isLogin(this)) {
					return;
				}
			}
			Intent intent = new Intent(this, CommonWebActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("data", data);
			intent.putExtras(bundle);

			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setCropParms(JSONObject obj) {
		if (obj != null) {
			try {
				// size is "WxH": "300x200" sets aspect 300:200 and output 300x200 px, and any
				// other number of parts keeps the old sizes. Both keys are required, since
				// getString throws JSONException when either is missing and the sizes then stay as
				// they were.
				String[] sizeAry = obj.getString("size").split("x");
				photoGoBack = obj.getString("backType").equals("url") ? "url"
						: "file";
				if (sizeAry.length == 2) {
					int w = Integer.valueOf(sizeAry[0]);
					int h = Integer.valueOf(sizeAry[1]);
					mCropParams.aspectX = w;
					mCropParams.aspectY = h;
					mCropParams.outputX = w;
					mCropParams.outputY = h;

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public CropParams getCropParams() {
		// Returns the shared field that setCropParms fills.
		return mCropParams;
	}

	@Override
	public void onPhotoCropped(Uri uri) {
		// The uri argument is not used; both branches read the image from mCropParams.uri.
		if (photoGoBack.equals("url")) {
			UploadTask mUploadTask = new UploadTask();
			mUploadTask.execute();
		} else {
			Bitmap mBitmap = CropHelper
					.decodeUriAsBitmap(this, mCropParams.uri);
			// Sent back as {"img":"data:image/png;base64,…"} to the stored getPhoto callback.
			String img = AppUtil.bitmapToBase64(mBitmap);
			try {
				JSONObject data = new JSONObject("{\"img\":\"data:image/png;base64,"
						+ img + "\"}");
				callback.callback(data.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * A cancelled crop sends nothing back to the page.
	 */
	@Override
	public void onCropCancel() {
	}

	/**
	 * A failed crop also sends nothing back to the page.
	 */
	@Override
	public void onCropFailed(String message) {
	}

	/**
	 * @Description 图片上传任务
	 */
	private class UploadTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Holds the server's reply text, or the errorReply text when the upload throws.
		 */
		String request;
		Dialog mProgressDialog = null;

		/**
		 * @Description 上传之前
		 */
		@Override
		protected void onPreExecute() {
			// The dialog is shown only when connected, yet doInBackground still runs either way.
			if (!AppUtil.isConnectNetwork(CommonWebActivity.this)) {
				AppUtil.showNoNetWork(CommonWebActivity.this);
			} else {
				mProgressDialog = AppUtil.showLoadingDialog(
						CommonWebActivity.this, mProgressDialog, "上传中。。。");
			}
		}

		/**
		 * @Description 上传
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			try {

				// Any exception during the upload sets request to errorReply and makes the result
				// false.
				File file = new File(mCropParams.uri.getPath());

				if (file != null) {
					String requestURL = "http://upload.example/rest/user/upload_image";
					request = UploadUtil.uploadFile(file, requestURL);
				}
			} catch (Exception e) {
				request = Html5Adapter.errorReply(e);
				return false;
			}

			return true;
		}

		/**
		 * @Description 上传完成后
		 * @param result
		 *            上传请求结果
		 */
		@Override
		protected void onPostExecute(Boolean result) {

			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			if (result) {
				JSONObject data;
				try {

					// On success only image_path from the server's JSON goes back as {"img":path};
					// on failure the error text is passed on unchanged.
					JSONObject dom = new JSONObject(request);
					data = new JSONObject("{\"img\":\""
							+ dom.optString("image_path") + "\"}");
					callback.callback(data.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				callback.callback(request);
			}
		}

		/**
		 * @Description 中断
		 */
		@Override
		protected void onCancelled() {

			// Cancelling only dismisses the dialog; the page gets no reply.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		}
	}
}
