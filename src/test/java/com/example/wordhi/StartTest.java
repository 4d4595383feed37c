/*
 * Checks the launch sequence. The splash shows its image and plays run_app at once. After one
 * second of main-looper time it starts LoginActivity and finishes, and the login screen opens with
 * an empty email field.
 */
package com.example.wordhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.wordhi.activty.LoginActivity;
import com.example.wordhi.activty.SplashActivity;

import java.time.Duration;

import org.junit.Test;

/** From the launcher, the splash, its sound, then the login screen after 1 s. */
public class StartTest extends AppTestBase {

	@Test
	public void splashPlaysStartSoundThenOpensLogin() throws Exception {
		SplashActivity splash = start(SplashActivity.class);
		assertNotNull(((ImageView) splash.findViewById(R.id.iv_mr_splash)).getDrawable());
		assertTrue(sounds().wasResourcePlayed(R.raw.run_app));

		// At 900 ms nothing has started, and 100 ms more reaches the one-second delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertEquals(null, nextStarted(splash));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = nextStarted(splash);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		LoginActivity login = start(LoginActivity.class, next);
		assertEquals("", ((EditText) login.findViewById(R.id.et_email_al)).getText().toString());
		assertNotNull(login.findViewById(R.id.et_password_al));
	}
}
