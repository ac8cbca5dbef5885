// Stand-in for the ThinkChat SDK (com.cynora.thinkchatsdk, not served): its HTTP calls to the SDK's server
// (HttpURLConnection, so the JVM's proxy settings apply).
package com.cynora.thinkchatsdk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class ChatHttp {

	interface Progress {
		void onProgress(int percent);
	}

	private static final int TIMEOUT = 15000;

	/** POSTs the parameters urlencoded and returns the JSON reply {code, msg, data}. */
	static JSONObject post(String url, Map<String, String> params) throws IOException, JSONException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (e.getValue() == null) {
				continue;
			}
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		byte[] bytes = body.toString().getBytes("UTF-8");
		HttpURLConnection c = open(url);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		c.setFixedLengthStreamingMode(bytes.length);
		OutputStream out = c.getOutputStream();
		out.write(bytes);
		out.close();
		return reply(c);
	}

	/** POSTs the file as multipart/form-data (field "file") with the parameters, reporting the upload in percent. */
	static JSONObject upload(String url, Map<String, String> params, File file, Progress progress) throws IOException, JSONException {
		String boundary = "----tcsdk" + System.currentTimeMillis();
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : params.entrySet()) {
			head.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
					+ e.getValue() + "\r\n").getBytes("UTF-8"));
		}
		head.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
		long total = file.length();
		HttpURLConnection c = open(url);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		c.setFixedLengthStreamingMode(head.size() + total + tail.length);
		OutputStream out = c.getOutputStream();
		head.writeTo(out);
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			long sent = 0;
			int reported = 0;
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
				sent += n;
				int percent = (int) (sent * 100 / Math.max(1, total));
				if (percent >= reported + 10 && percent < 100) {
					reported = percent;
					progress.onProgress(percent);
				}
			}
		} finally {
			in.close();
		}
		out.write(tail);
		out.close();
		JSONObject reply = reply(c);
		progress.onProgress(100);
		return reply;
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(TIMEOUT);
		c.setReadTimeout(TIMEOUT);
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		return c;
	}

	private static JSONObject reply(HttpURLConnection c) throws IOException, JSONException {
		int status = c.getResponseCode();
		InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
		}
		c.disconnect();
		if (status >= 400) {
			throw new IOException("HTTP " + status);
		}
		return new JSONObject(bytes.toString("UTF-8"));
	}
}
