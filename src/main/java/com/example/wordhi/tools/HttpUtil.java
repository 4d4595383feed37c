/*
 * Sends the app's HTTP requests. getConnection opens a connection only when
 * Initialize.checkNetwork reports code 1 or 2, and post, get and getBitmap treat a null connection
 * as no network. post signs its form body through getRequestData and reduces every outcome to
 * either the response text or one of a few fixed marker strings, which PostAsyncTask branches on.
 * get hands the raw stream to the caller, while getBitmap reads and scales the image itself.
 * Failures go to ThrowableHandle instead of being thrown.
 */
package com.example.wordhi.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Proxy;

import com.example.wordhi.broadcast.NetworkReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * 该类是网络请求封装的类，里面主要有获取URLConnection对象，post与get请求，获取图片文件。
 * 
 */
public class HttpUtil {
	/**
	 * Returned by post only when a non-200 error body equals this text exactly; any other error
	 * body becomes serverException.
	 */
	public static final String AUTH_FAILED = "auth failed!";

	/**
	 * Yields the body on status 200, noNetwork without a connection, and timeoutException on
	 * either timeout. Other non-200 codes and other I/O errors give serverException. Any other
	 * exception, or a null output stream, gives null.
	 */
	public static String post(Context context, String path,Map<String, String> params) {
		String result = null;
		HttpURLConnection httpCon = null;
		// The path is appended to a fixed base address, so it must start with a slash;
		// getRequestData signs this same path.
		String url = "http://dapi.wordhi.com" + path;
		try { 
			URL urls = new URL(url);
			httpCon = (HttpURLConnection) getConnection(context, urls);
			if (httpCon == null) {
				return "noNetwork";
			}
			NetworkReceiver.connection = null;
			StringBuffer sb = HttpUtil.getRequestData(params, "UTF-8",path);
			if(sb == null){
				return null;
			}
			byte[] mydata = sb.toString().getBytes();
			httpCon.setConnectTimeout(100000);//设置连接超时时间
			httpCon.setReadTimeout(150000);//设置从主机读取数据超时
			httpCon.setDoInput(true);// 打开输入流，以便从服务器获取数据
			httpCon.setDoOutput(true);// 打开输出流，以便向服务器提交数据
			httpCon.setRequestMethod("POST");// 设置以Post方式提交数据
			httpCon.setUseCaches(false);// 使用Post方式不能使用缓存
			// 设置请求体的类型是文本类型
			httpCon.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			// 设置请求体的长度
			httpCon.setRequestProperty("Content-Length",String.valueOf(mydata.length));
			// 获得输出流，向服务器写入数据
			OutputStream outputStream = httpCon.getOutputStream();
			if (outputStream != null) {
				// 写入数据
				outputStream.write(mydata);
				outputStream.flush();
				outputStream.close();
				if (httpCon.getResponseCode() == 200) {
					result = StreamUtils.getString(httpCon.getInputStream());
				} else {
					String str = StreamUtils.getString(httpCon.
							getErrorStream()); 
					ThrowableHandle.handle(context, str, ThrowableHandle.ThrowType.SERVER);
					if(AUTH_FAILED.equals(str)){
						return AUTH_FAILED;
					}else{
						return "serverException";
					}
				}
			}
		} catch (SocketTimeoutException e) {
			ThrowableHandle.handle(context, e, ThrowableHandle.ThrowType.TIMEOUT);
			e.printStackTrace();
			result = "timeoutException";
		} catch (ConnectTimeoutException e) {
			ThrowableHandle.handle(context, e, ThrowableHandle.ThrowType.TIMEOUT);
			e.printStackTrace();
			result = "timeoutException";
		} catch (IOException e) {
			ThrowableHandle.handle(context, e, ThrowableHandle.ThrowType.SERVER);
			result = "serverException";
			e.printStackTrace();
		} catch (Exception e) {
			ThrowableHandle.handle(context, e);
		} finally {
			if (httpCon != null) {
				httpCon.disconnect();
			}
		}
		return result;
	}
 
	/**
	 * Returns the response stream only for status 200, otherwise null. On success the connection
	 * is left open, so the caller owns the stream and must close it, as ImageAsyncTask does after
	 * decoding.
	 */
	public static InputStream get(Context context, String urlName) {
		InputStream inputStream = null;
		HttpURLConnection httpCon = null;
		try {
			URL url = new URL(urlName);
			httpCon = (HttpURLConnection) getConnection(context, url);
			if(httpCon == null){
				return null;
			}
			httpCon.setRequestMethod("GET");
			httpCon.setReadTimeout(30000);
			httpCon.setConnectTimeout(30000);
			if(httpCon.getResponseCode() == 200){
				inputStream = httpCon.getInputStream();
			}
		} catch (MalformedURLException e) {
			ThrowableHandle.handle(context, e);
			e.printStackTrace();
		} catch (IOException e) {
			ThrowableHandle.handle(context, e, ThrowableHandle.ThrowType.SERVER);
			e.printStackTrace();
		} catch (Exception e) {
			ThrowableHandle.handle(context, e);
			e.printStackTrace();
		} finally {
			if (inputStream == null && httpCon != null) {
				httpCon.disconnect();
			}
		}
		
		return inputStream;
	}
	
