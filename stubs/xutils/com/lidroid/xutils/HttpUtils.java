// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls: HttpUtils.send, download, config*.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Real HTTP through HttpURLConnection (which follows the JVM's proxy settings) on worker threads;
 * every callback runs on the main thread. There is no HTTP cache and no retry: the config*
 * methods, always called with 0 (cache) or 3 (retries), change nothing.
 */
public class HttpUtils {
	private static final int TIMEOUT = 15000;
	private static final int LOADING_RATE = 1000;
	private static final Executor EXECUTOR = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "xutils-http");
		t.setDaemon(true);
		return t;
	});

	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		return this;
	}

	public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
		return this;
	}

	public HttpUtils configHttpCacheSize(int size) {
		return this;
	}

	public HttpUtils configRequestRetryCount(int count) {
		return this;
	}

	public void send(HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	/** params may be null. The body is decoded as UTF-8 into ResponseInfo.result. */
	public void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		// Returns nothing and always reads the body as a String here, while xUtils' send is
		// generic in its result type and returns an HttpHandler whose cancel() stops the request.
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(callBack::onStart);
		EXECUTOR.execute(() -> {
			try {
				HttpURLConnection conn = open(method, url, params);
				int code = conn.getResponseCode();
				if (code >= 300) {
					postFailure(main, callBack, code, conn.getResponseMessage());
					return;
				}
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				try (InputStream in = conn.getInputStream()) {
					copy(in, body);
				}
				String result = body.toString("UTF-8");
				main.post(() -> callBack.onSuccess(new ResponseInfo<String>(code, result)));
			} catch (Exception e) {
				postFailure(main, callBack, e);
			}
		});
	}

	/**
	 * GETs url into the file target (its folders are made). The whole file is fetched each time
	 * and written under the given name: autoResume and autoRename change nothing.
	 */
	public void download(final String url, final String target, boolean autoResume, boolean autoRename,
			final RequestCallBack<File> callBack) {
		// Like send, this returns no HttpHandler, so a started download cannot be stopped, unlike
		// xUtils, which returns an HttpHandler for the file.
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(callBack::onStart);
		EXECUTOR.execute(() -> {
			try {
				HttpURLConnection conn = open(HttpMethod.GET, url, null);
				int code = conn.getResponseCode();
				if (code >= 300) {
					postFailure(main, callBack, code, conn.getResponseMessage());
					return;
				}
				File file = new File(target);
				File dir = file.getParentFile();
				if (dir != null) {
					dir.mkdirs();
				}
				long total = conn.getContentLength();
				long current = 0;
				long lastPost = System.currentTimeMillis();
				byte[] buf = new byte[8192];
				try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
					for (int n; (n = in.read(buf)) != -1; ) {
						out.write(buf, 0, n);
						current += n;
						if (System.currentTimeMillis() - lastPost >= LOADING_RATE) {
							lastPost = System.currentTimeMillis();
							final long now = current;
							// Progress is reported only while a download is read, always with
							// isUploading false; xUtils also calls onLoading with true while a
							// request body is uploaded, which send here never does.
							main.post(() -> callBack.onLoading(total, now, false));
						}
					}
				}
				final long done = current;
				main.post(() -> {
					callBack.onLoading(total < 0 ? done : total, done, false);
					callBack.onSuccess(new ResponseInfo<File>(code, file));
				});
			} catch (Exception e) {
				postFailure(main, callBack, e);
			}
		});
	}

	private static void postFailure(Handler main, RequestCallBack<?> callBack, int code, String reason) {
		String msg = reason != null ? reason : "HTTP " + code;
		main.post(() -> callBack.onFailure(new HttpException(code, msg), msg));
	}

	private static void postFailure(Handler main, RequestCallBack<?> callBack, Exception e) {
		main.post(() -> callBack.onFailure(new HttpException(e), e.getMessage()));
	}

	/** Opens the connection, adds the query string to the URL and writes a POST's body. */
	private static HttpURLConnection open(HttpMethod method, String url, RequestParams params) throws IOException {
		if (params != null && !params.getQueryStringParams().isEmpty()) {
			url += (url.contains("?") ? "&" : "?") + encode(params.getQueryStringParams(), params.getCharset());
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod(method.name());
		if (method == HttpMethod.POST) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			String contentType = params == null ? null : writeBody(params, body);
			if (contentType != null) {
				conn.setRequestProperty("Content-Type", contentType);
			}
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(body.size());
			try (OutputStream out = conn.getOutputStream()) {
				body.writeTo(out);
			}
		}
		return conn;
	}

	/**
	 * Writes the body entity (the app always sets its content type on the params), multipart form or urlencoded
	 * form; returns the content type.
	 */
	private static String writeBody(RequestParams params, ByteArrayOutputStream out) throws IOException {
		String charset = params.getCharset();
		HttpEntity entity = params.getBodyEntity();
		if (entity != null) {
			entity.writeTo(out);
			return params.getContentType();
		}
		if (!params.getFileParams().isEmpty()) {
			String boundary = "xutils" + Long.toHexString(System.nanoTime());
			for (NameValuePair p : params.getBodyParams()) {
				write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getName()
						+ "\"\r\nContent-Type: text/plain; charset=" + charset + "\r\n\r\n", charset);
				write(out, p.getValue() == null ? "" : p.getValue(), charset);
				write(out, "\r\n", charset);
			}
			for (Map.Entry<String, File> e : params.getFileParams().entrySet()) {
				write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"; filename=\"" + e.getValue().getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n", charset);
				try (InputStream in = new FileInputStream(e.getValue())) {
					copy(in, out);
				}
				write(out, "\r\n", charset);
			}
			write(out, "--" + boundary + "--\r\n", charset);
			return "multipart/form-data; boundary=" + boundary;
		}
		if (!params.getBodyParams().isEmpty()) {
			write(out, encode(params.getBodyParams(), charset), charset);
			return "application/x-www-form-urlencoded; charset=" + charset;
		}
		return null;
	}

	private static String encode(List<NameValuePair> pairs, String charset) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair p : pairs) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(p.getName(), charset)).append('=');
			if (p.getValue() != null) {
				sb.append(URLEncoder.encode(p.getValue(), charset));
			}
		}
		return sb.toString();
	}

	private static void write(OutputStream out, String s, String charset) throws IOException {
		out.write(s.getBytes(charset));
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1; ) {
			out.write(buf, 0, n);
		}
	}
}
