package com.example.wordhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.wordhi.activty.AdvDescActivity;
import com.example.wordhi.activty.AdvFootprintsActivity;
import com.example.wordhi.activty.AdvHistoryActivity;
import com.example.wordhi.activty.ReadActivity;
import com.example.wordhi.bean.Adventure;
import com.example.wordhi.bean.Footprint;
import com.example.wordhi.dao.biz.AdvBiz;
import com.example.wordhi.dao.biz.ReadToBiz;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Adventure detail, footprints and adventure history. */
public class AdventureTest extends AppTestBase {
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * The Adventure travels as a serializable extra under "ADV", the key the history screen also
	 * uses when it opens a detail.
	 */
	private static Intent detailIntent(Adventure adv) {
		return new Intent(RuntimeEnvironment.getApplication(), AdvDescActivity.class).putExtra("ADV", adv);
	}

	/**
	 * Text of the start or continue button, which the screen sets only once the reading record has
	 * been looked up.
	 */
	private static String hi(AdvDescActivity d) {
		return text(d, R.id.tv_hi_aad);
	}

	@Test
	public void detailShowsTheAdventureAndStartsFromItsFirstFootprint() {
		registerUser(newEmail());
		AdvDescActivity detail = start(AdvDescActivity.class, detailIntent(fetch(101)));
		assertEquals("迷雾森林", text(detail, R.id.tv_adv_name_aad));
		assertEquals("林间客", text(detail, R.id.tv_original_author));
		assertEquals("128", text(detail, R.id.tv_sentiment));
		assertEquals("一把铜钥匙，一座被遗忘的神殿，一片藏着秘密的森林。", text(detail, R.id.tv_adv_desc_aad));
		// With no saved record the button settles on the start text, but only after the
		// asynchronous lookup finishes.
		waitUntil(() -> str(R.string.start_hi).equals(hi(detail)));
		assertEquals("2", text(detail, R.id.tv_footprint_count));
		assertEquals("足迹1：林间小路", text(detail, R.id.tv_foot_title));
		ImageView cover = detail.findViewById(R.id.iv_cover);
		// Waits until AdvBiz can return the original cover for forest.png, so that by then the
		// view should hold a bitmap instead of nothing.
		waitUntil(() -> new AdvBiz().getOriginalImg("forest.png") != null);
		assertTrue(cover.getDrawable() instanceof BitmapDrawable);

		detail.findViewById(R.id.tv_hi_aad).performClick();
		assertEquals(ReadActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
		// Starting from scratch points the reader at footprint 201 and its plot 301.
		assertEquals(301, ReadToBiz.getInstance().readTo.plot.netId);
		assertEquals(201, ReadToBiz.getInstance().readTo.foot.netId);
		detail.findViewById(R.id.tv_show_all).performClick();
		assertEquals(AdvFootprintsActivity.class.getName(), nextStarted(detail).getComponent().getClassName());

		// the sharp cover is cached: a second visit shows it before any download
		AdvDescActivity again = start(AdvDescActivity.class, detailIntent(fetch(101)));
		assertNotNull(((ImageView) again.findViewById(R.id.iv_cover)).getDrawable());
	}

	@Test
	public void footprintsFollowTheRecordAndBackUpdatesTheDetail() {
		registerUser(newEmail());
		// A record halfway (0.5) through plot 302 of footprint 201; the detail then shows continue
		// and sets plot 302 as the reading position.
		saveRecord(101, 201, 302, 0.5f);
		// A controller is kept, rather than calling start, so that this same detail can later be
		// handed the footprint screen's result.
		ActivityController<AdvDescActivity> controller = Robolectric
				.buildActivity(AdvDescActivity.class, detailIntent(fetch(101))).setup();
		AdvDescActivity detail = controller.get();
		waitUntil(() -> str(R.string.continue_hi).equals(hi(detail)));
		assertEquals("足迹1：林间小路", text(detail, R.id.tv_foot_title));
		assertEquals(302, ReadToBiz.getInstance().readTo.plot.netId);

		detail.findViewById(R.id.tv_show_all).performClick();
		Intent showAll = nextStarted(detail);
		AdvFootprintsActivity foots = start(AdvFootprintsActivity.class, showAll);
		ListView list = foots.findViewById(R.id.lv_all_footprint);
		// Rows are added once the footprints load in the background, so the test waits for both of
		// them.
		waitUntil(() -> list.getChildCount() == 2);
		// the footprints' see-through cover leaves the detail's white of the same colour alone
		assertEquals(255, ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0).getBackground().getAlpha());
		List<Footprint> all = ReadToBiz.getInstance().readTo.adv.foots;
		// The first footprint, of type 1, shows the continue marker; the second, of type 2,
		// answers a click with the lock dialog and starts nothing.
		assertEquals(1, all.get(0).type);
		assertEquals(2, all.get(1).type);
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.tv_continue_read).getVisibility());
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(str(R.string.foot_lock_title), shadowOf((AlertDialog) dialog()).getTitle().toString());
		assertEquals(null, nextStarted(foots));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(ReadActivity.class.getName(), nextStarted(foots).getComponent().getClassName());
		assertEquals(302, ReadToBiz.getInstance().readTo.plot.netId);

		// reading moved on to the second footprint; back returns 11 and the detail's title follows
		ReadToBiz.getInstance().readTo.foot = all.get(1);
		tapBack(foots, R.id.ib_back);
		assertEquals(11, shadowOf(foots).getResultCode());
		// Robolectric does not send results back on its own, so code 11 is delivered by hand and
		// the detail's result handling redraws the title.
		shadowOf(detail).receiveResult(showAll, 11, new Intent());
		assertEquals("足迹2：古老神殿", text(detail, R.id.tv_foot_title));
	}

	@Test
	public void historyListsStartedAdventuresAndOpensTheirDetail() {
		registerUser(newEmail());
		Adventure adv = fetch(101);
		AdvBiz biz = new AdvBiz();
		// Saving the same adventure twice keeps one row, which is counted once as new.
		biz.saveNewAdv(app, adv);
		biz.saveNewAdv(app, adv);
		assertEquals(1, biz.getList(app).size());
		assertEquals(1, biz.getNewAdvCount(app));
		AdvHistoryActivity history = start(AdvHistoryActivity.class);
		ListView list = history.findViewById(R.id.lv_adht);
		waitUntil(() -> list.getChildCount() == 1);
		assertEquals("迷雾森林", text(list.getChildAt(0), R.id.tv_adht_title));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent intent = nextStarted(history);
		assertEquals(AdvDescActivity.class.getName(), intent.getComponent().getClassName());
		// The netId comes back after serialization, so the detail receives adventure 101.
		assertEquals(101, ((Adventure) intent.getSerializableExtra("ADV")).netId);
	}

	@Test
	public void storedAdventuresArePagedByTenAndMarkedSeen() {
		AdvBiz biz = new AdvBiz();
		// Twelve adventures, ids 1001 to 1012, are saved in order.
		for (int i = 1; i <= 12; i++) {
			Adventure adv = new Adventure();
			adv.netId = 1000 + i;
			adv.name = "冒险" + i;
			biz.saveNewAdv(app, adv);
		}
		// Page 1 holds ten; page 2 holds the remaining two, starting at 1011, the eleventh saved;
		// page 3 is empty rather than an error.
		assertEquals(10, biz.getList(app, 1).size());
		List<Adventure> second = biz.getList(app, 2);
		assertEquals(2, second.size());
		assertEquals(1011, second.get(0).netId);
		assertTrue(second.get(0).isNew);
		assertEquals(0, biz.getList(app, 3).size());
		assertEquals(12, biz.getNewAdvCount(app));
		// setAdvIsOld clears the new flag on every stored adventure, so the count drops from 12 to
		// 0.
		biz.setAdvIsOld(app);
		assertEquals(0, biz.getNewAdvCount(app));
		assertFalse(biz.getList(app, 1).get(0).isNew);
	}
}
