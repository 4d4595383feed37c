/*
 * Small working replacement for the xUtils HTTP client (not served by any registry): only the
 * members the app calls. It sends the request on a background thread with HttpURLConnection
 * and answers through the callback on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	/**
	 * Returns nothing in this stub, unlike xUtils, whose send returns an HttpHandler that the
	 * caller can keep to cancel the request.
	 */
	@SuppressWarnings("unchecked")
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection con = null;
				try {
					String body = params == null ? "" : params.getBody();
					boolean hasBody = method != HttpRequest.HttpMethod.GET;
					con = (HttpURLConnection) new URL(hasBody || body.isEmpty() ? url : url + "?" + body)
							.openConnection();
					con.setRequestMethod(method.name());
					if (hasBody) {
						con.setDoOutput(true);
						con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						OutputStream out = con.getOutputStream();
						out.write(body.getBytes("UTF-8"));
						out.close();
					}
					final int code = con.getResponseCode();
					InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					byte[] b = new byte[4096];
					int len;
					while (in != null && (len = in.read(b)) != -1) {
						buf.write(b, 0, len);
					}
					final String text = buf.toString("UTF-8");
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (code < 400) {
								ResponseInfo<T> info = new ResponseInfo<T>();
								info.result = (T) text;
								callBack.onSuccess(info);
							} else {
								callBack.onFailure(new HttpException(code, text), text);
							}
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(new HttpException(0, e.toString()), e.toString());
						}
					});
				} finally {
					if (con != null) {
						con.disconnect();
					}
				}
			}
		}.start();
	}
}
