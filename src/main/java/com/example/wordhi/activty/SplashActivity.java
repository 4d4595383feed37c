/*
 * Shows the splash image sized to the screen width, plays the start sound and opens the login
 * screen one second later.
 */
package com.example.wordhi.activty;

import android.content.Intent;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.example.wordhi.MyActivity;
import com.example.wordhi.R;
import com.example.wordhi.tools.SoundPoolUtil;

/**
 * 闪屏
 */
public class SplashActivity extends MyActivity {

	private ImageView iv_mr;
	private int mScreenWidth;

	public SplashActivity() {
		super(R.layout.activity_splash);
	}

	@Override
	protected void initParam() {
		WindowManager wm = getWindowManager();
		mScreenWidth = wm.getDefaultDisplay().getWidth();
	}

	@Override
	protected void initView() {
		iv_mr = (ImageView) findViewById(R.id.iv_mr_splash);
	}

	@Override
	protected void initWidget() {
		ViewGroup.LayoutParams params = iv_mr.getLayoutParams();
		// Image width is 54 percent of the screen width, truncated; a 1080-pixel screen gives 583.
		params.width = (int) (mScreenWidth * 0.54);
		iv_mr.setLayoutParams(params);
	}

	@Override
	protected void initData() {
		// 运行播放
		SoundPoolUtil.getInstance().runApp();

		Handler handler = new Handler();
		// After 1000 ms the login screen starts and the splash finishes, so Back cannot return to
		// it.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				startActivity(new Intent(SplashActivity.this,
						LoginActivity.class));
				finish();
			}
		}, 1000);

	}
}
