/*
 * Downloads a paper attachment into the download folder under the app's save path and reports the
 * result with a short toast. An instance adapts an Activity to MyHomePagerInterface, so a row's
 * download icon reaches the static download; its other two interface methods just return null. The
 * static method first refuses any file name that would resolve outside that folder, then hands the
 * transfer to the app's shared HttpUtils.
 */
package com.dravenex.kejigongshe.activity;

import android.app.Activity;
import android.widget.Toast;

import com.dravenex.kejigongshe.app.AppContext;
import com.dravenex.kejigongshe.entity.UserEducationEntity;
import com.dravenex.kejigongshe.entity.UserEntity;
import com.dravenex.kejigongshe.listener.MyHomePagerInterface;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 论文附件的下载 (个人主页和我的简历里的论文行): 下载到 FILE_SAVE_PATH/download/
 */
public class AttachDownloader implements MyHomePagerInterface {
	/**
	 * Only used as the toast context for downloads started through this instance.
	 */
	private Activity activity;

	public AttachDownloader(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void setOnClickLoadIcon(String attachUrl, String attachFileName) {
		download(activity, attachUrl, attachFileName);
	}

	@Override
	public List<UserEducationEntity> getEducationList() {
		return null;
	}

	@Override
	public UserEntity getUser_2() {
		return null;
	}

	/**
	 * 下载附件, 文件名不能跳出下载目录
	 */
	public static void download(final Activity activity, String attachUrl, String attachFileName) {
		AppContext appContext = AppContext.getApplication();
		String fujianDownloadPath = appContext.FILE_SAVE_PATH + "download/";
		File baseDir = new File(fujianDownloadPath);
		File targetFile = new File(baseDir, attachFileName);
		try {
			// Both paths are canonicalized, so a name like "../a.pdf" resolves above the folder
			// and fails the prefix test. The added separator also stops a sibling folder such as
			// "downloadX" from passing.
			if (!targetFile.getCanonicalPath().startsWith(baseDir.getCanonicalPath() + File.separator)) {
				LogUtils.i("下载失败");
				return;
			}
		} catch (IOException e) {
			LogUtils.i("下载失败");
			return;
		}
		HttpUtils httpUtils = appContext.getHttpUtils();
		// The target is built from the same folder and name that passed the check above.
		httpUtils.download(attachUrl, fujianDownloadPath + attachFileName, true, true, new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				Toast.makeText(activity, "下载成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
