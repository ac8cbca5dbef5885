/*
 * Runs hold-to-talk recording. showDg starts recording into a timestamp-named .amr file in the
 * voice directory and shows a dialog the user cannot cancel. cancelDg hides the dialog and, if
 * recording, stops and passes the file path to stop. The dialog is created once and reused;
 * getAudioPath also locates downloaded voice files for playback.
 */
package com.dravenex.kejigongshe.chat.audio;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;

import java.io.File;

/**
 * 按住说话：显示录音框并录音，松开后把录音文件交给 stop(path)
 */
public class ReaderImpl {

	private final Context mContext;
	private final AudioRecorderAction mRecorder;
	private Dialog mDialog;

	public ReaderImpl(Context context, Handler handler, AudioRecorderAction recorder) {
		mContext = context;
		mRecorder = recorder;
	}

	/**
	 * 语音文件目录
	 */
	public static File getAudioPath(Context context) {
		// External app storage is preferred; when it returns null, the internal files directory is
		// used.
		File dir = context.getExternalFilesDir("voice");
		if (dir == null) {
			dir = new File(context.getFilesDir(), "voice");
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 显示录音框并开始录音
	 */
	public void showDg() {
		// Ignored while a recording is running, so repeated presses start only one recording.
		if (mRecorder.isRecording()) {
			return;
		}
		String path = new File(getAudioPath(mContext), System.currentTimeMillis() + ".amr").getAbsolutePath();
		if (!mRecorder.startRecord(path)) {
			// 录音权限被拒绝时提示
			Toast.makeText(mContext, mContext.getString(R.string.record_auth_control), Toast.LENGTH_SHORT).show();
			return;
		}
		if (mDialog == null) {
			mDialog = new Dialog(mContext, R.style.Destory_Dialog_Style);
			View view = LayoutInflater.from(mContext).inflate(R.layout.chat_voice_dialog, null);
			mDialog.setContentView(view);
			mDialog.setCancelable(false);
		}
		mDialog.show();
	}

	/**
	 * 结束录音并关闭录音框；正在录音时回调 stop(path)
	 */
	public void cancelDg() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if (!mRecorder.isRecording()) {
			return;
		}
		stop(mRecorder.stopRecord());
	}

	/**
	 * 录音时长(秒)
	 */
	public long getReaderTime() {
		return mRecorder.getRecordTime();
	}

	/**
	 * 录音结束，由使用者实现发送
	 */
	public void stop(String path) {
	}

	/** 录音权限的提示直接显示, 没有要注销的接收器 */
	public void unregisterRecordReceiver() {
	}
}
