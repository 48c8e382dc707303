/*
 * Robolectric tests of shared library pieces: LoadWebView setup and link following, JDViewPager's
 * scroll switch, the two JSON reply parsers, and JDToast display through AppCustomerUtils. Each
 * test builds its own plain Activity. The toast test advances the main looper clock so that timed
 * hiding runs.
 */
package com.taltevik.simplelife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltevik.simplelife.customer.util.AppCustomerUtils;
import com.taltevik.simplelife.customer.view.JDToast;
import com.taltevik.simplelife.customer.view.JDViewPager;
import com.taltevik.simplelife.http.jsonparsers.BParser;
import com.taltevik.simplelife.http.jsonparsers.DomBase;
import com.taltevik.simplelife.http.jsonparsers.DomBaseParser;
import com.taltevik.simplelife.view.JDOnOverrideUrlLoadingListener;
import com.taltevik.simplelife.view.JDWebViewClient;
import com.taltevik.simplelife.view.JavascriptInterface;
import com.taltevik.simplelife.view.LoadWebView;
import com.taltevik.simplelife.view.WebViewLoadingListener;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	@Test
	public void loadWebViewSetsUpThePageAndFollowsLinks() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WebView web = new WebView(activity);
		// A one-element array lets the anonymous listener set a flag that the test reads
		// afterwards.
		final boolean[] finished = { false };
		// Checks that the call enables JavaScript, adds the "imagelistner" interface and loads the
		// given URL.
		LoadWebView.loadWebView(activity, web, "http://upload.example/index.html",
				new JDOnOverrideUrlLoadingListener(activity), new WebViewLoadingListener() {
					@Override
					public void webviewLoadingFinish() {
						finished[0] = true;
					}
				});
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertTrue(shadowOf(web).getJavascriptInterface("imagelistner") instanceof JavascriptInterface);
		assertEquals("http://upload.example/index.html", shadowOf(web).getLastLoadedUrl());
		JDWebViewClient client = (JDWebViewClient) shadowOf(web).getWebViewClient();
		// The client answers true and loads the new URL into the same WebView itself, as the
		// shadow's last loaded URL shows.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://upload.example/next.html"));
		assertEquals("http://upload.example/next.html", shadowOf(web).getLastLoadedUrl());
		// onPageFinished is called by hand so the test can check that it reaches the loading
		// listener's finish callback.
		client.onPageFinished(web, "http://upload.example/next.html");
		assertTrue(finished[0]);
	}

	@Test
	public void viewPagerSwipesOnlyWhenScrollable() {
		JDViewPager pager = new JDViewPager(Robolectric.buildActivity(Activity.class).setup().get());
		// A minimal adapter with two plain pages gives the pager something to swipe between.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = new View(container.getContext());
				container.addView(page);
				return page;
			}
		});
		long now = SystemClock.uptimeMillis();
		// One ACTION_DOWN at (10, 10) is fed to both touch methods.
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
		// Scrolling is off by default, so both the touch and the intercept return false; once
		// setScrollable(true) is called, the same event is handled.
		assertFalse(pager.onTouchEvent(down));
		assertFalse(pager.onInterceptTouchEvent(down));
		pager.setScrollable(true);
		assertTrue(pager.onTouchEvent(down));
	}

	@Test
	public void parsersReadTheReply() throws JSONException {
		// BParser returns a DomBase only for code 0, copying attach into msg; a non-zero code or a
		// missing code gives null.
		DomBase ok = new BParser().parse(new JSONObject("{\"code\":0,\"attach\":\"done\"}"));
		assertEquals(0, ok.getCode());
		assertEquals("done", ok.getMsg());
		assertNull(new BParser().parse(new JSONObject("{\"code\":1,\"attach\":\"x\"}")));
		assertNull(new BParser().parse(new JSONObject("{\"msg\":\"x\"}")));

		// DomBaseParser keeps code, msg and count as given and reads the numeric attach 9 as the
		// string "9"; a missing attach stays null.
		DomBase dom = new DomBaseParser().parse(new JSONObject("{\"code\":2,\"msg\":\"m\",\"count\":3,\"attach\":9}"));
		assertEquals(2, dom.getCode());
		assertEquals("m", dom.getMsg());
		assertEquals(3, dom.getCount());
		assertEquals("9", dom.getAttach());
		DomBase bare = new DomBaseParser().parse(new JSONObject("{\"code\":1}"));
		assertEquals(1, bare.getCode());
		assertNull(bare.getAttach());
		try {
			// An array where an object is expected throws JSONException; reaching the next line
			// means the parser accepted it, which fails the test.
			new DomBaseParser().parse(new JSONArray("[]"));
			throw new AssertionError("a JSONArray must not parse");
		} catch (JSONException expected) {
		}
	}

	@Test
	public void toastShowsInTheActivityByPriorityThenHides() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout content = activity.findViewById(android.R.id.content);
		// An empty message adds nothing to the content frame, even at PRIORITY_MUST.
		AppCustomerUtils.showJDToastMsg(activity, "", null, JDToast.LENGTH_LONG, JDToast.PRIORITY_MUST);
		assertEquals(0, content.getChildCount());

		AppCustomerUtils.showJDToastMsg(activity, "必须", null, JDToast.LENGTH_LONG, JDToast.PRIORITY_MUST);
		assertEquals("必须", ((TextView) content.getChildAt(0)).getText().toString());
		// A priority-0 toast arriving while the PRIORITY_MUST one shows is dropped, leaving one
		// child with the first text.
		AppCustomerUtils.showJDToastMsg(activity, "普通", null, JDToast.LENGTH_LONG, 0);
		assertEquals(1, content.getChildCount());
		assertEquals("必须", ((TextView) content.getChildAt(0)).getText().toString());

		// LENGTH_LONG is used as milliseconds here; advancing the looper clock by it runs the
		// timed hide, which removes the toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(JDToast.LENGTH_LONG));
		assertEquals(0, content.getChildCount());

		FrameLayout parent = new FrameLayout(activity);
		// The extra argument 42 is a parent view id, so the toast goes into that FrameLayout
		// instead of the content frame.
		parent.setId(42);
		content.addView(parent);
		AppCustomerUtils.showJDToastMsg(activity, "普通", null, JDToast.LENGTH_LONG, 0, 42);
		assertEquals("普通", ((TextView) parent.getChildAt(0)).getText().toString());
		// A second toast of equal priority in the same parent replaces the first in place, leaving
		// one child with the new text; the Style takes two ARGB colours.
		AppCustomerUtils.showJDToastMsg(activity, "替换", new JDToast.Style(0xFF000000, 0xFFFFFFFF), JDToast.LENGTH_LONG, 0, 42);
		assertEquals(1, parent.getChildCount());
		assertEquals("替换", ((TextView) parent.getChildAt(0)).getText().toString());
	}
}
