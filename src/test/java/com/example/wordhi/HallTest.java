/*
 * Exercises the hall screen once a user is registered: the header's HP and gold, the menu badges
 * counted from locally stored adventures and treasures, a list of the tour row followed by server
 * adventures with images cached to external storage, and the continue hint driven by a saved
 * reading record. It also covers where each menu entry leads, the two-press exit on back, and the
 * static NetworkReceiver hook, which reloads the hall when connectivity returns and is cleared
 * again when a screen is destroyed.
 */
package com.example.wordhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.example.wordhi.activty.AdvDescActivity;
import com.example.wordhi.activty.AdvHistoryActivity;
import com.example.wordhi.activty.BackpackActivity;
import com.example.wordhi.activty.ComplainActivity;
import com.example.wordhi.activty.HallActivity;
import com.example.wordhi.activty.NotificationActivity;
import com.example.wordhi.activty.ReadActivity;
import com.example.wordhi.activty.UnfinishedActivity;
import com.example.wordhi.bean.Adventure;
import com.example.wordhi.bean.Treasure;
import com.example.wordhi.broadcast.NetworkReceiver;
import com.example.wordhi.dao.biz.AdvBiz;
import com.example.wordhi.dao.biz.ReadToBiz;
import com.example.wordhi.dao.biz.TreasureBiz;
import com.example.wordhi.dao.biz.UserService;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The hall, its menu, and reloading when the network returns. */
public class HallTest extends AppTestBase {
	private final Context app = RuntimeEnvironment.getApplication();

	private static ListView list(HallActivity hall) {
		return hall.findViewById(R.id.slv_hall);
	}

	private static void waitForList(HallActivity hall) {
		// More than one child means the tour row and at least one server row have been laid out,
		// not just the adapter set.
		waitUntil(() -> list(hall).getAdapter() != null && list(hall).getChildCount() > 1);
	}

	@Test
	public void hallShowsUserTourServerAdventuresCountsAndCachedPictures() {
		registerUser(newEmail());
		Adventure started = new Adventure();
		started.netId = 102;
		started.name = "沙海遗城";
		// One stored adventure and one stored treasure are what make both menu badges read "1".
		new AdvBiz().saveNewAdv(app, started);
		Treasure t = new Treasure();
		t.netId = 401;
		new TreasureBiz().saveNewT(app, t);

		HallActivity hall = start(HallActivity.class);
		waitForList(hall);
		ProgressBar hp = hall.findViewById(R.id.hall_title_hppro);
		assertEquals(50000, hp.getMax());
		assertEquals(40000, hp.getProgress());
		assertEquals("100", text(hall, R.id.hall_title_goldnum));
		assertEquals("1", text(hall, R.id.hall_menu_mynewadvnum));
		assertEquals("1", text(hall, R.id.hall_menu_mybagnum));
		// Three rows: the tour at 153000000 first, then the server's adventures, starting with
		// 101.
		assertEquals(3, list(hall).getAdapter().getCount());
		assertEquals(153000000, ((Adventure) list(hall).getAdapter().getItem(0)).netId);
		assertEquals("迷雾森林", ((Adventure) list(hall).getAdapter().getItem(1)).name);

		File cached = new File(Environment.getExternalStorageDirectory(), "com.indigo.wordhi/img/long/3f2a9c.png");
		ImageView image = list(hall).getChildAt(1).findViewById(R.id.item_hall_image);
		// the row shows the placeholder until the download is in; the file may still be written
		waitUntil(() -> new AdvBiz().getLongImg("3f2a9c.png") != null && image.getDrawable() instanceof BitmapDrawable
				&& shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.background);
		assertTrue(cached.exists());
		// A name that was never cached gives null rather than an exception.
		assertNull(new AdvBiz().getLongImg("missing.png"));
		assertEquals(View.GONE, hall.findViewById(R.id.hall_goonhint).getVisibility());
	}

	@Test
	public void continueHintFollowsTheReadingRecord() {
		registerUser(newEmail());
		// A record halfway through plot 301 of footprint 201 in adventure 101.
		saveRecord(101, 201, 301, 0.5f);
		HallActivity hall = start(HallActivity.class);
		waitUntil(() -> hall.findViewById(R.id.hall_goonhint).getVisibility() == View.VISIBLE);
		assertEquals("迷雾森林", text(hall, R.id.hall_goonhint_bookname));
		assertEquals("林间小路", text(hall, R.id.hall_goonhint_sections));
		// Showing the hint also loads the adventure's two footprints into the reading position.
		assertEquals(2, ReadToBiz.getInstance().readTo.adv.foots.size());
		hall.findViewById(R.id.hall_goonhint_goon).performClick();
		assertEquals(ReadActivity.class.getName(), nextStarted(hall).getComponent().getClassName());
	}

