/*
 * Application subclass that keeps itself in a static field, installs the crash handler as the
 * default uncaught-exception handler, prepares sound effects and registers a connectivity receiver
 * when the process starts. It also keeps a list of activities so that exit() can finish all of
 * them together.
 */
package com.example.wordhi;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.example.wordhi.broadcast.NetworkReceiver;
import com.example.wordhi.tools.CrashHandler;
import com.example.wordhi.tools.SoundPoolUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 程序入口：保存实例、安装异常处理、加载音效、注册网络监听
 */
public class App extends Application {
	/**
	 * Set in onCreate, so getApp() returns null until the application has been created.
	 */
	private static App app;
	private List<Activity> activities = new ArrayList<Activity>();

	public static App getApp() {
		return app;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
		SoundPoolUtil.getInstance().initVolume(this);
		SoundPoolUtil.getInstance().init(this);
		registerReceiver(new NetworkReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** 关闭所有界面 */
	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// Clearing after finishing means a second exit() call does not finish the same activities
		// again.
		activities.clear();
	}
}
