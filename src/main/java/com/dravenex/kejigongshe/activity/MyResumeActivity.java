/*
 * Loads a resume with a single GET and shows it as a list in which each row pairs a section title
 * with a view built in advance. parseData maps the JSON onto six section fields. saveUserAllInfo
 * then refills datas from those fields in a fixed order: personal info, education, experience,
 * papers, patents, awards. The adapter holds that same datas list, so it is only notified after
 * the refill. The adapter's checked-change callback likewise only refreshes the list.
 */
package com.dravenex.kejigongshe.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.adapter.MyResumeAdapter;
import com.dravenex.kejigongshe.entity.MyHomePageData;
import com.dravenex.kejigongshe.entity.UserAwardEntity;
import com.dravenex.kejigongshe.entity.UserEducationEntity;
import com.dravenex.kejigongshe.entity.UserEntity;
import com.dravenex.kejigongshe.entity.UserExperienceEntity;
import com.dravenex.kejigongshe.entity.UserPaperEntity;
import com.dravenex.kejigongshe.entity.UserPatentEntity;
import com.dravenex.kejigongshe.http.ApiClient;
import com.dravenex.kejigongshe.listener.CheckedChangeListener;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.ui.MhpagePersonalInfoItemView;
import com.dravenex.kejigongshe.ui.MhpageUserAwardItemView;
import com.dravenex.kejigongshe.ui.MhpageUserEducationItemView;
import com.dravenex.kejigongshe.ui.MhpageUserExperienceItemView;
import com.dravenex.kejigongshe.ui.MhpageUserPaperItemView;
import com.dravenex.kejigongshe.ui.MhpageUserPatentItemView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的简历
 */
public class MyResumeActivity extends BaseActivity implements View.OnClickListener, CheckedChangeListener {
    /**
     * Filled by ViewUtils.inject in initView. The view is looked up inside the header view.
     */
    @ViewInject(parentId = R.id.hv_header, value = R.id.iv_head_left)
    private ImageView ivBack;
    @ViewInject(R.id.list_view)
    private ListView listView;

    /**
     * Built on the datas list instance, so datas must be cleared and refilled in place, never
     * reassigned, for the adapter to see new rows.
     */
    private MyResumeAdapter mAdpter;
    private MyHomePageData myHomePageData;//总数据集

    //1,个人信息
    private UserEntity user = new UserEntity();
    //2,教育经历
    private List<UserEducationEntity> userEducations = new ArrayList<UserEducationEntity>();
    //3,工作经验
    private List<UserExperienceEntity> userExperiences = new ArrayList<UserExperienceEntity>();
    //4,专著论文
    private List<UserPaperEntity> userPapers = new ArrayList<UserPaperEntity>();
    //5,专利
    private List<UserPatentEntity> userPatents = new ArrayList<UserPatentEntity>();
    //6,奖项
    private List<UserAwardEntity> userAwards = new ArrayList<UserAwardEntity>();

    /**
     * Holds one entry per row: one for personal info plus one for each education, experience,
     * paper, patent and award entry.
     */
    private List<ItemEntity> datas;//封装数据

    @Override
    protected void initView() {
        setContentView(R.layout.activity_my_resume);
        // Injection has to run before listView and ivBack are used just below, otherwise both
        // fields would still be null.
        ViewUtils.inject(this);

        datas = new ArrayList<ItemEntity>();
        mAdpter = new MyResumeAdapter(mActivity, datas);
        mAdpter.setmChangeListener(this);
        listView.setAdapter(mAdpter);

        ivBack.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        //请求集合数据
        getDataFromServer();
    }

