/*
 * Shows one award entry in a user's profile. It inflates a five-field layout and copies the name,
 * date, degree, organization and project from a UserAwardEntity into the matching TextViews.
 */
package com.dravenex.kejigongshe.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.entity.UserAwardEntity;

/**
 * 用户个人资料获奖经历item自定义view
 */
public class MhpageUserAwardItemView extends LinearLayout {
    private TextView tvAwardName;
    private TextView tvAwardDate;
    private TextView tvDegree;
    private TextView tvAwardOrg;
    private TextView tvProject;
    private Context mActivity;

    /**
     * Both constructors inflate the same layout; this one lets the view be declared in XML.
     */
    public MhpageUserAwardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = context;
        initView(context);
    }

    public MhpageUserAwardItemView(Context context) {
        super(context);
        mActivity = context;
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.mhpage_user_award_item, this);
        tvAwardName = (TextView) findViewById(R.id.tv_awardName);
        tvAwardDate = (TextView) findViewById(R.id.tv_awardDate);
        tvDegree = (TextView) findViewById(R.id.tv_degree);
        tvAwardOrg = (TextView) findViewById(R.id.tv_awardOrg);
        tvProject = (TextView) findViewById(R.id.tv_project);
    }

    /**
     * Copies each field one to one with no formatting, so values appear exactly as stored; for
     * example, an award date string is shown unchanged. A null entity throws NullPointerException
     * at the first getter.
     */
    public void setAwardData(UserAwardEntity awardEntity) {
        setAwardName(awardEntity.getAwardName());
        setAwardDate(awardEntity.getAwardDate());
        setDegree(awardEntity.getDegree());
        setAwardOrg(awardEntity.getAwardOrg());
        setProject(awardEntity.getProject());
    }

    /**
     * Each setter can also be called alone to update one line without touching the others.
     */
    public void setAwardName(String awardName) {
        tvAwardName.setText(awardName);
    }

    public void setAwardDate(String awardDate) {
        tvAwardDate.setText(awardDate);
    }

    public void setDegree(String degree) {
        tvDegree.setText(degree);
    }

    public void setAwardOrg(String awardOrg) {
        tvAwardOrg.setText(awardOrg);
    }

    public void setProject(String project) {
        tvProject.setText(project);
    }
}
