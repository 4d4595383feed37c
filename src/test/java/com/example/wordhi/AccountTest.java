package com.example.wordhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.wordhi.activty.HallActivity;
import com.example.wordhi.activty.IntroductionActivity;
import com.example.wordhi.activty.LoginActivity;
import com.example.wordhi.activty.ReadActivity;
import com.example.wordhi.activty.RegisterActivity;
import com.example.wordhi.bean.Props;
import com.example.wordhi.bean.Users;
import com.example.wordhi.dao.biz.ReadToBiz;
import com.example.wordhi.dao.biz.UserService;
import com.example.wordhi.dialog.CustomProDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Login, register and the introduction. */
public class AccountTest extends AppTestBase {

	/**
	 * Sets the text directly, with no key events; it throws ClassCastException if the id is not an
	 * EditText.
	 */
	private static void type(android.app.Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Reads what UserService saved to shared storage, as opposed to getUser, which returns the
	 * user held in memory.
	 */
	private static Users saved() {
		return UserService.getUserService().getShared(RuntimeEnvironment.getApplication());
	}

	@Test
	public void loginKeepsUserSavesCredentialsAndOpensHallOnce() {
		String email = newEmail();
		registerUser(email);
		// Without this the screen would fill the form and log in by itself, and the click under
		// test would not be the only request.
		UserService.getUserService().clearShared(RuntimeEnvironment.getApplication());
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_email_al, email);
		type(login, R.id.et_password_al, "secret1");
		login.findViewById(R.id.tv_login_al).performClick();
		// peek leaves the intent queued so that nextStarted can consume it on the next line.
		waitUntil(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);

		assertEquals(HallActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		Users user = UserService.getUserService().getUser();
		assertEquals("小明", user.nickname);
		assertEquals(40000, user.getNowHp());
		assertEquals(50000, user.getMaxHp());
		assertEquals(100, user.getNowGoldNum());
		assertEquals(server.user(email).token, user.getUserToken());
		Props potion = user.getProps().get(0);
		assertEquals(271, potion.id);
		assertEquals(3, potion.num);
		assertEquals(email, saved().getEmail());
		assertEquals("secret1", saved().getPassword());
		// The first start was consumed above, so null here shows the hall was opened exactly once.
		assertNull(nextStarted(login));
	}

	@Test
	public void savedCredentialsFillTheFormAndLogInOnce() {
		String email = newEmail();
		Users user = registerUser(email);
		// The password is set on the returned user before it is saved, so the stored credentials
		// are complete enough to log in with.
		user.setPassword("secret1");
		UserService.getUserService().saveShared(RuntimeEnvironment.getApplication(), user);
		LoginActivity login = start(LoginActivity.class);
		assertEquals(email, ((EditText) login.findViewById(R.id.et_email_al)).getText().toString());
		waitUntil(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(HallActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		// a second request, had there been one, would have answered by now
		long settled = System.currentTimeMillis() + 800;
		// waitUntil keeps idling the main looper in 16 ms steps while it waits, so a late callback
		// would still get to run.
		waitUntil(() -> System.currentTimeMillis() > settled);
		assertNull(nextStarted(login));
	}

	@Test
	public void loginInputChecksToastAndSendNothing() {
		UserService.getUserService().clearShared(RuntimeEnvironment.getApplication());
		LoginActivity login = start(LoginActivity.class);
		// Each row is email, password, expected toast, and breaks one rule: empty email, a
		// password of only a space, no email format, or a password of five characters against the
		// six minimum.
		String[][] cases = { { "", "secret1", "邮箱不能为空！" }, { "a@mail.example", " ", "密码不能为空！" },
				{ "not-an-email", "secret1", "邮箱格式不正确！" }, { "a@mail.example", "12345", "密码长度必须大于或等于6位！" } };
		for (String[] c : cases) {
			type(login, R.id.et_email_al, c[0]);
			type(login, R.id.et_password_al, c[1]);
			login.findViewById(R.id.tv_login_al).performClick();
			assertEquals(c[2], toast());
			// The progress dialog staying hidden is how the test sees that no request was started.
			assertFalse(CustomProDialog.getInstance().isShowing());
		}
	}

	@Test
	public void loginShowsTheServersMessage() {
		String email = newEmail();
		registerUser(email);
		UserService.getUserService().clearShared(RuntimeEnvironment.getApplication());
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_email_al, email);
		type(login, R.id.et_password_al, "wrong-password");
		login.findViewById(R.id.tv_login_al).performClick();
		// The toast arrives only after the server answers, so the test waits for it instead of
		// asserting at once.
		waitUntil(() -> "密码错误".equals(toast()));
		// The wrong password is left in place; with an unknown email the server reports the
		// missing registration instead.
		type(login, R.id.et_email_al, "nobody@mail.example");
		login.findViewById(R.id.tv_login_al).performClick();
		waitUntil(() -> "该邮箱还没有注册".equals(toast()));
		assertFalse(CustomProDialog.getInstance().isShowing());
		assertNull(nextStarted(login));
	}

	@Test
	public void registerSavesCredentialsAndOpensIntroduction() {
		RegisterActivity reg = start(RegisterActivity.class);
		// With every field empty, the nickname check fails first and its toast is shown at once,
		// with no request made.
		reg.findViewById(R.id.tv_register_ar).performClick();
		assertEquals("昵称不能为空！", toast());
		String email = newEmail();
		type(reg, R.id.et_nickname_ar, "小红");
		type(reg, R.id.et_email_ar, email);
		type(reg, R.id.et_password_ar, "secret2");
		reg.findViewById(R.id.tv_register_ar).performClick();
		waitUntil(() -> Shadows.shadowOf(reg).peekNextStartedActivity() != null);
		assertEquals(IntroductionActivity.class.getName(), nextStarted(reg).getComponent().getClassName());
		assertEquals("小红", server.user(email).nickname);
		assertEquals(email, saved().getEmail());
		assertEquals("secret2", saved().getPassword());

		// A fresh screen registering the same email again is refused by the server, and no
		// activity is started.
		RegisterActivity again = start(RegisterActivity.class);
		type(again, R.id.et_nickname_ar, "小红");
		type(again, R.id.et_email_ar, email);
		type(again, R.id.et_password_ar, "secret2");
		again.findViewById(R.id.tv_register_ar).performClick();
		waitUntil(() -> "该邮箱已被注册".equals(toast()));
		assertNull(nextStarted(again));
	}

	@Test
	public void introductionDotsFollowPagesAndButtonStartsTheTour() {
		IntroductionActivity intro = start(IntroductionActivity.class);
		ViewPager pager = intro.findViewById(R.id.introduction_viewpager);
		View button = intro.findViewById(R.id.introduction_button);
		// Pages are zero-based, so item 1 lights the second dot and item 2, the last page, is the
		// only one that shows the button.
		pager.setCurrentItem(1);
		assertDot(intro, R.id.iv_icon_point2, R.drawable.icon_point_on);
		assertDot(intro, R.id.iv_icon_point1, R.drawable.icon_point_off);
		assertEquals(View.GONE, button.getVisibility());
		pager.setCurrentItem(2);
		assertDot(intro, R.id.iv_icon_point3, R.drawable.icon_point_on);
		assertEquals(View.VISIBLE, button.getVisibility());

		button.performClick();
		Intent read = nextStarted(intro);
		assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
		// These are the tour's position numbers; the hall's first row in HallTest opens the reader
		// at the same adventure and plot.
		assertEquals(153000000, ReadToBiz.getInstance().readTo.adv.netId);
		assertEquals(187, ReadToBiz.getInstance().readTo.foot.netId);
		assertEquals(1089, ReadToBiz.getInstance().readTo.plot.netId);
		assertTrue(intro.isFinishing());
	}

	/**
	 * getCreatedFromResId works only for drawables inflated from a resource id, which is what this
	 * compares.
	 */
	private static void assertDot(android.app.Activity a, int id, int drawable) {
		assertEquals(drawable, Shadows.shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId());
	}
}
