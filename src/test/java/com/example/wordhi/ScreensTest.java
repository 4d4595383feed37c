/*
 * Covers four screens outside the reader. ComplainActivity is checked for its field checks, its
 * submission and its saved email. NotificationActivity is checked for its gift rows and for
 * receiving a gift, both offline and online. UnfinishedActivity is checked for its fixed text, and
 * the default uncaught-exception handler for its error dialog. What the app sent is confirmed
 * through the fake server's complaints and claimedGifts records. Robolectric shadows switch the
 * network off and read dialog titles and messages.
 */
package com.example.wordhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;

import com.example.wordhi.activty.ComplainActivity;
import com.example.wordhi.activty.NotificationActivity;
import com.example.wordhi.activty.UnfinishedActivity;
import com.example.wordhi.dao.biz.UserService;
import com.example.wordhi.tools.CrashHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Complaint, notifications, the unfinished screen and the crash handler. */
public class ScreensTest extends AppTestBase {

	private static void type(ComplainActivity c, int id, String s) {
		((EditText) c.findViewById(id)).setText(s);
	}

	private static void commit(ComplainActivity c) {
		// Every check and the submit hang off this one button.
		c.findViewById(R.id.tv_commit_comlain).performClick();
	}

	@Test
	public void complaintChecksItsFieldsThenSendsWithTheDeviceIp() {
		registerUser(newEmail());
		ComplainActivity c = start(ComplainActivity.class);
		assertEquals(View.VISIBLE, c.findViewById(R.id.et_email_complain).getVisibility());
		// The fields are checked email, title, content, and only then the email format. A
		// malformed email is therefore reported only once every field is filled.
		commit(c);
		assertEquals(str(R.string.please_input_email), toast());
		type(c, R.id.et_email_complain, "not-an-email");
		commit(c);
		assertEquals(str(R.string.please_input_title), toast());
		type(c, R.id.et_title_complain, "翻页");
		commit(c);
		assertEquals(str(R.string.please_input_complain_content), toast());
		type(c, R.id.et_content_complain, "翻页太慢了");
		commit(c);
		assertEquals(str(R.string.email_format_error), toast());

		type(c, R.id.et_email_complain, "li.lei@mail.example.com");
		commit(c);
		waitUntil(() -> str(R.string.submit_succeed).equals(toast()));
		Map<String, String> sent = server.complaints.get(0);
		assertEquals("li.lei@mail.example.com", sent.get("email"));
		assertEquals("翻页", sent.get("subject"));
		assertEquals("翻页太慢了", sent.get("message"));
		// The device IP goes in the body as a dotted quad.
		assertTrue(sent.get("ip").matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));

		ComplainActivity again = start(ComplainActivity.class);
		// A second open hides the email input and shows the address saved by the first submit.
		assertEquals(View.GONE, again.findViewById(R.id.et_email_complain).getVisibility());
		assertEquals("li.lei@mail.example.com", text(again, R.id.tv_email));
		// A token the server rejects makes the submit fail.
		UserService.getUserService().getUser().setUserToken("expired");
		type(again, R.id.et_title_complain, "标题");
		type(again, R.id.et_content_complain, "内容");
		commit(again);
		waitUntil(() -> str(R.string.submit_fail).equals(toast()));
		// tv_input_email brings the email input back.
		again.findViewById(R.id.tv_input_email).performClick();
		assertEquals(View.VISIBLE, again.findViewById(R.id.et_email_complain).getVisibility());
	}

	@Test
	public void notificationsListGiftsAndReceiveMarksTheGift() {
		registerUser(newEmail());
		NotificationActivity n = start(NotificationActivity.class);
		ListView list = n.findViewById(R.id.lv_noti);
		waitUntil(() -> list.getChildCount() == 2);
		assertEquals("新手礼包", text(list.getChildAt(0), R.id.tv_noti_title));
		assertEquals("欢迎来到字嗨，送你两瓶活力药水和一份浓缩的精华。", text(list.getChildAt(0), R.id.tv_noti_content));
		assertEquals("[活力药水 x2, 浓缩的精华 x1]", items(list.getChildAt(0)));

		// offline, the receive tells the user and the gift stays to be received
		ConnectivityManager cm = (ConnectivityManager) n.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network, receiving only toasts no_network_retry and nothing reaches the
		// server.
		shadowOf(cm).setActiveNetworkInfo(null);
		list.getChildAt(0).findViewById(R.id.ib_noti_receive).performClick();
		waitUntil(() -> str(R.string.no_network_retry).equals(toast()));
		assertTrue(server.claimedGifts.isEmpty());

		// The saved NetworkInfo is restored, so the same button can be tried again.
		shadowOf(cm).setActiveNetworkInfo(online);
		list.getChildAt(0).findViewById(R.id.ib_noti_receive).performClick();
		waitUntil(() -> server.claimedGifts.contains(601)
				&& list.getChildAt(0).findViewById(R.id.tv_noti_alreadyreceive).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.ib_noti_receive).getVisibility());
		// A received gift's row background goes transparent (alpha 0), while an unreceived row
		// stays opaque (255).
		assertEquals(0, list.getChildAt(0).findViewById(R.id.ll_noti_item).getBackground().getAlpha());
		assertEquals(255, list.getChildAt(1).findViewById(R.id.ll_noti_item).getBackground().getAlpha());

		// a reused row shows only the items of its new gift
		View reused = list.getAdapter().getView(1, list.getChildAt(0), list);
		assertEquals("[浓缩的精华 x1]", items(reused));
		tapBack(n, R.id.ib_noti_back);
	}

	/**
	 * Joins the texts of the bag's children as a List string, e.g. "[活力药水 x2, 浓缩的精华 x1]".
	 */
	private static String items(View row) {
		ViewGroup bag = row.findViewById(R.id.ll_noti_bag);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < bag.getChildCount(); i++) {
			items.add(((TextView) bag.getChildAt(i)).getText().toString());
		}
		return items.toString();
	}

	@Test
	public void unfinishedScreenShowsItsText() {
		UnfinishedActivity u = start(UnfinishedActivity.class);
		// The text is the first child of the layout set as the content view.
		ViewGroup root = (ViewGroup) ((ViewGroup) u.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("正在紧张制作中，敬请期待...", ((TextView) root.getChildAt(0)).getText().toString());
	}

	@Test
	public void anUncaughtExceptionShowsTheErrorDialogWhoseOkExits() {
		UnfinishedActivity screen = start(UnfinishedActivity.class);
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof CrashHandler);
		// The registered handler is called directly, with the main thread, instead of throwing an
		// exception for real.
		handler.uncaughtException(Looper.getMainLooper().getThread(), new IllegalStateException("boom"));
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's title is unknown_error and its message contains the exception text.
		assertEquals(str(R.string.unknown_error), shadowOf(error).getTitle().toString());
		assertTrue(shadowOf(error).getMessage().toString().contains("boom"));
		// The thread of the looper the dialog's handler is bound to is kept, so its end can be
		// checked after OK.
		Thread shownOn = ((Handler) ReflectionHelpers.getField(error, "mHandler")).getLooper().getThread();
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// OK finishes the open screen and then lets the dialog's looper thread end.
		waitUntil(screen::isFinishing);
		waitUntil(() -> !shownOn.isAlive());
		assertNotNull(error);
	}
}
