/*
 * Renders a list of TCMessage items as chat bubbles in a ListView, using a right-hand layout for
 * messages whose sender id equals the current user's uid and a left-hand layout for all others.
 * getView picks or reuses a row view and its ViewHolder, decides whether the timestamp bar is
 * shown, and hands off to bindView. bindView resets shared row state and then fills in the branch
 * for the message type: text, image, voice, location or share card. Images come from an
 * ImageLoader for remote thumbnails or from a soft-reference cache of decoded local files. Voice
 * rows hand clicks to the AudioPlayListener, which also decides which bubble animates.
 */
package com.dravenex.kejigongshe.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.IonicUrlActivity;
import com.dravenex.kejigongshe.activity.MyHomepageActivity;
import com.dravenex.kejigongshe.chat.activity.LocationActivity;
import com.dravenex.kejigongshe.chat.activity.ShowImageActivity;
import com.dravenex.kejigongshe.chat.audio.AudioPlayListener;
import com.dravenex.kejigongshe.chat.base.Common;
import com.dravenex.kejigongshe.chat.base.FeatureFunction;
import com.dravenex.kejigongshe.chat.listener.ItemButtonClickListener;
import com.dravenex.kejigongshe.chat.utils.ImageLoader;
import com.dravenex.kejigongshe.chat.widget.CircleImageView;
import com.cynora.thinkchatsdk.entity.TCMessage;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class ChatAdapter extends BaseAdapter {

    /**
     * Voice durations are clamped to the range MIN_SECOND..MAX_SECOND seconds when bubble width is
     * derived from voice_min_length and voice_max_length.
     */
    private static final int MAX_SECOND = 10;
    private static final int MIN_SECOND = 2;
    public static final long  KB = 1024;
    public static final long  MB = 1048576;			//1048576 = 1024 * 1024
    /**
     * The adapter holds this list by reference and reads it on every count, item and view call, so
     * the caller must call notifyDataSetChanged itself after changing it.
     */
    public List<TCMessage> mData;
    private Context mContext;
    private final LayoutInflater mInflater;
    private static final int TYPE_RIGHT = 0;
    private static final int TYPE_LEFT = 1;
    private static final int TYPE_COUNT = 2;
    private ItemButtonClickListener mListener;
    private ImageLoader mImageLoader;
    private AudioPlayListener mPlayListener;
	/**
	 * Decoded local image files are keyed by file path. Soft references let the garbage collector
	 * reclaim bitmaps under memory pressure, and a cleared entry is simply decoded again on the
	 * next bind.
	 */
	private HashMap<String, SoftReference<Bitmap>> mBitmapCache;

	
	public HashMap<String,SoftReference<Bitmap>> getBitmapCache() {
		return mBitmapCache;
	}


	/**
	 * The inflater is fetched once from the context. The audio listener is kept both as the click
	 * handler for voice bubbles and as the source of the message tag that is currently playing.
	 */
	public ChatAdapter(List<TCMessage> data, Context context,AudioPlayListener audioPlayListener) {
		this.mImageLoader = new ImageLoader();
        this.mContext = context;
        this.mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mData = data;
        mBitmapCache = new HashMap<String, SoftReference<Bitmap>>();
        this.mPlayListener = audioPlayListener;
    }

    public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	/**
	 * Only swaps the backing list and does not refresh the view; notifyDataSetChanged is still
	 * needed.
	 */
	public void setData(List<TCMessage> mData) {
        this.mData = mData;
    }

    public  int getCount() {
        return mData.size();
    }

    public TCMessage getItem(int position) {
        return mData.get(position);
    }

    public void setItemBtnListener(ItemButtonClickListener listener) {
        this.mListener = listener;
   }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Returns TYPE_RIGHT (0) when the sender id equals Common.getUid, otherwise TYPE_LEFT (1). The
     * ListView recycles views only within the same type, which keeps the left and right layouts
     * apart.
     */
    public int getItemViewType(int position) {
        TCMessage messageInfo = mData.get(position);
        return  messageInfo.getFromId().equals(Common.getUid(mContext)) ? TYPE_RIGHT : TYPE_LEFT;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }
    /**
     * Caches the row's child views so findViewById runs once per inflated row. mParams keeps the
     * bubble's original layout params so non-voice rows can reuse them after a voice row has
     * replaced them.
     */
    static class ViewHolder {
    	CircleImageView imgHead;
        RelativeLayout mRootLayout;
    	TextView txtTime;
        TextView txtName;
        TextView txtMsg;
        TextView txtMsgMap;
        ProgressBar wiatProgressBar;
        ImageView imgSendState;
        ImageView imgMsgVoice;
        ImageView imgVoiceReadState;
        ImageView imgMsgPhoto;
        TextView txtVoiceNum;
        private LinearLayout mFileLayout;
        private LinearLayout mShareLayout;
        private LinearLayout mSrcLayout;
        private TextView mFileLenTextView;
		private TextView mFileStatusTextView;
		private ImageView mFileIconView;
		private ProgressBar mFileProgressBar;
		private TextView mFileNameTextView;
		private RelativeLayout.LayoutParams mParams;
		
		int flag = 0;

		/**
		 * Fills the passed holder instance rather than creating one, so the two subclasses can
		 * supply their own type and get the same lookups. Views whose id is missing from the
		 * inflated layout stay null.
		 */
		public static Object getInstance(View view, Object obj){
			ViewHolder holder = ((ViewHolder) obj);			
			
			holder.mRootLayout = (RelativeLayout) view.findViewById(R.id.chat_talk_msg_info);
			holder.mParams = (RelativeLayout.LayoutParams) holder.mRootLayout.getLayoutParams();
			holder.txtName = (TextView) view.findViewById(R.id.name);
			holder.txtTime = (TextView) view.findViewById(R.id.chat_talk_txt_time);
			holder.txtMsg = (TextView) view.findViewById(R.id.chat_talk_msg_info_text);
			holder.txtMsgMap = (TextView) view.findViewById(R.id.chat_talk_msg_map);
			holder.imgHead =(CircleImageView) view.findViewById(R.id.chat_talk_img_head);
			holder.imgMsgPhoto = (ImageView) view.findViewById(R.id.chat_talk_msg_info_msg_photo);
			holder.imgMsgVoice = (ImageView) view.findViewById(R.id.chat_talk_msg_info_msg_voice);
			holder.imgSendState = (ImageView) view.findViewById(R.id.chat_talk_msg_sendsate);
			holder.wiatProgressBar = (ProgressBar) view.findViewById(R.id.chat_talk_msg_progressBar);
			holder.txtVoiceNum = (TextView) view.findViewById(R.id.chat_talk_voice_num);
			holder.imgVoiceReadState = (ImageView) view.findViewById(R.id.unread_voice_icon);
			holder.mFileLayout = (LinearLayout) view.findViewById(R.id.filelayout);
			holder.mShareLayout = (LinearLayout) view.findViewById(R.id.share_layout);
			holder.mFileLenTextView = (TextView) view.findViewById(R.id.fileLen);
			holder.mFileStatusTextView = (TextView) view.findViewById(R.id.fileStatus);
			holder.mFileIconView = (ImageView) view.findViewById(R.id.fileIcon);
			holder.mFileProgressBar = (ProgressBar) view.findViewById(R.id.file_progressbar);
			holder.mFileNameTextView = (TextView)view.findViewById(R.id.fileName);
			holder.mSrcLayout = (LinearLayout) view.findViewById(R.id.src_layout);
			return holder;
		}

    }
    
    /**
     * Empty subclass used as a marker: its runtime class records that the tagged row was inflated
     * from chat_talk_right.
     */
    static class ViewHolderRight extends ViewHolder {
    	 public static ViewHolderRight getInstance(View view) {
    		 ViewHolderRight viewHolderRight = new ViewHolderRight();
    		 return (ViewHolderRight) ViewHolder.getInstance(view, viewHolderRight);
         }
    }
    
    static class ViewHolderLeft extends ViewHolder {
    	 public static ViewHolderLeft getInstance(View view) {
    		 ViewHolderLeft viewHolderLeft = new ViewHolderLeft();
    		 return (ViewHolderLeft) ViewHolder.getInstance(view, viewHolderLeft);
         }
    }
    /**
     * Resolves the view type, gets or inflates the row with a matching holder, works out timestamp
     * visibility, then binds. The type comparisons use the literal 1, which is TYPE_LEFT.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
    	// 数据模型
        final TCMessage messageInfo = mData.get(position);
		ViewHolder viewHolder;
		// Rows are inflated with a null parent, so the root layout's params from the XML are not
		// applied against the list.
		if (convertView == null) {
    		if(1==type){
				convertView = mInflater.inflate(R.layout.chat_talk_left, null);
    			viewHolder = ViewHolderLeft.getInstance(convertView);
				convertView.setTag(viewHolder);
    		}else{
   				convertView = mInflater.inflate(R.layout.chat_talk_right, null);
   				viewHolder = ViewHolderRight.getInstance(convertView);
   				convertView.setTag(viewHolder);
    		}
        }else {
        	// Casting the tag to the subclass for the current type throws when the recycled row
        	// holds the other holder class. The catch then inflates a fresh row of the correct
        	// side instead of binding into the wrong layout.
        	try {
				if(1==type){
					viewHolder = (ViewHolderLeft)convertView.getTag();
				}else {
					viewHolder = (ViewHolderRight)convertView.getTag();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if(1==type){
					convertView = mInflater.inflate(R.layout.chat_talk_left, null);
	    			viewHolder = ViewHolderLeft.getInstance(convertView);
					convertView.setTag(viewHolder);
		    	}else{
					convertView = mInflater.inflate(R.layout.chat_talk_right, null);
					viewHolder = ViewHolderRight.getInstance(convertView);
					convertView.setTag(viewHolder);
		    	}
			}
        }
        // Clears any bitmap left over from the row's previous message before a new image is loaded
        // or decoded.
        viewHolder.imgMsgPhoto.setImageBitmap(null);
        viewHolder.imgMsgPhoto.setImageResource(R.drawable.normal);
        // Only right-hand rows have a send-state icon wired up; its click reports the list
        // position to the item button listener.
        if (type == TYPE_RIGHT) {
	        viewHolder.imgSendState.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != mListener) {
						mListener.onItemBtnClick(v, position);
					}
				}
			});
        }
    	// 显示时间
    	boolean isShowSendTime = true;
    	// The first row always shows its time. Later rows show it only when more than 4 minutes
    	// (240000 ms) passed since the previous message: with times 1000 and 241001 the gap of
    	// 240001 shows the bar, while a gap of exactly 240000 hides it.
    	if(position == 0){
    		isShowSendTime = true;
    	}else{
    		long previousSendTime = mData.get(position - 1).getSendTime();
    		long thisSendTime = mData.get(position).getSendTime();
    		if(thisSendTime - previousSendTime > (4 * 60 * 1000)){
    			isShowSendTime = true;
    		}else{
    			isShowSendTime = false;
    		}
    	}
    	bindView(viewHolder, messageInfo, type, isShowSendTime);
    	
    	return convertView;
    }
    
    /**
     * Sets up the avatar, name, time bar and bubble background, then the bubble size and margins,
     * then the per-type content. Every visibility change here must be reset for all types because
     * rows are recycled between message kinds.
     */
    private void bindView(final ViewHolder viewHolder, final TCMessage messageInfo, final int type, boolean isShowSendTime){
    	//设置头像
        if (type == TYPE_RIGHT) {
        	viewHolder.imgHead.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			   Intent intent = new Intent(mContext, MyHomepageActivity.class);
        			    intent.putExtra("userCode", messageInfo.getFromId());
        			    mContext.startActivity(intent);
        		}
        	});
			// Send state 0 makes the send-state icon visible, and its click handler is set in
			// getView.
			if (messageInfo.getSendState() == 0) {
				viewHolder.imgSendState.setVisibility(View.VISIBLE);
			} else {
				viewHolder.imgSendState.setVisibility(View.GONE);
			}
        }else{
            viewHolder.imgVoiceReadState.setVisibility(View.GONE);
            viewHolder.imgHead.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			   Intent intent = new Intent(mContext, MyHomepageActivity.class);
        			    intent.putExtra("userCode", messageInfo.getFromId());
        			    mContext.startActivity(intent);
        		}
        	});
        }
        // 设置顶部 名称
        if (messageInfo.getChatType() == 200) {
        	// For chat type 200 the bubble is laid out below the sender name. The rule is added to
        	// the same params object cached in the holder, so it stays on that row when it is
        	// reused.
        	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.mRootLayout.getLayoutParams();
			layoutParams.addRule(RelativeLayout.BELOW, R.id.name);
			viewHolder.mRootLayout.setLayoutParams(layoutParams);
        	viewHolder.txtName.setVisibility(View.VISIBLE);
    		viewHolder.txtName.setText(messageInfo.getFromName());
        }
		// Rows with no avatar URL fall back to default_header, so a recycled row never keeps
		// another sender's face.
		if (!TextUtils.isEmpty(messageInfo.getFromHead())) {
			viewHolder.imgHead.setTag(messageInfo.getFromHead());
			mImageLoader.getBitmap(mContext, viewHolder.imgHead, null, messageInfo.getFromHead(), 0,false ,false);
		} else {
			viewHolder.imgHead.setImageResource(R.drawable.default_header);
		}
        if (isShowSendTime) {
        	viewHolder.txtTime.setVisibility(View.VISIBLE);
			viewHolder.txtTime.setText(FeatureFunction.getEMCCSecondTime(messageInfo.getSendTime()));
			viewHolder.txtTime.setBackgroundResource(R.drawable.chat_time_bg);
        } else {
        	viewHolder.txtTime.setVisibility(View.GONE);
        }
        // Undoes what a previous group-notify binding on this recycled row may have hidden.
        viewHolder.mRootLayout.setVisibility(View.VISIBLE);
        viewHolder.mSrcLayout.setVisibility(View.GONE);
        if (1== type) {
            viewHolder.mRootLayout.setBackgroundResource(R.drawable.message_box_left);
        }else {
        	viewHolder.mRootLayout.setBackgroundResource(R.drawable.message_box_right);
        }
        viewHolder.imgHead.setVisibility(View.VISIBLE);
        // A non-empty notify_type in the extend map turns the row into a notice: the text body is
        // shown in the time bar with the notify background, and the bubble, avatar and name are
        // hidden.
        if (!messageInfo.getFromExtendMap().isEmpty()) {
        	String group_notify_type = (String) messageInfo.getFromExtendMap().get("notify_type");// 群通知
        	if(!TextUtils.isEmpty(group_notify_type)){
        		String content = messageInfo.getTextMessageBody().getContent();
        		viewHolder.txtTime.setVisibility(View.VISIBLE);
        		viewHolder.txtTime.setText(content);
        		viewHolder.txtTime.setBackgroundResource(R.drawable.chat_notify_bg);
        		viewHolder.mRootLayout.setVisibility(View.GONE);
        		viewHolder.imgHead.setVisibility(View.GONE);
        		viewHolder.txtName.setVisibility(View.GONE);
        	}
        }
        // Voice bubbles get fresh params whose width grows with duration. Every other type reuses
        // the holder's cached params with 5dp margins on the top, the bottom and the avatar side.
        if (messageInfo.getMessageType() == 3) {
        	int length =messageInfo.getVoiceMessageBody().getVoiceTime();
        	float maxLength = mContext.getResources().getDimension(R.dimen.voice_max_length);
        	float minLength = mContext.getResources().getDimension(R.dimen.voice_min_length);
        	int len = (int)minLength;
			// Example with voice_min_length 60px and voice_max_length 220px: step = (int)(160 / 8)
			// = 20, so 5 seconds gives 60 + 3 * 20 = 120px. Under 2 seconds stays at 60px and over
			// 10 seconds gives 220px. Because the step is truncated to an int first, 10 seconds
			// can come out slightly below the maximum.
			if(length >= MIN_SECOND && length <= MAX_SECOND){
        		len = (int)minLength+(length-MIN_SECOND)*(int)((maxLength-minLength)/(MAX_SECOND-MIN_SECOND));
			}else if (length > MAX_SECOND) {
				len = (int)maxLength;
			}
        	// The bubble height is fixed at 48dp. The side margin is left off next to the avatar,
        	// so the bubble sits against it.
        	RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(len,FeatureFunction.dip2px(mContext, 48));
        	if (type == TYPE_RIGHT) {
	        	param.addRule(RelativeLayout.LEFT_OF, viewHolder.imgHead.getId());
	        	param.setMargins(0, FeatureFunction.dip2px(mContext, 5),FeatureFunction.dip2px(mContext, 5),FeatureFunction.dip2px(mContext, 5));
			}else {
				param.addRule(RelativeLayout.RIGHT_OF, viewHolder.imgHead.getId());
				param.setMargins(FeatureFunction.dip2px(mContext, 5),FeatureFunction.dip2px(mContext, 5),0,FeatureFunction.dip2px(mContext, 5));
			}
        	// The rules for the time bar and for the name both use BELOW, so for chat type 200 the
        	// second addRule replaces the first and the bubble anchors under the name.
        	param.addRule(RelativeLayout.BELOW, viewHolder.txtTime.getId());
        	if (messageInfo.getChatType() == 200) {
				param.addRule(RelativeLayout.BELOW, R.id.name);
			}
        	viewHolder.mRootLayout.setLayoutParams(param);
		}else {
			int padding = FeatureFunction.dip2px(mContext, 5);
			if (type == TYPE_RIGHT) {
				viewHolder.mParams.setMargins(0,padding,FeatureFunction.dip2px(mContext, 5),FeatureFunction.dip2px(mContext, 5));
			} else {
				viewHolder.mParams.setMargins(FeatureFunction.dip2px(mContext, 5),padding,0,FeatureFunction.dip2px(mContext, 5));
			}
			viewHolder.mRootLayout.setLayoutParams(viewHolder.mParams);
		}
        // Clears the voice-play listener left from earlier use of this row; only the voice branch
        // sets it again.
        viewHolder.mRootLayout.setOnClickListener(null);
        viewHolder.mShareLayout.setVisibility(View.GONE);
		// Each case shows only its own content view and hides the others. Case 100 has no break
		// and falls through into the empty default.
		switch (messageInfo.getMessageType()) {
		case 1:
		{
			viewHolder.txtMsgMap.setVisibility(View.GONE);
			viewHolder.txtVoiceNum.setVisibility(View.GONE);
			if (viewHolder.wiatProgressBar != null) {
				viewHolder.wiatProgressBar.setVisibility(View.GONE);
			}
			viewHolder.imgMsgVoice.setVisibility(View.GONE);
			viewHolder.imgMsgPhoto.setVisibility(View.GONE);
			viewHolder.mFileLayout.setVisibility(View.GONE);
			viewHolder.txtMsg.setVisibility(View.VISIBLE);
			// Text runs through EmojiUtil with the pattern emoji_ followed by up to three digits,
			// so those tokens are turned into expression images.
			viewHolder.txtMsg.setText(EmojiUtil.getExpressionString(mContext,
					messageInfo.getTextMessageBody().getContent(),"emoji_[\\d]{0,3}"));
		}
			break;
		case 2:
		{
			viewHolder.txtMsgMap.setVisibility(View.GONE);
			//获取缩略图地址
			final String path = messageInfo.getImageMessageBody().getImageUrlS();
			// The thumbnail URL acts as the ImageView tag and as the key for both image caches.
			viewHolder.txtVoiceNum.setVisibility(View.GONE);
			viewHolder.mFileLayout.setVisibility(View.GONE);
			viewHolder.imgMsgPhoto.setTag(path);
			if(path.startsWith("http://")&&1==messageInfo.getSendState()){
				if (viewHolder.wiatProgressBar != null) {
					viewHolder.wiatProgressBar.setVisibility(View.VISIBLE);
				}
				viewHolder.imgMsgVoice.setVisibility(View.GONE);
				viewHolder.txtMsg.setVisibility(View.GONE);
				viewHolder.imgMsgPhoto.setTag(path);
				// A thumbnail already in the loader's buffer is set at once and the progress bar
				// is hidden. Otherwise the loader is given the progress bar so it can be used
				// during the load.
				if (!mImageLoader.getImageBuffer().containsKey(path)) {
					viewHolder.imgMsgPhoto.setImageBitmap(null);
					viewHolder.imgMsgPhoto.setImageResource(R.drawable.normal);
					mImageLoader.getBitmap(mContext, viewHolder.imgMsgPhoto, viewHolder.wiatProgressBar, path, 0, false ,false);
				}else{
					if (viewHolder.wiatProgressBar != null) {
						viewHolder.wiatProgressBar.setVisibility(View.GONE);
					}
					viewHolder.imgMsgPhoto.setImageBitmap((Bitmap) mImageLoader.getImageBuffer().get(path));
				}
				viewHolder.imgMsgPhoto.setVisibility(View.VISIBLE);
				viewHolder.imgMsgPhoto.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View view) {
		                Intent intent = new Intent(mContext, ShowImageActivity.class);
		                intent.putExtra("imageurl", messageInfo.getImageMessageBody().getImageUrlL());
		                mContext.startActivity(intent);
		            }
		        });
			}
			else{
			    // A cache hit whose soft reference has been cleared yields null, which falls
			    // through to decoding the file again. A failed decode stores a null reference and
			    // is retried the same way.
			    Bitmap bitmap =null;
			    if (mBitmapCache.containsKey(path)) {
			      bitmap=  mBitmapCache.get(path).get();
				}
			    if (bitmap == null) {
			       bitmap =  BitmapFactory.decodeFile(path);
				   mBitmapCache.put(path, new SoftReference<Bitmap>(bitmap)); 
			    }
			    viewHolder.imgMsgPhoto.setImageBitmap(bitmap);
			    viewHolder.imgMsgPhoto.setVisibility(View.VISIBLE);
			    if (viewHolder.wiatProgressBar != null) {
			    	viewHolder.imgMsgVoice.setVisibility(View.GONE);
					viewHolder.txtMsg.setVisibility(View.GONE);
			    	// For local images, send state 2 shows the progress spinner over the
			    	// thumbnail; every other state hides it.
			    	if (2 == messageInfo.getSendState()) {
			    		viewHolder.wiatProgressBar.setVisibility(View.VISIBLE);
					}else {
						viewHolder.wiatProgressBar.setVisibility(View.GONE);
					}
				}
			    // Only local images with send state 0 open the viewer, and they pass the file
			    // path. Remote ones pass the large-image URL instead.
			    if (messageInfo.getSendState() == 0) {
			    	viewHolder.imgMsgPhoto.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View view) {
			                Intent intent = new Intent(mContext, ShowImageActivity.class);
			                intent.putExtra("imageurl", path);
			                mContext.startActivity(intent);
			            }
			        });
				} else {
					viewHolder.imgMsgPhoto.setOnClickListener(null);
				}
			   
			}
		}
			break;
		case 3:
		{
			viewHolder.txtMsgMap.setVisibility(View.GONE);
			// Voice with send state 2 shows only the spinner and leaves the row without a play
			// handler or duration label.
			if (2 == messageInfo.getSendState()) {
				viewHolder.txtVoiceNum.setVisibility(View.GONE);
				if (viewHolder.wiatProgressBar != null) {
					viewHolder.imgMsgVoice.setVisibility(View.GONE);
					viewHolder.imgMsgPhoto.setVisibility(View.GONE);
					viewHolder.txtMsg.setVisibility(View.GONE);
					viewHolder.mFileLayout.setVisibility(View.GONE);
					viewHolder.wiatProgressBar.setVisibility(View.VISIBLE);
				}
			}else {
				if (viewHolder.wiatProgressBar != null) {
					viewHolder.wiatProgressBar.setVisibility(View.GONE);
				}
				viewHolder.imgMsgPhoto.setVisibility(View.GONE);
				viewHolder.imgMsgVoice.setVisibility(View.VISIBLE);
				viewHolder.txtMsg.setVisibility(View.GONE);
				viewHolder.mFileLayout.setVisibility(View.GONE);
				// The message is stored as the bubble's tag so the shared AudioPlayListener can
				// tell which message was clicked.
				viewHolder.mRootLayout.setTag(messageInfo);
				viewHolder.mRootLayout.setOnClickListener(mPlayListener);
				viewHolder.txtVoiceNum.setVisibility(View.VISIBLE);
				viewHolder.txtVoiceNum.setText(messageInfo.getVoiceMessageBody().getVoiceTime() + "''");
				// Only the bubble whose message tag equals the player's current tag animates.
				// Others are stopped and reset to frame 0 so a recycled row does not keep
				// animating. Exceptions from a failed cast or a null tag are ignored.
				try {
					AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.imgMsgVoice.getDrawable();
					// 语音闪动
					if (mPlayListener.getMessageTag().equals(messageInfo.getMessageTag())) {
						animationDrawable.start();
					}else {
						animationDrawable.stop();// 停止动画
						animationDrawable.selectDrawable(0);
					}
				} catch (Exception e) {
				}
			}
		}
			break;
        case 4:
        {
        	viewHolder.txtVoiceNum.setVisibility(View.GONE);
        	if (viewHolder.wiatProgressBar != null) {
				viewHolder.wiatProgressBar.setVisibility(View.GONE);
			}
            viewHolder.imgMsgVoice.setVisibility(View.GONE);
            viewHolder.imgMsgPhoto.setVisibility(View.GONE);
            viewHolder.txtMsg.setVisibility(View.GONE);
            viewHolder.mFileLayout.setVisibility(View.GONE);
            viewHolder.txtMsgMap.setVisibility(View.VISIBLE);
            try {
                // An empty address leaves the map text unchanged, so a recycled row can still show
                // a previous address. The click opens LocationActivity in display mode with the
                // stored latitude and longitude.
                if (!TextUtils.isEmpty(messageInfo.getLocationMessageBody().getLocationAddr())) {
                	viewHolder.txtMsgMap.setText(messageInfo.getLocationMessageBody().getLocationAddr());
				}
                viewHolder.txtMsgMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    	Intent intent = new Intent(mContext, LocationActivity.class);
						intent.putExtra("show", true);
						intent.putExtra("lat", messageInfo.getLocationMessageBody().getLocaitonLat());
						intent.putExtra("lng", messageInfo.getLocationMessageBody().getLocaitonLng());
						mContext.startActivity(intent);
                    }
                });
 			} catch (Exception e) {
 			}
            viewHolder.txtMsgMap.setTag(messageInfo);
        }
            break;
		case 100:
        {
        	viewHolder.txtMsgMap.setVisibility(View.GONE);
        	viewHolder.txtVoiceNum.setVisibility(View.GONE);
        	if (viewHolder.wiatProgressBar != null) {
				viewHolder.wiatProgressBar.setVisibility(View.GONE);
			}
            viewHolder.imgMsgVoice.setVisibility(View.GONE);
            viewHolder.imgMsgPhoto.setVisibility(View.GONE);
            viewHolder.mFileLayout.setVisibility(View.GONE);
            viewHolder.txtMsg.setVisibility(View.GONE);
            viewHolder.mShareLayout.setVisibility(View.VISIBLE);
    		// Share cards need a non-empty extend map and a non-empty shareid; otherwise the share
    		// layout stays visible but is not filled in.
    		if (!messageInfo.getFromExtendMap().isEmpty()) {
    			
    			String shareid = (String) messageInfo.getFromExtendMap().get("shareid");
            	String sharetitle =(String) messageInfo.getFromExtendMap().get("sharetitle");
            	String sharecontent = (String) messageInfo.getFromExtendMap().get("sharecontent");
            	String sharepic = (String) messageInfo.getFromExtendMap().get("sharepic");
            	String shareTypeStr =  (String) messageInfo.getFromExtendMap().get("sharetype");// 固定 1代表个人主页，2代表项目社区
            	String typeStr =  (String) messageInfo.getFromExtendMap().get("type");
            	// Missing sharetype and type values default to "0" before parsing, so
            	// Integer.valueOf gets an empty string only if the value is not empty but not
            	// numeric either.
            	if (TextUtils.isEmpty(shareTypeStr)) {
            		shareTypeStr = "0";
				}
                int shareType = Integer.valueOf(shareTypeStr) ;
                // project 时代表项目社区类型 0 代表项目，1代表论文，2代表专利 ；content 代表资讯类型3，个人主页类型4
              
                // 资讯 3 个人主页 4
                if (TextUtils.isEmpty(typeStr)) {
                	typeStr = "0";
				}
                int typeValue =  Integer.valueOf(typeStr);
                if (!TextUtils.isEmpty(shareid)) {
                    viewHolder.mSrcLayout.setVisibility(View.GONE);
                    if (1== type) {
                        viewHolder.mRootLayout.setBackgroundResource(R.drawable.message_box_left_share);
                    }else {
                    	viewHolder.mRootLayout.setBackgroundResource(R.drawable.message_box_right_share);
                    }
					TextView title = (TextView) viewHolder.mShareLayout.findViewById(R.id.txt_title);
					TextView content = (TextView) viewHolder.mShareLayout.findViewById(R.id.txt_msg);
					ImageView header = (ImageView) viewHolder.mShareLayout.findViewById(R.id.header);
					// The card title is picked from type: 3, then 0 through 2, then 4, with a
					// generic title for any other value.
					if (typeValue == 3) {
						title.setText("科技北斗—科技资讯");
					} else if (typeValue == 0 || typeValue == 1 || typeValue == 2) {
						title.setText("科技北斗—项目社区");
					} else if (typeValue == 4) {
						title.setText("科技北斗—个人主页");
					}
					else {
						title.setText("科技北斗");
					}
					content.setText(sharetitle);
					// The literal string "null" is treated like a missing picture and hides the
					// header image.
					if (!TextUtils.isEmpty(sharepic)&&!sharepic.equals("null")) {
						header.setVisibility(View.VISIBLE);
						mImageLoader.getBitmap(mContext, header, viewHolder.wiatProgressBar, sharepic, 0,false ,false);
					}else {
						header.setVisibility(View.GONE);
					}
					// sharetype 1 opens the shared user's homepage. sharetype 2 opens a bundled
					// web page: for example, type 1 with shareid 42 builds
					// project.html#/project-paper/42, and type 3 switches to content.html. Any
					// other type keeps the bare project.html#/ URL, and any other sharetype makes
					// the click do nothing.
					viewHolder.mShareLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (shareType == 1) {// 个人主页
								Intent chatIntent = new Intent(mContext, MyHomepageActivity.class);
								chatIntent.putExtra("userCode", shareid);
								mContext.startActivity(chatIntent);
							}else if (shareType == 2) {// 项目社区
								Intent intent = new Intent(mContext, IonicUrlActivity.class);
								String url ="file:///android_asset/www/project.html#/";
								switch (typeValue) {
								case 0:
									url = url +"project/"+shareid;
									break;
								case 1: 
									url = url +"project-paper/"+shareid;
									break;
								case 2: 
									url = url +"project-patent/"+shareid;
									break;
								case 3: // 资讯
									url = "file:///android_asset/www/content.html#/content/"+shareid;
									break;
								default:
									break;
								}
								intent.putExtra("url", url);
								mContext.startActivity(intent);
							}
						}
					});
                	
				}
				
			}
        }
        default:
            break;
		}
    }

}
