/*
 * Drives ReadActivity under Robolectric and checks it against the fake GameServer and the local
 * stores. Each test first registers a fresh user. It then reaches the reader from the adventure
 * detail screen or from the introduction pager. From there it covers page turns, treasure links,
 * plot choices, the end-of-footprint panel, the props bar and the back key. The helpers read
 * private fields (plotBiz, bookpage, treasures) by reflection and imitate input with raw touch
 * events, so renaming those fields breaks these tests. Steps that depend on asynchronous loading
 * are wrapped in waitUntil before their results are asserted.
 */
package com.example.wordhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.wordhi.activty.AdvDescActivity;
import com.example.wordhi.activty.HallActivity;
import com.example.wordhi.activty.IntroductionActivity;
import com.example.wordhi.activty.ReadActivity;
import com.example.wordhi.bean.Treasure;
import com.example.wordhi.bean.Users;
import com.example.wordhi.dao.biz.AdvBiz;
import com.example.wordhi.dao.biz.PlotBiz;
import com.example.wordhi.dao.biz.ReadToBiz;
import com.example.wordhi.dao.biz.UserService;
import com.example.wordhi.dao.imp.TreasureDaoImp;
import com.example.wordhi.dialog.CustomProDialog;
import com.example.wordhi.server.GameServer;
import com.example.wordhi.tools.ToastUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The reader on a server adventure and on the beginner's tour. */
public class ReaderTest extends AppTestBase {
	/**
	 * Application context, used to build intents and to open the local DAOs and AdvBiz.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * getDeclaredField looks only at the object's own class, so a field inherited from a
	 * superclass is not found. Any reflective failure becomes an AssertionError that fails the
	 * test. The cast is unchecked, so a wrong target type fails only at the caller's assignment.
	 */
	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A horizontal swipe; dx < 0 turns forward. */
	static void swipe(ReadActivity read, float dx) {
		// The gesture is down at the page's horizontal centre, a move halfway, then up at the full
		// offset, all at y = 100. For example, on a page 320 wide, dx = -100 goes 160 → 110 → 60.
		View page = read.findViewById(R.id.rv_read_page);
		float x = page.getWidth() / 2f;
		touch(page, MotionEvent.ACTION_DOWN, x, 100);
		touch(page, MotionEvent.ACTION_MOVE, x + dx / 2, 100);
		touch(page, MotionEvent.ACTION_UP, x + dx, 100);
	}

	/** Taps the first drawn character of a treasure link. */
	static void tapTreasure(ReadActivity read, int netId) {
		// indexTs holds one Treasure per linked character. A positive toViewY is taken to mean
		// that character was drawn on the current page. The tap lands just right of and above the
		// recorded point, and the first match in map iteration order is used.
		PlotBiz plot = field(read, "plotBiz");
		for (Treasure t : plot.indexTs.values()) {
			if (t.netId == netId && t.toViewY > 0) {
				View page = read.findViewById(R.id.rv_read_page);
				touch(page, MotionEvent.ACTION_DOWN, t.toViewX + 2, t.toViewY - 4);
				touch(page, MotionEvent.ACTION_UP, t.toViewX + 2, t.toViewY - 4);
				return;
			}
		}
		// Failing here rather than tapping blindly shows that the link is not on the page the
		// reader is showing.
		throw new AssertionError("treasure " + netId + " is not on this page");
	}

