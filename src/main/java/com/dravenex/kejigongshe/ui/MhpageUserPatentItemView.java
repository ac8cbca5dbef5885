/*
 * A list row that inflates the patent item layout into itself and shows a UserPatentEntity's
 * title, type, status, owner and abstract. setExperienceData is the entry point: it maps the type
 * and status codes to display text through DigSelDatas.patentStyeMap and patentStateMap, and shows
 * the other fields as given. The abstract row is made visible only when its text is non-empty.
 */
package com.dravenex.kejigongshe.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.entity.UserPatentEntity;
import com.dravenex.kejigongshe.global.DigSelDatas;
import com.dravenex.kejigongshe.tools.StringUtils;

public class MhpageUserPatentItemView extends LinearLayout {

    private TextView tvTitle;
    private TextView tvType;
    private TextView tvStatus;
    private TextView tvOwner;
    private TextView tvPatentAbstract;

    private Context mActivity;

    public MhpageUserPatentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mActivity = context;
        initView(mActivity);
    }

    public MhpageUserPatentItemView(Context context) {
        super(context);

        mActivity = context;
        initView(mActivity);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.mhpage_user_patent_item,this);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvType = (TextView) findViewById(R.id.tv_type);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        tvOwner = (TextView) findViewById(R.id.tv_owner);
        tvPatentAbstract = (TextView) findViewById(R.id.tv_patentAbstract);
    }

    /**
     * Each setter is public and can also be called on its own; this method routes every entity
     * field through them and maps the codes first.
     */
    public void setExperienceData(UserPatentEntity patentEntity) {

        setTitle(patentEntity.getTitle());
        setType(DigSelDatas.patentStyeMap.get(patentEntity.getType()));
        setStatus(DigSelDatas.patentStateMap.get(patentEntity.getStatus()));
        setOwner(patentEntity.getOwner());
        setPatentAbstract(patentEntity.getPatentAbstract());
    }

    public void setTitle(String s) {
        tvTitle.setText(s);
    }

    public void setType(String s) {
        tvType.setText(s);
    }

    public void setStatus(String s) {
        tvStatus.setText(s);
    }

    public void setOwner(String s) {
        tvOwner.setText(s);
    }

    /**
     * An empty or null abstract leaves the row untouched, keeping its earlier visibility and text;
     * this is the only place the class makes the abstract visible.
     */
    public void setPatentAbstract(String s) {

        if (!StringUtils.isEmpty(s)) {
            tvPatentAbstract.setVisibility(View.VISIBLE);
            tvPatentAbstract.setText(s);
        }
    }
}
