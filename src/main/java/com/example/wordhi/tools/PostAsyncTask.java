/*
 * Runs HttpUtil.post in the background for the path given to execute and dispatches its result on
 * the UI thread. Marker strings from post go to the ErrorCB handlers, and any other text reaches
 * ICallback.disponeData. For noNetwork, noNetworkHandle chooses a toast, a network-settings prompt
 * or nothing, and cancelNetHandle decides whether closing that prompt exits the app.
 */
package com.example.wordhi.tools;

import android.content.Context;
import android.os.AsyncTask;

import com.example.wordhi.R;

import java.util.Map;

/**
 * 封装POST请求的AsyncTask类。 通过execute传入服务器的域名后的URL。callback是回调函数，context是一个Context的子类。
 * noNetworkHandle决定没有网络的时候如何提示用户，cancelNetHandle为1时用户取消设置网络则直接关闭程序。
 *
 */
public class PostAsyncTask<T> extends AsyncTask<String, Void, String> {
	private ICallback callback;
	private Map<String, String> mParams;
	/**
	 * Dereferenced without a null check whenever post returns an error marker, null or empty text,
	 * so it must be assigned before execute.
	 */
	public AsynTaskHandle<T> ErrorCB;
	private Context context;
	//1:提示重试，2:无网络模式
	private int noNetworkHandle;
	//1:退出程序
	private int cancelNetHandle;

	public PostAsyncTask(ICallback callback, Context context,
			Map<String, String> params) {
		this.callback = callback;
		mParams = params;
		this.context = context;
	}
	
	public PostAsyncTask(ICallback callback, Context context,
			Map<String, String> params, int noNetworkHandle) {
		this(callback, context, params);
		this.noNetworkHandle = noNetworkHandle;
	}

	public PostAsyncTask(ICallback callback, Context context,
			Map<String, String> params, int noNetworkHandle, int cancelNetHandle) {
		this(callback, context, params, noNetworkHandle);
		this.cancelNetHandle = cancelNetHandle;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		String path = params[0];
		return HttpUtil.post(context, path, mParams);
	}

	@Override
	protected void onPostExecute(String result) {
		// A null result means post hit an unexpected exception or had no output stream.
		if(result == null || result.equals("")){
			ErrorCB.havaError();
			ErrorCB.exception();
		}else if (result.equals("noNetwork")) {
			ErrorCB.notNetwork();
			// With the default of 0, nothing is shown beyond the notNetwork call.
			if(noNetworkHandle == 1) {//Toast提示
				ToastUtil.show(R.string.no_network_retry);
			}else if(noNetworkHandle == 2){//提示设置网络
				Initialize.setNetwork(context, R.string.cancel, 
						new Initialize.INoNet() {
							@Override
							public void close() {
								if(cancelNetHandle == 1) {
									System.exit(0);
								}
							}
				});
			}
		} else if(result.equals("serverException")){
			ErrorCB.havaError();
			ErrorCB.serverException();
		}else if(result.equals("timeoutException")){
			ErrorCB.havaError();
			ErrorCB.timeoutException();
		}else{
			// Any other text is passed on as data, including the AUTH_FAILED marker, which has no
			// branch of its own here.
			callback.disponeData(result);
		}
	}

	
	/**
	 * 在有结果返回的时候，调用该接口，实现该方法来拿到
	 * 服务器返回的字符串。
	 *
	 */
	public interface ICallback {
		public void disponeData(String result);
	}

}
