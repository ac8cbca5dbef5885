/*
 * Shows a user's profile page and offers the action that fits it. With no "fuid" extra the page
 * shows the signed-in user; otherwise it shows another user and offers add friend, send message,
 * or accept/refuse a friend request opened from a notification. onCreate registers mReceiver and
 * calls initComponent, which reads the intent extras, binds views and starts getUserDetail, whose
 * callback stores mUser and calls update to fill fields and choose visible buttons. onClick and
 * the pop-up menu then drive applyFriend, deleteFriend, chat launch and sharing, while isAddFriend
 * and the notify_ fields are state that update, onClick and mReceiver all read and change.
 */
package com.dravenex.kejigongshe.chat.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.chat.activity.base.IndexActivity;
import com.dravenex.kejigongshe.chat.base.Common;
import com.dravenex.kejigongshe.chat.http.CallBack;
import com.dravenex.kejigongshe.chat.http.MyResponseInfo;
import com.dravenex.kejigongshe.chat.widget.CircleImageView;
import com.dravenex.kejigongshe.entity.ShareEntity;
import com.dravenex.kejigongshe.entity.UserEntity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;

public class UserInfoActivity extends IndexActivity{
	
	private CircleImageView mHeaderImageView;
	private TextView mNickNameTextView,deletChat,deleteFriend,shareBtn,name;
	private TextView mSignTextView;
	private TextView mSexTextView;
	private TextView mBirthdayTextView;
	private TextView mAddressTextView;
	private TextView mPhoneTextView;
	private TextView mEmailTextView;
	private TextView footer,tvAgree,tvRefuse;
	private Button mApplyBtn;
	private Button mSendBtn;
	private UserEntity mUser;
	private String mFuid;
	private Context mContext;
	private View popView;
	private PopupWindow popupWindow;

	/**
	 * Selects what a footer click does: true sends a friend request, false opens the chat; set by
	 * update, the agree button and deleteFriend.
	 */
	private Boolean isAddFriend = false;

	/**
	 * The notify_ fields are filled only when the intent has a non-empty "isgroup" extra;
	 * otherwise they keep these defaults and update never shows the agree/refuse buttons.
	 * notify_pos and notify_type are only echoed back in the agree/refuse broadcasts, and
	 * notify_isprocessed 0 means the request is still pending.
	 */
	private String notify_isGroup = "";
	private int notify_pos = 0;
	private int notify_isprocessed = 0;
	private int notify_type = 0;

	/**
	 * Action that makes this page reload its data; mReceiver acts on it only while the page shows
	 * the user's own profile, i.e. mFuid is empty.
	 */
	public static final String ACTION_REFRESH_USER_INFO = "com.cynora.thinkchat.intent.action.ACTION_REFRESH_USER_INFO";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		registerFinishReceiver();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cynora.thinkchat.intent.action.ACTION_AGREE_FRIEND");
		filter.addAction(ACTION_REFRESH_USER_INFO);
		// Unregistered in onDestroy; the two calls must stay paired, since unregistering a
		// receiver that was never registered throws IllegalArgumentException.
		registerReceiver(mReceiver, filter);

