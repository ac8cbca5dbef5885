/*
 * List adapter for comment and reply notifications. At every bind, the content of each TCNotifyVo
 * is parsed with the app's Gson into a SysNotifyContent, which supplies the user name, message,
 * linked project name, avatar and type label; the time comes from the notification itself. setData
 * only swaps the backing list, so callers must call notifyDataSetChanged afterwards for the list
 * to redraw.
 */
package com.dravenex.kejigongshe.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.app.AppContext;
import com.dravenex.kejigongshe.chat.base.FeatureFunction;
import com.dravenex.kejigongshe.chat.widget.CircleImageView;
import com.dravenex.kejigongshe.entity.SysNotifyContent;
import com.cynora.thinkchatsdk.entity.TCNotifyVo;

import java.util.List;

/**
 * 通知Adapter
 */
public class CommentNotifyAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	public boolean mIsCancel = false;
	private Context mContext;
	private List<TCNotifyVo> mData;

	public CommentNotifyAdapter(Context context, List<TCNotifyVo> data) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		// Assumes the list is non-null, as given to the constructor or to setData.
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setData(List<TCNotifyVo> data){
		// No redraw is triggered here; the caller must call notifyDataSetChanged.
		mData = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.comment_notify_item, null);
			viewHolder = new ViewHolder();
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.time);
			viewHolder.typeView = (TextView) convertView.findViewById(R.id.type);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
			viewHolder.contentView = (TextView) convertView.findViewById(R.id.content);
			viewHolder.projectView = (TextView) convertView.findViewById(R.id.project_name);
			viewHolder.header = (CircleImageView) convertView.findViewById(R.id.header);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		TCNotifyVo notifyVo = mData.get(position);
		String content = notifyVo.getContent();
		// The JSON is parsed again on every bind, and nothing is cached between calls.
		final SysNotifyContent object = AppContext.getApplication().getGson().fromJson(content, SysNotifyContent.class);
        // The notification time is formatted with FeatureFunction.getEMCCSecondTime.
        viewHolder.timeView.setText(FeatureFunction.getEMCCSecondTime(notifyVo.getTime()));
        viewHolder.nameView.setText(object.userName);
        viewHolder.contentView.setText(object.msgContent);
        if(!TextUtils.isEmpty(object.linkName)){
        	// Long link names are cut to their first 17 characters, so a 20-character name shows
        	// characters 0 to 16.
        	if(object.linkName.length()>17){
        		viewHolder.projectView.setText(object.linkName.substring(0, 17));
        	}else{
        		viewHolder.projectView.setText(object.linkName);
        	}
        }else{
        	// Cleared explicitly because a recycled row may still hold the previous project name.
        	viewHolder.projectView.setText("");
        }
        
        String url = object.userImg;//头像
        if(!TextUtils.isEmpty(url)){
        	AppContext.getApplication().getXUtilsImageLoader().display(url, viewHolder.header);
        }else{
        	viewHolder.header.setImageResource(R.drawable.default_header);
        }
        
        //commentType  1是回复,2是评论
        if(object.commentType.equals("1")){
        	// A commentType other than "1" or "2" sets no label, so a recycled row keeps its
        	// earlier type text.
        	viewHolder.typeView.setText("回复");
        }else if(object.commentType.equals("2")){
        	viewHolder.typeView.setText("评论");
        }
		
		return convertView;
	}

	static final class ViewHolder {
		TextView nameView;
		TextView contentView;
		TextView timeView;
		TextView typeView;
		TextView projectView;
		CircleImageView header;
	}
}
