/*
 * Sends form fields and images as one multipart/form-data POST and returns the response body as
 * text. Each part is written by writeField or writeFile, framed by boundary lines. Map parameters
 * come first in the map's iteration order, then each bitmap compressed to JPEG at quality 90, then
 * the closing boundary. Unlike ApiClient, an error status does not throw; its body is returned.
 */
package com.dravenex.kejigongshe.tools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 图片上传：以 multipart/form-data 提交参数和图片，返回服务器的应答文本。在子线程里调用。
 */
public class UploadImage {

	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";

	/**
	 * @param url 上传地址
	 * @param params 表单参数；值是 File 的作为文件提交，其它按字符串提交
	 * @param files 要上传的图片，每张压成 JPEG 作为一个文件字段 (file, file1, file2 ...)
	 * @return 服务器返回的文本
	 */
	public static String images_post(String url, Map<String, ?> params, List<Bitmap> files) throws IOException {
		// A random UUID without hyphens gives 32 hex characters, making a collision with the
		// payload unlikely.
		String boundary = UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

		try {
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		try {
		if (params != null) {
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				Object value = entry.getValue();
				// File values are read whole into memory and labelled image/jpeg by writeFile,
				// whatever their real type.
				if (value instanceof File) {
					writeFile(out, boundary, entry.getKey(), ((File) value).getName(), readFile((File) value));
				} else {
					// A null value becomes an empty field rather than the text "null".
					writeField(out, boundary, entry.getKey(), value == null ? "" : value.toString());
				}
			}
		}
		if (files != null) {
			for (int i = 0; i < files.size(); i++) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				files.get(i).compress(Bitmap.CompressFormat.JPEG, 90, bytes);
				// Field names run file, file1, file2, and so on; only the first image has no index
				// suffix.
				String name = i == 0 ? "file" : "file" + i;
				writeFile(out, boundary, name, "image_" + System.currentTimeMillis() + "_" + i + ".jpg", bytes.toByteArray());
			}
		}
		// In the multipart format, the boundary followed by two dashes marks the end of the body.
		out.writeBytes(PREFIX + boundary + PREFIX + LINE_END);
		out.flush();
		} finally {
		// Closing the output finishes the request body; getResponseCode then waits for the reply.
		out.close();
		}

		int code = conn.getResponseCode();
		LogUtils.i("上传图片 " + url + " 返回码：" + code);
		InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		if (in != null) {
			try {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				result.write(buffer, 0, n);
			}
			} finally {
			in.close();
			}
		}
		// With no stream at all, the result is an empty string.
		return new String(result.toByteArray(), "UTF-8");
		} finally {
		conn.disconnect();
		}
	}

	private static void writeField(DataOutputStream out, String boundary, String name, String value) throws IOException {
		out.writeBytes(PREFIX + boundary + LINE_END);
		// Headers carrying names go through getBytes("UTF-8") because writeBytes keeps only the
		// low byte of each char, which would garble non-ASCII field or file names. Boundary lines
		// and fixed headers are ASCII, so writeBytes suffices for them.
		out.write(("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END).getBytes("UTF-8"));
		out.writeBytes("Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
		out.write(value.getBytes("UTF-8"));
		out.writeBytes(LINE_END);
	}

	private static void writeFile(DataOutputStream out, String boundary, String name, String fileName, byte[] data)
			throws IOException {
		out.writeBytes(PREFIX + boundary + LINE_END);
		out.write(("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"" + LINE_END)
				.getBytes("UTF-8"));
		out.writeBytes("Content-Type: image/jpeg" + LINE_END + LINE_END);
		out.write(data);
		out.writeBytes(LINE_END);
	}

	/**
	 * Loads the entire file into one byte array before it is written as a part.
	 */
	private static byte[] readFile(File file) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		FileInputStream in = new FileInputStream(file);
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}
