/*
 * Shows one work or internship entry in a profile. It inflates a six-field layout and fills the
 * company, department, position, start and end times and description from a UserExperienceEntity.
 */
package com.dravenex.kejigongshe.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.entity.UserExperienceEntity;

/**
 * 用户个人资料工作/实习经历自定义view
 */
public class MhpageUserExperienceItemView extends LinearLayout {
    private TextView tvCompany;
    private TextView tvDept;
    private TextView tvPosition;
    private TextView tvInTime;
    private TextView tvQuitTime;
    private TextView tvWorkExperience;
    private Context mActivity;

    /**
     * Both constructors inflate the same layout; this one supports declaring the view in XML.
     */
    public MhpageUserExperienceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = context;
        initView(context);
    }

    public MhpageUserExperienceItemView(Context context) {
        super(context);
        mActivity = context;
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.mhpage_user_experiences_item, this);
        tvCompany = (TextView) findViewById(R.id.tv_company);
        tvDept = (TextView) findViewById(R.id.tv_dept);
        tvPosition = (TextView) findViewById(R.id.tv_position);
        tvInTime = (TextView) findViewById(R.id.tv_inTime);
        tvQuitTime = (TextView) findViewById(R.id.tv_quitTime);
        tvWorkExperience = (TextView) findViewById(R.id.tv_workExperience);
    }

    /**
     * Values are copied unchanged as strings; for example, an empty quit time shows an empty line
     * rather than a placeholder. The setters are independent, so their call order does not matter.
     * A null entity throws NullPointerException.
     */
    public void setExperienceData(UserExperienceEntity experienceEntity) {
        setCompany(experienceEntity.getCompany());
        setDept(experienceEntity.getDept());
        setInTime(experienceEntity.getInTime());
        setQuitTime(experienceEntity.getQuitTime());
        setWorkExperience(experienceEntity.getWorkExperience());
        setPosition(experienceEntity.getPosition());
    }

    public void setCompany(String company) {
        tvCompany.setText(company);
    }

    public void setDept(String dept) {
        tvDept.setText(dept);
    }

    /**
     * Start and end times have separate setters, so one can be updated without the other.
     */
    public void setInTime(String inTime) {
        tvInTime.setText(inTime);
    }

    public void setQuitTime(String quitTime) {
        tvQuitTime.setText(quitTime);
    }

    /**
     * The description goes to its own TextView; no trimming or length limit is applied here.
     */
    public void setWorkExperience(String workExperience) {
        tvWorkExperience.setText(workExperience);
    }

    public void setPosition(String position) {
        tvPosition.setText(position);
    }
}