	@Test
	public void rowsOpenTheTourOrTheDetail() {
		registerUser(newEmail());
		HallActivity hall = start(HallActivity.class);
		waitForList(hall);
		ListView list = list(hall);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(ReadActivity.class.getName(), nextStarted(hall).getComponent().getClassName());
		// The tour row points the reader at plot 1089, as the introduction's button does.
		assertEquals(1089, ReadToBiz.getInstance().readTo.plot.netId);
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent detail = nextStarted(hall);
		assertEquals(AdvDescActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(101, ((Adventure) detail.getSerializableExtra("ADV")).netId);
	}

	@Test
	public void menuTogglesAndOpensEachScreen() {
		registerUser(newEmail());
		Adventure started = new Adventure();
		started.netId = 101;
		new AdvBiz().saveNewAdv(app, started);
		HallActivity hall = start(HallActivity.class);
		View menu = hall.findViewById(R.id.hall_menu);
		hall.findViewById(R.id.hall_title_menu).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		hall.findViewById(R.id.hall_title_menu).performClick();
		assertEquals(View.GONE, menu.getVisibility());

		// Each entry is matched by index with the screen at the same index in screens.
		int[][] items = { { R.id.hall_menu_inform }, { R.id.hall_menu_adventure }, { R.id.hall_menu_bag },
				{ R.id.hall_menu_store }, { R.id.hall_menu_suggest } };
		Class<?>[] screens = { NotificationActivity.class, AdvHistoryActivity.class, BackpackActivity.class,
				UnfinishedActivity.class, ComplainActivity.class };
		for (int i = 0; i < items.length; i++) {
			hall.findViewById(items[i][0]).performClick();
			assertEquals(screens[i].getName(), nextStarted(hall).getComponent().getClassName());
		}
		// After the round through the menu, the stored adventure is no longer counted as new.
		assertEquals(0, new AdvBiz().getNewAdvCount(app));

		hall.findViewById(R.id.hall_menu_close).performClick();
		// Closing from the menu blanks the saved password, so the next launch does not log in by
		// itself, and finishes the hall.
		assertEquals("", UserService.getUserService().getShared(app).getPassword());
		assertTrue(hall.isFinishing());
	}

	@Test
	public void backOnceWarnsAndTwiceWithin2sExits() throws Exception {
		registerUser(newEmail());
		HallActivity hall = start(HallActivity.class);
		// Sounds played during setup are cleared, so the checks below see only what the back
		// presses play.
		sounds().clearPlayed();
		hall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(str(R.string.exit_app_tip), toast());
		// The first press only warns; the sound comes with the second press within two seconds.
		assertFalse(sounds().wasResourcePlayed(R.raw.exit_app));
		hall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// the exit sound plays; App.exit and System.exit follow 500 ms later and are not run here
		assertTrue(sounds().wasResourcePlayed(R.raw.exit_app));
	}

	@Test
	public void withoutNetworkTheHallToastsAndReloadsWhenItReturns() {
		registerUser(newEmail());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The starting network is kept so the last line can confirm the shadow began with one.
		NetworkInfo mobile = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		HallActivity hall = start(HallActivity.class);
		waitUntil(() -> str(R.string.no_network_retry).equals(toast()));
		// Without a network nothing is requested, so the list never gets an adapter.
		assertNull(list(hall).getAdapter());
		hall.findViewById(R.id.hall_menu_store).performClick();
		assertEquals(str(R.string.page_no_link_network_hint),
				shadowOf((AlertDialog) dialog()).getMessage().toString());

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The broadcast reaches NetworkReceiver, which calls the hall's registered hook and
		// reloads the list.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitForList(hall);
		assertEquals(3, list(hall).getAdapter().getCount());
		assertNotEquals(null, mobile);
	}

	@Test
	public void aClosedScreenLeavesNoNetworkHookBehind() {
		registerUser(newEmail());
		// The adventure is fetched while the network is still up, because the detail screen needs
		// it as an extra.
		Adventure adv = fetch(101);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<HallActivity> hall = Robolectric.buildActivity(HallActivity.class).setup();
		// With no network, a live screen leaves its hook in the static NetworkReceiver.connection,
		// and destroying that screen sets it back to null.
		assertNotNull(NetworkReceiver.connection);
		hall.destroy();
		assertNull(NetworkReceiver.connection);
		ActivityController<AdvDescActivity> detail = Robolectric.buildActivity(AdvDescActivity.class,
				new Intent(app, AdvDescActivity.class).putExtra("ADV", adv)).setup();
		assertNotNull(NetworkReceiver.connection);
		detail.destroy();
		assertNull(NetworkReceiver.connection);
	}
}
