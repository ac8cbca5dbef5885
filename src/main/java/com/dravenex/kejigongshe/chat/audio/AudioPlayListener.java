/*
 * Plays voice messages from a click. onClick takes the TCMessage from the view's tag; tapping the
 * same message again stops it, while another message stops the current playback, takes the row's
 * voice animation and calls play. stop releases the player, rewinds the animation to its first
 * frame and clears mMessageTag. It runs on completion as well as on taps.
 */
package com.dravenex.kejigongshe.chat.audio;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.chat.activity.ChatMainActivity;
import com.dravenex.kejigongshe.chat.base.Common;
import com.dravenex.kejigongshe.chat.base.FeatureFunction;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.cynora.thinkchatsdk.entity.TCMessage;

import java.io.File;

/**
 * 点击语音消息播放：被点击的 View 的 tag 为 TCMessage；本地没有语音文件时调用 down(msg) 下载，
 * 下载完后由使用者调用 play(msg)。播放别人的语音时标为已读并发 ACTION_READ_VOICE_STATE
 */
public class AudioPlayListener implements View.OnClickListener {


	private final Context mContext;
	private MediaPlayer mPlayer;
	private AnimationDrawable mAnimation;
	private String mMessageTag = "";

	public AudioPlayListener(Context context) {
		mContext = context;
	}

	/**
	 * 正在播放(或等待下载后播放)的消息标识，没有时为""
	 */
	public String getMessageTag() {
		return mMessageTag;
	}

	@Override
	public void onClick(View v) {
		TCMessage msg = (TCMessage) v.getTag();
		if (msg == null || msg.getVoiceMessageBody() == null) {
			return;
		}
		// Tapping the message that is playing, or waiting for download, stops it; tags are
		// compared by value.
		if (msg.getMessageTag().equals(mMessageTag)) {
			stop();
			return;
		}
		// Stopping first rewinds the previous message's animation before mAnimation is replaced.
		stop();
		ImageView voiceView = (ImageView) v.findViewById(R.id.chat_talk_msg_info_msg_voice);
		Drawable drawable = voiceView == null ? null : voiceView.getDrawable();
		// Only an AnimationDrawable is kept; anything else plays without animation.
		mAnimation = drawable instanceof AnimationDrawable ? (AnimationDrawable) drawable : null;
		play(msg);
	}

	/**
	 * 语音文件的本地路径
	 */
	private File getVoiceFile(TCMessage msg) {
		String url = msg.getVoiceMessageBody().getVoiceUrl();
		if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
			return new File(url);
		}
		return new File(ReaderImpl.getAudioPath(mContext), FeatureFunction.generator(String.valueOf(url)));
	}

	/**
	 * 下载语音文件，由使用者实现
	 */
	public void down(TCMessage msg) {
		LogUtils.i("下载语音 " + msg.getVoiceMessageBody().getVoiceUrl());
	}

	public void play(TCMessage msg) {
		// The tag is set before the file check, so a second tap during a download counts as the
		// same message and stops instead of retrying.
		mMessageTag = msg.getMessageTag();
		File file = getVoiceFile(msg);
		if (!file.exists()) {
			down(msg);
			return;
		}
		try {
			if (mPlayer != null) {
				mPlayer.release();
			}
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(file.getAbsolutePath());
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stop();
				}
			});
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			LogUtils.e("播放语音失败: " + e.getMessage());
			stop();
			return;
		}
		if (mAnimation != null) {
			mAnimation.start();
		}
		// Only incoming voices still at read state 0 are set to 1 and broadcast; the sender id is
		// compared with the logged-in uid.
		if (!msg.getFromId().equals(Common.getUid(mContext)) && msg.getVoiceReadState() == 0) {
			msg.setVoiceReadState(1);
			Intent intent = new Intent(ChatMainActivity.ACTION_READ_VOICE_STATE);
			intent.putExtra(ChatMainActivity.EXTRAS_MESSAGE, msg);
			mContext.sendBroadcast(intent);
		}
	}

	public void stop() {
		if (mPlayer != null) {
			try {
				mPlayer.stop();
			} catch (Exception e) {
				LogUtils.e("停止播放失败: " + e.getMessage());
			}
			mPlayer.release();
			mPlayer = null;
		}
		if (mAnimation != null) {
			mAnimation.stop();
			mAnimation.selectDrawable(0);
			mAnimation = null;
		}
		mMessageTag = "";
	}
}
