package com.example.wordhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wordhi.bean.Adventure;
import com.example.wordhi.bean.ReadTo;
import com.example.wordhi.bean.Users;
import com.example.wordhi.dao.biz.AdvBiz;
import com.example.wordhi.dao.biz.ReadToBiz;
import com.example.wordhi.dao.biz.UserService;
import com.example.wordhi.server.GameServer;
import com.example.wordhi.tools.AsynTaskHandle;
import com.example.wordhi.tools.SoundPoolUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric against the game-server stand-in, reached through the JVM's
 * proxy settings, with external storage mounted; text is measured and drawn for real (native
 * graphics), as the reader's pages and treasure links need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
	private static final AtomicInteger USERS = new AtomicInteger();
	protected GameServer server;

	@Before
	public void startServer() throws Exception {
		server = new GameServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the app's singletons outlive a test; a new session starts with no reading position
		ReadToBiz.getInstance().readTo = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Lets the main looper run, a frame at a time, until the condition holds (background work is
	 * real).
	 */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The text of the newest toast (ToastUtil shows its text in tv_toast). */
	protected static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.tv_toast)).getText().toString();
	}

	protected static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static String text(Object root, int id) {
		View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** A new email for each call, so tests never share a server user. */
	protected static String newEmail() {
		return "player" + USERS.incrementAndGet() + "@mail.example";
	}

	/** Registers through the app's UserService, which then holds the user as after a login. */
	protected Users registerUser(String email) {
		Users u = new Users();
		u.nickname = "小明";
		u.setEmail(email);
		u.setPassword("secret1");
		final Users[] result = new Users[1];
		UserService.getUserService().register(RuntimeEnvironment.getApplication(),
				new AsynTaskHandle<Users>(RuntimeEnvironment.getApplication()) {
					@Override
					public void handle(Users user) {
						result[0] = user;
					}
				}, u, 1);
		waitUntil(() -> result[0] != null);
		return result[0];
	}

	/** Saves a reading record through the app's UserService. */
	protected static void saveRecord(int adv, int foot, int plot, float rate) {
		ReadTo read = new ReadTo();
		read.adv.netId = adv;
		read.foot.netId = foot;
		read.plot.netId = plot;
		read.plot.rate = rate;
		boolean[] done = new boolean[1];
		Context app = RuntimeEnvironment.getApplication();
		UserService.getUserService().saveReadTo(new AsynTaskHandle<ReadTo>(app) {
			@Override
			public void handle(ReadTo r) {
				done[0] = true;
			}
		}, app, read, 1);
		waitUntil(() -> done[0]);
	}

	/** One adventure of the server, through the app's AdvBiz. */
	protected static Adventure fetch(int id) {
		Adventure[] adv = new Adventure[1];
		Context app = RuntimeEnvironment.getApplication();
		new AdvBiz().get(new AsynTaskHandle<Adventure>(app) {
			@Override
			public void handle(Adventure a) {
				adv[0] = a;
			}
		}, app, id, 1);
		waitUntil(() -> adv[0] != null);
		return adv[0];
	}

	/** The app's sound pool, which records what it played. */
	protected static ShadowSoundPool sounds() throws ReflectiveOperationException {
		Field pool = SoundPoolUtil.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		return shadowOf((SoundPool) pool.get(SoundPoolUtil.getInstance()));
	}

	protected static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** A back button shows the word 返回 over it; a tap on the word reaches the button. */
	protected static void tapBack(Activity a, int id) {
		View button = a.findViewById(id);
		ViewGroup parent = (ViewGroup) button.getParent();
		TextView word = (TextView) parent.getChildAt(parent.indexOfChild(button) + 1);
		assertEquals("返回", word.getText().toString());
		int[] at = new int[2];
		word.getLocationInWindow(at);
		float x = at[0] + word.getWidth() / 2f;
		float y = at[1] + word.getHeight() / 2f;
		touch(a.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, x, y);
		touch(a.getWindow().getDecorView(), MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static Intent nextStarted(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}
}
