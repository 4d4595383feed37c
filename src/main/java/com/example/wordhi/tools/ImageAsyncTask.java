/*
 * Loads one image off the UI thread and reports it through an OnShowImage callback. execute takes
 * the URL as its first argument. With a positive width the image is fetched scaled through
 * HttpUtil.getBitmap; otherwise it is decoded full size from HttpUtil.get.
 */
package com.example.wordhi.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;

/**
 * 异步加载图片的工具类。使用Android提供的AsyncTask类。
 * 在创建该类时，需要传入一个回调接口实现类，一个Context的子对象，
 * 和一个图片压缩的宽度。在业务代码中调用该类的时候使用
 * imageAsyncTask.execute(图片地址);来与服务器进行交互。
 * 
 */
public class ImageAsyncTask extends AsyncTask<String, Void, Bitmap> {
	private OnShowImage callBack;
	private Context context;
	/**
	 * Stays 0 with the two-argument constructor, which selects full-size decoding.
	 */
	private int imgWidth;

	public ImageAsyncTask(OnShowImage callBack, Context context) {
		this.callBack = callBack;
		this.context = context;
	}

	public ImageAsyncTask(OnShowImage callBack, Context context, int imgWidth) {
		this(callBack, context);
		this.imgWidth = imgWidth;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap b = null;
		if (imgWidth > 0) {
			b = HttpUtil.getBitmap(context, params[0], imgWidth);
		} else {
			InputStream is = HttpUtil.get(context, params[0]);
			if (is != null) {
				b = BitmapFactory.decodeStream(is);
				// The stream from get keeps its connection open, so it is closed here once
				// decoding is done.
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return b;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// Runs on the UI thread; a null bitmap from any failure leads to isNull instead of
		// showImage.
		if (result != null) {
			callBack.showImage(result);
		} else {
			callBack.isNull();
		}
	}

}
