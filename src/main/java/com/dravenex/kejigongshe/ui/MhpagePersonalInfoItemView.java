/*
 * Fills a profile header from a UserEntity: avatar, name, sex, birthday, address, phone and email.
 * Phone and email are shown when the user has made them open, or when the stored userCode matches
 * the logged-in user's code; otherwise a placeholder appears.
 */
package com.dravenex.kejigongshe.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.app.AppContext;
import com.dravenex.kejigongshe.chat.widget.CircleImageView;
import com.dravenex.kejigongshe.entity.UserEntity;
import com.dravenex.kejigongshe.global.DigSelDatas;

/**
 * 我的主页个人资料头像部分自定义View
 */
public class MhpagePersonalInfoItemView extends LinearLayout {
    private CircleImageView xcivTouXiang;
    private TextView tvUserName;
    private TextView tvSex;
    private TextView tvBirthday;
    private TextView tvAddress;
    private TextView tvPhone;
    private TextView tvEmail;
    private Context mActivity;
    /**
     * Code of the user whose profile is shown. It is null when the Context-only constructor is
     * used, which hides unopened contact details from every viewer.
     */
    private String userCode;

    public MhpagePersonalInfoItemView(Context context, AttributeSet attrs,String userCode) {
        super(context, attrs);
        mActivity = context;
        initView(context);
        this.userCode=userCode;
    }

    public MhpagePersonalInfoItemView(Context context) {
        super(context);
        mActivity = context;
        initView(context);
    }

    public MhpagePersonalInfoItemView(Context context, String userCode) {
        this(context);
        this.userCode=userCode;
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.mhpage_personal_info_item, this);
        xcivTouXiang = (CircleImageView) findViewById(R.id.xciv_touxiang);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvBirthday = (TextView) findViewById(R.id.tv_birthday);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvEmail = (TextView) findViewById(R.id.tv_email);

    }

    /**
     * Trace: with openMobile "0", userCode "u1" and property user.code "u1", the mobile is shown;
     * with user.code "u2", the placeholder is shown. Only the exact string "1" counts as open, so
     * "true" or null does not.
     */
    public void setPersonnalInfoData(UserEntity user, AppContext appContext) {
        setUserIcon(user.getGraphicUrl());
        setUserName(user.getName());
        setSex(user.getSex());
        setBirthday(user.getBirthday());
        setAddress(user.getAddress());
        if ("1".equals(user.getOpenMobile())) {
            setPhone(user.getMobile());
        }else {
            // The comparison starts from userCode, so a null stored property compares false rather
            // than throwing.
            if (userCode!=null&&userCode.equals(appContext.getProperty("user.code"))) {//该用户是当前登录用户
                setPhone(user.getMobile());
            }else{
                setPhone("未公开");
            }
        }
        if ("1".equals(user.getOpenEmail())) {
            setEmail(user.getEmail());
        }else {
            if (userCode!=null&&userCode.equals(appContext.getProperty("user.code"))) {
                setEmail(user.getEmail());
            }else{
                setEmail("未公开");
            }
        }
    }

    public void setUserName(String username) {
        tvUserName.setText(username);
    }

    public void setSex(String sex) {
        // The stored code is mapped to display text through DigSelDatas.sexMap; a code absent from
        // the map gives null.
        tvSex.setText(DigSelDatas.sexMap.get(sex));
    }

    public void setBirthday(String birthday) {
        tvBirthday.setText(birthday);
    }

    public void setAddress(String address) {
        tvAddress.setText(address);
    }

    public void setPhone(String phone) {
        tvPhone.setText(phone);
    }

    public void setEmail(String email) {
        tvEmail.setText(email);
    }

    public void setUserIcon(String uri) {//头像
        // Uses the application-wide image loader rather than the appContext argument of
        // setPersonnalInfoData.
        AppContext.getApplication().getXUtilsImageLoader().display(uri,xcivTouXiang);
    }


}
