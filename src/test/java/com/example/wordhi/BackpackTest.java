/*
 * Checks the backpack's two tabs. On the props tab, using a prop goes through a confirmation
 * dialog and the server, and the result comes back as the count, the grey background and the HP
 * shown. On the treasure tab, wide-area treasures and the treasures of locally stored adventures
 * are listed, and owned ones are told apart. Helpers read the tab bar's pixels and the contrast of
 * the section headers' labels, and the network-return test reaches a private fragment hook through
 * reflection.
 */
package com.example.wordhi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wordhi.activty.BackpackActivity;
import com.example.wordhi.bean.Adventure;
import com.example.wordhi.broadcast.NetworkReceiver;
import com.example.wordhi.constant.ColorFinal;
import com.example.wordhi.dao.biz.AdvBiz;
import com.example.wordhi.dao.biz.TreasureBiz;
import com.example.wordhi.tools.AsynTaskHandle;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The backpack's props and treasure tabs. */
public class BackpackTest extends AppTestBase {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void propsTabUsesPropsAndUpdatesCountGreyAndHp() {
		registerUser(newEmail());
		BackpackActivity bag = start(BackpackActivity.class);
		// A new account starts with three of the first prop, one of the second and 40000 HP.
		assertEquals("3", text(bag, R.id.tv_hljn));
		assertEquals("1", text(bag, R.id.tv_xcg));
		assertEquals("40000", text(bag, R.id.tv_dynamic_num));

		bag.findViewById(R.id.ll_hljn).performClick();
		dialog().findViewById(R.id.ok_dialog_props).performClick();
		// Using the first prop takes its count from 3 to 2 and adds 5000 HP, from 40000 to 45000.
		waitUntil(() -> "2".equals(text(bag, R.id.tv_hljn)));
		assertEquals("45000", text(bag, R.id.tv_dynamic_num));

		bag.findViewById(R.id.ll_xcg).performClick();
		dialog().findViewById(R.id.ok_dialog_props).performClick();
		// The second prop asks once more, in an AlertDialog, before it is used.
		waitUntil(() -> dialog() instanceof AlertDialog && dialog().isShowing());
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "0".equals(text(bag, R.id.tv_xcg)));
		// HP reaches 50000, the account's maximum, and the row with no props left turns grey
		// (0xFF999999).
		assertEquals("50000", text(bag, R.id.tv_dynamic_num));
		assertEquals(0xFF999999, ((ColorDrawable) bag.findViewById(R.id.ll_props_xcg_bg_pf).getBackground()).getColor());

