/*
 * Runs plain HttpURLConnection GET and POST requests on a new thread per call, with a 5-second
 * connect timeout. Results come back through a Handler, so callbacks run on the thread that
 * created this object. The creating thread therefore needs a Looper. Only status 200 reaches
 * onSuccess, which gets the open response stream. Other statuses reach onFail with that code, and
 * exceptions reach onFail with -1.
 */
package com.lanlavo.momo.utils;

import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyAsyncHttpClient {

	private static final int SUCCESS = 1;
	private static final int FAIL = 2;
	/**
	 * The Handler binds to the creator's Looper. Message obj arrays are [callback, code, stream]
	 * for SUCCESS and [callback, code] for FAIL.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			
			switch (what) {
			case SUCCESS:
				Object[] objs = (Object[]) msg.obj;
				OnNetWorkCallBack callback = (OnNetWorkCallBack) objs[0];
				int code = (Integer) objs[1];
				InputStream is = (InputStream) objs[2];
				// The stream is still tied to the live connection, so the callback must read it
				// before it is usable.
				callback.onSuccess(code, is);
				break;
			case FAIL:
				objs = (Object[]) msg.obj;
				callback = (OnNetWorkCallBack) objs[0];
				code = (Integer) objs[1];
				callback.onFail(code);				
				break;
			default:
				break;
			}
		}
	};

	/**
	 * With a null callback, the request still runs, but the result is dropped.
	 */
	public void get(final String path, final OnNetWorkCallBack callback) {
		new Thread() {
			@Override
			public void run() {
				try {
					URL url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(5000);
					// Blocks this worker thread until the server answers.
					int code = conn.getResponseCode();
					if(code == 200){
						InputStream is = conn.getInputStream();
					
						if(callback != null){
							Message msg = Message.obtain();
							Object[] objs = new Object[] { callback, code, is };
							msg.obj = objs;
							msg.what = SUCCESS;
							handler.sendMessage(msg);
						}
					}else{
						if(callback != null){							
							Message msg = Message.obtain();
							Object[] objs = new Object[] { callback, code };
							msg.obj = objs;
							msg.what = FAIL;
							handler.sendMessage(msg);
						}
						
					}
				}catch(Exception e){
					if(callback != null){
						Message msg = Message.obtain();
						// -1 marks a thrown exception, such as a bad URL or a timeout, rather than
						// an HTTP status.
						Object[] objs = new Object[] { callback, -1 };
						msg.obj = objs;
						msg.what = FAIL;
						handler.sendMessage(msg);
					}
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	public void post(final String path, final MyRequestParams params, final OnNetWorkCallBack callback){
		new Thread() {
			@Override
			public void run() {
				
				try {
					URL url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("POST");
					conn.setConnectTimeout(5000);
					// The form body is whatever params.toString() returns, sent as url-encoded
					// form data.
					String body = params.toString();
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					conn.setRequestProperty("Content-Length", ""+body.length());
					conn.setDoOutput(true);
					OutputStream os = conn.getOutputStream();
					// The body must be fully written and the stream closed before getResponseCode
					// sends the request.
					os.write(body.getBytes());
					os.close();
					int code = conn.getResponseCode();
					if(code == 200){
						InputStream is = conn.getInputStream();
						if(callback != null){
							Message msg = Message.obtain();
							Object[] objs = new Object[] { callback, code, is };
							msg.obj = objs;
							msg.what = SUCCESS;
							handler.sendMessage(msg);
						}
					}else{
						if(callback != null){							
							Message msg = Message.obtain();
							Object[] objs = new Object[] { callback, code };
							msg.obj = objs;
							msg.what = FAIL;
							handler.sendMessage(msg);
						}
						
					}
					
				}catch(Exception e){
					if(callback != null){
						Message msg = Message.obtain();
						Object[] objs = new Object[] { callback, -1 };
						msg.obj = objs;
						msg.what = FAIL;
						handler.sendMessage(msg);
					}
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	//定义接口
	public interface OnNetWorkCallBack {
		/**
		 * Runs on the Handler's thread and gets the 200 status and the response stream.
		 */
		void onSuccess(int code, InputStream is);
		void onFail(int responseCode);
	}
}
