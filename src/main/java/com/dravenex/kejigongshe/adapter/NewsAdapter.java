/*
 * Binds ContentHomeEntity news items to list rows that show a headline, type name, source,
 * optional pictures and a delete control. The read state picks the headline colour, and pic_state
 * picks a layout with no image, one image or a three-image strip. Images are loaded through the
 * application's XUtils image loader. setChannelName should be called before rows bind, because the
 * channel name decides whether the delete control is wired to pass the item to the
 * AdvisoryDeleteIistener.
 */
package com.dravenex.kejigongshe.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.app.AppContext;
import com.dravenex.kejigongshe.entity.ContentHomeAttEntity;
import com.dravenex.kejigongshe.entity.ContentHomeEntity;
import com.dravenex.kejigongshe.listener.AdvisoryDeleteIistener;
import com.dravenex.kejigongshe.tools.LogUtils;

import java.util.List;

public class NewsAdapter extends BaseAdapter {
    private AppContext appContext;
    private LayoutInflater inflater = null;
    private List<ContentHomeEntity> newsList;
    private AdvisoryDeleteIistener deleteIistener;
    private String channelName;
    public NewsAdapter(AppContext appContext, Activity context, List<ContentHomeEntity> list, AdvisoryDeleteIistener deleteIistener) {
        this.appContext = appContext;
        this.newsList = list;
        this.deleteIistener = deleteIistener;
        inflater = LayoutInflater.from(context);
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }


    @Override
    public int getCount() {
        // A null list is treated as empty.
        return newsList == null ? 0 : newsList.size();
    }

    @Override
    public ContentHomeEntity getItem(int position) {
        // Returns null only for a null or empty list; any other out-of-range position throws from
        // the list.
        return newsList == null || newsList.size() == 0 ? null : newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder mHolder;
        if (view == null) {
            view = this.inflater.inflate(R.layout.list_advisory_item, null);
            mHolder = new ViewHolder();
            mHolder.title = (TextView) view.findViewById(R.id.tv_title);
            mHolder.typeName = (TextView) view.findViewById(R.id.tv_typename);
            mHolder.source = (TextView) view.findViewById(R.id.tv_source);
            mHolder.three_pic = (LinearLayout) view.findViewById(R.id.three_pic);
            mHolder.first_pic = (ImageView) view.findViewById(R.id.first_pic);
            mHolder.second_pic = (ImageView) view.findViewById(R.id.second_pic);
            mHolder.third_pic = (ImageView) view.findViewById(R.id.third_pic);
            mHolder.one_pic = (ImageView) view.findViewById(R.id.one_pic);
            mHolder.iv_delete_item = (RelativeLayout) view.findViewById(R.id.iv_delete_item);
            mHolder.lable_bq = (RelativeLayout) view.findViewById(R.id.lable_bq);
            view.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) view.getTag();

        }
        // getItem can return null only when the list is empty, and then getCount is 0 and no row
        // is requested.
        final ContentHomeEntity news = getItem(position);
        mHolder.title.setText(news.getHeadline());
        // A read state of "0" gets the headline colour. Any other value, including null, gets
        // gray, because the literal is on the left of equals.
        if("0".equals(news.getReadState())){
            mHolder.title.setTextColor(appContext.getResources().getColor(R.color.mh_title));
        }else{
            mHolder.title.setTextColor(appContext.getResources().getColor(R.color.gray_text));
        }
        mHolder.typeName.setText(news.getTypename());
        mHolder.source.setText(news.getSource());
        List<ContentHomeAttEntity> picList = news.getPicList();
        // pic_state "0" hides both image areas, "1" uses the single image and "3" the strip; any
        // other value changes neither image view.
        if("0".equals(news.getPic_state())){
            mHolder.three_pic.setVisibility(View.GONE);
            mHolder.one_pic.setVisibility(View.GONE);
        }else if("1".equals(news.getPic_state())){
            mHolder.three_pic.setVisibility(View.GONE);
            // With pic_state "1" but no pictures, the single image is hidden rather than left
            // empty.
            if(picList!=null&&picList.size()>0){
                mHolder.one_pic.setVisibility(View.VISIBLE);
                appContext.getXUtilsImageLoader().display(picList.get(0).getPic_addr(),mHolder.one_pic);
            }else{
                mHolder.one_pic.setVisibility(View.GONE);
            }

        }else if("3".equals(news.getPic_state())){
            mHolder.one_pic.setVisibility(View.GONE);
            // A null list under "3" leaves the strip's visibility and images as they were.
            if(picList!=null){
                if(news.getHeadline().contains("中国新制造先锋"))
                {
                    LogUtils.i("");
                }
                mHolder.three_pic.setVisibility(View.VISIBLE);
                // Each slot is cleared when the list is too short, so a reused row does not keep
                // an earlier item's picture. With two pictures, first and second are loaded and
                // third is blanked.
                if(picList.size()>0) {
                    appContext.getXUtilsImageLoader().display(picList.get(0).getPic_addr(), mHolder.first_pic);
                } else {
                    mHolder.first_pic.setImageDrawable(null);
                }
                if(picList.size()>1) {
                    appContext.getXUtilsImageLoader().display(picList.get(1).getPic_addr(), mHolder.second_pic);
                } else {
                    mHolder.second_pic.setImageDrawable(null);
                }
                if(picList.size()>2) {
                    appContext.getXUtilsImageLoader().display(picList.get(2).getPic_addr(), mHolder.third_pic);
                } else {
                    mHolder.third_pic.setImageDrawable(null);
                }
            }
        }
        // A null channel name also counts as different from the literal, so the control is wired
        // then. The click listener captures this binding's news item, so a reused row deletes the
        // item it currently shows.
        if(!"推荐".equals(channelName)){
            mHolder.iv_delete_item.setVisibility(View.VISIBLE);
            mHolder.iv_delete_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteIistener.delAdvisory(news);
                }
            });
        }
        return view;

    }

    /**
     * Static holder that caches the view lookups of one inflated row, stored as the row's tag.
     */
    static class ViewHolder {
        TextView title;
        TextView typeName;
        TextView source;
        LinearLayout three_pic;
        ImageView first_pic;
        ImageView second_pic;
        ImageView third_pic;
        ImageView one_pic;
        RelativeLayout iv_delete_item;
        RelativeLayout lable_bq;
    }
}
