// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's callers: HTTP handed on to
// android-async-http 1.4.8; every callback comes on the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.message.BasicHeader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class HttpUtils {

	private final AsyncHttpClient client = new AsyncHttpClient();

	/** POST 把参数放进正文（有文件用 multipart，否则表单），GET 放进查询串；成功时 result 是 UTF-8 的回复正文 */
	public HttpHandler<String> send(final HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<String> callBack) {
		com.loopj.android.http.RequestParams rp;
		try {
			rp = params == null ? null : params.toLoopj();
		} catch (FileNotFoundException e) {
			new Handler(Looper.getMainLooper()).post(() -> shiBai(callBack, 0, e));
			return new HttpHandler<>(null);
		}
		AsyncHttpResponseHandler h = new AsyncHttpResponseHandler(Looper.getMainLooper()) {
			// 收到回复之前的进度是上传进度
			boolean shangChuan = method == HttpRequest.HttpMethod.POST;

			@Override
			public void onStart() {
				callBack.onStart();
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				callBack.onLoading(totalSize, bytesWritten, shangChuan);
			}

			@Override
			public void sendResponseMessage(HttpResponse response) throws IOException {
				postRunnable(() -> shangChuan = false);
				super.sendResponseMessage(response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				String s = body == null ? "" : new String(body, StandardCharsets.UTF_8);
				callBack.onSuccess(new ResponseInfo<>(s));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				shiBai(callBack, statusCode, error);
			}
		};
		if (method == HttpRequest.HttpMethod.GET) {
			return new HttpHandler<>(client.get(url, rp, h));
		}
		return new HttpHandler<>(client.post(url, rp, h));
	}

	public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
		return download(url, target, false, false, callBack);
	}

	/**
	 * GET url 写到 target（父目录自动建立）。autoResume 且 target 已有内容时带 Range 头续传：
	 * 服务器回 206 就接在后面，回 200 就重写，回 416 表示已下完。autoRename 不处理，文件名总是 target。
	 */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			final RequestCallBack<File> callBack) {
		final File file = new File(target);
		File dir = file.getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		final long yiYou = autoResume ? file.length() : 0;
		Header[] headers = yiYou > 0 ? new Header[] { new BasicHeader("Range", "bytes=" + yiYou + "-") } : new Header[0];
		AsyncHttpResponseHandler h = new AsyncHttpResponseHandler(Looper.getMainLooper()) {

			@Override
			public void onStart() {
				callBack.onStart();
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				callBack.onLoading(totalSize, bytesWritten, false);
			}

			// 在请求线程里把正文写进文件
			@Override
			public void sendResponseMessage(HttpResponse response) throws IOException {
				int code = response.getStatusLine().getStatusCode();
				if (code == 416 && yiYou > 0) {
					sendSuccessMessage(code, response.getAllHeaders(), null);
					return;
				}
				if (code >= 300) {
					sendFailureMessage(code, response.getAllHeaders(), null,
							new HttpResponseException(code, response.getStatusLine().getReasonPhrase()));
					return;
				}
				boolean jieShang = code == 206 && yiYou > 0;
				long dangQian = jieShang ? yiYou : 0;
				HttpEntity entity = response.getEntity();
				long changDu = entity == null ? 0 : entity.getContentLength();
				long zong = changDu < 0 ? -1 : dangQian + changDu;
				try (OutputStream out = new FileOutputStream(file, jieShang)) {
					if (entity != null) {
						try (InputStream in = entity.getContent()) {
							byte[] buf = new byte[8192];
							for (int n; (n = in.read(buf)) != -1;) {
								// A cancelled download ends with no callback at all, whereas
								// xUtils 2 reports a cancel through onCancelled, which this stub's
								// RequestCallBack does not have.
								if (Thread.currentThread().isInterrupted()) {
									return;
								}
								out.write(buf, 0, n);
								dangQian += n;
								sendProgressMessage(dangQian, zong);
							}
						}
					}
				}
				if (!Thread.currentThread().isInterrupted()) {
					sendSuccessMessage(code, response.getAllHeaders(), null);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				callBack.onSuccess(new ResponseInfo<>(file));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				shiBai(callBack, statusCode, error);
			}
		};
		return new HttpHandler<>(client.get(null, url, headers, null, h));
	}

	private static void shiBai(RequestCallBack<?> callBack, int code, Throwable error) {
		String msg = error == null ? "HTTP " + code
				: error.getMessage() != null ? error.getMessage() : error.toString();
		// The stub HttpException ignores the status code passed here, so a caller cannot read it
		// back from the error as it can with xUtils 2's getExceptionCode.
		callBack.onFailure(new HttpException(code, msg, error), msg);
	}
}
