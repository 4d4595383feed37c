/*
 * Builds the splash screen, lets its queued main-looper work run, then builds whichever activity
 * the splash started and prints the visible view tree of each screen. The second screen is not
 * named here: it is read from the intent the splash recorded. The server and proxy properties have
 * to be in place before the splash is built, because its requests are made during setup.
 */
package com.example.wordhi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.wordhi.activty.SplashActivity;
import com.example.wordhi.server.GameServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as its user does: App, then the launcher's SplashActivity, under Robolectric
 * (the host), with the game-server stand-in reached through the JVM's proxy settings. Prints
 * each screen the app shows until the login screen is up. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		GameServer server = new GameServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// Storage must read as mounted before any activity is created.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		print(splash);
		// Runs main-looper tasks due within one second of simulated time; if the splash posts its
		// next start later than that, next is null and the following lines fail.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// getNextStartedActivity removes the intent from the shadow's queue, so it can be read
		// only once.
		Intent next = shadowOf(splash).getNextStartedActivity();
		// The same intent is passed to the new controller so its extras reach the next screen;
		// setup drives it through create, start and resume.
		ActivityController<? extends Activity> login = Robolectric
				.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup();
		print(login.get());
		server.stop();
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// Returning here skips the whole subtree, so children of an invisible or gone view are
		// never printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// An EditText with empty text and hint "x" prints as "EditText:  (x)".
			String hint = tv instanceof EditText && tv.getHint() != null ? " (" + tv.getHint() + ")" : "";
			System.out.println(indent + view.getClass().getSimpleName() + ": " + tv.getText() + hint);
		} else if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
			System.out.println(indent + view.getClass().getSimpleName() + " "
					+ view.getResources().getResourceEntryName(view.getId()));
		}
		// Each level of nesting adds two spaces of indent.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
