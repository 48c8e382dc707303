/*
 * Robolectric tests of the main screen and BaseApplication. They cover startup registration of the
 * two WeChat share handlers, location, login state from stored cookies, tab switching between
 * WebView fragments, back presses, recreation, the ask button, the WeChat callback screen, logout
 * and toasts. setUp seeds a GPS last known location before each test, so any code that asks for a
 * fix finds one. After each action the tests call Pages.idle to drain the main looper, where
 * fragment commits and posted work run.
 */
package com.calvefen.baiwen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.calvefen.baiwen.wxapi.WXEntryActivity;
import com.taltevik.simplelife.customer.util.AppCustomerUtils;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.zenvaro.html.CommonWebActivity;
import com.zenvaro.html.CommonWebFragment;
import com.zenvaro.util.AppUtil;
import com.zenvaro.util.UserSP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The cast only holds when the test application class is BaseApplication.
	 */
	private BaseApplication app;

	@Before
	public void setUp() {
		app = (BaseApplication) RuntimeEnvironment.getApplication();
		// Only the GPS provider gets a fix, so a location lookup has to include that provider to
		// find it.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.904211);
		fix.setLongitude(116.407395);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/**
	 * setup runs create, start and resume; the idle that follows runs work those steps posted,
	 * such as fragment commits and location answers.
	 */
	private MainActivity launch() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Pages.idle();
		return activity;
	}

	/**
	 * Pages are shown with loadDataWithBaseURL from asset text rather than by URL, so the shadow's
	 * last data is compared with the asset contents.
	 */
	private static String page(Fragment fragment) {
		WebView web = fragment.getView().findViewById(R.id.web_detail);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void startRegistersSharingLocatesAndOpensTheIndexPage() {
		// No launch is needed here: the share handlers are already registered by the time the
		// application object is handed to the test.
		assertTrue(app.mController.getConfig().getSsoHandler(UMWXHandler.WEIXIN_REQUEST_CODE) instanceof UMWXHandler);
		assertTrue(app.mController.getConfig().getSsoHandler(UMWXHandler.CIRCLE_REQUEST_CODE) instanceof UMWXHandler);
		MainActivity activity = launch();
		// The expected strings are the seeded fix rounded to four decimals: 39.904211 becomes
		// "39.9042" and 116.407395 becomes "116.4074".
		assertEquals("39.9042", app.getLatitude());
		assertEquals("116.4074", app.getLongitude());
		Fragment index = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.ID_INDEX);
		assertTrue(index.isVisible());
		assertTrue(((RadioButton) activity.findViewById(R.id.btn_index)).isChecked());
		assertEquals(AppUtil.getFromAssets(activity, "html/index.html"), page(index));
	}

	@Test
	public void storedCookiesMarkTheUserLoggedInAtStart() {
		assertFalse(app.isLogin());
		UserSP.getInstance(app).putString("cookies", "sid=1");
		// Calling onCreate again makes the application re-read the stored "cookies" value, and a
		// non-empty one such as "sid=1" counts as logged in.
		app.onCreate();
		assertTrue(app.isLogin());
	}

	@Test
	public void eachTabHidesTheIndexPageAndShowsItsOwn() {
		MainActivity activity = launch();
		// The three arrays are parallel by index. For example, btn_ask pairs with tag "ask" and
		// html/question.html, and the tags do not all share one letter case.
		int[] tabs = { R.id.btn_more, R.id.btn_ask, R.id.btn_message, R.id.btn_my };
		String[] tags = { "more", "ask", "Message", "My" };
		String[] pages = { "list_question", "question", "list_office", "mine" };
		Fragment index = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.ID_INDEX);
		for (int i = 0; i < tabs.length; i++) {
			((RadioButton) activity.findViewById(tabs[i])).setChecked(true);
			Pages.idle();
			Fragment tab = activity.getSupportFragmentManager().findFragmentByTag(tags[i]);
			assertTrue(tags[i], tab.isVisible());
			assertFalse(index.isVisible());
			assertEquals(AppUtil.getFromAssets(activity, "html/" + pages[i] + ".html"), page(tab));
		}
		// Latitude is overwritten before returning to the index, so the final assertion shows that
		// reselecting the index fetches a fresh fix again.
		app.setLatitude("0");
		((RadioButton) activity.findViewById(R.id.btn_index)).setChecked(true);
		Pages.idle();
		assertTrue(index.isVisible());
		// After visiting all four tabs the count is still one, so switching tabs does not pile up
		// back stack entries.
		assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
		assertEquals("39.9042", app.getLatitude());
	}

	@Test
	public void backReturnsToIndexThenTwoPressesExit() {
		MainActivity activity = launch();
		((RadioButton) activity.findViewById(R.id.btn_my)).setChecked(true);
		Pages.idle();
		activity.onBackPressed();
		Pages.idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag(MainActivity.ID_INDEX).isVisible());
		assertTrue(((RadioButton) activity.findViewById(R.id.btn_index)).isChecked());

		// A second activity is open so the test can check that exiting also finishes it.
		Activity window = Robolectric.buildActivity(CommonWebActivity.class).setup().get();
		// The first back on the index only shows the quit tip; a second press right after finishes
		// the activity.
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.quit_tip_str), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertTrue(window.isFinishing());
	}

	@Test
	public void backButtonOfAPageOverTheIndexGoesBack() {
		MainActivity activity = launch();
		FragmentManager manager = activity.getSupportFragmentManager();
		Fragment index = manager.findFragmentByTag(MainActivity.ID_INDEX);
		CommonWebFragment page = new CommonWebFragment();
		Bundle args = new Bundle();
		// The showBack flag is what puts a back button in the page header; the page loads
		// mine.html as a file.
		args.putString("data", "{\"name\":\"p\",\"config\":{\"title\":\"P\",\"showBack\":true,\"url\":\"mine.html\",\"urlType\":\"file\"}}");
		page.setArguments(args);
		// Adds the page over the hidden index and pushes it onto the back stack, the same way a
		// page opened from the index would be.
		manager.beginTransaction().hide(index).add(R.id.layout_root, page, "p").addToBackStack("p").commit();
		Pages.idle();
		page.getView().findViewById(R.id.btn_header_left).performClick();
		Pages.idle();
		assertTrue(index.isVisible());
		// The header back button pops "p", leaving the single entry that existed before the page
		// was pushed.
		assertEquals(1, manager.getBackStackEntryCount());
	}

	@Test
	public void recreatedScreenKeepsOneIndexPage() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// recreate destroys and rebuilds the activity; the restored fragments must not gain a
		// second index page or extra entries.
		controller.recreate();
		Pages.idle();
		assertEquals(1, controller.get().getSupportFragmentManager().getBackStackEntryCount());
		assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag(MainActivity.ID_INDEX).isVisible());
	}

	@Test
	public void askButtonOpensTheQuestionWindowWithBack() {
		MainActivity activity = launch();
		activity.findViewById(R.id.askBtn).performClick();
		// Pops the intent recorded by the shadow; building CommonWebActivity from that same intent
		// shows what the window would display.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommonWebActivity.class.getName(), intent.getComponent().getClassName());
		CommonWebActivity window = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, window.findViewById(R.id.btn_header_left).getVisibility());
		WebView web = window.findViewById(R.id.web_detail);
		assertEquals(AppUtil.getFromAssets(window, "html/question.html"), shadowOf(web).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void weChatCallbackScreenEndsItself() {
		// Only create runs, so the screen ends itself during onCreate.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class).create().get().isFinishing());
	}

	@Test
	public void loginStateFollowsCookiesAndLogoutClearsIt() {
		// A plain Activity is enough, since the login check only needs a Context.
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		assertFalse(AppCustomerUtils.isLogin(activity));
		app.setLogin(true);
		assertTrue(AppCustomerUtils.isLogin(activity));
		// With the flag cleared, the stored cookies and uid alone still count as logged in.
		app.setLogin(false);
		UserSP.getInstance(activity).putString("cookies", "sid=1");
		UserSP.getInstance(activity).putString("uid", "zhang");
		assertTrue(AppCustomerUtils.isLogin(activity));

		// loginOut clears the stored uid and the login state, and shows the given text as a toast.
		app.loginOut(activity, "已退出");
		assertFalse(AppCustomerUtils.isLogin(activity));
		assertEquals("", UserSP.getInstance(activity).getString("uid", ""));
		assertEquals("已退出", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void applicationToastShowsTheMessage() {
		// The static toast takes either a string or a string resource id.
		BaseApplication.toast("你好");
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
		BaseApplication.toast(R.string.app_name);
		assertEquals(app.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
	}
}
