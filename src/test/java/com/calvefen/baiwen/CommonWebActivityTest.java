/*
 * Checks the web window activity and the My tab fragment under Robolectric: how a window applies
 * the JSON config in its "data" extra, and how each bridge handler and page service answers.
 * Pages.call takes a handler name or null plus the message data. Its result holds the scripts run
 * in reply, one per line, as the first data check shows. Answers are therefore checked as the text
 * of a _handleResponseFromJava call for callback cb1. Pages.idle runs posted UI work before
 * results are read.
 */
package com.calvefen.baiwen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenvaro.html.CommonWebActivity;
import com.zenvaro.util.UserSP;

import java.io.File;

import org.hybridsquad.android.library.CropParams;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Pages.RecordingWebView.class)
public class CommonWebActivityTest {

	/**
	 * A file page with both header buttons and initData {"id":7}, which the data handler hands
	 * back to the page.
	 */
	private static final String WINDOW = "{\"name\":\"detail\",\"config\":{\"title\":\"详情\",\"showBack\":true,\"showRight\":true,"
			+ "\"rightBtnName\":\"分享\",\"url\":\"list_office.html\",\"urlType\":\"file\",\"initData\":{\"id\":7}}}";

	private static Intent window(String data) {
		return new Intent(RuntimeEnvironment.getApplication(), CommonWebActivity.class).putExtra("data", data);
	}

	private static CommonWebActivity open(String data) {
		// setup takes the activity through create, start and resume, and idling then lets work
		// posted during startup finish.
		CommonWebActivity activity = Robolectric.buildActivity(CommonWebActivity.class, window(data)).setup().get();
		Pages.idle();
		return activity;
	}

	private static WebView web(Activity activity) {
		return activity.findViewById(R.id.web_detail);
	}

	private static String startedData(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Gives null when nothing was started, which is how the tests see that a guarded window
		// was refused.
		return next == null ? null : next.getStringExtra("data");
	}

