/*
 * Shows a user's profile page as one pinned-header list: either the logged-in user's own page, or
 * another user's page chosen by an intent extra. init works out whose page it is, initView builds
 * the header and adapter over the shared datas list, and initData fetches the profile. showData
 * then rebuilds datas section by section and notifies the adapter. For another user's page, a
 * second request reads friend status; that status drives the footer (add friend or send message),
 * the delete-friend menu and, when the page is opened from a friend notification, the agree and
 * refuse buttons. Returning from the edit screen refetches the whole profile.
 */
package com.dravenex.kejigongshe.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.adapter.MyHomepageAdapter;
import com.dravenex.kejigongshe.chat.activity.ChatMainActivity;
import com.dravenex.kejigongshe.chat.http.CallBack;
import com.dravenex.kejigongshe.chat.http.MyResponseInfo;
import com.dravenex.kejigongshe.entity.MyHomePageData;
import com.dravenex.kejigongshe.entity.Project;
import com.dravenex.kejigongshe.entity.UserAwardEntity;
import com.dravenex.kejigongshe.entity.UserEducationEntity;
import com.dravenex.kejigongshe.entity.UserEntity;
import com.dravenex.kejigongshe.entity.UserExperienceEntity;
import com.dravenex.kejigongshe.entity.UserPaperEntity;
import com.dravenex.kejigongshe.entity.UserPatentEntity;
import com.dravenex.kejigongshe.http.ApiClient;
import com.dravenex.kejigongshe.http.ChangeDigApi;
import com.dravenex.kejigongshe.listener.MyHomePagerInterface;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.ui.ListAdditemFootView;
import com.dravenex.kejigongshe.ui.MhpagePersonalInfoItemView;
import com.dravenex.kejigongshe.ui.MhpageUserAwardItemView;
import com.dravenex.kejigongshe.ui.MhpageUserEducationItemView;
import com.dravenex.kejigongshe.ui.MhpageUserExperienceItemView;
import com.dravenex.kejigongshe.ui.MhpageUserPaperItemView;
import com.dravenex.kejigongshe.ui.MhpageUserPatentItemView;
import com.dravenex.kejigongshe.ui.MhpageUserProjectItemView;
import com.dravenex.kejigongshe.ui.PinnedHeaderListView;
import com.dravenex.kejigongshe.ui.widget.MyAlertDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人主页: 自己的 (无 extra) 或别人的 (extra userCode 或 code)。按分组列出个人信息、教育背景、工作经历、专著论文、
 * 专利、奖项和项目; 自己的主页可点铅笔编辑。从好友通知进入时显示同意/拒绝。
 */
public class MyHomepageActivity extends BaseActivity implements View.OnClickListener, MyHomePagerInterface {
	/**
	 * Request code for the personal info editor. Any result with this code triggers a full reload
	 * in onActivityResult.
	 */
	private static final int OPEN_ACTIVITY_FINISH = 6;

	@ViewInject(parentId = R.id.hv_header, value = R.id.iv_head_left)
	private ImageView ivBack;
	@ViewInject(parentId = R.id.hv_header, value = R.id.iv_head_right)
	private ImageView ivMore;
	@ViewInject(R.id.list_view)
	private PinnedHeaderListView listView;
	@ViewInject(R.id.footer)
	private TextView footer;
	@ViewInject(R.id.agree_tv)
	private TextView tvAgree;
	@ViewInject(R.id.refuse_tv)
	private TextView tvRefuse;

	private ImageView ivUserIcon;
	private TextView tvName;
	private ImageView ivBianjiInhead;

	private String userCode;// 被查看用户的code, 空为自己
	/**
	 * True when viewing one's own page. It decides the edit pencil, the placeholder rows for empty
	 * sections and whether friend status is fetched.
	 */
	private boolean isOwn;
	private MyHomepageAdapter mAdapter;
	/**
	 * Passed to the adapter once in initView, so showData clears and refills this same list
	 * instead of replacing it.
	 */
	private List<ItemEntity> datas = new ArrayList<ItemEntity>();
	private MyHomePageData myHomePageData;
	private UserEntity user;
	/**
	 * Null until the friend lookup succeeds; the footer click does nothing while it is null.
	 */
	private UserEntity chatUser;// 聊天服务的用户资料 (是否好友)
	/**
	 * True when chatUser reports isfriend 0; a footer click then sends a friend request instead of
	 * opening a chat.
	 */
	private boolean isAddFriend = false;

