/*
 * Adapter for local chat-history search results, in one of two modes chosen by the constructor: a
 * list of sessions with their match counts, or a list of single messages. getCount uses the
 * message list whenever it is non-empty; otherwise it counts sessions, and it caps them at two
 * rows when isAll is false. getView fills whichever list is present, draws the first match of the
 * search keyword in blue, and shows the avatar or the default head. updateListView swaps in new
 * sessions and a new keyword, then redraws the list.
 */
package com.dravenex.kejigongshe.chat.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.app.AppContext;
import com.dravenex.kejigongshe.chat.widget.CircleImageView;
import com.cynora.thinkchatsdk.entity.TCMessage;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.util.List;

/**
 * 聊天记录adapter
 */
public class ChatRecordsAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private Context mContext;
	private List<TCSession> mData;
	/**
	 * Set only by the second constructor; when non-empty it takes precedence over mData in
	 * getCount.
	 */
	private List<TCMessage> tcMessages;
	private String search;
	/**
	 * Set only by the session constructor; false limits the count to two.
	 */
	private Boolean isAll;
	private Boolean isShowEnterIcon;

	public ChatRecordsAdapter(Context context, List<TCSession> data,Boolean isAll,String search,Boolean isShowEnterIcon) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mData = data;
		this.isAll = isAll;
		this.search = search;
		this.isShowEnterIcon = isShowEnterIcon;
	}
	
	public ChatRecordsAdapter(Context context, List<TCMessage> tcMessages,String search,Boolean isShowEnterIcon) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		this.tcMessages = tcMessages;
		this.search = search;
		this.isShowEnterIcon = isShowEnterIcon;
	}

	//重新加载数据
	public void updateListView(List<TCSession> list,String search) {
		// Only the session list and keyword are replaced; the message list is left as it was.
		mData = list;
		this.search = search;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		if (tcMessages == null || tcMessages.size() <=0) {
			if (mData == null) {
				return 0;
			} else {
				// With 5 sessions, isAll true gives 5 rows and false gives 2; with 1 session, both
				// give 1.
				if (isAll) {
					return mData.size();
				} else {
					if (mData.size() > 2) {
						return 2;
					} else {
						return mData.size();
					}
				}
			}
		}else{
			return tcMessages.size();
		}

	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// The enter icon's visibility is set only when a row is first inflated, which works
			// because isShowEnterIcon is fixed for the adapter's lifetime.
			convertView = mInflater.inflate(R.layout.search_in_local_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mHeaderView = (CircleImageView) convertView.findViewById(R.id.head);
			viewHolder.mScreenName = (TextView) convertView.findViewById(R.id.name);
			viewHolder.chatRecord = (TextView) convertView.findViewById(R.id.chat_record);
			viewHolder.enterIcon = (ImageView)convertView.findViewById(R.id.enter_icon);
			viewHolder.chatRecord.setVisibility(View.VISIBLE);
			if(isShowEnterIcon){
				viewHolder.enterIcon.setVisibility(View.VISIBLE);
			}else{
				viewHolder.enterIcon.setVisibility(View.GONE);
			}
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if (mData != null && mData.size() > 0) {
			TCSession tcSession = mData.get(position);
			
			/**
			 * 将关键字进行蓝色标注
			 */
			ForegroundColorSpan colorSpan3 = new ForegroundColorSpan(mContext.getResources().getColor(R.color.blue_text));
			SpannableStringBuilder spannableStringBuilderName = new SpannableStringBuilder(tcSession.getSessionName());
			// indexOf finds only the first match, and the span covers search.length() characters
			// from there. For a name "项目组" and search "目", the start is 1 and the span covers 1 to
			// 2.
			int startNum = tcSession.getSessionName().indexOf(search);
			if(startNum != -1){
				spannableStringBuilderName.setSpan(colorSpan3, startNum, startNum + search.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.mScreenName.setText(spannableStringBuilderName);
			}else{
				viewHolder.mScreenName.setText(tcSession.getSessionName());
			}
			
			// Shows the session's match count followed by "条相关记录" ("related records").
			viewHolder.chatRecord.setText(tcSession.getSearchCount()+"条相关记录");
			// 头像
			if (!TextUtils.isEmpty(tcSession.getSessionHead())) {
				AppContext.getApplication().getXUtilsImageLoader().display(tcSession.getSessionHead(), viewHolder.mHeaderView);
			} else {
				viewHolder.mHeaderView.setImageResource(R.drawable.default_header);
			}
		}
		
		if(tcMessages != null && tcMessages.size() >0){
			TCMessage message = tcMessages.get(position);
			viewHolder.mScreenName.setText(message.getFromName());
			//将关键字进行蓝色标注
			ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(mContext.getResources().getColor(R.color.blue_text));
			SpannableStringBuilder spannableStringBuilderName = new SpannableStringBuilder(message.getFromName());
			// EmojiUtil turns tokens matching emoji_ followed by up to three digits into images;
			// the highlight offset below is taken from the raw content string.
			SpannableStringBuilder spannablerecords = new SpannableStringBuilder(EmojiUtil.getExpressionString(mContext, message.getTextMessageBody().getContent(), "emoji_[\\d]{0,3}"));
			int startNum = message.getFromName().indexOf(search);
			int endNum = message.getTextMessageBody().getContent().indexOf(search);
			
			if(startNum != -1){
				spannableStringBuilderName.setSpan(colorSpan1, startNum, startNum + search.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.mScreenName.setText(spannableStringBuilderName);
			}else{
				viewHolder.mScreenName.setText(message.getFromName());
			}
			// The message body is highlighted with the same span object as the name.
			if(endNum != -1){
				spannablerecords.setSpan(colorSpan1, endNum, endNum + search.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.chatRecord.setText(spannablerecords);
			}else{
				viewHolder.chatRecord.setText(EmojiUtil.getExpressionString(mContext, message.getTextMessageBody().getContent(), "emoji_[\\d]{0,3}"));
			}
			if(!TextUtils.isEmpty(message.getFromHead())){
				AppContext.getApplication().getXUtilsImageLoader().display(message.getFromHead(), viewHolder.mHeaderView);
			}else{
				viewHolder.mHeaderView.setImageResource(R.drawable.default_header);
			}
		}
		
		return convertView;
	}

	static final class ViewHolder {
		private CircleImageView mHeaderView;
		private TextView mScreenName;
		private TextView chatRecord;
		private ImageView enterIcon;

		@Override
		public int hashCode() {
			// Sums the hash codes of the four cached views.
			return mHeaderView.hashCode() + mScreenName.hashCode()+chatRecord.hashCode()+enterIcon.hashCode();
		}
	}
}
