package com.dravenex.kejigongshe.chat.activity.base;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.SelectLaunchActivity;
import com.dravenex.kejigongshe.app.AppContext;
import com.dravenex.kejigongshe.app.AppManager;
import com.dravenex.kejigongshe.chat.activity.ChatMainActivity;
import com.dravenex.kejigongshe.chat.activity.NotifyActivity;
import com.dravenex.kejigongshe.chat.base.Common;
import com.dravenex.kejigongshe.chat.base.FeatureFunction;
import com.dravenex.kejigongshe.chat.utils.BadgeUtil;
import com.dravenex.kejigongshe.entity.SysNotifyContent;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.tools.SharedPreferencesUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.cynora.thinkchatsdk.Interface.LoginListenser;
import com.cynora.thinkchatsdk.Interface.TCGroupListListener;
import com.cynora.thinkchatsdk.Interface.TCNotifyListener;
import com.cynora.thinkchatsdk.Interface.TCNotifyMessageListener;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCGroup;
import com.cynora.thinkchatsdk.entity.TCMessage;
import com.cynora.thinkchatsdk.entity.TCNotifyVo;
import com.cynora.thinkchatsdk.entity.TCPageInfo;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有聊天页面的父类
 */
public class ChatManageActivity extends TabActivity {

    /**
     * 登录请求值
     */
    public static final int LOGIN_REQUEST = 0x7280;
    /**
     * 通知栏ID
     */
    public static final int NOTION_ID = 1000000023;
    /**
     * 网络错误
     */
    public static final int MSG_NETWORK_ERROR = 0x2c2a;
    /**
     * 请求超时
     */
    public static final int MSG_TICE_OUT_EXCEPTION = 0x2c2b;
    /**
     * 获取列表刷新方式
     */
    public final static int LIST_LOAD_FIRST = 501;
    public final static int LIST_LOAD_REFERSH = 502;
    public final static int LIST_LOAD_MORE = 503;
    /**
     * 显示加载更多图标
     */
    public final static int SHOW_LOADINGMORE_INDECATOR = 0x2b61;
    /**
     * 隐藏加载更多图标
     */
    public final static int HIDE_LOADINGMORE_INDECATOR = 0x2b62;
    /**
     * 显示等待对话框
     */
    public final static int SHOW_PROGRESS_DIALOG = 0x2b68;
    /**
     * 隐藏等待对话框
     */
    public final static int HIDE_PROGRESS_DIALOG = 0x2b69;
    /**
     * 显示下拉刷新动画
     */
    public final static int SHOW_SCROLLREFRESH = 0x2b6d;
    /**
     * 隐藏下拉刷新动画
     */
    public final static int HIDE_SCROLLREFRESH = 0x2b6e;
    /**
     * 更新列表页面
     */
    public static final int UPDATE_LIST_DATA = 0x2b6a;
    /**
     * 登录成功通知
     */
    public static final String LOGIN_SUCCESS_ACTION = "com.dravenex.kejigongshe.action.LOGIN_SUCCESS_ACTION";
    /**
     * 更新Session未读数
     */
    public static final String UPDATE_SESSION_UNREAD_COUNT = "com.dravenex.kejigongshe.action.UPDATE_SESSION_UNREAD_COUNT";
    /**
     * 显示Toast
     */
    public static final String ACTION_SHOW_TOAST = "com.dravenex.kejigongshe.action.ACTION_SHOW_TOAST";
    /**
     * 初始化服务器
     */
    public static final String ACTION_INIT_SERVER = "com.dravenex.kejigongshe.action.ACTION_INIT_SERVER";
    /**系统注销*/
    public static final String SYSTEM_EXIT = "com.dravenex.kejigongshe.action.SYSTEM_EXIT";
    /**
     * 网络状态改变广播
     */
    public static final String ACTION_NETWORK_CHANGE = ConnectivityManager.CONNECTIVITY_ACTION;
    /**
     * 账号注销广播
     */
    public static final String ACTION_LOGIN_OUT = "com.dravenex.kejigongshe.action.ACTION_LOGIN_OUT";
    /**
     * 被踢出或解散临时群聊
     */
    public static final String ACTION_KICK_OR_DELETE_TEMP_CHAT = "com.dravenex.kejigongshe.action.ACTION_KICK_OR_DELETE_TEMP_CHAT";
    protected Context mActivity;
    private boolean mIsRegisterReceiver = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
    }



    public void initServer() {
        TCChatManager.getInstance().setLogitiscServer("http://203.0.113.10/tj_sdk/index.php");
        mActivity.sendBroadcast(new Intent(LOGIN_SUCCESS_ACTION));
    }

    /**
     * 登录监听，登录成功时注册消息监听，账号冲突时退出
     */
    private LoginListenser mLoginListenser = new LoginListenser() {

        @Override
        public void onFailed(int code, String message) {



            Log.e("onFailed", message);
        }

        @Override
        public void onSuccess() {

            TCChatManager.getInstance().setNotifyMessageListener(mTCNotifyMessageListener);
            TCChatManager.getInstance().setNotifyListener(mNotifyListener);

        }

        @Override
        public void onConflict() {
            Intent intent = new Intent(ACTION_SHOW_TOAST);
            intent.putExtra("toast_msg", mActivity.getString(R.string.openfire_login_prompt));
            mActivity.sendBroadcast(intent);

            // 清除登录信息
            Common.saveLoginResult(mActivity, null);
            Common.setUid("");
            Common.setToken("");


            TCChatManager.getInstance().logoutXmpp(); // 下线

            mActivity.sendBroadcast(new Intent("com.cynora.thinkchat.intent.action.ACTION_FINISH"));
            mActivity.sendBroadcast(new Intent(ACTION_LOGIN_OUT));
        }
    };
    /**
     * 接收聊天消息
     */
    private TCNotifyMessageListener mTCNotifyMessageListener = new TCNotifyMessageListener() {

        @Override
        public void doComplete(TCMessage tcMessage) {

            Intent intent = new Intent("com.cynora.thinkchat.intent.action.ACTION_NOTIFY_CHAT_MESSAGE");
            intent.putExtra("tcmessage", tcMessage);
            mActivity.sendBroadcast(intent);
            // 发广播刷新会话列表，显示未读数据
            mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_COUNT_ACTION"));
            String content = null;
            switch (tcMessage.getMessageType()) {
                case 1: // 文本
                    content = tcMessage.getTextMessageBody().getContent();
                    break;
                case 2: // 图片
                    content = " <" + mActivity.getString(R.string.get_picture) + " > ";
                    break;
                case 3: // 语音
                    content = " <" + mActivity.getString(R.string.get_voice) + " > ";
                    break;
                case 4: // 位置
                    content = " <" + mActivity.getString(R.string.get_location) + " > ";
                    break;
            }
            Notification notification = new Notification();
            notification.icon = R.drawable.logo;
            long nowTime = System.currentTimeMillis();
            if ((nowTime - Common.getNotificationTime(mActivity)) > 5000) {
                if (Common.getOpenSound(mActivity)) {
                    notification.defaults |= Notification.DEFAULT_SOUND;  //设置声音
                }
                Common.saveNotificationTime(mActivity, nowTime);
                notification.defaults |= Notification.DEFAULT_VIBRATE;  //设置震动
            }
            notification.defaults |= Notification.DEFAULT_LIGHTS;  //设置LED闪烁
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.when = nowTime;
            String typeName = "", id = "";
            TCSession session = null;

            if(tcMessage.getChatType() == 100){
                session = TCChatManager.getInstance().getSessionByID(tcMessage.getFromId(), tcMessage.getChatType());
            }else{
                session = TCChatManager.getInstance().getSessionByID(tcMessage.getToId(), tcMessage.getChatType());
            }
            //判断当前界面是否是聊天界面，如果是则直接刷新，否则发通知
            try {

                ActivityManager am = (ActivityManager) mActivity.getSystemService(ACTIVITY_SERVICE);
                ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
                if (cn.getClassName().equals(cn.getPackageName() + ".ChatMainActivity")) {
                            if(Common.getChatType(mActivity) == tcMessage.getChatType()&&FeatureFunction.isAppOnForeground(mActivity)){
                                return;
                            }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            mActivity.sendBroadcast(new Intent(UPDATE_SESSION_UNREAD_COUNT));

            if (Common.getAcceptMsgAuth(mActivity)) {
                if(tcMessage.getChatType() != 100) {
                    DbUtils db = AppContext.getApplication().getDbUtils();
                    try {
                        List<TCGroup> list = db.findAll(TCGroup.class);
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getGroupID().equals(tcMessage.getToId())) {
                                // 群设置为不接收消息时不提醒
                                if (list.get(i).getGroupGetMsg() == 0) {
                                    return;
                                }
                                break;
                            }
                        }
                    } catch (Exception e) {

                    }
                }
                    if (tcMessage.getChatType() == 100) {
                        typeName = tcMessage.getFromName();
                        id = tcMessage.getFromId();
                    } else {
                        typeName = tcMessage.getToName();
                        id = tcMessage.getToId();
                    }
                    Intent intent1 = new Intent(mActivity, ChatMainActivity.class);
                    intent1.putExtra("session", session);
                    if (FeatureFunction.isBackground(mActivity)) {
                        PendingIntent pendingIntent = PendingIntent.getActivity(mActivity, id.hashCode(), intent1, PendingIntent.FLAG_UPDATE_CURRENT);
                        notification.setLatestEventInfo(mActivity, typeName, content, pendingIntent);
                        if(Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")){
                            int unUreadCount = TCChatManager.getInstance().getUnreadCount();
                            // 计算出通知未读的个数
                            int notifyCount = TCChatManager.getInstance().queryNotifyUnreadCount();
                            unUreadCount = unUreadCount + notifyCount;
                            try {
                                Field field = notification.getClass().getDeclaredField("extraNotification");
                                Object extraNotification = field.get(notification);
                                Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount",int.class);
                                method.invoke(extraNotification, unUreadCount);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        NotificationManager manager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.notify(id.hashCode(), notification);
                    }

                }

        }
    };
    /**
     * 接收通知消息
     */
    private TCNotifyListener mNotifyListener = new TCNotifyListener() {

        @Override
        public void receive(TCNotifyVo tcNotifyVo) {
            deleteSameNotify();
            sendNotify(tcNotifyVo);
        }
    };


    /**
     * 发送系统消息通知
     *
     * @param tcNotifyVo
     */
    private void sendNotify(TCNotifyVo tcNotifyVo) {
        String content = tcNotifyVo.getContent();
        switch (tcNotifyVo.getType()) {
            case 10001:// 申请添加好友
                content = tcNotifyVo.getUser().getName() + mActivity.getString(R.string.apply_add_friend_with_you);

                break;
            case 10002:// 同意添加好友
                content = tcNotifyVo.getUser().getName() + mActivity.getString(R.string.agree_add_friend_with_you);
                Intent agreeAddFriend = new Intent("com.cynora.thinkchat.intent.action.ACTION_AGREE_FRIEND");
                agreeAddFriend.putExtra("uid", tcNotifyVo.getUser().getUserID());
                sendBroadcast(agreeAddFriend);
                // 发广播，刷新好友列表
                mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.REFRESH_FRIEND_ACTION"));
                break;
            case 10003:// 拒绝添加好友
                content = tcNotifyVo.getUser().getName() + mActivity.getString(R.string.refuse_add_friend_with_you);

                break;
            case 10004:// 解除好友通知
                content = tcNotifyVo.getUser().getName() + mActivity.getString(R.string.unbind_friendship);
                mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.REFRESH_FRIEND_ACTION"));
                Intent delFriendIntent1 = new Intent("com.dravenex.kejigongshe.action.ACTION_DELETE_FRIEND");
                delFriendIntent1.putExtra("id", tcNotifyVo.getUser().getUserID());
                mActivity.sendBroadcast(delFriendIntent1);
                TCChatManager.getInstance().deleteSession(tcNotifyVo.getUser().getUserID(), 100);
                mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_COUNT_ACTION"));
                break;
            case 202:// 申请添加群
                content = mActivity.getString(R.string.apply_add_group);
                break;
            case 203:// 同意加入群
                content = mActivity.getString(R.string.agree_apply_add_group);
                // 将群加入列表，更新未读数
                Intent agreeJionRoom = new Intent("com.dravenex.kejigongshe.action.ACTION_AGREE_ADD_GROUP");
                agreeJionRoom.putExtra("id", tcNotifyVo.getRoomID());
                mActivity.sendBroadcast(agreeJionRoom);
                // 收到同意邀请之后，需要刷新联系人群聊列表
                mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.REFRESH_CONTACT_GROUP_ACTION"));
                break;
            case 204:// 拒绝加入群
                content = mActivity.getString(R.string.disagree_apply_add_group);
                break;
            case 205:// 群组邀请
                content = mActivity.getString(R.string.invite_add_group);
                break;
            case 206:// 同意群邀请
                TCChatManager.getInstance().deleteNotify(tcNotifyVo);
                content = mActivity.getString(R.string.agree_invite_add_group);
                // 将群加入列表，更新未读数
                Intent agreeJionRoom_XML = new Intent("com.dravenex.kejigongshe.action.ACTION_AGREE_ADD_GROUP");
                agreeJionRoom_XML.putExtra("id", tcNotifyVo.getRoomID());
                mActivity.sendBroadcast(agreeJionRoom_XML);
                // 收到同意邀请之后，需要刷新联系人群聊列表
                mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.REFRESH_CONTACT_GROUP_ACTION"));
                return;
            case 207:// 拒绝群邀请
                content = mActivity.getString(R.string.disagree_invite_add_group);
                break;
            case 209:// 用户退群的通知
                // 通知群详情当前人数，让群主立刻可以看到群人数
                Intent useExitGroupIntent = new Intent("com.cynora.thinkchat.intent.action.ACTION_REFRESH_GROUP_DETAIL");
                useExitGroupIntent.putExtra("groupid", tcNotifyVo.getRoomID());
                mActivity.sendBroadcast(useExitGroupIntent);
                break;
            case 208:// 用户踢群的通知
                mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_COUNT_ACTION"));
                mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_UNREAD_COUNT"));
                content = mActivity.getString(R.string.you_have_been_kick_out_group);
                Intent kickGroupIntent = new Intent("com.dravenex.kejigongshe.action.ACTION_KICK_GROUP");
                kickGroupIntent.putExtra("id", tcNotifyVo.getRoomID());
                mActivity.sendBroadcast(kickGroupIntent);
                break;
            case 211:// 用户踢群的操作，通知群在线人员
                // 通知群详情当前人数，让群主立刻可以看到群人数
                Intent kickOtherUserIntent = new Intent("com.cynora.thinkchat.intent.action.ACTION_REFRESH_GROUP_DETAIL");
                kickOtherUserIntent.putExtra("groupid", tcNotifyVo.getRoomID());
                mActivity.sendBroadcast(kickOtherUserIntent);
                // 删除此条通知
                TCChatManager.getInstance().deleteNotify(tcNotifyVo);
                return;
            case 210:// 群解散的提示
                mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_COUNT_ACTION"));
                mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_UNREAD_COUNT"));
                content = mActivity.getString(R.string.group_has_been_deleted_by_admin);
                Intent delIntent = new Intent("com.dravenex.kejigongshe.action.ACTION_DELETE_GROUP");
                delIntent.putExtra("id", tcNotifyVo.getRoomID());
                mActivity.sendBroadcast(delIntent);
                break;
            case 300:// 临时群聊退群通知
                Intent exitChatGroupIntent = new Intent("com.cynora.thinkchat.intent.action.ACTION_REFRESH_CHAT_DETAIL_PAGE");
                exitChatGroupIntent.putExtra("groupid", tcNotifyVo.getRoomID());
                mActivity.sendBroadcast(exitChatGroupIntent);
                break;
            case 301:// 临时群聊踢人通知
                mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_COUNT_ACTION"));
                mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_UNREAD_COUNT"));
                Intent delGroupIntent = new Intent("com.dravenex.kejigongshe.action.ACTION_KICK_OR_DELETE_TEMP_CHAT");
                delGroupIntent.putExtra("id", tcNotifyVo.getRoomID());
                delGroupIntent.putExtra("excuteType", 1);
                mActivity.sendBroadcast(delGroupIntent);
                break;
            case 304: // 临时群聊踢人操作， 通知群在线人员
                Intent deleteChatGroupIntent = new Intent("com.cynora.thinkchat.intent.action.ACTION_REFRESH_CHAT_DETAIL_PAGE");
                deleteChatGroupIntent.putExtra("groupid", tcNotifyVo.getRoomID());
                mActivity.sendBroadcast(deleteChatGroupIntent);
                break;
            case 302:// 临时群聊修改聊天室名称通知
                Intent updateChatNameIntent = new Intent("com.cynora.thinkchat.intent.action.ACTION_UPDATE_TEMP_CHAT_NAME");
                updateChatNameIntent.putExtra("id", tcNotifyVo.getRoomID());
                updateChatNameIntent.putExtra("chatType", 300);
                updateChatNameIntent.putExtra("name", tcNotifyVo.getRoom().getGroupName());
                mActivity.sendBroadcast(updateChatNameIntent);
                break;
            case 303:// 临时群聊解散通知
                mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_COUNT_ACTION"));
                mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_UNREAD_COUNT"));
                Intent delGroupIntent_XML = new Intent("com.dravenex.kejigongshe.action.ACTION_KICK_OR_DELETE_TEMP_CHAT");
                delGroupIntent_XML.putExtra("id", tcNotifyVo.getRoomID());
                delGroupIntent_XML.putExtra("excuteType", 0);
                mActivity.sendBroadcast(delGroupIntent_XML);
                break;
            case 1:// 系统消息
                content = mActivity.getString(R.string.system_info);
                break;
            case 20002:
                final SysNotifyContent content1 = AppContext.getApplication().getGson().fromJson(tcNotifyVo.getContent(), SysNotifyContent.class);
                if(null != content1 && !TextUtils.isEmpty(content1.userName)){
                    if(content1.commentType.equals("1")){
                        content = content1.userName + "给你回复了。";
                    }else if(content1.commentType.equals("2")){
                        content = content1.userName + "给你评论了。";
                    }
                }
                break;
            case 20001:
                // 删除以前的新的系统通知
                List<TCNotifyVo> list = TCChatManager.getInstance().queryNotifyList();
                for (int i=0; i<list.size(); i++){
                    TCNotifyVo v = list.get(i);
                    if(v.getType() == 20001 ){
                        SysNotifyContent imcontent = AppContext.getApplication().getGson().fromJson(v.getContent(), SysNotifyContent.class);
                        if(imcontent.msgType.equals("11")&&!v.getNotifyID().equals(tcNotifyVo.getNotifyID())){//去掉以前的新的系统通知
                            TCChatManager.getInstance().deleteNotify(v);
                        }
                    }
                }
                SysNotifyContent imcontent = AppContext.getApplication().getGson().fromJson(tcNotifyVo.getContent(), SysNotifyContent.class);
                if(null != imcontent && !TextUtils.isEmpty(imcontent.title)){
                    content = imcontent.title;
                }
                break;
            case 10005:
            case 10006: // 用户信息被修改
                // 清除此条通知，因为只需要修改表信息即可
                TCChatManager.getInstance().deleteNotify(tcNotifyVo);
                Intent updateUserInfoIntent = new Intent("com.dravenex.kejigongshe.action.ACTION_UPDATE_USER_INFO");
                updateUserInfoIntent.putExtra("user_data", tcNotifyVo.getUser());
                mActivity.sendBroadcast(updateUserInfoIntent);
                mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_COUNT_ACTION"));
                return;
            case 10010:// 群被修改
                // 清除此条通知，因为只需要修改表信息即可
                TCChatManager.getInstance().deleteNotify(tcNotifyVo);
                try {
                    Intent updateGroupInfoIntent = new Intent("com.dravenex.kejigongshe.action.ACTION_REFRESH_GROUP_INFO");
                    TCGroup group = new TCGroup(new JSONObject(tcNotifyVo.getContent()));
                    updateGroupInfoIntent.putExtra("group_info", group);
                    mActivity.sendBroadcast(updateGroupInfoIntent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return;
            default:
                break;
        }
        mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_COUNT_ACTION"));
        mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_UNREAD_COUNT"));

        mActivity.sendBroadcast(new Intent("com.cynora.thinkchat.intent.action.ACTION_NOTIFY_SYSTEM_MESSAGE"));

        // 判断前台是否是通知列表
        try {
            ActivityManager am = (ActivityManager) mActivity.getSystemService(ACTIVITY_SERVICE);
            ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
            if (cn.getClassName().equals(cn.getPackageName() + ".NotifyActivity")) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 如果在后台才产生通知
            if (FeatureFunction.isBackground(mActivity)) {
                Notification notification = new Notification();
                notification.icon = R.drawable.logo;

                long nowTime = System.currentTimeMillis();
                if ((nowTime - Common.getNotificationTime(mActivity)) > 5000) {
                    if (Common.getOpenSound(mActivity)) {
                        notification.defaults |= Notification.DEFAULT_SOUND;  //设置声音
                    }
                    Common.saveNotificationTime(mActivity, nowTime);
                    notification.defaults |= Notification.DEFAULT_VIBRATE;  //设置震动
                }
                notification.defaults |= Notification.DEFAULT_LIGHTS;  //设置LED闪烁
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.when = nowTime;
                Intent intent = new Intent(mActivity, NotifyActivity.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(mActivity, NOTION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                notification.setLatestEventInfo(mActivity, mActivity.getString(R.string.has_new_notification), content, pendingIntent);
                NotificationManager manager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.notify(NOTION_ID, notification);
            }

    }


    /**
     * 删除同一用户重复的好友类通知
     */
    private void deleteSameNotify() {
        List<TCNotifyVo> mNotifyList = TCChatManager.getInstance().queryNotifyList();
        if (mIsRegisterReceiver) {
        }
        if (mNotifyList != null && mNotifyList.size() > 0) {
            for (int i = 0; i < mNotifyList.size(); i++) {
                for (int j = i + 1; j < mNotifyList.size(); j++) {
                    if (mNotifyList.get(i).getUserId().equals(mNotifyList.get(j).getUserId()))
                        if (((String.valueOf(mNotifyList.get(i).getType())).startsWith("1")) && ((String.valueOf(mNotifyList.get(j).getType())).startsWith("1")))
                            TCChatManager.getInstance().deleteNotify(mNotifyList.get(j));
                }
            }
        }
    }


    /**
     * 更新角标
     *
     * @param count
     */
    private void setCount(int index, int count) {
        TextView countBedge = (TextView) findViewById(R.id.count);

        String countStr = String.valueOf(count);
        if (count > 99) countStr = "99+";

        countBedge.setText(countStr);

        if (count > 0) {
            countBedge.setVisibility(View.VISIBLE);
        } else {
            countBedge.setVisibility(View.GONE);
        }
    }

    /**
     * 广播接收器
     */
    protected BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 网络状态改变
            if (action.equals(ACTION_NETWORK_CHANGE)) { // 如果检测网络状态改变的话
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                boolean isNetConnect = false;
                if (info != null) { // 检测网络是否可用
                    if (info.isConnected()) {
                        // 连接
                        isNetConnect = true;
                        Toast.makeText(context, mActivity.getResources().getString(R.string.message_net_connect) + info.getTypeName(), Toast.LENGTH_SHORT).show();
                    } else {
                        // 仍然是不连接
                        Toast.makeText(context, mActivity.getResources().getString(R.string.network_error) + " " + info.getTypeName(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, mActivity.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
                Common.setNetWorkState(isNetConnect);
            }
            // 账号注销
            else if (ACTION_LOGIN_OUT.equals(action)) {
                // 发送h5关闭activity广播
                mActivity.sendBroadcast(new Intent("com.dravenex.kjgs.cordova_app_finish"));
                // 清除安全验证密码信息
                SharedPreferencesUtils
                        .initSharedPreferences(mActivity)
                        .remove("password")
                        .remove("personalInfo");
                // 关闭全局缓存
                AppContext.getApplication().Logout();

                // 清除Activity栈
                AppManager.getAppManager().finishAllActivity();
                startActivity(new Intent(mActivity, SelectLaunchActivity.class));
                finish();
            } else if (LOGIN_SUCCESS_ACTION.equals(action)) {
                String id = Common.getLoginResult(mActivity).getUid();
                String password = (String) SharedPreferencesUtils
                        .initSharedPreferences(mActivity)
                        .get("password", "");
                LogUtils.i("openfire  开始登录  code    " + id);


                int result = TCChatManager.getInstance().loginXmpp("203.0.113.10", "9090", "xmpp.example", id, password, mLoginListenser);

                if (result != 0) {
                    Toast.makeText(mActivity, "xmpp登录失败", Toast.LENGTH_SHORT).show();
                }
                initGroupData();
                //登入成功后生成角标
                mActivity.sendBroadcast(new Intent("SET_COUNT"));

            } else if (ACTION_SHOW_TOAST.equals(action)) {
                String stringExtra = intent.getStringExtra("toast_msg");
                Toast.makeText(mActivity, stringExtra, Toast.LENGTH_LONG).show();
            } else if (UPDATE_SESSION_UNREAD_COUNT.equals(action)) {

                int unUreadCount = TCChatManager.getInstance().getUnreadCount();
                // 计算出通知未读的个数
                int notifyCount = TCChatManager.getInstance().queryNotifyUnreadCount();
                unUreadCount = unUreadCount + notifyCount;
                Log.e("测试数量", ""+unUreadCount);
                BadgeUtil.setBadgeCount(mActivity, unUreadCount);
                //发送广播更新底部栏角标数目。
                mActivity.sendBroadcast(new Intent("SET_COUNT"));
            }else if(ACTION_INIT_SERVER.equals(action)){
                initServer();

            }
        }
    };

    protected void registerMessageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_NETWORK_CHANGE);
        filter.addAction(ACTION_LOGIN_OUT);
        filter.addAction(LOGIN_SUCCESS_ACTION);
        filter.addAction(SYSTEM_EXIT);
        filter.addAction(ACTION_SHOW_TOAST);
        filter.addAction(UPDATE_SESSION_UNREAD_COUNT);
        filter.addAction(ACTION_INIT_SERVER);

        registerReceiver(mMessageReceiver, filter);
        mIsRegisterReceiver = true;
    }

    private void initGroupData() {
        DbUtils dbUtils = AppContext.getApplication().getDbUtils();
        try {
            List<TCGroup> list = dbUtils.findAll(TCGroup.class);
            if (list == null || list.size() == 0) {
                TCChatManager.getInstance().getGroupList(new TCGroupListListener() {
                    @Override
                    public void doComplete(List<TCGroup> list) {
                    }

                    @Override
                    public void doComplete(List<TCGroup> list, TCPageInfo pageInfo) {
                        DbUtils dbUtils = AppContext.getApplication().getDbUtils();
                        try {
                            dbUtils.createTableIfNotExist(TCGroup.class);
                            dbUtils.deleteAll(TCGroup.class);
                            dbUtils.saveAll(list);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void doComplete() {
                    }

                    @Override
                    public void onError(TCError tcError) {
                    }

                    @Override
                    public void onProgress(int progress) {
                    }
                });
            }
        } catch (DbException e) {
        }

    }

}
