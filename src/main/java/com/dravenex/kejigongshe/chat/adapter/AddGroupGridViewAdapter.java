/*
 * GridView adapter for a group's members: member cells come first, then action cells. Every user
 * gets an add cell, and the group host also gets a remove cell; the grid holds at most 20 cells.
 * getCount computes the cell count and stores it in size, and getView uses that stored value to
 * decide whether a position is a member or an action. Each action cell opens FriendsActivity with
 * the group id and a flag to show checkboxes; the remove cell also passes the creator id, and the
 * add cell passes joinsId.
 */
package com.dravenex.kejigongshe.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.chat.activity.FriendsActivity;
import com.dravenex.kejigongshe.chat.utils.ImageLoader;
import com.dravenex.kejigongshe.chat.widget.CircleImageView;
import com.cynora.thinkchatsdk.entity.TCUser;

import java.util.List;

public class AddGroupGridViewAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private List<TCUser> mUserList;
	private ImageLoader mImageLoader = new ImageLoader();
	private Context context;
	private Boolean isGroupHost;
	private String mGroupID;
	/**
	 * Written by getCount and read by getView, so it is only correct once getCount has run.
	 */
	private int size;
	private String creatorId;
	/**
	 * Forwarded to the add screen as the "uids" extra.
	 */
	private String joinsId;
	
	public AddGroupGridViewAdapter(List<TCUser> mUserList,Boolean isGroupHost,String mGroupID,String creatorId,String joinsId,Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.mUserList = mUserList;
		this.isGroupHost = isGroupHost;
		this.mGroupID = mGroupID;
		this.creatorId = creatorId;
		this.joinsId = joinsId;
	}

	@Override
	public int getCount() {
		// The host gets two extra cells and others get one. For example, a host with 5 members
		// gets 7 cells, and a non-host with 25 members gets 20.
		if(mUserList ==null || mUserList.size()<1){
			if(isGroupHost){
				size = 2;
			}else{
				size = 1;
			}
		}else {
			if(isGroupHost){
				// The thresholds 18 and 19 keep members plus actions within 20: 18+2 = 20 and 19+1
				// = 20.
				if(mUserList.size()>18){
					size = 20;
				}else{
					size = mUserList.size()+2;
				}
			}else{
				if(mUserList.size() >19){
					size = 20;
				}else{
					size = mUserList.size()+1;
				}
			}
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		MyGridViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new MyGridViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.gridview_item, parent, false);
			viewHolder.imageView = (CircleImageView) convertView
					.findViewById(R.id.home_gird_item_iv);
			viewHolder.nameTextView = (TextView) convertView
					.findViewById(R.id.home_gird_item_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyGridViewHolder) convertView.getTag();
		}
		
		// For the host, the last cell removes and the one before it adds; for others, the last
		// cell adds.
		if(size > 0){
			if(isGroupHost){
				if(position == size -1){//移除群成员
					viewHolder.imageView.setImageResource(R.drawable.delete_group_member);
					viewHolder.nameTextView.setText("移除");
					// The listener is attached to the image of a cell that may be recycled, so
					// member cells below clear it again.
					viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,FriendsActivity.class);
							intent.putExtra("groupid", mGroupID);
							intent.putExtra("isDelete", true);
							intent.putExtra("isShowCheck", true);
							intent.putExtra("creatorId", creatorId);
							context.startActivity(intent);
						}
					});
				}
				
				if(position == size - 2){//添加群成员
					viewHolder.imageView.setImageResource(R.drawable.add_group_member);
					viewHolder.nameTextView.setText("添加");
					viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,FriendsActivity.class);
							intent.putExtra("groupid", mGroupID);
							intent.putExtra("uids", joinsId);
							intent.putExtra("isShowCheck", true);
							context.startActivity(intent);
						}
					});
				}
			}else{
				if(position == size - 1){//添加群成员
					viewHolder.imageView.setImageResource(R.drawable.add_group_member);
					viewHolder.nameTextView.setText("添加");
					viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,FriendsActivity.class);
							intent.putExtra("groupid", mGroupID);
							intent.putExtra("uids", joinsId);
							intent.putExtra("isShowCheck", true);
							context.startActivity(intent);
						}
					});
				}
			}
			// tagSize is the number of member cells shown. A host with 30 members gets size 20 and
			// tagSize 18, so only members 0 to 17 appear.
			int tagSize;
			if(isGroupHost){
				tagSize = size -2;
			}else{
				tagSize = size -1;
			}
			if (position < tagSize) {
				viewHolder.imageView.setOnClickListener(null);
				viewHolder.nameTextView.setText(mUserList.get(position).getName());
				if(!TextUtils.isEmpty(mUserList.get(position).getHead())){
					viewHolder.imageView.setTag(mUserList.get(position).getHead());
					// The default head is drawn only when the image cache has no entry for this
					// URL, so a recycled cell does not show the previous member's picture while
					// the new one loads.
					if (mImageLoader.getImageBuffer().get(mUserList.get(position).getHead()) == null) {
						viewHolder.imageView.setImageBitmap(null);
						viewHolder.imageView.setImageResource(R.drawable.default_header);
					}
					mImageLoader.getBitmap(context, viewHolder.imageView, null, mUserList.get(position).getHead(), 0, false, false);
				}else{
					viewHolder.imageView.setImageResource(R.drawable.default_header);
				}
				
			}
		}
		return convertView;
	}
	
	/**
	 * Caches the two child views per cell, so recycled cells skip findViewById.
	 */
	private static class MyGridViewHolder {
		CircleImageView imageView;
		TextView nameTextView;
	}
	
}
