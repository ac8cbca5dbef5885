/*
 * Records microphone audio to an AMR-NB file. startRecord releases any earlier recorder before
 * starting, stopRecord stops and releases it and returns the path, and isRecording is true while a
 * recorder is held. Times come from elapsedRealtime, so wall-clock changes do not affect them.
 */
package com.dravenex.kejigongshe.chat.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.dravenex.kejigongshe.tools.LogUtils;

import java.io.File;

/**
 * 录音：用 MediaRecorder 录成 amr 文件，记录录音时长(秒)
 */
public class AudioRecorderAction {

	private MediaRecorder mRecorder;
	private String mPath;
	private long mStartTime;
	private long mStopTime;

	public AudioRecorderAction(Context context) {
	}

	/**
	 * 开始录音，失败时返回false
	 */
	public boolean startRecord(String path) {
		release();
		mPath = path;
		mStartTime = SystemClock.elapsedRealtime();
		// Setting stop equal to start makes getRecordTime return 0 if the start fails.
		mStopTime = mStartTime;
		try {
			File file = new File(path);
			file.createNewFile();
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(path);
			mRecorder.prepare();
			mRecorder.start();
			return true;
		} catch (Exception e) {
			LogUtils.e("录音失败: " + e.getMessage());
			release();
			return false;
		}
	}

	/**
	 * 结束录音，返回录音文件路径，没有在录音时返回null
	 */
	public String stopRecord() {
		if (mRecorder == null) {
			return null;
		}
		mStopTime = SystemClock.elapsedRealtime();
		try {
			mRecorder.stop();
		} catch (Exception e) {
			LogUtils.e("结束录音失败: " + e.getMessage());
		}
		// The recorder is released even when stop throws, and the path is still returned.
		release();
		return mPath;
	}

	public boolean isRecording() {
		return mRecorder != null;
	}

	/**
	 * 最近一次录音的时长(秒)
	 */
	public int getRecordTime() {
		long end = mRecorder != null ? SystemClock.elapsedRealtime() : mStopTime;
		// Whole seconds, truncated, so 2.9 s gives 2; while recording, the time is measured up to
		// now.
		return (int) ((end - mStartTime) / 1000);
	}

	private void release() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}
}
