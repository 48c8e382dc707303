/*
 * Drives the app's HTTP-backed jobs end to end under Robolectric, from the startup version check
 * to page calls through the web bridge, photo upload, image caching and HttpRequest's parsing.
 * Each test points http.proxyHost and http.proxyPort at a local server, so requests to any host
 * land there. Work that ends off the main thread is awaited with Pages.waitFor before the asserts.
 */
package com.calvefen.baiwen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import backend.BackendServer;

import com.sun.net.httpserver.HttpServer;
import com.taltevik.simplelife.customer.util.AsyncImageLoader;
import com.taltevik.simplelife.customer.util.UploadUtil;
import com.taltevik.simplelife.http.HttpRequest;
import com.taltevik.simplelife.http.error.HttpException;
import com.taltevik.simplelife.http.jsonparsers.BParser;
import com.taltevik.simplelife.http.jsonparsers.DomBase;
import com.taltevik.simplelife.http.jsonparsers.DomBaseParser;
import com.zenvaro.html.CommonWebActivity;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The jobs that go over HTTP, against the backend stand-in (stubs/server) reached through the proxy setting. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Pages.RecordingWebView.class)
public class BackendJobsTest {

	/**
	 * Set by startBackend and stopped in tearDown; it stays null in tests that start no backend.
	 */
	private BackendServer backend;

