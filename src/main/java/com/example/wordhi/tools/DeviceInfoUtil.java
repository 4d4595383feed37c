/*
 * Finds a local IPv4 address on a background thread and reports it on the main thread: handle(ip)
 * when an address is found, exception() when none is.
 */
package com.example.wordhi.tools;

import android.os.Handler;
import android.os.Looper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备信息
 */
public class DeviceInfoUtil {

	/**
	 * 在子线程中查找本机的IPv4地址（优先非回环地址），在主线程回调
	 */
	public static void getHostIp(final IGetHostIp handle) {
		// Bound to the main looper, so the callback runs on the UI thread whichever thread calls
		// this.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final String ip = findIp();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (ip == null) {
							handle.exception();
						} else {
							handle.handle(ip);
						}
					}
				});
			}
		}.start();
	}

	private static String findIp() {
		// Scans interfaces in order and returns the first non-loopback IPv4 address at once. A
		// loopback address is only kept as a fallback, the last one seen winning, and IPv6
		// addresses are skipped.
		String loopback = null;
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (address instanceof Inet4Address) {
						if (!address.isLoopbackAddress()) {
							return address.getHostAddress();
						}
						loopback = address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// Any error while scanning is printed, and the fallback found so far is returned,
			// which may be null.
			e.printStackTrace();
		}
		return loopback;
	}

	public interface IGetHostIp {
		void handle(String ip);

		void exception();
	}
}
