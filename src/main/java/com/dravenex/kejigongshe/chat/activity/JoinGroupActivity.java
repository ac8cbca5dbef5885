/*
 * Shows a group the user may ask to join, with its latest news card. onCreate reads the group id,
 * binds the views, then starts two separate requests: the SDK group detail and an HTTP latest-news
 * call. The detail listener stores mGroup and posts code 1, and the handler then fills the header
 * through update. The join button posts a loading text, then calls applyAddGroup. Success posts
 * APPLY_ADD_GROUP_SUCCESS, which hides the progress and shows a toast; SDK errors go to the base
 * handler as code 3 with their message.
 */
package com.dravenex.kejigongshe.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.ProjectDetailActivity;
import com.dravenex.kejigongshe.chat.activity.base.IndexActivity;
import com.dravenex.kejigongshe.chat.base.FeatureFunction;
import com.dravenex.kejigongshe.chat.http.CallBack;
import com.dravenex.kejigongshe.chat.http.MyResponseInfo;
import com.dravenex.kejigongshe.chat.utils.ImageLoader;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cynora.thinkchatsdk.Interface.TCBaseListener;
import com.cynora.thinkchatsdk.Interface.TCGroupDetailListener;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCGroup;

/**
 * 群组加群界面
 */
public class JoinGroupActivity extends IndexActivity
{
	private TextView joinGroup;
	private String mGroupID;
	private TextView mGroupNameTextView, mGroupIDTextView,
			mGroupCreateName;
	private ImageView mGroupHeaderView;

	private TCGroup mGroup;

	private TextView mDYTime, mDYContent, mDYTitle;
	/**
	 * News card: made visible and clickable only after getGroupLatestNews has read every required
	 * field.
	 */
	LinearLayout mDYLayout;
	private ImageLoader mImageLoader = new ImageLoader();