    /**
     * 请求集合数据
     */
    private void getDataFromServer() {
        loading.show();
        String dataUrl = ApiClient.getLoginUrl(appContext, "sys/getPersonalResume");

        // No parameters are passed, so the request is made with the URL from getLoginUrl alone.
        loadData(HttpRequest.HttpMethod.GET, dataUrl, null, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                //dimiss---loading
                if (loading.isShowing()) {
                    loading.dismiss();
                }
                String result = responseInfo.result;
                parseData(result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                error.printStackTrace();
                //dimiss---loading
                if (loading.isShowing()) {
                    loading.dismiss();
                }
            }
        });
    }

    /**
     *  解析数据
     * @param result
     */
    protected void parseData(String result) {
        LogUtils.i("result:" + result);
        //Json转成实体bean
        myHomePageData = appContext.getGson().fromJson(result, MyHomePageData.class);
        // When parsing yields null, the section fields keep their earlier values. On a first load
        // the initial empty UserEntity is non-null, so a personal-info row is still built.
        if (myHomePageData != null) {
            //1,个人信息
            user = myHomePageData.getUser();
            //2,教育经历
            userEducations = myHomePageData.getUserEducations();
            //3,工作经验
            userExperiences = myHomePageData.getUserExperiences();
            //4,专著论文
            userPapers = myHomePageData.getUserPapers();
            //5,专利
            userPatents = myHomePageData.getUserPatents();
            //6,奖项
            userAwards = myHomePageData.getUserAwards();
        }
        // 保存用户所有信息---封装数据，供适配器显示
        saveUserAllInfo();

        //更新适配器
        mAdpter.notifyDataSetChanged();
    }

    /**
     * 保存用户所有信息
     */
    private void saveUserAllInfo() {
        // Clearing keeps the same list instance that the adapter holds, so repeated loads replace
        // the rows instead of adding to them.
        datas.clear();

        //1,个人信息
        if (user != null) {
            // Personal info is added as a single row built from the user entity, whose code is
            // also handed to the view.
            MhpagePersonalInfoItemView itemView = new MhpagePersonalInfoItemView(mActivity, user.getCode());
            itemView.setPersonnalInfoData(user, appContext);
            ViewGroup vgContent = itemView;
            ItemEntity itemEntity = new ItemEntity("个人信息", vgContent);
            datas.add(itemEntity);
        }
        //2,教育经历
        if (userEducations != null && userEducations.size() > 0) {
            for (UserEducationEntity userEducation : userEducations) {
                MhpageUserEducationItemView itemView = new MhpageUserEducationItemView(mActivity);
                itemView.setEducationData(userEducation);
                ViewGroup vgContent = itemView;
                ItemEntity itemEntity = new ItemEntity("教育经历", vgContent);
                datas.add(itemEntity);
            }
        }
        //3,工作经验
        if (userExperiences != null && userExperiences.size() > 0) {
            // The loop variable has the same name as the list field and refers to a single entry
            // inside the loop body.
            for (UserExperienceEntity userExperiences : userExperiences) {
                MhpageUserExperienceItemView itemView = new MhpageUserExperienceItemView(mActivity);
                itemView.setExperienceData(userExperiences);
                ViewGroup vgContent = itemView;
                ItemEntity itemEntity = new ItemEntity("工作经验", vgContent);
                datas.add(itemEntity);
            }
        }
        //4,专著论文
        if (userPapers != null && userPapers.size() > 0) {
            for (UserPaperEntity userPapers : userPapers) {
                // Each paper row receives its own new AttachDownloader, which is created for that
                // row.
                MhpageUserPaperItemView itemView = new MhpageUserPaperItemView(mActivity, new AttachDownloader(mActivity));
                itemView.setPagerData(userPapers);
                ViewGroup vgContent = itemView;
                ItemEntity itemEntity = new ItemEntity("专著论文", vgContent);
                datas.add(itemEntity);
            }
        }
        //5,专利
        if (userPatents != null && userPatents.size() > 0) {
            for (UserPatentEntity userPatents : userPatents) {
                MhpageUserPatentItemView itemView = new MhpageUserPatentItemView(mActivity);
                itemView.setExperienceData(userPatents);
                ViewGroup vgContent = itemView;
                ItemEntity itemEntity = new ItemEntity("专利", vgContent);
                datas.add(itemEntity);
            }
        }
        //6,奖项
        if (userAwards != null && userAwards.size() > 0) {
            for (UserAwardEntity userAwards : userAwards) {
                MhpageUserAwardItemView itemView = new MhpageUserAwardItemView(mActivity);
                itemView.setAwardData(userAwards);
                ViewGroup vgContent = itemView;
                ItemEntity itemEntity = new ItemEntity("奖项", vgContent);
                datas.add(itemEntity);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 点击 多选框的 状态变化回调
     */
    @Override
    public void checkedChange() {
        // A checkbox change only redraws the rows, because the list data itself does not change.
        mAdpter.notifyDataSetChanged();
    }

    /**
     * 封装数据
     */
    public class ItemEntity {
        /**
         * Title shown for the row. Several rows of one section share the same title.
         */
        private String mhTitle;//标题名称
        private ViewGroup vgContent;//内容的布局文件
        /**
         * Null until setmCheckBox is called, because the constructor does not set it.
         */
        private CheckBox mCheckBox;

        public ItemEntity(String mhTitle, ViewGroup vgContent) {
            this.mhTitle = mhTitle;
            this.vgContent = vgContent;
        }

        public String getMhTitle() {
            return mhTitle;
        }

        /**
         * Returns the content view passed to the constructor.
         */
        public ViewGroup getLlContent() {
            return vgContent;
        }

        public CheckBox getmCheckBox() {
            return mCheckBox;
        }

        public void setmCheckBox(CheckBox mCheckBox) {
            this.mCheckBox = mCheckBox;
        }
    }
}
