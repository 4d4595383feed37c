/*
 * Network helpers. checkNetwork reads the active network from ConnectivityManager, and
 * isLinkNetwork reduces that to connected or not. setNetwork shows a dialog that opens the
 * wireless settings, or calls INoNet.close() on cancel.
 */
package com.example.wordhi.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.example.wordhi.R;

/**
 * 网络状态检查与设置
 */
public class Initialize {

	/**
	 * @return 0没有网络，1移动网络，2 wifi
	 */
	public static int checkNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or no active network is treated as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any connected type other than wifi counts as mobile, so ethernet, for example, returns
		// 1.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
	}

	public static boolean isLinkNetwork(Context context) {
		return checkNetwork(context) != 0;
	}

	/**
	 * 提示用户打开系统的网络设置，取消时回调INoNet.close()
	 */
	public static void setNetwork(final Context context, int cancelText, final INoNet noNet) {
		// The cancel text is a string resource id chosen by the caller; the settings button only
		// opens settings and never calls the listener.
		new AlertDialog.Builder(context).setTitle(R.string.system_hint).setMessage(R.string.no_network)
				.setPositiveButton(R.string.set_network, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						noNet.close();
					}
				}).show();
	}

	public interface INoNet {
		void close();
	}
}