	/**
	 * Handler code for an accepted join application; code 1 in the same handler means the group
	 * detail has arrived.
	 */
	private static final int APPLY_ADD_GROUP_SUCCESS = 17;

	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			// Posted by mListener only after mGroup is assigned, so update finds the detail
			// already stored.
			case 1:
				update();
				break;
			case APPLY_ADD_GROUP_SUCCESS:
				baseHideProgressDialog();
				showToast(mActivity.getString(R.string.apply_group_success));
				break;
			default:
				break;
			}
		}
	};

	private TCGroupDetailListener mListener = new TCGroupDetailListener()
	{

		@Override
		public void onProgress(int progress)
		{

		}

		@Override
		public void onError(TCError error)
		{
			Message message = new Message();
			message.what = 3;
			message.obj = error.errorMessage;
			mBaseHandler.sendMessage(message);
		}

		@Override
		public void doComplete(TCGroup group)
		{
			// A null group still posts the message, but update checks for null and leaves the
			// screen unchanged.
			mGroup = group;
			mHandler.sendEmptyMessage(1);
		}

		@Override
		public void doComplete()
		{

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_group_layout);
		setTitleContent(R.drawable.back_icon, 0, "");
		Intent intent = getIntent();
		mGroupID = intent.getStringExtra("groupid");
		// Views are bound before the two requests below, whose callbacks write into them.
		initComment();
		getGroupDetail();
		getGroupLatestNews();
	}

	/**
	 * 控件初始化
	 * 
	 * @Title: initComment
	 * @return void
	 */
	private void initComment()
	{
		mGroupHeaderView = (ImageView) findViewById(R.id.header);
		mGroupNameTextView = (TextView) findViewById(R.id.group_name);
		mGroupIDTextView = (TextView) findViewById(R.id.group_id);
		mGroupCreateName = (TextView) findViewById(R.id.group__master_name);
		joinGroup = (TextView) findViewById(R.id.join);
		joinGroup.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Message message = new Message();
				message.obj = mActivity.getString(R.string.send_loading);
				// The loading text goes to the base handler as code 6. The success path hides it
				// through baseHideProgressDialog; errors are posted as code 3.
				message.what = 6;
				mBaseHandler.sendMessage(message);
				applyAddGroup();
			}
		});

		mDYTitle = (TextView) findViewById(R.id.dy_title);
		mDYTime = (TextView) findViewById(R.id.dy_time);
		mDYContent = (TextView) findViewById(R.id.dy_content);
		mDYLayout = (LinearLayout) findViewById(R.id.dynamic_layout);
	}

	/**
	 * 申请群验证
	 * 
	 * @return void
	 */
	private void applyAddGroup()
	{
		TCChatManager.getInstance().applyAddGroup(mGroupID,
				new TCBaseListener()
				{

					@Override
					public void onProgress(int progress)
					{
					}

					@Override
					public void onError(TCError error)
					{
						Message message = new Message();
						message.what = 3;
						message.obj = error.errorMessage;
						mBaseHandler.sendMessage(message);
					}

					@Override
					public void doComplete()
					{
						mHandler.sendEmptyMessage(APPLY_ADD_GROUP_SUCCESS);
					}
				});
	}

	/**
	 * 群详情
	 * 
	 * @Title: getGroupDetail
	 * @return void
	 */
	private void getGroupDetail()
	{
		TCChatManager.getInstance().getTCGroupDetail(mGroupID, mListener);
	}

	/**
	 * 更新UI
	 * 
	 * @Title: update
	 * @return void
	 */
	private void update()
	{
		if (null != mGroup)
		{
			titileTextView.setText(mGroup.getGroupName());
			// A non-empty large logo URL is loaded by ImageLoader into the header; otherwise the
			// default group icon is set.
			if (!TextUtils.isEmpty(mGroup.getGroupLogoLarge()))
			{
				mImageLoader.getBitmap(mActivity, mGroupHeaderView, null,
						mGroup.getGroupLogoLarge(), 0, false, false);
			}
			else
			{
				mGroupHeaderView.setImageResource(R.drawable.group_default_icon);
			}
			mGroupNameTextView.setText(mGroup.getGroupName());
			// Shows the id received in the Intent, not one read from the group object.
			mGroupIDTextView.setText(mGroupID);
			mGroupCreateName.setText(mGroup.getCreatorName());
		}
	}

	/**
	 * 获取俱乐部的最新动态
	 * 
	 * @return void
	 */
	private void getGroupLatestNews()
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("groupId", mGroupID);
		loadData(HttpRequest.HttpMethod.GET, "user/api/getLatestNews", params, 1,
				new CallBack()
				{

					@Override
					public void onSuccess(MyResponseInfo responseInfo)
					{

						// Skips bodies that are empty or the literal text "null"; in that case the
						// card is left as it is.
						if (!TextUtils.isEmpty(responseInfo.data)
								&& !responseInfo.data.equals("null"))
						{
							JsonObject object = appContext
									.getGson()
									.fromJson(responseInfo.data,
											JsonObject.class);
							if (object != null)
							{
								String title, content, time, userImg, project_code;
								// A missing title, content, creatTime or projectCode, or an
								// unparsable time, ends here before the layout is made visible.
								try
								{
									title = object.get("title").getAsString();
									if (!TextUtils.isEmpty(title))
									{
										mDYTitle.setText(title);
									}
									content = object.get("content")
											.getAsString();
									if (!TextUtils.isEmpty(content))
									{
										mDYContent.setText(content);
									}
									// creatTime is read with toString, not getAsString, then
									// parsed as a long. A JSON number 123 parses, but a quoted
									// "123" keeps its quotes and fails into the catch.
									time = object.get("creatTime").toString();
									mDYTime.setText(FeatureFunction
											.getEMCCSecondTime(Long
													.parseLong(time)));
									project_code = object.get("projectCode")
											.getAsString();
								}
								catch (Exception e)
								{
									return;
								}
								mDYLayout.setVisibility(View.VISIBLE);
								// A card without an avatar is still shown; the detail screen
								// then shows its default one.
								userImg = object.has("userImg") && !object.get("userImg").isJsonNull()
										? object.get("userImg").getAsString() : "";
								// Copied into finals so the click listener can capture them. A tap
								// opens ProjectDetailActivity with the project code, an empty
								// userCode and the avatar URL.
								final String code = project_code;
								final String img = userImg;
								mDYLayout.setOnClickListener(new View.OnClickListener()
								{
									
									@Override
									public void onClick(View v)
									{
										Intent intent = new Intent(mActivity, ProjectDetailActivity.class);
										intent.putExtra("code", code);
										intent.putExtra("userCode", "");
										intent.putExtra("userImg", img);
										mActivity.startActivity(intent);
									}
								});
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						// A failed request leaves the news card untouched and only hides the
						// progress display.
						hideProgressDialog();
					}
				});
	}
}