	/**
	 * Reads the whole body with ByteUtil before scaling it through BitmapUtil.getBitmapByWidth, so
	 * the connection can be closed on every path. Returns null on any failure or on a non-200
	 * status.
	 */
	public static Bitmap getBitmap(Context context, String urlName,int width) {
		HttpURLConnection httpCon = null;	
		try {
			URL url = new URL(urlName);
			 httpCon = (HttpURLConnection) getConnection(context, url);
			if(httpCon == null){
				return null;
			}
			httpCon.setRequestMethod("GET");
			httpCon.setReadTimeout(30000);
			httpCon.setConnectTimeout(30000);
			if(httpCon.getResponseCode() == 200){
				InputStream inputStream = httpCon.getInputStream();
				byte[] buf = ByteUtil.getBytes(inputStream);
				return BitmapUtil.getBitmapByWidth(buf, width);
			}
		} catch (MalformedURLException e) {
			ThrowableHandle.handle(context, e);
			e.printStackTrace();
		} catch (IOException e) {
			ThrowableHandle.handle(context, e, ThrowableHandle.ThrowType.SERVER);
			e.printStackTrace();
		} catch (Exception e) {
			ThrowableHandle.handle(context, e);
			e.printStackTrace();
		} finally {
			if (httpCon != null) {
				httpCon.disconnect();
			}
		}
		return null;
	}
	
	/**
	 * Any code other than 1 or 2 leaves the result null, which callers read as no network. Code 1
	 * goes through the system default HTTP proxy when both its host and port are set; code 2
	 * always connects directly.
	 */
	public static URLConnection getConnection(Context context, URL url) throws IOException{
		URLConnection connection = null;
		int nw = Initialize.checkNetwork(context);
		if(nw == 1){
			if(Proxy.getDefaultHost() != null && Proxy.getDefaultPort() != -1){
				java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, 
						new InetSocketAddress(Proxy.getDefaultHost(), Proxy.getDefaultPort()));
				connection = url.openConnection(proxy);
			}else{
				connection = url.openConnection();
			}
		}else if(nw == 2){
			connection = url.openConnection();
		}
		return connection;
	}
	
	/**
	 * 拼接参数并生成签名
	 * @param param
	 * @param encode
	 * @param urlPath
	 * @return 拼接好的请求体
	 * @throws Exception 
	 */
	public static StringBuffer getRequestData(Map<String, String> param,
			String encode, String urlPath) throws Exception {
		// Builds the body as name=encoded value& for each parameter, followed by appid, signature
		// and timestamp, e.g. word=hi&appid=...&signature=...&timestamp=T.
		StringBuffer sb = new StringBuffer();
		String appid="YOUR_APP_ID";
		String secret="YOUR_APP_SECRET";
		long timestamp=System.currentTimeMillis()/1000;
		//多个参数按名字排序
		int keyNum = 2;
		if(param!=null){
			keyNum =keyNum + param.size();
		}
		String[] keys = new String[keyNum];
		int k=0;
		keys[k++]="appid";
		keys[k++]="timestamp";
		if(param!=null){
			for (Map.Entry<String, String> entry : param.entrySet()) {
				String name=entry.getKey();
				// Only the body gets encoded values; the signature below uses the raw ones. A null
				// value makes encode throw, which post turns into a null result.
				String value = URLEncoder.encode(entry.getValue(), encode);
				sb.append(name).append("=").append(value).append("&");
				keys[k++]=name;
			}
			//对名字部分排序
			for (int i = 0; i < keys.length - 1; i++) {
				for (int j = i + 1; j < keys.length; j++) {
					if (keys[i].compareToIgnoreCase(keys[j]) > 0) {
						String strTemp = keys[j];
						keys[j] = keys[i];
						keys[i] = strTemp;
					}
				}
			}
		}
		
		//生成签名
		String signature="";
		// Pairs are joined in sorted order with no separators: for {word: hi} at timestamp T the
		// text is appid followed by the id value, then timestampT, then wordhi.
		for (String key : keys) {
			if(key.equals("appid")){
				signature+=key+appid;
			}else if(key.equals("timestamp")){
				signature+= key + timestamp;
			}else{
				for (Map.Entry<String, String> entry : param.entrySet()) {
					if(key==entry.getKey()){
						signature+=key+entry.getValue();
						break;
					}
				}
			}
		}
		//待签名的字符串
		String stringToSign="POST\n".concat(signature).concat("\n"+urlPath+"\n");
		byte[] data = stringToSign.getBytes();
		SecretKey key = new SecretKeySpec(secret.getBytes(),"HmacSHA256");
		
		Mac mac = Mac.getInstance(key.getAlgorithm());// 创建一个Mac對象，并传入HmacSHA256算法
		mac.init(key);// 用密钥初始化Mac对象
		byte[] mac_data = mac.doFinal(data);// 完成MAC运算
		
		//进行编码
		String encode64=new String(Base64.encodeBase64(mac_data));
		//添加一些必要的参数
		sb.append("appid").append("=").append(URLEncoder.encode(appid, encode)).append("&")
		  .append("signature").append("=").append(URLEncoder.encode(encode64, encode)).append("&")
		  .append("timestamp").append("=").append(URLEncoder.encode(timestamp+"",encode));
		return sb;
	}

	public interface IRequest {
		public void doPost();
	}

}