	/** Every text the shared toast shows from now on (a later one replaces an earlier one). */
	static List<String> recordToasts() throws ReflectiveOperationException {
		// toast() yields only the latest text, so a watcher on ToastUtil's static toastView keeps
		// every text in order. This lets a toast that a later one replaced still be found.
		List<String> seen = new ArrayList<String>();
		// The field is static, so it is read with a null receiver.
		Field f = ToastUtil.class.getDeclaredField("toastView");
		f.setAccessible(true);
		((TextView) f.get(null)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// The list is filled from the listener after this method returns, so callers test
				// it inside waitUntil.
				seen.add(s.toString());
			}
		});
		return seen;
	}

	static BookPage book(ReadActivity read) {
		return field(read, "bookpage");
	}

	static void toLastPage(ReadActivity read) {
		// The cap of 30 swipes stops the loop on a chapter that never reports its last page. The
		// later assertions then fail instead of the test hanging.
		for (int i = 0; i < 30 && !book(read).isLastPage(); i++) {
			swipe(read, -100);
			waitUntil(() -> true);
		}
	}

	/**
	 * The adventure from fetch(advId) is passed as the "ADV" extra. The detail's button reads
	 * start_hi only once the detail has loaded, and clicking earlier would not start the reader.
	 * The intent the detail started is replayed to create ReadActivity.
	 */
	private ReadActivity openFromDetail(int advId) {
		AdvDescActivity detail = start(AdvDescActivity.class, new Intent(app, AdvDescActivity.class).putExtra("ADV", fetch(advId)));
		waitUntil(() -> str(R.string.start_hi).equals(text(detail, R.id.tv_hi_aad)));
		detail.findViewById(R.id.tv_hi_aad).performClick();
		return start(ReadActivity.class, nextStarted(detail));
	}

	private static boolean loaded(ReadActivity read) {
		PlotBiz plot = field(read, "plotBiz");
		// A page is ready when the plot content has arrived and the shared progress dialog is no
		// longer showing.
		return plot.content != null && !CustomProDialog.getInstance().isShowing();
	}

	@Test
	public void serverAdventureReadsTurnsChoosesAndEndsTheFootprint() throws Exception {
		String email = newEmail();
		registerUser(email);
		ReadActivity read = openFromDetail(101);
		// Opening the adventure costs 300, which the toast reports.
		waitUntil(() -> "活力 -300".equals(toast()));
		waitUntil(() -> loaded(read));
		// Toasts are recorded only from here on, so the list holds what the reading steps raise.
		List<String> toasts = recordToasts();
		// the detail screen's see-through title bar leaves the reader's bar of the same colour alone
		assertEquals(255, read.findViewById(R.id.read_menu).getBackground().getAlpha());
		ProgressBar hp = read.findViewById(R.id.read_menu_progress);
		// 39700 is the HP after that 300 was taken off, e.g. 40000 - 300.
		assertEquals(39700, hp.getProgress());
		assertTrue(book(read).isFirstPage());
		assertFalse(book(read).isLastPage());

		// A backward swipe on the first page does not move and only raises a toast.
		swipe(read, 100);
		assertEquals(str(R.string.already_is_first_page), toast());
		swipe(read, -100);
		assertFalse(book(read).isFirstPage());
		GameServer.User player = server.user(email);
		// One read is recorded on the server, and its fourth field, parsed as a number, must be
		// positive after the first forward turn.
		waitUntil(() -> player.reads.size() == 1 && Float.parseFloat((String) player.reads.get(0)[3]) > 0);
		// the wide-area treasure with chance 1 is found on the first new page
		waitUntil(() -> toasts.contains("恭喜获得宝物：幸运草"));
		assertTrue(player.treasures.containsKey(501));

		toLastPage(read);
		LinearLayout choices = read.findViewById(R.id.read_select_item);
		// The two choice rows are already built on the last page, and the swipe after it shows the
		// choice panel.
		assertEquals(2, choices.getChildCount());
		swipe(read, -100);
		assertEquals(View.VISIBLE, read.findViewById(R.id.read_select).getVisibility());
		choices.getChildAt(0).performClick();
		// (toasts of late random rolls may cover the HP toast, so the plot itself is checked)
		waitUntil(() -> ReadToBiz.getInstance().readTo.plot.netWordNum == 200 && loaded(read));
		assertEquals(302, ReadToBiz.getInstance().readTo.plot.netId);
		// The adventure just read is first in the local list.
		assertTrue(new AdvBiz().getList(app).get(0).netId == 101);

		toLastPage(read);
		swipe(read, -100);
		View end = read.findViewById(R.id.tv_foot_pro_rmc);
		assertNotNull(end);
		// The end panel fills in its percentage asynchronously, so the test waits for 100% before
		// checking the stamp.
		waitUntil(() -> "100%".equals(text(read, R.id.tv_foot_pro_rmc)));
		assertEquals(R.drawable.stamp_1, shadowOf(((ImageView) read.findViewById(R.id.iv_evaluation_rmc)).getDrawable())
				.getCreatedFromResId());
		assertEquals(View.VISIBLE, read.findViewById(R.id.tv_next_foot_rmc).getVisibility());
		read.findViewById(R.id.tv_next_foot_rmc).performClick();
		// The next-footprint button loads plot 311, and the content check makes sure the new text
		// arrived and not only the plot id.
		waitUntil(() -> ReadToBiz.getInstance().readTo.plot.netId == 311 && loaded(read)
				&& ((PlotBiz) field(read, "plotBiz")).content.contains("神殿的石门"));
		assertEquals(202, ReadToBiz.getInstance().readTo.foot.netId);
	}

	@Test
	public void aTreasureLinkOpensItsDialogAndOkCollectsIt() {
		String email = newEmail();
		registerUser(email);
		ReadActivity read = openFromDetail(101);
		waitUntil(() -> loaded(read));
		tapTreasure(read, 401);
		Dialog d = dialog();
		assertTrue(d.isShowing());
		// The name is read from the dialog's root view, where the treasure dialog's views live.
		assertEquals("铜钥匙", text(d.findViewById(R.id.tv_name_treasure_dtd).getRootView(), R.id.tv_name_treasure_dtd));
		d.findViewById(R.id.tv_ok_dtd).performClick();
		waitUntil(() -> "恭喜获得宝物：铜钥匙".equals(toast()));
		assertTrue(server.user(email).treasures.containsKey(401));
		// Collecting the treasure leaves the user with 120 gold.
		assertEquals(120, UserService.getUserService().getUser().getNowGoldNum());
		assertTrue(new TreasureDaoImp().isHava(app, 401));
		PlotBiz plot = field(read, "plotBiz");
		// The condition forces isCollection to true for every character of treasure 401, so the
		// whole link, not only the tapped character, is marked.
		for (Treasure t : plot.indexTs.values()) {
			assertEquals(t.netId == 401 || t.isCollection, t.isCollection);
		}
	}

	@Test
	public void aTapAnswersOnlyTheLinksOfThePageOnScreen() {
		registerUser(newEmail());
		ReadActivity read = openFromDetail(101);
		waitUntil(() -> loaded(read));
		Treasure key = null;
		// The loop keeps the last character of treasure 401 in map order. Its position on the
		// first page is reused after the turn.
		for (Treasure t : ((PlotBiz) field(read, "plotBiz")).indexTs.values()) {
			if (t.netId == 401) {
				key = t;
			}
		}
		float x = key.toViewX + 2;
		float y = key.toViewY - 4;
		swipe(read, -100);
		View page = read.findViewById(R.id.rv_read_page);
		touch(page, MotionEvent.ACTION_DOWN, x, y);
		touch(page, MotionEvent.ACTION_UP, x, y);
		// The same point on the next page must not open a treasure dialog. No dialog, a hidden
		// one, or a dialog without the treasure-name view all pass.
		assertTrue(dialog() == null || !dialog().isShowing() || dialog().findViewById(R.id.tv_name_treasure_dtd) == null);

		swipe(read, 100);
		// After turning back, the page's drawn treasures must include the link again, and the
		// HashSet size check shows no entry was added twice.
		List<Treasure> drawn = field(book(read), "treasures");
		assertTrue(drawn.contains(key));
		assertEquals(new HashSet<Treasure>(drawn).size(), drawn.size());
	}

	@Test
	public void propsBarUsesPotionAndEssenceWithTheirRules() {
		registerUser(newEmail());
		ReadActivity read = openFromDetail(101);
		waitUntil(() -> loaded(read));
		Users user = UserService.getUserService().getUser();
		read.findViewById(R.id.read_menu_bag).performClick();
		assertEquals(View.VISIBLE, read.findViewById(R.id.read_item).getVisibility());
		// While the props panel is open, the page takes no touches.
		assertFalse(read.findViewById(R.id.rv_read_page).isEnabled());
		assertEquals("3", text(read, R.id.read_item_huoli_num));

		int before = user.getNowHp();
		read.findViewById(R.id.tv_props_hp_mask).performClick();
		dialog().findViewById(R.id.ok_dialog_props).performClick();
		waitUntil(() -> "2".equals(text(read, R.id.read_item_huoli_num)));
		// A potion adds 5000 HP, and the bar follows the user's value.
		assertEquals(before + 5000, user.getNowHp());
		assertEquals(user.getNowHp(), ((ProgressBar) read.findViewById(R.id.read_menu_progress)).getProgress());

		// the gap is under 25000: the essence asks before it is used
		read.findViewById(R.id.tv_props_chunge_mask).performClick();
		dialog().findViewById(R.id.ok_dialog_props).performClick();
		// The essence's confirmation is an AlertDialog, raised after the props dialog's OK.
		waitUntil(() -> dialog() instanceof AlertDialog && dialog().isShowing());
		// After the potion, HP is 39700 + 5000 = 44700. That is 5300 short of 50000, which is
		// under 25000, so the essence asks first.
		assertEquals("活力只差5300点，确定使用浓缩的精华吗？", shadowOf((AlertDialog) dialog()).getMessage().toString());
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "0".equals(text(read, R.id.read_item_chunge_num)));
		// The essence fills HP to 50000.
		assertEquals(50000, user.getNowHp());

		read.findViewById(R.id.tv_props_hp_mask).performClick();
		dialog().findViewById(R.id.ok_dialog_props).performClick();
		// At full HP the potion is refused with is_max_huoli, and the count stays at 2.
		waitUntil(() -> str(R.string.is_max_huoli).equals(toast()));
		assertEquals("2", text(read, R.id.read_item_huoli_num));

		read.findViewById(R.id.read_menu_bag).performClick();
		assertTrue(read.findViewById(R.id.rv_read_page).isEnabled());
		// The first back press only warns with exit_read. The second finishes the reader with
		// result code 11.
		read.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(str(R.string.exit_read), toast());
		read.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(read.isFinishing());
		assertEquals(11, shadowOf(read).getResultCode());
	}

	@Test
	public void registrationTourShowsGuidesRefusesBackAndEndsInTheHall() {
		registerUser(newEmail());
		IntroductionActivity intro = start(IntroductionActivity.class);
		((android.support.v4.view.ViewPager) intro.findViewById(R.id.introduction_viewpager)).setCurrentItem(2);
		intro.findViewById(R.id.introduction_button).performClick();
		ReadActivity read = start(ReadActivity.class, nextStarted(intro));
		waitUntil(() -> book(read) != null && ((PlotBiz) field(read, "plotBiz")).content != null);
		PlotBiz plot = field(read, "plotBiz");
		// The tour's -1 link (机关) gets the icon_duosucai string appended after its name in the
		// content.
		assertTrue(plot.content.contains("机关" + str(R.string.icon_duosucai)));

		tapTreasure(read, 771);
		ImageView guide = read.findViewById(R.id.iv_yanshi);
		assertEquals(View.VISIBLE, guide.getVisibility());
		// Tapping treasure 771 shows the adv_hall guide image, and a click on the image hides it.
		assertEquals(R.drawable.adv_hall, shadowOf(guide.getDrawable()).getCreatedFromResId());
		guide.performClick();
		assertEquals(View.GONE, guide.getVisibility());
		tapTreasure(read, -1);
		assertEquals("机关", text(dialog().findViewById(R.id.tv_name_treasure_dtd).getRootView(),
				R.id.tv_name_treasure_dtd));

		read.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// During the tour, back is refused with need_finish_xsyd and the reader stays open.
		assertEquals(str(R.string.need_finish_xsyd), toast());
		assertFalse(read.isFinishing());

		toLastPage(read);
		swipe(read, -100);
		LinearLayout choices = read.findViewById(R.id.read_select_item);
		assertEquals(2, choices.getChildCount());
		choices.getChildAt(0).performClick();
		// The plot id changes right on the click, before the new plot has loaded.
		assertEquals(1090, ReadToBiz.getInstance().readTo.plot.netId);
		waitUntil(() -> true);
		tapTreasure(read, 775);
		assertEquals(R.drawable.adv_hall_goinhp, shadowOf(((ImageView) read.findViewById(R.id.iv_yanshi)).getDrawable())
				.getCreatedFromResId());
		toLastPage(read);
		swipe(read, -100);
		// The same choice container is reused for the second choice, on the next plot.
		choices.getChildAt(0).performClick();
		assertEquals(1091, ReadToBiz.getInstance().readTo.plot.netId);
		waitUntil(() -> true);
		toLastPage(read);
		swipe(read, -100);
		// The tour's last plot has no next footprint, and its end panel leads back to HallActivity
		// and finishes the reader.
		assertEquals(View.GONE, read.findViewById(R.id.tv_next_foot_rmc).getVisibility());
		read.findViewById(R.id.tv_back_foot_start_rmc).performClick();
		assertEquals(HallActivity.class.getName(), nextStarted(read).getComponent().getClassName());
		assertTrue(read.isFinishing());
	}
}
