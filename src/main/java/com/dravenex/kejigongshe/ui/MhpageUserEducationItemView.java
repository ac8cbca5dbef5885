/*
 * Shows one education entry in a profile. It inflates a six-field layout and copies the school,
 * dates, major, degree and background text from a UserEducationEntity into its TextViews.
 */
package com.dravenex.kejigongshe.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.entity.UserEducationEntity;

/**
 * 我的主页-个人资料-教育经历item自定义View
 */
public class MhpageUserEducationItemView extends LinearLayout {
    private TextView tvSchool;
    private TextView tvSchoolTime;
    private TextView tvGraduation;
    private TextView tvMajor;
    private TextView tvBackground;
    private TextView tvDegree;
    private Context mActivity;

    /**
     * Both constructors inflate the same layout; this one is used when the view is declared in
     * XML.
     */
    public MhpageUserEducationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = context;
        initView(context);
    }

    public MhpageUserEducationItemView(Context context) {
        super(context);
        mActivity = context;
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.mhpage_user_education_item, this);
        tvSchool = (TextView) findViewById(R.id.tv_school);
        tvSchoolTime = (TextView) findViewById(R.id.tv_schoolTime);
        tvGraduation = (TextView) findViewById(R.id.tv_graduation);
        tvMajor = (TextView) findViewById(R.id.tv_major);
        tvBackground = (TextView) findViewById(R.id.tv_background);
        tvDegree = (TextView) findViewById(R.id.tv_degree);
    }

    /**
     * Fields are copied one to one as strings with no formatting. The setters are independent, so
     * their order does not matter. A null entity throws NullPointerException at the first getter.
     */
    public void setEducationData(UserEducationEntity educationEntity) {
        setSchool(educationEntity.getSchool());
        setSchoolTime(educationEntity.getSchoolTime());
        setGraduation(educationEntity.getGraduation());
        setMajor(educationEntity.getMajor());
        setDegree(educationEntity.getDegree());
        setBackground(educationEntity.getBackground());
    }

    public void setSchool(String school) {
        tvSchool.setText(school);
    }

    public void setSchoolTime(String schoolTime) {
        tvSchoolTime.setText(schoolTime);
    }

    public void setGraduation(String graduation) {
        tvGraduation.setText(graduation);
    }

    public void setMajor(String major) {
        tvMajor.setText(major);
    }

    /**
     * This String overload sits beside View's Drawable-based setBackground and sets the background
     * text line, not a drawable. Passing a literal null is ambiguous between the two and will not
     * compile.
     */
    public void setBackground(String background) {
        tvBackground.setText(background);
    }

    public void setDegree(String degree) {
        tvDegree.setText(degree);
    }
}
