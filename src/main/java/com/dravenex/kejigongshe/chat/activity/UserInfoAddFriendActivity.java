/*
 * Shows the profile of a user who sent a friend request and lets the current user accept or refuse
 * it. On creation it reads the "fuid" and "data" extras, wires both buttons to this activity, and
 * fetches the user with a GET to user/api/detail; a successful reply fills the avatar and both
 * name labels. Accept or refuse sends a GET carrying the same fuid, marks the notification as
 * processed through the chat SDK, broadcasts intents and shows the server's message. onClick
 * schedules finish() two seconds after the request is started, without waiting for the reply.
 */
package com.dravenex.kejigongshe.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.chat.activity.base.IndexActivity;
import com.dravenex.kejigongshe.chat.base.Common;
import com.dravenex.kejigongshe.chat.http.CallBack;
import com.dravenex.kejigongshe.chat.http.MyResponseInfo;
import com.dravenex.kejigongshe.entity.UserEntity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCNotifyVo;

/**
 *添加好友以前的用户详情信息
 */
public class UserInfoAddFriendActivity extends IndexActivity {

    /**
     * Filled from the detail response and still null until one succeeds, which is why update() and
     * the callback check it.
     */
    private UserEntity mUser;
    /**
     * Notification passed in as the "data" extra; it may be null, and then agree and refuse skip
     * updating it.
     */
    private TCNotifyVo notify;
    /**
     * Id of the requesting user, sent as the "fuid" query parameter of all three requests.
     */
    private String mFuid;
    private TextView name, nameTwo, agree, refuse;
    private ImageView head;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_add_friend);

        initComponent();
    }

    /**
     * 初始化控件
     */
    private void initComponent() {
        // Both extras are read before getUserDetail runs at the end of this method, because that
        // request depends on mFuid.
        mFuid = getIntent().getStringExtra("fuid");
        notify = (TCNotifyVo) getIntent().getSerializableExtra("data");
        setTitleContent(R.drawable.back_icon, 0, getString(R.string.friend_apply));
        name = (TextView) findViewById(R.id.name);
        nameTwo = (TextView) findViewById(R.id.name_two_tv);
        head = (ImageView) findViewById(R.id.header);
        agree = (TextView)findViewById(R.id.agree_tv);
        refuse = (TextView)findViewById(R.id.refuse_tv);
        // The activity itself is the listener; onClick dispatches on the view id.
        agree.setOnClickListener(this);
        refuse.setOnClickListener(this);

        getUserDetail();
    }

    private void getUserDetail() {
        RequestParams params = new RequestParams();
        // With no fuid the parameter is left out, and the success branch then treats the returned
        // record as the logged-in user's own.
        if (!TextUtils.isEmpty(mFuid)) {
            params.addQueryStringParameter("fuid", mFuid);
        }
        loadData(HttpRequest.HttpMethod.GET, "user/api/detail", params, 1, new CallBack() {
            @Override
            public void onSuccess(MyResponseInfo responseInfo) {
                hideProgressDialog();
                if (responseInfo.state.getCode() == 0) {
                    // Code 0 means success; the data field is parsed into a UserEntity with the
                    // app's Gson.
                    mUser = appContext.getGson().fromJson(responseInfo.data, UserEntity.class);
                    if (TextUtils.isEmpty(mFuid)) {
                        if (mUser != null) {
                            // The stored login record's password is copied onto the fresh record
                            // before the fresh record replaces it, so the saved password survives
                            // the overwrite.
                            UserEntity user = Common.getLoginResult(mActivity);

                            mUser.setPassword(user.getPassword());

                            /**
                             * 保存登录返回的用户信息
                             */
                            Common.saveLoginResult(mActivity, mUser);
                            // The global uid and token are refreshed from the same record, so they
                            // match the login data just saved.
                            Common.setUid(mUser.getUid());
                            Common.setToken(mUser.getmToken());
                        }
                    }  else {
                        if (mUser != null) {
                            // With a fuid, the fetched user is only displayed and nothing is
                            // saved.
                            update();
                        }
                    }
                } else {
                	showToast(responseInfo.state.getMsg());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failure only closes the progress dialog, so the labels keep their layout
                // defaults.
                hideProgressDialog();
            }

        });
    }

    private void update() {
        if (mUser != null) {
            // The small head image is loaded only when a URL is present; otherwise the layout's
            // image stays.
            if (!TextUtils.isEmpty(mUser.getHeadsmall())) {
                appContext.getXUtilsImageLoader().display(mUser.getHeadsmall(), head);
            }

            name.setText(mUser.getNickname());
            nameTwo.setText(mUser.getNickname());
        }
    }

    //同意添加好友
    private void agree() {
        final RequestParams params = new RequestParams();
        params.addQueryStringParameter("fuid", mFuid);
        loadData(HttpRequest.HttpMethod.GET, "user/api/agreeAddFriend", params, 1, new CallBack() {
            @Override
            public void onSuccess(MyResponseInfo responseInfo) {
                hideProgressDialog();
                if (responseInfo.state.getCode() == 0) {
                    // Accept writes processed state 1 and refuse writes 2, so the stored
                    // notification records which choice was made.
                    if (notify != null) {
                        notify.setProcessed(1);
                        TCChatManager.getInstance().updateNotify(notify);
                    }
                    // Accept sends both of these actions, while refuse sends only the second.
                    mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.REFRESH_FRIEND_ACTION"));
                    mActivity.sendBroadcast(new Intent("com.cynora.thinkchat.intent.action.ACTION_NOTIFY_SYSTEM_MESSAGE"));
                    // Both branches show the server's message with the same "returning in two
                    // seconds" suffix, matching the delayed finish() that onClick posts.
                    Toast.makeText(mActivity, responseInfo.state.getMsg()+".两秒后,返回上一页.", Toast.LENGTH_SHORT).show();
                }else {
                	Toast.makeText(mActivity, responseInfo.state.getMsg()+".两秒后,返回上一页.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                hideProgressDialog();
            }

        });
    }

    //拒绝添加好友
    private void refuse() {
        final RequestParams params = new RequestParams();
        params.addQueryStringParameter("fuid", mFuid);
        loadData(HttpRequest.HttpMethod.GET, "user/api/refuseAddFriend", params, 1, new CallBack() {
            @Override
            public void onSuccess(MyResponseInfo responseInfo) {
                hideProgressDialog();
                if (responseInfo.state.getCode() == 0) {
                    if (notify != null) {
                        notify.setProcessed(2);
                        TCChatManager.getInstance().updateNotify(notify);
                    }
                    mActivity.sendBroadcast(new Intent("com.cynora.thinkchat.intent.action.ACTION_NOTIFY_SYSTEM_MESSAGE"));
                    Toast.makeText(mActivity, responseInfo.state.getMsg()+".两秒后,返回上一页.", Toast.LENGTH_SHORT).show();
                } else {
                	Toast.makeText(mActivity, responseInfo.state.getMsg()+".两秒后,返回上一页.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                hideProgressDialog();
            }

        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.leftlayout:
            // Closes at once, with no request.
            finish();
            break;
        case R.id.refuse_tv:
        	refuse();
        	// finish() is posted to run 2000 ms later, whether or not the refuse reply has arrived
        	// by then.
        	Handler handler1 = new Handler();
            handler1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 2000);
        	break;
        case R.id.agree_tv:
        	agree();
        	// Same 2000 ms delayed finish() as refuse, started right after the accept request is
        	// sent.
        	Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 2000);
        	break;
        default:
            break;
        }

    }

}
