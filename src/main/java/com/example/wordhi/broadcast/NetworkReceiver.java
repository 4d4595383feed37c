/*
 * Connectivity broadcast receiver that passes each change to one static IConnection listener:
 * havaNetwork() when a network is connected, notNetwork() otherwise. While no listener is set,
 * broadcasts are ignored.
 */
package com.example.wordhi.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.wordhi.tools.Initialize;

/**
 * 网络变化监听：加载失败的界面设置connection，网络恢复时重新加载
 */
public class NetworkReceiver extends BroadcastReceiver {
	/**
	 * Static and shared, so setting it replaces any earlier listener.
	 */
	public static IConnection connection;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (connection != null) {
			if (Initialize.isLinkNetwork(context)) {
				connection.havaNetwork();
			} else {
				connection.notNetwork();
			}
		}
	}

	public interface IConnection {
		void havaNetwork();

		void notNetwork();
	}
}
