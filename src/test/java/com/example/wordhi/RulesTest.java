/*
 * Checks the rules the reader and the detail screen rest on, without walking through the full
 * reading flow. BookPage is checked for how it pages text and how a saved rate restores the same
 * page. PlotBiz is checked for turning anchor links into per-character treasure entries.
 * ReadActivity's random treasure roll is checked for its length threshold. The detail screen is
 * checked for an adventure with no footprints, and HttpUtil for the timestamp it puts in request
 * bodies. The BookPage and PlotBiz checks build objects directly, while the others go through the
 * fake server.
 */
package com.example.wordhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.example.wordhi.activty.AdvDescActivity;
import com.example.wordhi.activty.ReadActivity;
import com.example.wordhi.bean.Adventure;
import com.example.wordhi.bean.ReadTo;
import com.example.wordhi.bean.Treasure;
import com.example.wordhi.dao.biz.PlotBiz;
import com.example.wordhi.dao.biz.ReadToBiz;
import com.example.wordhi.tools.HttpUtil;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The rules the reader and the detail rest on. */
public class RulesTest extends AppTestBase {
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Twelve numbered paragraphs of one long sentence, each ending in a newline. The text is long
	 * enough for two nextPage calls to move away from the first page.
	 */
	private static String longText() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 12; i++) {
			sb.append("第").append(i).append("段：风吹过树林，小路弯弯曲曲地伸向远方，你一步一步地向前走去，心里想着神殿里的秘密。\n");
		}
		return sb.toString();
	}

	@Test
	public void aSavedRateReopensThePageItWasTakenFrom() {
		PlotBiz biz = new PlotBiz(app, new ReadTo());
		// Each BookPage is set up in the same order: setContent, slicePage, setReadToPage, then
		// setCurPageContent.
		BookPage book = new BookPage(320, 320, 400, biz);
		book.setContent(longText());
		book.slicePage();
		book.setReadToPage(0);
		book.setCurPageContent();
		assertTrue(book.isFirstPage());
		book.nextPage();
		book.nextPage();
		int start = book.getCurPageTextIndex();
		// The rate taken on the third page, fed to a new BookPage with the same sizes, must land
		// on the page that starts at the same character.
		float rate = book.getRate();

		BookPage reopened = new BookPage(320, 320, 400, biz);
		reopened.setContent(longText());
		reopened.slicePage();
		reopened.setReadToPage(rate);
		reopened.setCurPageContent();
		assertEquals(start, reopened.getCurPageTextIndex());

		// The same instance is given content and sliced again before a new rate is applied.
		reopened.setContent(longText());
		reopened.slicePage();
		// A rate of 1 opens the last page, where nextPage returns false.
		reopened.setReadToPage(1);
		reopened.setCurPageContent();
		assertTrue(reopened.isLastPage());
		assertFalse(reopened.nextPage());
	}

	@Test
	public void treasureLinksBecomeTheirNamesIndexedByCharacter() {
		ReadTo read = new ReadTo();
		read.adv.netId = 101;
		PlotBiz biz = new PlotBiz(app, read);
		biz.content = "甲<a href=\"401\">铜钥匙</a>乙<a href=\"402\">银币</a>";
		// The anchors are stripped to their text and indexes count characters of the result: 甲0 铜1
		// 钥2 匙3 乙4 银5 币6. That gives five entries at 1, 2, 3, 5 and 6, with none at 4. The 402
		// passed in is marked collected, so index 6 is collected and index 1, from 401, is not.
		biz.setTPosition(Collections.singletonList(402));
		assertEquals("甲铜钥匙乙银币", biz.content);
		assertEquals(5, biz.indexTs.size());
		assertEquals("钥", biz.indexTs.get(2).showName);
		assertEquals(401, biz.indexTs.get(3).netId);
		assertFalse(biz.indexTs.get(1).isCollection);
		assertTrue(biz.indexTs.get(6).isCollection);
		assertEquals(null, biz.indexTs.get(4));

		// Under this adventure id, the -1 link gets the icon_duosucai string after its name.
		read.adv.netId = 153000000;
		biz.content = "<a href=\"-1\">机关</a>开";
		biz.setTPosition(Collections.<Integer>emptyList());
		assertEquals("机关" + str(R.string.icon_duosucai) + "开", biz.content);
	}

	@Test
	public void aRandomTreasureIsRolledOnlyOnPagesOfFiftyCharactersOrMore() {
		String email = newEmail();
		registerUser(email);
		ReadToBiz.getInstance().readTo = new ReadTo();
		// getRandomTreasure runs on an activity created without any plot loaded, on a ReadTo with
		// only an image name set.
		ReadToBiz.getInstance().readTo.adv.imgName = "forest.png";
		ReadActivity read = Robolectric.buildActivity(ReadActivity.class).create().get();
		Treasure clover = new Treasure();
		clover.netId = 501;
		clover.random = 1;
		Treasure never = new Treasure();
		never.netId = 502;
		// A 49-character page rolls nothing, so even the chance-1 clover is not given.
		read.getRandomTreasure(49, Arrays.asList(clover, never));
		waitUntil(() -> true);
		assertFalse(server.user(email).treasures.containsKey(501));
		// At 50 characters the roll happens. The clover is given and marked collected, while 502,
		// left at its default chance, is not. The list order is swapped from the first call, so
		// the result does not depend on position.
		read.getRandomTreasure(50, Arrays.asList(never, clover));
		waitUntil(() -> server.user(email).treasures.containsKey(501) && clover.isCollection);
		assertFalse(server.user(email).treasures.containsKey(502));
	}

	@Test
	public void anAdventureWithoutFootprintsSaysSo() {
		registerUser(newEmail());
		Adventure none = new Adventure();
		none.netId = 999;
		none.name = "没有足迹";
		none.imgName = "none.png";
		// The server has no footprints for adventure 999, so the detail screen toasts adv_no_data.
		start(AdvDescActivity.class, new Intent(app, AdvDescActivity.class).putExtra("ADV", none));
		waitUntil(() -> str(R.string.adv_no_data).equals(toast()));
	}

	@Test
	public void eachRequestIsSignedWithTheTimeItIsSent() throws Exception {
		String body = HttpUtil.getRequestData(Collections.singletonMap("token", "t"), "UTF-8", "/v1/user/upblood")
				.toString();
		// The regex keeps the digits after timestamp=, which must be within 60 seconds of the
		// current Unix time.
		long sent = Long.parseLong(body.replaceAll(".*timestamp=(\\d+).*", "$1"));
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - sent) < 60);
	}
}
