/*
 * Fragment for the user's own page. initViews injects the annotated views, makes this class the
 * click listener of the header and item rows, and paints the avatar and name from the JSON cached
 * under personalInfo. initData then fetches sys/getPersonalInfo. parseData maps the reply onto
 * PersonalInfoData, keeps its obj in the user field, and re-caches and repaints it when it is
 * present. onClick opens one activity per row and passes user to the personal-info screen with
 * request code 1. onActivityResult refetches when that screen returns isRefresh true.
 */
package com.dravenex.kejigongshe.pager;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.AwardListActivity;
import com.dravenex.kejigongshe.activity.EducationListActivity;
import com.dravenex.kejigongshe.activity.ExperienceListActivity;
import com.dravenex.kejigongshe.activity.MyCollectActivity;
import com.dravenex.kejigongshe.activity.MyHomepageActivity;
import com.dravenex.kejigongshe.activity.PaperListActivity;
import com.dravenex.kejigongshe.activity.PatentListActivity;
import com.dravenex.kejigongshe.activity.PersonalInfoActivity;
import com.dravenex.kejigongshe.activity.SettingActivity;
import com.dravenex.kejigongshe.activity.ShareProjectActivity;
import com.dravenex.kejigongshe.activity.WatchProjectActivity;
import com.dravenex.kejigongshe.entity.PersonalInfoData;
import com.dravenex.kejigongshe.entity.UserEntity;
import com.dravenex.kejigongshe.http.ApiClient;
import com.dravenex.kejigongshe.pager.base.BaseFragment;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.tools.SharedPreferencesUtils;
import com.dravenex.kejigongshe.tools.StringUtils;
import com.dravenex.kejigongshe.ui.MySelfPagerItemView;
import com.dravenex.kejigongshe.ui.XCRoundImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 用途：我界面
 * <p/>
 */

public class MyselfPager extends BaseFragment implements View.OnClickListener {

	// 个人信息条目
	@ViewInject(R.id.mpiv_personal_Info)
	private MySelfPagerItemView mpivPersonalInfo;
	// 下载条目
	@ViewInject(R.id.mpiv_download)
	private MySelfPagerItemView mpivDownload;
	// 我的收藏条目
	@ViewInject(R.id.mpiv_collect)
	private MySelfPagerItemView mpivCollect;
	// 设置条目
	@ViewInject(R.id.mpiv_setting)
	private MySelfPagerItemView mpivSetting;
	// 个人信息圆形ImageView
	@ViewInject(R.id.iv_icon)
	private XCRoundImageView ivIcon;
	// 个人信息展开
	@ViewInject(R.id.rl_personal)
	private RelativeLayout personal;
	// 创建个人信息对象
	private PersonalInfoData personalInfoData = new PersonalInfoData();
	/**
	 * Starts as an empty UserEntity. parseData overwrites it with the reply's obj even when that
	 * is null, so the extra sent on the personal-info click may be empty or null.
	 */
	private UserEntity user = new UserEntity();
	// 姓名TextView
	@ViewInject(R.id.tv_name)
	private TextView tvName;
	/**
	 * Holds the flag returned by the personal-info screen. It is only read right after
	 * onActivityResult sets it.
	 */
	private boolean isRefresh;
	// 我的学历条目
	@ViewInject(R.id.mpiv_education)
	private MySelfPagerItemView mpivEducation;
	// 我的工作经验条目
	@ViewInject(R.id.mpiv_work)
	private MySelfPagerItemView mpivWork;
	// 研究论文条目
	@ViewInject(R.id.mpiv_paper)
	private MySelfPagerItemView mpivPaper;
	// 发明专利条目
	@ViewInject(R.id.mpiv_patent)
	private MySelfPagerItemView mpivPatent;
	// 获奖情况条目
	@ViewInject(R.id.mpiv_awards)
	private MySelfPagerItemView mpivAwards;
	// 我的分享条目
	@ViewInject(R.id.mpiv_share_Project)
	private MySelfPagerItemView mpivShareProject;
	// 我关注的项目条目
	@ViewInject(R.id.mpiv_watch_Project)
	private MySelfPagerItemView mpivWatchProject;
	// 导出简历条目
	@ViewInject(R.id.mpiv_resume)
	private MySelfPagerItemView mpivResume;

	@Override
	public View initViews() {
		View view = View.inflate(mActivity, R.layout.myself_pager, null);
		// Injection has to run before the listener calls below, because the @ViewInject fields
		// stay null until ViewUtils fills them.
		ViewUtils.inject(this, view);

		personal.setOnClickListener(this);
		mpivPersonalInfo.setOnClickListener(this);
		// 条目
		mpivEducation.setOnClickListener(this);
		mpivWork.setOnClickListener(this);
		mpivPaper.setOnClickListener(this);
		mpivPatent.setOnClickListener(this);
		mpivAwards.setOnClickListener(this);
		mpivShareProject.setOnClickListener(this);
		mpivWatchProject.setOnClickListener(this);
		mpivCollect.setOnClickListener(this);
		mpivDownload.setOnClickListener(this);
		mpivResume.setOnClickListener(this);

		mpivSetting.setOnClickListener(this);
		
		
		// Reads the cached user JSON so the header shows a name and avatar before any network
		// reply. The empty-string default skips painting when nothing has been cached.
		String userGson = (String) SharedPreferencesUtils.initSharedPreferences(mActivity).get(
				"personalInfo", "");
		
		if (!StringUtils.isEmpty(userGson)) {
			// This local variable shadows the field, so the cached copy only paints the header and
			// leaves the field that onClick passes on untouched.
			UserEntity user = appContext.getGson().fromJson(userGson, UserEntity.class);
			loadUserIcon(user);
		}
		
		return view;
	}