		bag.findViewById(R.id.ll_xcg).performClick();
		// With a count of zero, a tap shows the props_zero message instead of the use dialog.
		assertEquals(str(R.string.props_zero), shadowMessage());
	}

	@Test
	public void treasureTabReloadsPageOneWhenTheNetworkReturns() {
		registerUser(newEmail());
		// Eleven stored adventures are one more than a page of ten, so only page one's ten become
		// groups.
		for (int id = 1; id <= 11; id++) {
			Adventure adv = new Adventure();
			adv.netId = id;
			adv.name = "冒险" + id;
			new AdvBiz().saveNewAdv(app, adv);
		}
		BackpackActivity bag = start(BackpackActivity.class);
		tab(bag, 1).performClick();
		waitUntil(() -> bag.findViewById(R.id.elv_adv_t) != null
				&& ((ExpandableListView) bag.findViewById(R.id.elv_adv_t)).getExpandableListAdapter() != null);
		ExpandableListView advs = bag.findViewById(R.id.elv_adv_t);
		ExpandableListAdapter first = advs.getExpandableListAdapter();
		assertEquals(10, first.getGroupCount());
		// the fragment's network hook, as NetworkReceiver calls it when the network returns
		Object treasures = ReflectionHelpers.getField(bag, "treasureFragment");
		((NetworkReceiver.IConnection) ReflectionHelpers.getField(treasures, "connection")).havaNetwork();
		// A new adapter object shows the list was reloaded, and it still holds page one's ten
		// groups.
		waitUntil(() -> advs.getExpandableListAdapter() != first);
		assertEquals(10, advs.getExpandableListAdapter().getGroupCount());
	}

	/**
	 * Child 0 of the bar is the props tab and child 1 is the treasure tab.
	 */
	private static View tab(BackpackActivity bag, int i) {
		return ((ViewGroup) bag.findViewById(R.id.ll_choice)).getChildAt(i);
	}

	/** The bar's colours under its two labels. */
	private static int[] tabColours(BackpackActivity bag) {
		// The bar's background must be a BitmapDrawable or this cast fails.
		Bitmap b = ((BitmapDrawable) bag.findViewById(R.id.ll_choice).getBackground()).getBitmap();
		int y = b.getHeight() / 2;
		// Samples the middle row at a quarter and three quarters of the width, for example x = 100
		// and 300 on a 400-pixel bar.
		return new int[] { b.getPixel(b.getWidth() / 4, y), b.getPixel(b.getWidth() * 3 / 4, y) };
	}

	/** Each label of a section header reads at 4.5:1 or more against its own backing, else the header's. */
	private static void assertHeaderReadable(BackpackActivity bag, int header, int state) {
		ViewGroup h = bag.findViewById(header);
		// The header's own colour must first match the expected selected or unselected state.
		assertEquals(state, ((ColorDrawable) h.getBackground()).getColor());
		for (int i = 0; i < h.getChildCount(); i++) {
			TextView label = (TextView) h.getChildAt(i);
			Drawable own = label.getBackground();
			double a = Color.luminance(label.getCurrentTextColor());
			double b = Color.luminance(((ColorDrawable) (own != null ? own : h.getBackground())).getColor());
			// This is the WCAG contrast ratio over relative luminance: black on white gives (1 +
			// 0.05) / (0 + 0.05) = 21, and equal colours give 1.
			assertTrue(label.getText() + " on " + header, (Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05) >= 4.5);
		}
	}

	private static String shadowMessage() {
		// Reads the message of the newest dialog, which must be an AlertDialog.
		return org.robolectric.Shadows.shadowOf((AlertDialog) dialog()).getMessage().toString();
	}

	@Test
	public void treasureTabListsWideAreaAndStoredAdventuresWithOwnedOnes() {
		registerUser(newEmail());
		Integer[] got = new Integer[1];
		// Submitting treasure 401 to the server first gives the user one owned treasure.
		new TreasureBiz().submit(new AsynTaskHandle<Integer>(app) {
			@Override
			public void handle(Integer id) {
				got[0] = id;
			}
		}, app, 401, 1);
		waitUntil(() -> got[0] != null);
		Adventure adv = new Adventure();
		adv.netId = 101;
		adv.name = "迷雾森林";
		new AdvBiz().saveNewAdv(app, adv);

		BackpackActivity bag = start(BackpackActivity.class);
		int[] props = tabColours(bag);
		assertNotEquals(props[0], props[1]);
		tab(bag, 1).performClick();
		// Switching to the treasure tab swaps the two labels' colours.
		assertArrayEquals(new int[] { props[1], props[0] }, tabColours(bag));
		waitUntil(() -> "1/".equals(text(bag, R.id.tv_treasure_get_num)));
		assertEquals("6", text(bag, R.id.tv_treasure_all_num));
		// The HP number is hidden while the treasure tab is shown.
		assertEquals(View.GONE, bag.findViewById(R.id.tv_dynamic_num).getVisibility());
		ListView wide = bag.findViewById(R.id.lv_treasure_wide_area_list);
		assertEquals(2, wide.getAdapter().getCount());
		assertHeaderReadable(bag, R.id.rl_wide_area_trueasure_tf, ColorFinal.C_FFE781);
		assertHeaderReadable(bag, R.id.rl_adv_trueasure_tf, ColorFinal.C_333);
		// Clicking the already selected wide-area header turns it back to the unselected colour.
		bag.findViewById(R.id.rl_wide_area_trueasure_tf).performClick();
		assertHeaderReadable(bag, R.id.rl_wide_area_trueasure_tf, ColorFinal.C_333);

		bag.findViewById(R.id.rl_adv_trueasure_tf).performClick();
		assertHeaderReadable(bag, R.id.rl_adv_trueasure_tf, ColorFinal.C_FFE781);
		ExpandableListView advs = bag.findViewById(R.id.elv_adv_t);
		assertEquals(View.VISIBLE, advs.getVisibility());
		assertEquals(1, advs.getExpandableListAdapter().getGroupCount());
		advs.expandGroup(0);
		// Expanding the single stored adventure shows its five treasures.
		assertEquals(5, advs.getExpandableListAdapter().getChildrenCount(0));
		TextView key = (TextView) advs.getExpandableListAdapter().getChildView(0, 0, false, null, advs)
				.findViewById(R.id.tv_treasure_name);
		assertEquals("铜钥匙", key.getText().toString());
		// The two children are drawn in different colours: the key in C_FFCC00 and the second
		// child in C_999.
		assertEquals(ColorFinal.C_FFCC00, key.getCurrentTextColor());
		TextView coin = (TextView) advs.getExpandableListAdapter().getChildView(0, 1, false, null, advs)
				.findViewById(R.id.tv_treasure_name);
		assertEquals(ColorFinal.C_999, coin.getCurrentTextColor());
		waitUntil(() -> advs.getChildCount() > 1);
		// Flat position 1 is the first child under expanded group 0, whose own header sits at
		// position 0.
		advs.performItemClick(advs.getChildAt(1), 1, 0);
		assertEquals("铜钥匙", text(dialog().findViewById(R.id.tv_name_treasure_dtd).getRootView(),
				R.id.tv_name_treasure_dtd));

		// Going back to the props tab shows the HP number again and hides the treasure count.
		tab(bag, 0).performClick();
		assertEquals(View.VISIBLE, bag.findViewById(R.id.tv_dynamic_num).getVisibility());
		assertEquals(View.GONE, bag.findViewById(R.id.tv_treasure_get_num).getVisibility());
		waitUntil(() -> bag.findViewById(R.id.tv_hljn).isShown() && !bag.findViewById(R.id.elv_adv_t).isShown());
	}
}
