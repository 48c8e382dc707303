/*
 * Launches MainActivity under Robolectric and prints what the screen shows: the header title, the
 * checked bottom tab, which bundled html asset the index page's WebView last loaded, the message
 * of any dialog, and the latest toast. When the backend.port property is set, HTTP traffic is
 * routed through a proxy on this machine at that port.
 */
package com.calvefen.baiwen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenvaro.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's part: launches MainActivity, lets the main looper run, and prints what the screen
 * shows. Run with `mvn test -Dtest=Launch`; -Dbackend.port=N points the app's hosts at the
 * backend stand-in on this machine (stubs/server).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		String port = System.getProperty("backend.port");
		// The standard Java proxy properties are set before the activity is built, so the app's
		// first requests already go through them.
		if (port != null) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", port);
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the main looper and sleeps 100 ms for up to 20 rounds, about two seconds, and stops
		// early once a dialog appears, so that answers posted back to the main thread get handled.
		for (int i = 0; i < 20 && ShadowDialog.getLatestDialog() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.bottom_menu_group);
		// The index fragment is found by its MainActivity.ID_INDEX tag, and its WebView's shadow
		// records the last loadDataWithBaseURL call.
		ShadowWebView web = shadowOf(activity.getSupportFragmentManager().findFragmentByTag(MainActivity.ID_INDEX)
				.getView().<android.webkit.WebView>findViewById(R.id.web_detail));
		System.out.println("title: " + ((TextView) activity.findViewById(R.id.tv_title)).getText());
		System.out.println("checked tab: " + ((RadioButton) activity.findViewById(tabs.getCheckedRadioButtonId())).getText());
		// The page name is recovered by comparing the loaded data with each asset under html/;
		// when none matches, no page line is printed.
		for (String page : activity.getAssets().list("html")) {
			if (AppUtil.getFromAssets(activity, "html/" + page).equals(web.getLastLoadDataWithBaseURL().data)) {
				System.out.println("page: " + web.getLastLoadDataWithBaseURL().baseUrl + "html/" + page);
			}
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Still null when the polling loop above ended by running out of rounds.
		if (dialog != null) {
			System.out.println("dialog: " + ((TextView) dialog.findViewById(R.id.dialog_message)).getText());
		}
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
	}
}