	@Test
	public void windowAppliesItsConfigAndBackCloses() {
		CommonWebActivity activity = open(WINDOW);
		assertEquals("详情", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		Button right = activity.findViewById(R.id.btn_header_right);
		assertEquals(View.VISIBLE, right.getVisibility());
		assertEquals("分享", right.getText().toString());
		// A file page is loaded as HTML that pulls in bridge.js, with the asset folder as base URL
		// so that its relative paths resolve there.
		assertTrue(shadowOf(web(activity)).getLastLoadDataWithBaseURL().data.contains("bridge.js"));
		assertEquals("file:///android_asset/", shadowOf(web(activity)).getLastLoadDataWithBaseURL().baseUrl);

		activity.findViewById(R.id.btn_header_left).performClick();
		assertTrue(activity.isFinishing());

		CommonWebActivity remote = open("{\"name\":\"web\",\"config\":{\"title\":\"网页\",\"showBack\":false,\"showRight\":false,"
				+ "\"url\":\"http://upload.example/a.html\",\"urlType\":\"url\"}}");
		// A url page is loaded directly, and showBack and showRight set to false hide both header
		// buttons.
		assertEquals("http://upload.example/a.html", shadowOf(web(remote)).getLastLoadedUrl());
		assertEquals(View.GONE, remote.findViewById(R.id.btn_header_left).getVisibility());
		assertEquals(View.GONE, remote.findViewById(R.id.btn_header_right).getVisibility());
	}

	@Test
	public void windowHandlersAnswerThePage() {
		((BaseApplication) RuntimeEnvironment.getApplication()).setLatitude("39.9042");
		CommonWebActivity activity = open(WINDOW);
		WebView web = web(activity);
		// The data handler answers cb1 with the window's initData and then tells the page
		// viewWillAppear.
		assertEquals("WebViewJavascriptBridge._handleResponseFromJava(\"cb1\",\"{\\\"id\\\":7}\")\n"
				+ "WebViewJavascriptBridge._handleMessageFromJava(\"viewWillAppear\")", Pages.call(web, "data", null));
		// gps answers with the latitude stored on the application beforehand.
		assertTrue(Pages.call(web, "gps", null).contains("\\\"latitude\\\":\\\"39.9042\\\""));

		Pages.call(web, "openNewWin", "{\"name\":\"a\",\"config\":{\"title\":\"A\",\"url\":\"mine.html\",\"urlType\":\"file\"}}");
		assertTrue(startedData(activity).contains("mine.html"));
		String guarded = "{\"name\":\"b\",\"config\":{\"loginCheck\":true,\"url\":\"mine.html\",\"urlType\":\"file\"}}";
		Pages.call(web, "openNewWin", guarded);
		// loginCheck refuses the window while no cookies value is stored, and storing one lets the
		// same request through.
		assertNull(startedData(activity));
		UserSP.getInstance(activity).putString("cookies", "sid=1");
		Pages.call(web, "openNewWin", guarded);
		assertTrue(startedData(activity).contains("loginCheck"));

		Pages.call(web, "config", "{\"config\":{\"rightBtn\":{\"type\":\"openWin\",\"name\":\"new\",\"url\":\"login.html\",\"urlType\":\"file\"}}}");
		activity.findViewById(R.id.btn_header_right).performClick();
		// An openWin right button opens a window whose name moves up to the top level and whose
		// other fields become its config.
		assertEquals("{\"name\":\"new\",\"config\":{\"type\":\"openWin\",\"url\":\"login.html\",\"urlType\":\"file\"}}", startedData(activity));
		Pages.call(web, "config", "{\"config\":{\"rightBtn\":{\"type\":\"callJS\",\"jsData\":\"save()\"}}}");
		activity.findViewById(R.id.btn_header_right).performClick();
		// A callJS right button runs its jsData by loading it as a javascript: URL.
		assertEquals("javascript:save()", shadowOf(web).getLastLoadedUrl());

		Pages.call(web, "closeWin", null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pageIsToldWhenTheWindowResumes() {
		ActivityController<CommonWebActivity> controller = Robolectric.buildActivity(CommonWebActivity.class, window(WINDOW)).setup();
		controller.pause();
		// Another script runs while the activity is paused, so the check below sees only what
		// resuming produced.
		web(controller.get()).evaluateJavascript("other()", null);
		controller.resume();
		Pages.idle();
		assertEquals("WebViewJavascriptBridge._handleMessageFromJava(\"viewWillAppear\")",
				shadowOf(web(controller.get())).getLastEvaluatedJavascript());
	}

	@Test
	public void finishLoginOpensTheMainScreenOrTheLoginPage() {
		CommonWebActivity first = open(WINDOW);
		CommonWebActivity login = open(WINDOW);
		// finishLogin also finishes the other open window, and with no uid stored it opens the
		// login page.
		Pages.call(web(login), "closeWin", "{\"type\":\"finishLogin\"}");
		assertTrue(first.isFinishing());
		assertTrue(startedData(login).contains("login.html"));

		CommonWebActivity again = open(WINDOW);
		UserSP.getInstance(again).putString("uid", "zhang");
		Pages.call(web(again), "closeWin", "{\"type\":\"finishLogin\"}");
		// With a uid stored, finishLogin starts the main screen and finishes this window.
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void pageServicesAnswer() {
		CommonWebActivity activity = open(WINDOW);
		WebView web = web(activity);
		assertTrue(Pages.call(web, null, "{\"type\":\"getNetworkType\"}").contains("{\\\"Type\\\":0,"));
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Type 0 comes back while Robolectric reports a network, and with no active network the
		// answer is an empty object.
		assertTrue(Pages.call(web, null, "{\"type\":\"getNetworkType\"}").endsWith("\"cb1\",\"{}\")"));
		assertTrue(Pages.call(web, null, "{\"type\":\"setValue\",\"name\":\"city\",\"value\":\"北京\"}").endsWith("\"[]\")"));
		// setValue answers an empty array, and getValue answers the stored value wrapped in an
		// array.
		assertTrue(Pages.call(web, null, "{\"type\":\"getValue\",\"name\":\"city\"}").endsWith("\"[\\\"北京\\\"]\")"));

		Pages.call(web, null, "{\"type\":\"alert\",\"msg\":\"已提交\"}");
		assertEquals("已提交", ShadowToast.getTextOfLatestToast());

		Pages.call(web, null, "{\"type\":\"title\",\"config\":{\"title\":\"新标题\"}}");
		assertEquals("新标题", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

		Pages.call(web, null, "{\"type\":\"confirm\",\"title\":\"确定退出吗？\"}");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定退出吗？", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		dialog.findViewById(R.id.dialog_ok).performClick();
		Pages.idle();
		// OK dismisses the dialog and answers {"suc":1}, while cancel answers an empty object.
		assertTrue(shadowOf(web).getLastEvaluatedJavascript().endsWith("\"{\\\"suc\\\":1}\")"));
		assertFalse(dialog.isShowing());
		Pages.call(web, null, "{\"type\":\"confirm\",\"title\":\"再问一次\"}");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
		Pages.idle();
		assertTrue(shadowOf(web).getLastEvaluatedJavascript().endsWith("\"{}\")"));

		Pages.call(web, null, "{\"type\":\"share\",\"data\":{\"text\":\"医院百问\"}}");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// share opens a chooser that wraps a text intent carrying the given text.
		assertEquals("医院百问", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void croppedPhotoReturnsAsBase64Png() throws Exception {
		CommonWebActivity activity = open(WINDOW);
		Pages.call(web(activity), null, "{\"type\":\"getPhoto\",\"config\":{\"size\":\"100x80\",\"backType\":\"file\"}}");
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// The photo chooser offers two items, and the second starts the camera with code 128.
		assertEquals(2, chooser.getListView().getCount());
		shadowOf(chooser).clickOnItem(1);
		ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(128, capture.requestCode);
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(127, crop.requestCode);
		// The crop follows the capture result, with code 127 and an outputY taken from the second
		// number of size "100x80".
		assertEquals(80, crop.intent.getIntExtra("outputY", 0));

		CropParams params = activity.getCropParams();
		// The PNG written at the crop's output path is what the activity reads back.
		Pages.writePng(new File(params.uri.getPath()));
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
		Pages.idle();
		// backType file answers the page with the PNG as a Base64 data URL, whose slash is escaped
		// twice.
		assertTrue(shadowOf(web(activity)).getLastEvaluatedJavascript().contains("{\\\"img\\\":\\\"data:image\\\\\\/png;base64,iVBORw0KGgo"));
	}

	@Test
	public void tabPageHandlersAnswerToo() {
		((BaseApplication) RuntimeEnvironment.getApplication()).setLongitude("116.4074");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.btn_my)).setChecked(true);
		Pages.idle();
		Fragment mine = main.getSupportFragmentManager().findFragmentByTag("My");
		WebView web = mine.getView().findViewById(R.id.web_detail);
		// The tab page has no initData, so data answers an empty string.
		assertTrue(Pages.call(web, "data", null).contains("\"cb1\",\"\")"));
		assertTrue(Pages.call(web, "gps", null).contains("\\\"longitude\\\":\\\"116.4074\\\""));
		String guarded = "{\"name\":\"login\",\"config\":{\"loginCheck\":true,\"url\":\"login.html\",\"urlType\":\"file\"}}";
		Pages.call(web, "openNewWin", guarded);
		// No login is stored in this test, so the guarded window is refused, while the same config
		// with loginCheck false opens.
		assertNull(startedData(main));
		Pages.call(web, "openNewWin", guarded.replace("true", "false"));
		assertTrue(startedData(main).contains("login.html"));
		// The fragment is itself the header click listener, so the right button's callJS is
		// triggered through its onClick.
		Pages.call(web, "config", "{\"config\":{\"rightBtn\":{\"type\":\"callJS\",\"jsData\":\"refresh()\"}}}");
		((View.OnClickListener) mine).onClick(mine.getView().findViewById(R.id.btn_header_right));
		assertEquals("javascript:refresh()", shadowOf(web).getLastLoadedUrl());

		Pages.call(web, "closeWin", null);
		// closeWin from a tab page leaves the main activity running.
		assertFalse(main.isFinishing());
		// Resuming the fragment sends viewWillAppear to its page, as resuming a window does.
		mine.onResume();
		Pages.idle();
		assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("viewWillAppear"));
	}
}