	@Override
	public void initData() {
		getDataFromServer();
	}

	
	/**
	 * 方法描述：请求网络数据
	 */
	private void getDataFromServer() {
		// 拼接url
				String url = ApiClient.getLoginUrl(appContext, "sys/getPersonalInfo");
				// On success the body goes to parseData. On failure nothing is parsed, and the
				// header painted from the cache in initViews stays.
				loadData(HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 进度狂不可见
						if (loading.isShowing()) {
							loading.dismiss();
						}
						String result = responseInfo.result;
						parseData(result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// 进度狂不可见
						if (loading.isShowing()) {
							loading.dismiss();
						}
						Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
						error.printStackTrace();
					}
				});
	}

	/**
	 * 方法描述：MyselfPager类的 parseData方法,解析个人数据
	 * 
	 * @param result
	 */
	protected void parseData(String result) {
		LogUtils.i("result:" + result);

		// Gson maps the whole reply onto PersonalInfoData, and the user is then taken from its obj
		// member.
		personalInfoData = appContext.getGson().fromJson(result, PersonalInfoData.class);
		
		user = personalInfoData.getObj();
		
		// The cache and the header are updated only when the reply carries a user; otherwise the
		// previous cache, avatar and name stay.
		if (user != null){
			// Serializing back to JSON keeps the cache in the same form that initViews reads with
			// fromJson.
			String userStr = appContext.getGson().toJson(user);
			SharedPreferencesUtils.initSharedPreferences(mActivity)
					.put("personalInfo", userStr);
			loadUserIcon(user);
		}

	}

	/**
	 * 方法描述：MyselfPager类的 loadUserIcon方法,显示用户头像和姓名
	 * 
	 * @param user
	 */
	private void loadUserIcon(UserEntity user) {
		// 下载图标
		appContext.getXUtilsImageLoader().display(user.getGraphicUrl(), ivIcon);
		// Only these two views change; ivIcon gets the graphic URL through the application's image
		// loader, and tvName gets the name.
		tvName.setText(user.getName());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 个人信息展开
		case R.id.rl_personal:
			// Opened with plain startActivity, so no result comes back from this screen.
			Intent intent = new Intent(mActivity, MyHomepageActivity.class);
			startActivity(intent);

			break;
		// 个人信息条目
		case R.id.mpiv_personal_Info:
			intent = new Intent(mActivity, PersonalInfoActivity.class);
			// Whatever parseData last stored is sent: the empty initial object, a fetched user, or
			// null.
			intent.putExtra("user", user);
			// Request code 1 is the value onActivityResult matches to decide whether to refetch.
			startActivityForResult(intent, 1);
			break;

		// 我的学历界面
		case R.id.mpiv_education:

			intent = new Intent(mActivity, EducationListActivity.class);
			startActivity(intent);
			break;
		case R.id.mpiv_work:
			// 工作经验界面
			intent = new Intent(mActivity, ExperienceListActivity.class);
			startActivity(intent);
			break;

		case R.id.mpiv_paper:
			// 研究论文界面
			intent = new Intent(mActivity, PaperListActivity.class);
			startActivity(intent);
			break;

		case R.id.mpiv_patent:
			// 发明专利界面
			intent = new Intent(mActivity, PatentListActivity.class);
			startActivity(intent);
			break;

		case R.id.mpiv_awards:
			// 获奖情况界面
			intent = new Intent(mActivity, AwardListActivity.class);
			startActivity(intent);
			break;
		case R.id.mpiv_share_Project:
			// 我的分享项目界面
			intent = new Intent(mActivity, ShareProjectActivity.class);
			startActivity(intent);
			break;
		case R.id.mpiv_watch_Project:
			// 我关注的项目界面
			intent = new Intent(mActivity, WatchProjectActivity.class);
			startActivity(intent);
			break;
		case R.id.mpiv_collect:
			// 我的收藏界面
			intent = new Intent(mActivity, MyCollectActivity.class);
			startActivity(intent);

			break;
		// 设置界面
		case R.id.mpiv_setting:
			intent = new Intent(mActivity, SettingActivity.class);
			startActivity(intent);
			break;

		// mpiv_download and mpiv_resume also get this listener in initViews but have no case, so
		// their clicks end here.
		default:
			break;
		}
	}

	
	
	/**
	 * 个人信息界面返回后，根据回传的值决定是否重新请求数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// A missing extra reads as false, so no refetch happens unless the screen sets
			// isRefresh to true.
			isRefresh = data.getBooleanExtra("isRefresh", false);
			LogUtils.i(isRefresh+"----------------------");
			if (isRefresh) {
				// Refetching runs parseData again, which re-caches the user and repaints the
				// avatar and name.
				getDataFromServer();
			}
			break;

		default:
			break;
		}
	}

}
