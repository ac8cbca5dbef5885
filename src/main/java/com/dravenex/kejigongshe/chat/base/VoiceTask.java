/*
 * Downloads a voice file on a background thread. doInBackground takes the request and the target
 * path, streams a 200 response into a .tmp file next to the target and renames it into place.
 * onPostExecute then calls onSuccess with the File, or onFailure with mErrorMsg. mErrorMsg holds
 * the status code, the target path when the rename fails, or the exception message.
 */
package com.dravenex.kejigongshe.chat.base;

import android.os.AsyncTask;

import com.dravenex.kejigongshe.tools.LogUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 语音下载任务：参数为 (HttpUriRequest, 保存路径)，下载到文件后在主线程回调
 */
public class VoiceTask<T> extends AsyncTask<Object, Object, Object> {

	private final DefaultHttpClient mClient;
	private final HttpContext mContext;
	private final AjaxCallBack<T> mCallBack;
	private String mErrorMsg = "";

	public VoiceTask(DefaultHttpClient client, HttpContext context, AjaxCallBack<T> callBack) {
		mClient = client;
		mContext = context;
		mCallBack = callBack;
	}

	@Override
	protected Object doInBackground(Object... params) {
		HttpUriRequest request = (HttpUriRequest) params[0];
		File target = new File((String) params[1]);
		// Because data goes to a temp file that is renamed at the end, a partial download never
		// appears under the target name that playback checks with exists().
		File temp = new File(target.getAbsolutePath() + ".tmp");
		try {
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			HttpResponse response = mClient.execute(request, mContext);
			int code = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			if (code != 200 || entity == null) {
				mErrorMsg = String.valueOf(code);
				return null;
			}
			InputStream in = entity.getContent();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			if (!temp.renameTo(target)) {
				mErrorMsg = target.getAbsolutePath();
				return null;
			}
			return target;
		} catch (Exception e) {
			LogUtils.e("语音下载失败: " + e.getMessage());
			mErrorMsg = String.valueOf(e.getMessage());
			temp.delete();
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object result) {
		if (mCallBack == null) {
			return;
		}
		if (result != null) {
			// The result is a File, so this cast holds only when T is File or a supertype.
			mCallBack.onSuccess((T) result);
		} else {
			mCallBack.onFailure(null, mErrorMsg);
		}
	}
}