	/**
	 * versionSn is the version the backend reports, and forceCheck says whether the update is
	 * forced. start(0) takes a free port and returns it, and the proxy properties then send every
	 * request in the process there.
	 */
	private void startBackend(int versionSn, int forceCheck) throws Exception {
		backend = new BackendServer(versionSn, "http://upload.example/baiwen.apk", forceCheck);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(backend.start(0)));
	}

	@After
	public void tearDown() {
		// Clearing the properties keeps a later test from being routed to a stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (backend != null) {
			backend.stop();
		}
	}

	private static Dialog waitForDialog() throws InterruptedException {
		// The dialog appears only after the version reply arrives, so the test waits for it
		// instead of reading it at once.
		Pages.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void newerVersionAsksToUpdateAndOkOpensTheDownload() throws Exception {
		// A reported version of 2 brings up the update dialog, while a reported 1 shows none in
		// sameVersionShowsNoDialog. OK then opens the backend's download link with ACTION_VIEW.
		startBackend(2, 0);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog dialog = waitForDialog();
		assertEquals("发现新版本，请更新", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		dialog.findViewById(R.id.dialog_ok).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://upload.example/baiwen.apk", view.getDataString());
	}

	@Test
	public void cancelClosesTheAppOnlyWhenTheUpdateIsForced() throws Exception {
		startBackend(2, 0);
		MainActivity kept = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForDialog().findViewById(R.id.dialog_cancel).performClick();
		assertFalse(kept.isFinishing());
		backend.stop();

		// Without the reset, waitForDialog would return the first dialog at once.
		ShadowDialog.reset();
		startBackend(2, 1);
		MainActivity closed = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForDialog().findViewById(R.id.dialog_cancel).performClick();
		assertTrue(closed.isFinishing());
	}

	@Test
	public void sameVersionShowsNoDialog() throws Exception {
		startBackend(1, 1);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		HttpRequest<String> request = new HttpRequest<String>(activity);
		// This direct request proves that the backend reports version 1 before the test asserts
		// that no dialog appears.
		assertTrue(request.doGetRequest("restbaiwen/system/version?device_type=android", null, null).contains("\"version_sn\":1"));
		// The sleep and idle give the app's own version check time to answer and post any dialog,
		// so the null check below means something.
		Thread.sleep(300);
		Pages.idle();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void pageGetAndPostReachTheBackendOrReportTheFailure() throws Exception {
		startBackend(1, 0);
		CommonWebActivity activity = Robolectric.buildActivity(CommonWebActivity.class,
				new Intent().putExtra("data", "{\"name\":\"q\",\"config\":{\"title\":\"提问\",\"url\":\"question.html\",\"urlType\":\"file\"}}"))
				.setup().get();
		WebView web = activity.findViewById(R.id.web_detail);
		// The reply reaches the page's callback cb1 with the backend's JSON quoted into a script
		// string, hence the escaped quotes.
		assertTrue(Pages.answer(web, null, "{\"type\":\"post\",\"url\":\"restbaiwen/question/add\",\"data\":{\"title\":\"头疼怎么办\",\"img\":\"\"}}")
				.contains("\"cb1\",\"{\\\"code\\\":200,\\\"id\\\":1}\")"));
		assertTrue(Pages.answer(web, null, "{\"type\":\"get\",\"url\":\"restbaiwen/question/list\",\"hide\":true}")
				.contains("头疼怎么办"));

		// An unknown path answers 404, and the page gets a msg that starts with the HttpException
		// text "HTTP 404", for GET and POST alike.
		assertTrue(Pages.answer(web, null, "{\"type\":\"get\",\"url\":\"restbaiwen/no/such/path\",\"hide\":true}")
				.contains("\"cb1\",\"{\\\"msg\\\":\\\"HTTP 404"));
		assertTrue(Pages.answer(web, null, "{\"type\":\"post\",\"url\":\"restbaiwen/no/such/path\"}")
				.contains("\"cb1\",\"{\\\"msg\\\":\\\"HTTP 404"));
	}

	@Test
	public void croppedPhotoIsUploadedAndItsUrlReturnedOrTheFailure() throws Exception {
		startBackend(1, 0);
		CommonWebActivity activity = Robolectric.buildActivity(CommonWebActivity.class).setup().get();
		// org.json writes each slash as \/, and quoting that reply into the script escapes it
		// again, which is why the expected URL looks like this.
		assertTrue(uploadCroppedPhoto(activity)
				.endsWith("{\\\"img\\\":\\\"http:\\\\\\/\\\\\\/upload.example\\\\\\/images\\\\\\/1.png\\\"}\")"));
		backend.stop();
		// With the backend stopped the upload fails, and the page still gets cb1 answered, now
		// with a msg.
		assertTrue(uploadCroppedPhoto(activity).contains("\"cb1\",\"{\\\"msg\\\":"));
	}

	/** Picks a photo from the gallery for the page and returns the script that answered it. */
	private static String uploadCroppedPhoto(CommonWebActivity activity) throws Exception {
		WebView web = activity.findViewById(R.id.web_detail);
		Pages.call(web, null, "{\"type\":\"getPhoto\",\"config\":{\"size\":\"300x300\",\"backType\":\"url\"}}");
		// The first chooser item is the gallery, which starts with request code 127, the code the
		// crop uses in CommonWebActivityTest.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(127, gallery.requestCode);
		// A real PNG is written where the crop output is expected, so the returned result has an
		// image to send.
		Pages.writePng(new File(activity.getCropParams().uri.getPath()));
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, null);
		Pages.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("cb1"));
		String answer = shadowOf(web).getLastEvaluatedJavascript();
		web.evaluateJavascript("", null); // so that the next photo waits for its own answer
		return answer;
	}

	@Test
	public void imageLoaderFetchesOnceThenServesTheCache() throws Exception {
		startBackend(1, 0);
		File png = File.createTempFile("photo", ".png");
		Pages.writePng(png);
		String reply = UploadUtil.uploadFile(png, "http://upload.example/rest/user/upload_image");
		// The image_path in the upload reply is the URL that the loader then fetches through the
		// same backend.
		String url = new org.json.JSONObject(reply).getString("image_path");

		final Drawable[] loaded = new Drawable[1];
		final boolean[] onMain = new boolean[1];
		AsyncImageLoader loader = new AsyncImageLoader(RuntimeEnvironment.getApplication());
		// Nothing is cached yet, so the first call returns null and the drawable arrives later
		// through the callback, on the main looper.
		assertNull(loader.loadDrawable(url, (drawable, imgUrl) -> {
			loaded[0] = drawable;
			onMain[0] = Looper.myLooper() == Looper.getMainLooper();
		}));
		Pages.waitFor(() -> loaded[0] != null);
		assertNotNull(loaded[0]);
		assertTrue(onMain[0]);
		// The second call returns the very same drawable at once from the cache, with no callback.
		assertSame(loaded[0], loader.loadDrawable(url, null));
	}

	@Test
	public void httpRequestParsesRepliesAndRefusesOtherStatuses() throws Exception {
		// A plain JDK server answers every path with the same DomBase JSON, with status 200 for
		// paths ending in /ok and 500 for the rest.
		HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		api.createContext("/", exchange -> {
			boolean ok = exchange.getRequestURI().getPath().endsWith("/ok");
			try {
				Thread.sleep(100); // so that requests sent together overlap
			} catch (InterruptedException e) {
			}
			byte[] body = "{\"code\":0,\"msg\":\"好\",\"count\":2,\"attach\":\"a\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(ok ? 200 : 500, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		api.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(api.getAddress().getPort()));
		try {
			HttpRequest<DomBase> request = new HttpRequest<DomBase>(RuntimeEnvironment.getApplication());
			DomBase dom = request.doGetRequest("ok", null, new DomBaseParser());
			assertEquals("好", dom.getMsg());
			assertEquals(2, dom.getCount());
			assertEquals("a", request.doPostRequest("ok", null, new BParser()).getMsg());
			ExecutorService together = Executors.newFixedThreadPool(2);
			// Two requests on two threads overlap on the server, so both must succeed on the one
			// shared client at the same time.
			Future<DomBase> first = together.submit(() -> request.doGetRequest("ok", null, new DomBaseParser()));
			Future<DomBase> second = together.submit(() -> request.doGetRequest("ok", null, new DomBaseParser()));
			assertEquals(2, first.get().getCount());
			assertEquals(2, second.get().getCount());
			together.shutdown();
			try {
				// The 500 body is valid JSON, yet the status alone makes the request throw
				// HttpException instead of parsing.
				request.doGetRequest("fail", null, new DomBaseParser());
				throw new AssertionError("a 500 must not parse");
			} catch (HttpException expected) {
			}
		} finally {
			api.stop(0);
		}
	}
}
