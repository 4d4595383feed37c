/*
 * Creates an account: it validates nickname, email and password, sends a new Users to
 * UserService.register and, on success, stores the credentials locally and opens the walkthrough.
 * RegisterBiz.register runs the checks and the async call. Its callback dismisses the progress
 * dialog on each of its three outcomes and offers a retry on timeout.
 */
package com.example.wordhi.activty;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.wordhi.MyActivity;
import com.example.wordhi.R;
import com.example.wordhi.bean.Users;
import com.example.wordhi.dao.biz.UserService;
import com.example.wordhi.tools.AsynTaskHandle;
import com.example.wordhi.tools.DataValidationUtil;
import com.example.wordhi.tools.PromptBoxUtil;
import com.example.wordhi.tools.ToastUtil;

/**
 * 注册
 */
public class RegisterActivity extends MyActivity {

	private TextView tvLogin;
	private TextView tvRegister;

	private EditText etNickname;
	private EditText etEmail;
	private EditText etPassword;

	private RegisterBiz registerBiz;

	public RegisterActivity() {
		super(R.layout.activity_register);
	}

	@Override
	protected void initParam() {
		registerBiz = new RegisterBiz();
	}

	@Override
	protected void initView() {
		tvRegister = (TextView) findViewById(R.id.tv_register_ar);
		etNickname = (EditText) findViewById(R.id.et_nickname_ar);
		etEmail = (EditText) findViewById(R.id.et_email_ar);
		etPassword = (EditText) findViewById(R.id.et_password_ar);
		tvLogin = (TextView) findViewById(R.id.tv_login_ar);
	}

	@Override
	protected void initWidget() {
		setClickListener(tvRegister, tvLogin);
	}

	@Override
	protected void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.tv_register_ar:
			registerBiz.register(etNickname.getText().toString(), etEmail
					.getText().toString(), etPassword.getText().toString());
			break;
		case R.id.tv_login_ar:
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			break;
		}
	}

	class RegisterBiz {

		public void register(final String name, final String email, final String pwd) {
			// Checks stop at the first failure: empty nickname, email or password, then email
			// format, then a trimmed password length of at least 6.
			if (name.trim().equals("")) {
				ToastUtil.show("昵称不能为空！");
			} else if (email.trim().equals("")) {
				ToastUtil.show("邮箱不能为空！");
			} else if (pwd.trim().equals("")) {
				ToastUtil.show("密码不能为空！");
			} else if (!DataValidationUtil.isEmail(email)) {
				ToastUtil.show("邮箱格式不正确！");
			} else if (pwd.trim().length() < 6) {
				ToastUtil.show("密码长度必须大于或等于6位！");
			} else {
				Users user = new Users();
				user.nickname = name;
				user.setEmail(email);
				user.setPassword(pwd);
				mProgressDialog.meShow();
				UserService.getUserService().register(mThis,
						new AsynTaskHandle<Users>(mThis) {

							@Override
							public void handle(Users user) {
								mProgressDialog.meDismiss();
								// Stores the typed password on the returned user before saving it,
								// so LoginActivity can later fill both fields and log in
								// automatically.
								user.setPassword(pwd);
								UserService.getUserService().saveShared(mThis,
										user);
								startActivity(new Intent(RegisterActivity.this,
										IntroductionActivity.class));
								// Finishing removes registration from the back stack once the
								// walkthrough starts.
								finish();
							}

							@Override
							public void noData() {
								mProgressDialog.meDismiss();
								ToastUtil.show("注册失败！");
							}

							@Override
							public void timeoutException() {
								mProgressDialog.meDismiss();
								PromptBoxUtil.showDialog(mThis,
										R.string.system_hint,
										R.string.netword_timeout,
										R.string.retry, new PromptBoxUtil.IOnOkListener() {
											@Override
											public void handle() {
												// Retry runs the full validation and request again
												// with the same values; this dialog has no cancel
												// path that quits.
												register(name, email,pwd);
											}
										});
							}
						}, user, 2);
			}
		}
	}
}
