/*
 * Shows system notifications in a list. The content of each item is a JSON string, which is parsed
 * into SysNotifyContent with the app's Gson every time a row is bound. The notify type picks which
 * parsed fields fill the type, title and content views. The send time is formatted to minutes. A
 * "view full text" area is shown only when isForward is "1", and the image only when an image URL
 * is present.
 */
package com.dravenex.kejigongshe.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.app.AppContext;
import com.dravenex.kejigongshe.chat.base.FeatureFunction;
import com.dravenex.kejigongshe.entity.SysNotifyContent;
import com.cynora.thinkchatsdk.entity.TCNotifyVo;

import java.util.List;

public class SystemNotifyAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;

	private List<TCNotifyVo> mData;

	private Context mContext;
	
	public boolean mIsCancel = false;

	public SystemNotifyAdapter(Context context, List<TCNotifyVo> data) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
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
	
	/**
	 * Only replaces the list reference and does not call notifyDataSetChanged, so the caller must
	 * do that before the list redraws.
	 */
	public void setData(List<TCNotifyVo> data) {
		mData = data;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.system_notify_item, null);
			holder = new ViewHolder();

			holder.timeView = (TextView) convertView.findViewById(R.id.time); //系统通知时间
			holder.typeView = (TextView) convertView.findViewById(R.id.type); //类型
			holder.titleView = (TextView) convertView.findViewById(R.id.title);  //标题
			holder.contentView = (TextView) convertView
					.findViewById(R.id.content);  //内容
			holder.img=(ImageView)convertView.findViewById(R.id.img);   //图片
			holder.view=(TextView)convertView.findViewById(R.id.view);  //查看全文按钮
			holder.view_layout=(RelativeLayout)convertView.findViewById(R.id.view_layout);  //包含view的布局，不可见时就是文字布局，可见就是带查看全文
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TCNotifyVo notify = mData.get(position);
		String notifyContent = notify.getContent();
		// Parsed anew on every bind, with no cache, so scrolling reparses each visible
		// notification.
		final SysNotifyContent content = AppContext.getApplication()
				.getGson().fromJson(notifyContent, SysNotifyContent.class);
		holder.timeView.setText(FeatureFunction.getFormatTime(
				notify.getTime(), "yyyy-MM-dd HH:mm" ));

		// For type 20001, the parsed title goes into the type view and the message source into the
		// title view.
		if (notify.getType() == 20001) {  //如果收到系统通知
			holder.typeView.setText(content.title);
			holder.titleView.setText(content.msgSource);  //标题
			holder.contentView.setText(content.msgContent);//内容
		} else if (notify.getType() == 20002) {
			holder.titleView.setText(content.sourceName);
			holder.contentView.setText(content.msgContent);

			if (content.commentType.equals("1")) {
				holder.typeView.setText("您有新的回复");
			} else if (content.commentType.equals("2")) {
				holder.typeView.setText("您有新的评论");

			}
		}
		// The null check comes first, so content with no isForward field hides the layout instead
		// of failing.
		if(content.isForward!=null&&content.isForward.equals("1")){
        holder.view_layout.setVisibility(View.VISIBLE);
		}else{
			holder.view_layout.setVisibility(View.GONE);
		}
		// The image view is shown or hidden on every bind, because rows are reused and may still
		// hold an earlier image.
		if(!TextUtils.isEmpty(content.imgUrl)){
			holder.img.setVisibility(View.VISIBLE);
			AppContext.getApplication()
			.getXUtilsImageLoader()
			.display(content.imgUrl,
					holder.img);
		}else{
			holder.img.setVisibility(View.GONE);
			
		}
		holder.view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}
		});
		return convertView;
	}
	/**
	 * Caches the seven child views looked up once at inflation, so rebinding avoids repeated
	 * findViewById calls.
	 */
	static final class ViewHolder {
		TextView typeView;  //类型
		TextView timeView;  //系统通知时间
		TextView titleView; //标题
		TextView contentView; //内容
		ImageView img;  //图片
		TextView view;  //查看全文按钮
		RelativeLayout view_layout; //包含view的布局，不可见时就是文字布局，可见就是带查看全文
	}

}
