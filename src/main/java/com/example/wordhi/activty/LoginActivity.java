/*
 * Handles sign-in: it fills the form from stored credentials, validates input, logs in through
 * UserService and opens the hall. initWidget depends on initParam having created LoginBiz and on
 * initView having found the fields, because it calls setLoginInfo and may log in at once without a
 * tap. LoginBiz.login checks input locally, shows the progress dialog and handles the async
 * result. Success stores changed credentials and starts HallActivity, no data shows a failure
 * toast, and a timeout offers a retry or quits the process. initData hooks a no-network toast into
 * NetworkReceiver.
 */
package com.example.wordhi.activty;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.wordhi.MyActivity;
import com.example.wordhi.R;
import com.example.wordhi.bean.Users;
import com.example.wordhi.broadcast.NetworkReceiver;
import com.example.wordhi.dao.biz.UserService;
import com.example.wordhi.tools.AsynTaskHandle;
import com.example.wordhi.tools.DataValidationUtil;
import com.example.wordhi.tools.HttpUtil;
import com.example.wordhi.tools.PromptBoxUtil;
import com.example.wordhi.tools.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录
 */
public class LoginActivity extends MyActivity {

	private TextView tvLogin;
	private TextView tvRegister;

	private EditText etEmail;
	private EditText etPassword;
	
	private LoginBiz loginBiz;

	public LoginActivity() {
		super(R.layout.activity_login);
	}

	

	private void dhLogin() {

		Map<String, String> map_login = new HashMap<String, String>();
		map_login.put("password", "PASSWORD_PLACEHOLDER");
		map_login.put("email", "user@mail.example");

		try {
			
			String str = HttpUtil.getRequestData(map_login,"UTF-8", "/v1/user/login").toString();

			RequestParams params = new RequestParams();
			
			params.addBodyParameter("password", "PASSWORD_PLACEHOLDER");

			Log.e("", JSON.toJSONString(str));
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST,
					"http://api.service.example" + "/v1/user/login", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							Log.e("failure",
									"code:" + error.getExceptionCode()
											+ ",arg1:" + msg);

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.e("success", responseInfo.result);

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	protected void initParam() {
		loginBiz = new LoginBiz();
	}

	@Override
	protected void initView() {
		tvRegister = (TextView) findViewById(R.id.tv_register_al);
		tvLogin = (TextView) findViewById(R.id.tv_login_al);
		etEmail = (EditText) findViewById(R.id.et_email_al);
		etPassword = (EditText) findViewById(R.id.et_password_al);
	}

	@Override
	protected void initWidget() {
		setClickListener(tvLogin, tvRegister);
		loginBiz.setLoginInfo();
		// Auto-login runs only when both fields are non-empty after setLoginInfo, so with nothing
		// stored the screen waits for the user.
		if (!TextUtils.isEmpty(etEmail.getText().toString()) && !TextUtils.isEmpty(etPassword.getText().toString())) {
			loginBiz.login(etEmail.getText().toString(), etPassword.getText()
					.toString());
		}
	}

	@Override
	protected void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login_al:
			loginBiz.login(etEmail.getText().toString(), etPassword.getText()
					.toString());
			break;
		// Switches to registration and closes this screen; RegisterActivity's own login link
		// starts a new LoginActivity.
		case R.id.tv_register_al:
			startActivity(new Intent(this, RegisterActivity.class));
			finish();
			break;
		}
	}
	@Override
	protected void initData() {
		// Assigns the callback both to the static NetworkReceiver.connection and to this
		// activity's connection field; only the no-network case acts, showing a retry toast.
		NetworkReceiver.connection = connection = new NetworkReceiver.IConnection() {
			
			@Override
			public void notNetwork() {
				ToastUtil.show(R.string.no_network_retry);
			}
			
			@Override
			public void havaNetwork() {
				
			}
		};
	}
	class LoginBiz {

		/**
		 * Credentials loaded by setLoginInfo; loginInto compares against them, so setLoginInfo
		 * must run before any successful login.
		 */
		private Users oldUser;

		/* 回显用户数据 */
		public void setLoginInfo() {
			oldUser = UserService.getUserService().getShared(mThis);
			if (oldUser.getEmail() != null) {
				etEmail.setText(oldUser.getEmail());
			}
			if (oldUser.getPassword() != null) {
				etPassword.setText(oldUser.getPassword());
			}
		}

		private void loginInto(Users user) {
			// Saves only when the email or password changed. With nothing stored,
			// oldUser.getEmail() is null, equals returns false, and the new user is saved.
			if (!user.getEmail().equals(oldUser.getEmail())
					|| !user.getPassword().equals(oldUser.getPassword())) {
				UserService.getUserService().saveShared(mThis, user);
			}
			// Unlike registration, this screen is not finished, so Back from the hall returns to
			// the login form.
			startActivity(new Intent(LoginActivity.this, HallActivity.class));
		}

		public void login(final String email, final String pwd) {
			// Checks run in order and stop at the first failure: empty email, empty password,
			// email format, then trimmed password length; for example " abc12 " trims to 5
			// characters and is rejected.
			if (email.trim().equals("")) {
				ToastUtil.show("邮箱不能为空！");
			} else if (pwd.trim().equals("")) {
				ToastUtil.show("密码不能为空！");
			} else if (!DataValidationUtil.isEmail(email)) {
				ToastUtil.show("邮箱格式不正确！");
			} else if (pwd.trim().length() < 6) {
				ToastUtil.show("密码长度必须大于或等于6位！");
			} else {
				mProgressDialog.meShow();
				UserService.getUserService().login(mThis,
						new AsynTaskHandle<Users>(mThis) {
							@Override
							public void handle(Users user) {
								mProgressDialog.meDismiss();
								// Puts the typed password on the returned user, so loginInto
								// compares and stores what was entered.
								user.setPassword(pwd);
								MobclickAgent.onProfileSignIn(user.getEmail()); // 友盟用户统计
								loginInto(user);
							}

							@Override
							public void noData() {
								mProgressDialog.meDismiss();
								ToastUtil.show(R.string.login_failure);
							}

							@Override
							public void timeoutException() {
								mProgressDialog.meDismiss();
								PromptBoxUtil.showOkDialog(mThis,
										R.string.retry, R.string.system_hint,
										R.string.netword_timeout,
										new PromptBoxUtil.IOnOkCancelListener() {
											
											@Override
											public void handle() {
												// Retry repeats the whole login, including
												// validation, with the same email and password.
												login(email, pwd);
											}
											
											@Override
											public void cancel() {
												// Cancelling the timeout dialog ends the whole
												// process instead of returning to the form.
												System.exit(0);
											}
										});
							}
						}, email, pwd, 2);
			}
		}
	}
}