		initComponent();
	}

	private void initComponent(){
		
		// A null or empty mFuid means the own profile: getUserDetail then sends no fuid, and
		// update hides the footer and the more button.
		mFuid = getIntent().getStringExtra("fuid");
		
//		这里是如果是从通知栏进入查看用户信息,则显示同意和拒绝按钮
		notify_isGroup = getIntent().getStringExtra("isgroup");
		if(notify_isGroup != null && !notify_isGroup.equalsIgnoreCase("")){
			notify_pos = getIntent().getIntExtra("pos", 0);
			notify_isprocessed = getIntent().getIntExtra("isprocessed", 0);
			notify_type = getIntent().getIntExtra("type", 0);
		}

		setTitleContent(R.drawable.back_icon, R.drawable.more_icon, getString(R.string.user_home));
		footer = (TextView)findViewById(R.id.footer);
		footer.setOnClickListener(this);

		tvRefuse  = (TextView)findViewById(R.id.refuse_tv);
		tvRefuse.setOnClickListener(this);

		tvAgree  = (TextView)findViewById(R.id.agree_tv);
		tvAgree.setOnClickListener(this);

		mHeaderImageView = (CircleImageView)findViewById(R.id.header);

		mNickNameTextView = (TextView)findViewById(R.id.name);

		name=(TextView)findViewById(R.id.nickname);

		getUserDetail();
		
		// Shown by default; update hides it again for the own profile, for non-friends and while a
		// notification request is pending.
		mRightBtn.setVisibility(View.VISIBLE);
		
		mSignTextView = (TextView)findViewById(R.id.sign);
		mSexTextView = (TextView)findViewById(R.id.sex);
		mBirthdayTextView = (TextView)findViewById(R.id.birthday);
		mAddressTextView = (TextView)findViewById(R.id.address);
		mPhoneTextView = (TextView)findViewById(R.id.phone);
		mEmailTextView = (TextView)findViewById(R.id.email);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	/**
	 * Does nothing while mUser is null. Empty profile fields are skipped, so those views keep
	 * their layout text. The button rules are: own uid hides footer and more button; friend sets
	 * footer to send message; non-friend sets footer to add friend and hides the more button; a
	 * pending notification request swaps the footer for the agree/refuse buttons.
	 */
	private void update(){
		if(mUser != null){
			if (!TextUtils.isEmpty(mUser.getHeadsmall())){
				appContext.getXUtilsImageLoader().display(mUser.getHeadsmall(), mHeaderImageView);
			}
			mNickNameTextView.setText(mUser.getNickname());
			name.setText(mUser.getNickname());// 用户昵称
			if (!TextUtils.isEmpty(mUser.getSign())){
				 mSignTextView.setText(mUser.getSign());
			 }	
			 if (!TextUtils.isEmpty(mUser.getSex())){
				 // A sex value of "1" shows female; any other non-empty value shows male.
				 String sex = "男";
				 if(mUser.getSex().equalsIgnoreCase("1")){
					 sex = "女";
				 }
				 mSexTextView.setText(sex);
			 }	
			 if (!TextUtils.isEmpty(mUser.getBirthday())){
				 mBirthdayTextView.setText(mUser.getBirthday());
			 }	
			 if (!TextUtils.isEmpty(mUser.getHomeplace())){
				 mAddressTextView.setText(mUser.getHomeplace());
			 }
			 if (!TextUtils.isEmpty(mUser.getMobile())){
				 mPhoneTextView.setText(mUser.getMobile());
			 }
			 if (!TextUtils.isEmpty(mUser.getEmail())){
				 mEmailTextView.setText(mUser.getEmail());
			 }
			// Catches the case where the page was opened with the signed-in user's own uid rather
			// than with no fuid at all.
			if(mFuid != null && mFuid.equals(Common.getUid(mActivity))){// 查看自己的主页,没有添加好友

				footer.setVisibility(View.GONE);
				mRightBtn.setVisibility(View.GONE);
			}else{
				if (!TextUtils.isEmpty(mFuid)){

					if(mUser.getIsfriend() != 0){//已经是朋友了,就显示消息不显示添加好友按钮
						isAddFriend = false;
						footer.setText("发送消息");
						if(notify_isGroup != null && !notify_isGroup.equalsIgnoreCase("") && notify_isprocessed==0){
							tvAgree.setVisibility(View.VISIBLE);
							tvRefuse.setVisibility(View.VISIBLE);
							footer.setVisibility(View.GONE);
							mRightBtn.setVisibility(View.GONE);
						}else{
							tvAgree.setVisibility(View.GONE);
							tvRefuse.setVisibility(View.GONE);
							footer.setVisibility(View.VISIBLE);
							mRightBtn.setVisibility(View.VISIBLE);
						}
					}else{
						footer.setText("加为好友");
						isAddFriend = true;
						mRightBtn.setVisibility(View.GONE);
						if(notify_isGroup != null && !notify_isGroup.equalsIgnoreCase("") && notify_isprocessed==0){
							tvAgree.setVisibility(View.VISIBLE);
							tvRefuse.setVisibility(View.VISIBLE);
							footer.setVisibility(View.GONE);
						}else{
							tvAgree.setVisibility(View.GONE);
							tvRefuse.setVisibility(View.GONE);
							footer.setVisibility(View.VISIBLE);
						}
					}
				} else{
					footer.setVisibility(View.GONE);
					mRightBtn.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * The footer ignores clicks until mUser has loaded. Agree and refuse change only local views
	 * and state, then broadcast pos and type; neither calls the server from this class.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.refuse_tv:
				tvAgree.setVisibility(View.GONE);
				tvRefuse.setVisibility(View.GONE);
				footer.setVisibility(View.GONE);
				// Refusing leaves the footer hidden as well, so the page offers no further action
				// until it is reopened.
				Intent intent_2 = new Intent("com.cynora.thinkchat.intent.action.NOTIFY_REFRUSE_ADD_FRIEND");
				intent_2.putExtra("pos",notify_pos);
				intent_2.putExtra("type",notify_type);
				sendBroadcast(intent_2);
				break;
			case R.id.agree_tv:
				tvAgree.setVisibility(View.GONE);
				tvRefuse.setVisibility(View.GONE);
				footer.setVisibility(View.VISIBLE);
				footer.setText("发送消息");
				mRightBtn.setVisibility(View.VISIBLE);//同意好友了,可以开启删除好友了
				isAddFriend = false;
				// Marking the request processed keeps a later update, for example one triggered by
				// ACTION_AGREE_FRIEND, from showing agree/refuse again.
				notify_isprocessed = 1;
				Intent intent_1 = new Intent("com.cynora.thinkchat.intent.action.NOTIFY_AGREE_ADD_FRIEND");
				intent_1.putExtra("pos",notify_pos);
				intent_1.putExtra("type",notify_type);
				sendBroadcast(intent_1);
				break;
			case R.id.footer:
				if(mUser != null){
					// The friend request is sent and, once the server has answered, the page
					// closes 2000 ms later. The success toast text promises this same two-second
					// delay, so keep them in step.
					if(isAddFriend){
						applyFriend();
					}else{
						Intent intent = new Intent(mActivity, ChatMainActivity.class);
						// Reuses the stored session for this id with chat type 100, or builds a
						// new one from the loaded profile, which is why mUser must be non-null
						// here.
						TCSession session = TCChatManager.getInstance().getSessionByID(mFuid, 100);
						if(session == null){
							session = new TCSession();
							session.setChatType(100);
							session.setSessionName(mUser.getNickname());
							session.setSessionHead(mUser.getHeadsmall());
							session.setFromId(mUser.getUid());
						}
						intent.putExtra("session", session);
						startActivity(intent);
						// Finishing removes this page, so leaving the chat returns to the screen
						// before it.
						finish();
					}
				}
				break;
			case  R.id. rightlayout:
				// Clicks do nothing while the more button is hidden, so the menu is unreachable
				// for the own profile and for non-friends; a second tap closes an open menu.
				if (mRightBtn.getVisibility() == View.VISIBLE ){
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					} else {
						showMorePopwindow(v);
					}
				}

				break;

			default:
				break;
		}
	}
	
	/**
	 * Sends GET user/api/detail, adding fuid only when it is set. On code 0 the data becomes
	 * mUser; for the own profile it is saved as the login result and the uid and token are
	 * refreshed, and for another user it is broadcast within this app's package. update then runs.
	 * A non-zero code shows the server message and keeps the previous mUser; a network failure
	 * only hides the progress dialog.
	 */
	private void getUserDetail(){
		RequestParams params = new RequestParams();
		if (!TextUtils.isEmpty(mFuid)){
			params.addQueryStringParameter("fuid", mFuid);
		}
		
		loadData(HttpRequest.HttpMethod.GET, "user/api/detail", 
				params, 1, new CallBack() {
					@Override
					public void onSuccess(MyResponseInfo responseInfo) {
						hideProgressDialog();
						if(responseInfo.state.getCode() == 0){
							mUser = appContext.getGson().fromJson(responseInfo.data, UserEntity.class);
							// 如果TextUtils.isEmpty(fuid)为true,则查看自己用户资料
							if(TextUtils.isEmpty(mFuid) && mUser != null){
								UserEntity loginResult = Common.getLoginResult(mActivity);
								// The saved login result takes its password from the previously
								// saved result, not from the detail response.
								mUser.setPassword(loginResult.getPassword());
								Common.saveLoginResult(mActivity, mUser);
								Common.setUid(mUser.getUid());
								Common.setToken(mUser.getmToken());

							}else if(mUser != null){
								Intent intent = new Intent("com.dravenex.kejigongshe.action.ACTION_REFRESH_USER_INFO");
								intent.setPackage(mActivity.getPackageName());
								intent.putExtra("user_info", mUser);
								mActivity.sendBroadcast(intent);
							}
							update();
						}else{
							showToast(responseInfo.state.getMsg());
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						hideProgressDialog();
					}
				});
	}
	/**
	 * The pop-up and its three listeners are built on the first call and reused afterwards. Each
	 * call reapplies focus, outside-touch and background settings, then anchors the pop-up below
	 * v. PopupWindow needs a background drawable to close on outside touches on older Android
	 * versions.
	 */
	private void showMorePopwindow(View v) {

		if (popupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) mActivity
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			popView = inflater.inflate(R.layout.user_info_more_dialog, null);
			deletChat = (TextView) popView.findViewById(R.id.delet_chat);
			deleteFriend = (TextView) popView.findViewById(R.id.delet_friend);
			shareBtn = (TextView) popView.findViewById(R.id.share);
			// Deleting the chat, after confirmation, broadcasts a clear-record request with the id
			// and chat type 100, deletes the local session and broadcasts a session-count update;
			// the friendship itself is left as it is.
			deletChat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					final AlertDialog myDialog = new AlertDialog.Builder(mActivity).create();
					if(!myDialog.isShowing())
					{
						// show comes before setContentView so the custom layout replaces the
						// dialog's content rather than being replaced when the dialog is first
						// created.
						myDialog.show();
					}
					myDialog.getWindow().setContentView(R.layout.delete_chat_dialog);
					myDialog.getWindow().findViewById(R.id.back_dialog).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							myDialog.dismiss();
						}
					});
					myDialog.getWindow().findViewById(R.id.ok_dialog).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent("com.cynora.thinkchat.intent.action.ACTION_CLEAR_RECORD");
							intent.putExtra("id",mFuid);
							intent.putExtra("chatType", 100);
							mActivity.sendBroadcast(intent);
							TCChatManager.getInstance().deleteSession(mFuid, 100);

							mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_COUNT_ACTION"));
							myDialog.dismiss();
						}
					});



				}
			});
			deleteFriend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					final AlertDialog myDialog = new AlertDialog.Builder(mActivity).create();
					if(!myDialog.isShowing())
					{
						myDialog.show();
					}
					myDialog.getWindow().setContentView(R.layout.exit_dialog);
					myDialog.getWindow().findViewById(R.id.back_dialog).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							myDialog.dismiss();
						}
					});
					myDialog.getWindow().findViewById(R.id.ok_dialog).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// deleteFriend's callback hides this progress dialog on every path.
							showProgressDialog(getResources().getString(R.string.send_loading));
							deleteFriend();
							popupWindow.dismiss();

							myDialog.dismiss();
						}
					});



				}
			});
			shareBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					// Sharing does nothing until the profile has loaded; the entity carries uid,
					// nickname and small head image with share type 1 and goes to
					// AddressBoxActivity as "data".
					if (null != mUser){
						ShareEntity shareEntity = new ShareEntity();
						shareEntity.shareId = mUser.getUid();
						shareEntity.shareTitle = "科技北斗—个人主页";
						shareEntity.shareContent = mUser.getNickname();
						shareEntity.sharePic = mUser.getHeadsmall();
						shareEntity.shareType = 1;
						Intent intent = new Intent(mActivity, AddressBoxActivity.class);
						intent.putExtra("data", shareEntity);
						startActivity(intent);
					}
				}
			});
			popupWindow = new PopupWindow(popView,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.update();

		popupWindow.showAsDropDown(v);
	}

	/**
	 * 申请添加好友
	 */
	private void applyFriend(){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("fuid", mFuid);
		loadData(HttpRequest.HttpMethod.GET, "user/api/applyAddFriend", params,
				1, new CallBack() {
					@Override
					public void onSuccess(MyResponseInfo responseInfo) {
						hideProgressDialog();
						if(responseInfo.state.getCode() == 0){
							showToast(mActivity.getString(R.string.apply_friend_success)+".两秒后,返回上一页.");
						}else{
							showToast(responseInfo.state.getMsg());
						}
						// 两秒后,返回上一级
						Handler handler = new Handler();
						// The finish is scheduled for non-zero server codes too, so a rejected
						// request also closes the page, while onFailure leaves it open. The
						// Handler binds to the looper of the thread running this callback.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						}, 2000);
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						hideProgressDialog();
						showToast(msg);
					}
				});
	}

	/**
	 * 删除好友
	 */
	private void deleteFriend(){
		// Sends GET user/api/deleteFriend for mFuid. On code 0 it clears the chat record and local
		// session as the delete-chat menu item does, then broadcasts the destroy, session-count
		// and delete-friend actions before finishing. A non-zero code shows the server message; a
		// network failure shows its message only when the message is non-empty.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("fuid", mFuid);
		loadData(HttpRequest.HttpMethod.GET, "user/api/deleteFriend", params,
				1, new CallBack() {
					@Override
					public void onSuccess(MyResponseInfo responseInfo) {
						if(responseInfo.state.getCode() == 0){
							getUserDetail();
							hideProgressDialog();
							isAddFriend = true;
							Intent intent = new Intent("com.cynora.thinkchat.intent.action.ACTION_CLEAR_RECORD");
							intent.putExtra("id",mFuid);
							intent.putExtra("chatType", 100);
							mActivity.sendBroadcast(intent);
							TCChatManager.getInstance().deleteSession(mFuid, 100);
							mActivity.sendBroadcast(new Intent("com.cynora.thinkchat.intent.action.DESTORY_ACTION"));
							mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_COUNT_ACTION"));
							Intent intent1 = new Intent("com.dravenex.kejigongshe.action.ACTION_DELETE_FRIEND");
							intent1.putExtra("id",mFuid);
							mActivity.sendBroadcast(intent1);
							finish();//删除好友成功,返回上一页
						}else{
							hideProgressDialog();
							showToast(responseInfo.state.getMsg());
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						hideProgressDialog();
						if (!TextUtils.isEmpty(msg)) {
							showToast(msg);
						}
					}
				});
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				if (action
						.equals("com.cynora.thinkchat.intent.action.ACTION_AGREE_FRIEND")) {
					String uid = intent.getStringExtra("uid");
					// The broadcast counts only when its uid matches the profile on screen and the
					// profile has loaded. update then reapplies the friend branch, where
					// notify_isprocessed still decides whether agree/refuse stay visible.
					if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(mFuid) && uid.equals(mFuid) && mUser != null) {
						mUser.setIsfriend(1);
						update();
					}
				}else if (action.equals(ACTION_REFRESH_USER_INFO)){
					// Reloading happens only for the own profile; pages showing another user
					// ignore this action.
					if (TextUtils.isEmpty(mFuid)){//查看自己
						getUserDetail();
					}
				}
			}
		}
	};

}