	/**
	 * Non-empty only when the page is opened from a friend notification. pos and type are echoed
	 * back in the agree and refuse broadcasts, and isprocessed 0 means the request is still open.
	 */
	private String notify_isGroup = "";
	private int notify_pos = 0;
	private int notify_isprocessed = 0;
	private int notify_type = 0;

	@Override
	protected void init() {
		userCode = getIntent().getStringExtra("userCode");
		// "userCode" takes precedence; "code" is read only when the first extra is missing or
		// empty.
		if (TextUtils.isEmpty(userCode)) {
			userCode = getIntent().getStringExtra("code");
		}
		String myCode = appContext.getProperty("user.code");
		// Computed before userCode is defaulted, because afterwards an empty extra could no longer
		// be told apart. For example, no extra gives isOwn true, and userCode then becomes the
		// logged-in code.
		isOwn = TextUtils.isEmpty(userCode) || userCode.equals(myCode);
		if (TextUtils.isEmpty(userCode)) {
			userCode = myCode;
		}
		// 从好友通知进入: 显示同意和拒绝
		notify_isGroup = getIntent().getStringExtra("isgroup");
		if (!TextUtils.isEmpty(notify_isGroup)) {
			notify_pos = getIntent().getIntExtra("pos", 0);
			notify_isprocessed = getIntent().getIntExtra("isprocessed", 0);
			notify_type = getIntent().getIntExtra("type", 0);
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_my_homepage);
		ViewUtils.inject(this);
		ivBack.setOnClickListener(this);
		ivMore.setOnClickListener(this);
		footer.setOnClickListener(this);
		tvAgree.setOnClickListener(this);
		tvRefuse.setOnClickListener(this);

		// The avatar, name and pencil sit in a list header view, so they scroll with the sections;
		// showData fills them in later.
		View headView = View.inflate(mActivity, R.layout.mhpage_head_touxiang_view, null);
		ivUserIcon = (ImageView) headView.findViewById(R.id.iv_user_icon);
		tvName = (TextView) headView.findViewById(R.id.tv_name);
		ivBianjiInhead = (ImageView) headView.findViewById(R.id.iv_bianji_inhead);
		// The pencil opens the personal info editor, so it is shown only on one's own page.
		ivBianjiInhead.setVisibility(isOwn ? View.VISIBLE : View.GONE);
		ivBianjiInhead.setOnClickListener(this);
		listView.addHeaderView(headView);
		listView.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.my_homepage_title, listView, false));

		mAdapter = new MyHomepageAdapter(mActivity, datas, isOwn);
		mAdapter.setHomePagerInterface(this);
		listView.setAdapter(mAdapter);
		listView.setOnScrollListener(mAdapter);
	}

	@Override
	protected void initData() {
		getDataFromServer();
		// Friend status matters only on someone else's page, so the chat-service lookup is skipped
		// on one's own.
		if (!isOwn) {
			getUserDetail();
		}
	}

	/**
	 * 查询个人主页资料
	 */
	private void getDataFromServer() {
		loading.show();
		String url = ApiClient.getLoginUrl(appContext, ChangeDigApi.GET_USER_ALLINFO);
		RequestParams params = new RequestParams();
		// The parameter is added only when a code is known.
		if (!TextUtils.isEmpty(userCode)) {
			params.addQueryStringParameter("userCode", userCode);
		}
		loadData(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Guarded because the dialog may already be gone; both callbacks dismiss it before
				// doing anything else.
				if (loading.isShowing()) {
					loading.dismiss();
				}
				LogUtils.i("result:" + responseInfo.result);
				MyHomePageData data = appContext.getGson().fromJson(responseInfo.result, MyHomePageData.class);
				// A null parse result, such as from an empty body, is reported as a network error.
				// A parsed failure shows the server's message, and only a success replaces the
				// cached data.
				if (data == null) {
					Toast.makeText(mActivity, "网络连接异常！", Toast.LENGTH_SHORT).show();
				} else if (!data.isSuccess()) {
					Toast.makeText(mActivity, data.getMsg(), Toast.LENGTH_SHORT).show();
				} else {
					// myHomePageData must be set before showData, which reads every section from
					// it.
					myHomePageData = data;
					user = data.getUser();
					showData();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (loading.isShowing()) {
					loading.dismiss();
				}
				Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 封装各分组的数据, 供适配器显示
	 */
	private void showData() {
		// Clearing first keeps a reload after editing from appending a second copy of every row.
		datas.clear();
		// The avatar, the name and the personal info row appear only when the response carried a
		// user.
		if (user != null) {
			appContext.getXUtilsImageLoader().displayUser(user.getGraphicUrl(), ivUserIcon);
			tvName.setText(user.getName());
			MhpagePersonalInfoItemView infoView = new MhpagePersonalInfoItemView(mActivity, user.getCode());
			infoView.setPersonnalInfoData(user, appContext);
			datas.add(new ItemEntity("个人信息", infoView));
		}
		// Sections are appended in a fixed order, and each row is tagged with its section title.
		// For example, an own page with two schools and no patents gives the info row, two
		// education rows, the other sections, and a "暂无专利" placeholder in the patent slot.
		List<UserEducationEntity> educations = myHomePageData.getUserEducations();
		if (educations != null) {
			for (UserEducationEntity education : educations) {
				MhpageUserEducationItemView itemView = new MhpageUserEducationItemView(mActivity);
				itemView.setEducationData(education);
				datas.add(new ItemEntity("教育背景", itemView));
			}
		}
		addEmpty(educations, "教育背景");
		List<UserExperienceEntity> experiences = myHomePageData.getUserExperiences();
		if (experiences != null) {
			for (UserExperienceEntity experience : experiences) {
				MhpageUserExperienceItemView itemView = new MhpageUserExperienceItemView(mActivity);
				itemView.setExperienceData(experience);
				datas.add(new ItemEntity("工作经历", itemView));
			}
		}
		addEmpty(experiences, "工作经历");
		List<UserPaperEntity> papers = myHomePageData.getUserPapers();
		if (papers != null) {
			for (UserPaperEntity paper : papers) {
				// Paper rows also receive this activity, which implements MyHomePagerInterface and
				// downloads attachments in setOnClickLoadIcon.
				MhpageUserPaperItemView itemView = new MhpageUserPaperItemView(mActivity, this);
				itemView.setPagerData(paper);
				datas.add(new ItemEntity("专著论文", itemView));
			}
		}
		addEmpty(papers, "专著论文");
		List<UserPatentEntity> patents = myHomePageData.getUserPatents();
		if (patents != null) {
			for (UserPatentEntity patent : patents) {
				MhpageUserPatentItemView itemView = new MhpageUserPatentItemView(mActivity);
				itemView.setExperienceData(patent);
				datas.add(new ItemEntity("专利", itemView));
			}
		}
		addEmpty(patents, "专利");
		List<UserAwardEntity> awards = myHomePageData.getUserAwards();
		if (awards != null) {
			for (UserAwardEntity award : awards) {
				MhpageUserAwardItemView itemView = new MhpageUserAwardItemView(mActivity);
				itemView.setAwardData(award);
				datas.add(new ItemEntity("奖项", itemView));
			}
		}
		addEmpty(awards, "奖项");
		List<Project> projects = myHomePageData.getUserProjects();
		if (projects != null) {
			// project is final so the click listener can read its codes when tapped.
			for (final Project project : projects) {
				MhpageUserProjectItemView itemView = new MhpageUserProjectItemView(mActivity);
				itemView.setProjectData(project);
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity, ProjectDetailActivity.class);
						intent.putExtra("code", project.getCode());
						intent.putExtra("userCode", project.getUserCode());
						// user is read at click time and may be null, in which case the detail
						// page gets a null image extra.
						intent.putExtra("userImg", user == null ? null : user.getGraphicUrl());
						startActivity(intent);
					}
				});
				datas.add(new ItemEntity("项目", itemView));
			}
		}
		addEmpty(projects, "项目");
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 自己的主页里, 空的分组也显示出来, 以便点铅笔添加
	 */
	private void addEmpty(List<?> list, final String title) {
		// Placeholders are added only on one's own page; an empty section on another user's page
		// adds no rows.
		if (isOwn && (list == null || list.isEmpty())) {
			ListAdditemFootView footView = new ListAdditemFootView(mActivity);
			footView.setTvDescription("暂无" + title);
			datas.add(new ItemEntity(title, footView));
		}
	}

	/**
	 * 查询聊天用户资料, 决定显示“加为好友”还是“发送消息”
	 */
	private void getUserDetail() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("fuid", userCode);
		loadData(HttpRequest.HttpMethod.GET, "user/api/detail", params, 2, new CallBack() {
			@Override
			public void onSuccess(MyResponseInfo responseInfo) {
				// Only code 0 counts as success. A non-zero code shows the server's message, and a
				// missing state is ignored.
				if (responseInfo.state != null && responseInfo.state.getCode() == 0) {
					chatUser = appContext.getGson().fromJson(responseInfo.data, UserEntity.class);
					updateFooter();
				} else if (responseInfo.state != null) {
					Toast.makeText(mActivity, responseInfo.state.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("user/api/detail: " + msg);
			}
		});
	}

	private void updateFooter() {
		// Nothing can be decided before the friend lookup succeeds, so the footer is left
		// untouched until then.
		if (chatUser == null) {
			return;
		}
		// isfriend 0 means not yet friends: 0 shows "加为好友" and any other value shows "发送消息".
		isAddFriend = chatUser.getIsfriend() == 0;
		footer.setText(isAddFriend ? "加为好友" : "发送消息");
		// 好友的主页: 右上角删除好友
		ivMore.setImageResource(R.drawable.more_icon);
		// The more icon, which leads to delete friend, shows only on another user's page when the
		// two are already friends.
		ivMore.setVisibility(isOwn || isAddFriend ? View.GONE : View.VISIBLE);
		// Agree and refuse replace the footer only for an unprocessed request opened from a
		// notification; otherwise the footer is shown again.
		if (!TextUtils.isEmpty(notify_isGroup) && notify_isprocessed == 0) {
			tvAgree.setVisibility(View.VISIBLE);
			tvRefuse.setVisibility(View.VISIBLE);
			footer.setVisibility(View.GONE);
		} else {
			tvAgree.setVisibility(View.GONE);
			tvRefuse.setVisibility(View.GONE);
			footer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head_left:
			finish();
			break;
		case R.id.iv_head_right:
			// Deletion runs only after confirmation; cancel just closes the dialog.
			new MyAlertDialog(mActivity).builder().setMsg("确定删除该好友？")
			.setPositiveButton("删除", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteFriend();
				}
			}).setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
			break;
		case R.id.iv_bianji_inhead:
			Intent intent = new Intent(mActivity, PersonalInfoActivity.class);
			intent.putExtra("user", user);
			// Started for result so onActivityResult can reload the edited profile.
			startActivityForResult(intent, OPEN_ACTIVITY_FINISH);
			break;
		case R.id.refuse_tv:
			// Refusing hides all three bottom controls and sends the notification's pos and type
			// in the broadcast.
			tvAgree.setVisibility(View.GONE);
			tvRefuse.setVisibility(View.GONE);
			footer.setVisibility(View.GONE);
			Intent refuse = new Intent("com.cynora.thinkchat.intent.action.NOTIFY_REFRUSE_ADD_FRIEND");
			refuse.putExtra("pos", notify_pos);
			refuse.putExtra("type", notify_type);
			sendBroadcast(refuse);
			break;
		case R.id.agree_tv:
			tvAgree.setVisibility(View.GONE);
			tvRefuse.setVisibility(View.GONE);
			// Agreeing switches the page to friend mode locally. Clearing isAddFriend makes a
			// later footer click open a chat instead of applying again.
			isAddFriend = false;
			footer.setVisibility(View.VISIBLE);
			footer.setText("发送消息");
			Intent agree = new Intent("com.cynora.thinkchat.intent.action.NOTIFY_AGREE_ADD_FRIEND");
			agree.putExtra("pos", notify_pos);
			agree.putExtra("type", notify_type);
			sendBroadcast(agree);
			break;
		case R.id.footer:
			if (chatUser == null) {
				break;
			}
			if (isAddFriend) {
				applyFriend();
			} else {
				Intent chat = new Intent(mActivity, ChatMainActivity.class);
				// Reuses the existing single chat session (type 100) for this user, or builds a
				// new one from the chat profile's nickname and small head image.
				TCSession session = TCChatManager.getInstance().getSessionByID(userCode, 100);
				if (session == null) {
					session = new TCSession();
					session.setChatType(100);
					session.setSessionName(chatUser.getNickname());
					session.setSessionHead(chatUser.getHeadsmall());
					session.setFromId(userCode);
				}
				chat.putExtra("session", session);
				startActivity(chat);
				// This page closes once the chat opens.
				finish();
			}
			break;
		}
	}

	/**
	 * 删除好友: 会话、聊天记录和缓存的好友一起删除
	 */
	private void deleteFriend() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("fuid", userCode);
		loadData(HttpRequest.HttpMethod.GET, "user/api/deleteFriend", params, 1, new CallBack() {
			@Override
			public void onSuccess(MyResponseInfo responseInfo) {
				// After the server confirms, local traces are removed in this order: the chat
				// record clear broadcast, the session, and cached UserEntity rows whose uid equals
				// this code.
				if (responseInfo.state != null && responseInfo.state.getCode() == 0) {
					Intent clear = new Intent("com.cynora.thinkchat.intent.action.ACTION_CLEAR_RECORD");
					clear.putExtra("id", userCode);
					clear.putExtra("chatType", 100);
					sendBroadcast(clear);
					TCChatManager.getInstance().deleteSession(userCode, 100);
					try {
						appContext.getDbUtils().delete(UserEntity.class, WhereBuilder.b("uid", "=", userCode));
					} catch (DbException e) {
						LogUtils.e("deleteFriend: " + e);
					}
					sendBroadcast(new Intent("com.cynora.thinkchat.intent.action.DESTORY_ACTION"));
					sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_COUNT_ACTION"));
					Intent deleted = new Intent("com.dravenex.kejigongshe.action.ACTION_DELETE_FRIEND");
					deleted.putExtra("id", userCode);
					sendBroadcast(deleted);
					finish();
				} else if (responseInfo.state != null) {
					Toast.makeText(mActivity, responseInfo.state.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("user/api/deleteFriend: " + msg);
			}
		});
	}

	/**
	 * 申请添加好友
	 */
	private void applyFriend() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("fuid", userCode);
		loadData(HttpRequest.HttpMethod.GET, "user/api/applyAddFriend", params, 1, new CallBack() {
			@Override
			public void onSuccess(MyResponseInfo responseInfo) {
				if (responseInfo.state != null && responseInfo.state.getCode() == 0) {
					Toast.makeText(mActivity, getString(R.string.apply_friend_success) + ".两秒后,返回上一页.",
							Toast.LENGTH_SHORT).show();
				} else if (responseInfo.state != null) {
					Toast.makeText(mActivity, responseInfo.state.getMsg(), Toast.LENGTH_SHORT).show();
				}
				// 两秒后,返回上一级
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 2000);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("user/api/applyAddFriend: " + msg);
				Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so even a cancelled edit reloads the page.
		if (requestCode == OPEN_ACTIVITY_FINISH) {
			getDataFromServer();
		}
	}

	/**
	 * 下载论文附件
	 */
	@Override
	public void setOnClickLoadIcon(String attachUrl, String attachFileName) {
		AttachDownloader.download(mActivity, attachUrl, attachFileName);
	}

	@Override
	public List<UserEducationEntity> getEducationList() {
		// Null until the first successful load.
		return myHomePageData == null ? null : myHomePageData.getUserEducations();
	}

	@Override
	public UserEntity getUser_2() {
		// Null until the profile loads, or when the response carried no user.
		return user;
	}

	/**
	 * 一行: 分组标题和内容
	 */
	public static class ItemEntity {
		private String mhTitle;
		private ViewGroup vgContent;

		public ItemEntity(String mhTitle, ViewGroup vgContent) {
			this.mhTitle = mhTitle;
			this.vgContent = vgContent;
		}

		public String getMhTitle() {
			return mhTitle;
		}

		public ViewGroup getLlContent() {
			return vgContent;
		}
	}
}
