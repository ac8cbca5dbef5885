/*
 * Runs one chat conversation screen. It loads the stored history for the session passed in the
 * intent and shows it through ChatAdapter. It sends text, emoji, voice, image, file, location and
 * share messages through TCChatManager. Each outgoing message is first appended to the shared
 * messageInfos list by addTCMessage and only then handed to the SDK; SDK callbacks and several
 * broadcasts are funneled through mHandler into modifyMessageState, which finds the row by message
 * tag and copies the new state onto it. Setup is deferred: onCreate posts INIT_COMPONENT, and
 * initComponent has to run before anything else touches the session, list or adapter. A broadcast
 * receiver keeps the screen in step with incoming messages, group removals, cleared records and
 * profile changes.
 */
package com.dravenex.kejigongshe.chat.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.MyHomepageActivity;
import com.dravenex.kejigongshe.chat.activity.base.IndexActivity;
import com.dravenex.kejigongshe.chat.adapter.ChatAdapter;
import com.dravenex.kejigongshe.chat.adapter.EmojiAdapter;
import com.dravenex.kejigongshe.chat.adapter.ThinkchatViewPagerAdapter;
import com.dravenex.kejigongshe.chat.audio.AudioPlayListener;
import com.dravenex.kejigongshe.chat.audio.AudioRecorderAction;
import com.dravenex.kejigongshe.chat.audio.ReaderImpl;
import com.dravenex.kejigongshe.chat.base.AjaxCallBack;
import com.dravenex.kejigongshe.chat.base.Common;
import com.dravenex.kejigongshe.chat.base.FeatureFunction;
import com.dravenex.kejigongshe.chat.base.VoiceTask;
import com.dravenex.kejigongshe.chat.listener.ItemButtonClickListener;
import com.dravenex.kejigongshe.chat.widget.ResizeLayout;
import com.dravenex.kejigongshe.entity.MapInfo;
import com.dravenex.kejigongshe.entity.ShareEntity;
import com.dravenex.kejigongshe.entity.UserEntity;
import com.cynora.thinkchatsdk.Interface.TCMessageListener;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.FileMessageBody;
import com.cynora.thinkchatsdk.entity.ImageMessageBody;
import com.cynora.thinkchatsdk.entity.LocationMessageBody;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCGroup;
import com.cynora.thinkchatsdk.entity.TCMessage;
import com.cynora.thinkchatsdk.entity.TCSession;
import com.cynora.thinkchatsdk.entity.TCUser;
import com.cynora.thinkchatsdk.entity.TextMessageBody;
import com.cynora.thinkchatsdk.entity.VoiceMessageBody;
import com.cynora.thinkchatsdk.net.Utility;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

/**
 * Acts as the list's long-click and touch handler, the shared click handler for the input bar
 * buttons, and the page listener of the emoji pager.
 */
public class ChatMainActivity extends IndexActivity implements AdapterView.OnItemLongClickListener, View.OnClickListener, View.OnTouchListener, ViewPager.OnPageChangeListener 
{
	
	private static final String TAG = "chat_main";
	
	/**
	 * Every one of these actions is in the filter built by registerReceiver; the three destroy
	 * actions are also sent out by destoryNewMsgTag.
	 */
	public static final String ACTION_CLEAR_RECORD = "com.cynora.thinkchat.intent.action.ACTION_CLEAR_RECORD";
	public static final String ACTION_DESTORY_GROUP_CHAT = "com.cynora.thinkchat.intent.action.ACTION_DESTORY_GROUP_CHAT";
	public static final String ACTION_DESTORY_TEMP_CHAT = "com.cynora.thinkchat.intent.action.ACTION_DESTORY_TEMP_CHAT";
	public static final String ACTION_NOTIFY_CHAT_MESSAGE = "com.cynora.thinkchat.intent.action.ACTION_NOTIFY_CHAT_MESSAGE";
	public static final String ACTION_READ_VOICE_STATE = "com.cynora.thinkchat.intent.action.ACTION_READ_VOICE_STATE";
	public static final String ACTION_RECORD_AUTH = "com.cynora.thinkchat.intent.action.ACTION_RECORD_AUTH";
	public static final String ACTION_SEND_FILE_COMPLETE = "com.cynora.thinkchat.intent.action.ACTION_SEND_FILE_COMPLETE";
	public static final String ACTION_SEND_FILE_FAILED = "com.cynora.thinkchat.intent.action.ACTION_SEND_FILE_FAILED";
	public static final String ACTION_UPDATE_FILE_PROGRESS = "com.cynora.thinkchat.intent.action.ACTION_UPDATE_FILE_PROGRESS";
	public static final String ACTION_UPDATE_TEMP_CHAT_NAME = "com.cynora.thinkchat.intent.action.ACTION_UPDATE_TEMP_CHAT_NAME";
	public static final String DESTORY_ACTION = "com.cynora.thinkchat.intent.action.DESTORY_ACTION";
	
	// ------notification广播
	public static final String EXTRAS_MESSAGE = "tcmessage";

	
	/**
	 * Request codes for startActivityForResult. onActivityResult switches on them, so each must
	 * stay distinct from the others below.
	 */
	public static final int REQUEST_FILE_SELECT = 11111;
	

	private static final int REQUEST_GET_URI 			= 101;
	private static final int REQUEST_GET_IMAGE_BY_CAMERA = 1002;  // 拍照获取图片
	public static final int REQUEST_GET_BITMAP 			= 124;
	
	private static final int RESQUEST_CODE = 100; // 选择位置的请求码
	
	/**
	 * What-codes for mHandler. They share one switch with MSG_RESIZE, SHOW_KICK_OUT_DIALOG,
	 * INIT_COMPONENT and UPDATE_PROGRESS, so all six values must differ.
	 */
	private static final int SEND_SUCCESS = 13454;
	private static final int SEND_FAILED = 13455;
	
	/**
	 * Built in initComponent over the same list object as messageInfos, so appending to that list
	 * and notifying is enough to show a row. The ACTION_CLEAR_RECORD branch replaces the list, so
	 * it must also call setData.
	 */
	private ChatAdapter mAdapter;						// 对话记录的数据适配器
	private ListView mListView;						// 对话列表
	
	public static final int INIT_COMPONENT = 15455;
	
	private ToggleButton mToggleBtn;						// 说话和键盘切换按钮
	private Button mVoiceSendBtn;					// 语音发送按钮
	private Button mMsgSendBtn;						// 消息发送按钮
	
	private Button mAddBtn;							// 加号按钮（更多按钮，用来选择照片，位置等）
	
	private EditText mContentEdit;					// 消息输入框
	
	private View mChatExpraLayout;					// 聊天扩展布局（点击加号显示的更多菜单布局）
	
	private Button mCameraBtn;						// 拍照按钮
	private Button mGalleryBtn;						// 图库按钮
	private Button mEmotionBtn;							// 表情按键
	private Button mLocationBtn;					// 位置按钮
	
	private ResizeLayout mRootLayout;				// 监听键盘弹出和收起
	private ResizeLayout mListLayout;
	
	// 选择图片后的临时文件名
	private String TEMP_FILE_NAME = "header.jpg"; 	
	
	/**
	 * Shared by both resize listeners. Whichever one fires first clears the flag and treats that
	 * resize as SMALLER, so the first layout pass scrolls to the newest message.
	 */
	private boolean mIsFirst = true; 				// 键盘弹出和收起的标志
	
	// 私聊、群组、临时组
	private int chatType = 0; 
	
	private String mFilePath = "";					// 选择的图片路径
	
	// 话筒，语音读取实现类
	private ReaderImpl mReaderImpl;					
	private AudioPlayListener mPlayListener; 		// 语言播放监听器，有开始播放、结束播放、下载之类的监听事件
	private AudioRecorderAction audioRecorder;		// 声音录制，包括初始化加载等事件
	
	/**
	 * Created on the thread that constructs the activity. Callbacks from the SDK, the recorder and
	 * the receiver post here, so views and messageInfos are changed on that thread.
	 */
	private Handler mHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{

			switch (msg.what) 
			{
			// arg1 carries BIGGER or SMALLER from the resize listeners. Any value other than
			// BIGGER jumps to the last row, so the newest message stays above a keyboard that has
			// just opened.
			case MSG_RESIZE:
				int hight = msg.arg1;
				if(hight != BIGGER)
				{
					if(messageInfos!=null &&  messageInfos.size() != 0) {
						mListView.setSelection(messageInfos.size() - 1);
					}
				}
				break;
			// Success and failure are handled alike. The message the SDK returns carries its new
			// send state, and modifyMessageState copies that onto the listed row with the same
			// tag.
			case SEND_SUCCESS:

				TCMessage messageInfo = (TCMessage) msg.obj;
				int arg = msg.arg1;
				modifyMessageState(messageInfo);

				break;

			case SEND_FAILED:

				TCMessage errorInfo = (TCMessage) msg.obj;
				modifyMessageState(errorInfo);
				break;
				
				
			// Only redraws the list. onProgress has already written the percentage into the file
			// body of the list's own message object.
			case UPDATE_PROGRESS:
				mAdapter.notifyDataSetChanged();
				break;
				
			// Raised by sendMessage and by the ACTION_SEND_FILE_FAILED branch when error code 3
			// arrives, after the group and session rows were deleted. The dialog's OK button
			// finishes the activity.
			case SHOW_KICK_OUT_DIALOG:
				showDestoryDialog(1, false);
				break;
				
			// initComponent runs here, one main-loop turn after onCreate returns, rather than
			// inside onCreate; the progress dialog is then hidden.
			case INIT_COMPONENT:
				
				initComponent();
				baseHideProgressDialog();
				break;
			}

		}
	};
	
	/**
	 * Set only once registerReceiver has run, so onDestroy skips unregistering when initComponent
	 * never ran.
	 */
	private boolean mIsRegisterReceiver = false; 
	
	// 会话者
	private TCSession mSession; 
	// 数据库中对话记录
	private List<TCMessage> messageInfos;
	
	
	/**
	 * True while older history may remain in the database. It is cleared once a page of fewer than
	 * 20 comes back, and after that scrolling to the top loads nothing more.
	 */
	private boolean mHasLocalData = true; 

	
	private ViewPager mViewPager; 						// 表情容器
	// 图片圆点小图标
	private LinearLayout mLayoutCircle; 		
	
	private RelativeLayout mEmotionLayout;				// 表情界面布局
	
	private ThinkchatViewPagerAdapter mEmotionAdapter;					// 表情容器适配器
	/**
	 * One inner list per pager page, each ending with the delete key name. See getEmojiList.
	 */
	private List<List<String>> mTotalEmotionList = new ArrayList<List<String>>(); 	// 完整的表情列表
	/**
	 * Grid views in page order, built by addView. Its size is the number of page dots.
	 */
	private LinkedList<View> mViewList = new LinkedList<View>(); 		// 每个gridview的布局对象
	/**
	 * Index of the selected emoji page. showCircle reads it to pick the highlighted dot.
	 */
	public int mPageIndxe = 0; 								// 当前第几页
	
	
	private static final int MSG_RESIZE = 1234;
	private static final int BIGGER = 1;
	private static final int SMALLER = 2;
	
	
	private static final int SHOW_KICK_OUT_DIALOG = 15454;
	
	/**
	 * Row id from the location_rowid extra. 0 means open at the newest messages; any other value
	 * loads history from that row and starts at the top of the list.
	 */
	private int mLocationMsgRowID = 0; 
	
	// 分享内容实体
	ShareEntity mShareEntity;

	/**
	 * Registers the base finish receiver and defers the rest of setup. Widgets other than the
	 * content layout are not wired until INIT_COMPONENT is handled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_main);
		
		// 注册广播
		registerFinishReceiver();
		

		mHandler.sendEmptyMessage(INIT_COMPONENT);
	}
	
	public static final int UPDATE_PROGRESS 	= 15456;

	/**
	 * Wires the whole screen, and the order matters. mSession must be read before destoryNewMsgTag
	 * and before any history query. initTCMessages must fill messageInfos before ChatAdapter is
	 * built on it. The adapter must exist before setSelection runs.
	 */
	private void initComponent() 
	{
		mSession = (TCSession) getIntent().getSerializableExtra("session");
		// Sends the destroy action for this chat type before this screen's own receiver is
		// registered on the next step. Other chat screens already registered for that action
		// finish when they receive it.
		destoryNewMsgTag();
		
		registerReceiver();
		
		mListView = (ListView) findViewById(R.id.chat_main_list_msg);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() 
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				switch (scrollState) {
				// Pages in older history. When scrolling stops with the first row visible, up to
				// 20 older messages are fetched, keyed off the auto id of the current oldest row.
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if(view.getFirstVisiblePosition()==0 && mHasLocalData){
						List<TCMessage> tempList = TCChatManager.getInstance().getMessageList(messageInfos.get(0).getAutoId(), 0, 
								mSession.getFromId(), mSession.getChatType(),20);
						// A short or missing page means the database has nothing older. For
						// example, 13 rows coming back sets mHasLocalData false, so the next
						// scroll to the top does nothing.
						if(null == tempList || tempList.size() < 20){
							mHasLocalData = false;
						}
						if(null != tempList && 0 != tempList.size()){
							messageInfos.addAll(0, tempList);
							mAdapter.notifyDataSetChanged();
							// Jumping to the count of inserted rows keeps the previously oldest
							// message at the top, so the view doesn't leap. With 20 rows inserted,
							// row 20 is the one that was at index 0.
							mListView.setSelection(tempList.size());
							
						}
					}	
					break;
	
				}
			}

			// Frees image bitmaps for rows more than four away from the visible window. Example:
			// first visible 10, 6 visible, 40 total frees rows 0 to 5 and rows 20 to 39, and keeps
			// rows 6 to 19.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) 
			{
				
				int beforeItem = firstVisibleItem-4;
				if(beforeItem > 0)
				{
					recycleBitmapCaches(0, beforeItem);
				}
		
				
				int endItem = firstVisibleItem + visibleItemCount + 4;
				
				if( endItem < totalItemCount)
				{
					recycleBitmapCaches(endItem, totalItemCount);
				}

			}
		});

		mListView.setOnItemLongClickListener(this);

		mMsgSendBtn = (Button) findViewById(R.id.chat_box_btn_send);
		mMsgSendBtn.setText(mActivity.getString(R.string.send));
		mMsgSendBtn.setOnClickListener(this);

		mContentEdit = (EditText) findViewById(R.id.chat_box_edit_keyword);
		mContentEdit.setOnClickListener(this);

		
		mToggleBtn = (ToggleButton) findViewById(R.id.chat_box_btn_info);
		mToggleBtn.setOnClickListener(this);

		mVoiceSendBtn = (Button) findViewById(R.id.chat_box_btn_voice);
		
		mVoiceSendBtn.setText(mActivity.getString(R.string.pressed_to_record));
		mVoiceSendBtn.setOnTouchListener(new OnVoice());

		mAddBtn = (Button) findViewById(R.id.chat_box_btn_add);
		mAddBtn.setOnClickListener(this);
		
		mChatExpraLayout = (View) findViewById(R.id.chat_box_layout_expra);
		
		mCameraBtn = (Button)findViewById(R.id.chat_box_expra_btn_camera);
		mCameraBtn.setOnClickListener(this);
		mGalleryBtn = (Button)findViewById(R.id.chat_box_expra_btn_picture);
		mGalleryBtn.setOnClickListener(this);
		mEmotionBtn = (Button)findViewById(R.id.chat_box_expra_btn_experssion);
		mEmotionBtn.setOnClickListener(this);
		mLocationBtn = (Button)findViewById(R.id.chat_box_expra_btn_location);
		mLocationBtn.setOnClickListener(this);
		
		//获得表情的控件
		mViewPager = (ViewPager) findViewById(R.id.imagepager);
		mViewPager.setOnPageChangeListener(this);
		mLayoutCircle = (LinearLayout) findViewById(R.id.circlelayout);
		mEmotionLayout =(RelativeLayout)findViewById(R.id.emotionlayout);
		mEmotionLayout.setVisibility(View.GONE);
		
		// Builds the emoji pages and one grid view per page before the pager adapter is created,
		// because the adapter is given mViewList as it stands at that point.
		mTotalEmotionList = getEmojiList();
		for (int i = 0; i < mTotalEmotionList.size(); i++) 
		{
			addView(i);
		}
		

		mEmotionAdapter = new ThinkchatViewPagerAdapter(mViewList);
		mViewPager.setAdapter(mEmotionAdapter);
		mViewPager.setCurrentItem(0);
		showCircle(mViewList.size()); 
		

		
		mRootLayout = (ResizeLayout) findViewById(R.id.rootlayout);
		// Reports BIGGER only when the window got taller and this is not the first resize.
		// MSG_RESIZE is posted only when the last message is the last visible row, so a reader
		// scrolled up in the history isn't pulled down.
		mRootLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() 
		{
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) 
			{
				int change = BIGGER;
				if (mIsFirst) 
				{
					change = SMALLER;
					mIsFirst = false;
				} 
				if(h<oldh)
				{
					change = SMALLER;
				}

				if(mListView.getLastVisiblePosition()
						== messageInfos.size()-1)
				{
					Message m = new Message();
					m.what = MSG_RESIZE;
					m.arg1 = change;
					mHandler.sendMessage(m);
				}

			}
		});
		
		
		
		// Same logic as the root layout listener, and it shares mIsFirst with it.
		mListLayout = (ResizeLayout) findViewById(R.id.listlayout);
		mListLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() 
		{
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) 
			{
				int change = BIGGER;
				if (mIsFirst) 
				{
					change = SMALLER;
					mIsFirst = false;
				} 
				if(h<oldh)
				{
					change = SMALLER;
				}

				if(mListView.getLastVisiblePosition()
						== messageInfos.size()-1)
				{
					Message m = new Message();
					m.what = MSG_RESIZE;
					m.arg1 = change;
					mHandler.sendMessage(m);
				}

			}
		});
		

		// 设置会话对象
		mSession = (TCSession) getIntent().getSerializableExtra("session");
		mLocationMsgRowID = getIntent().getIntExtra("location_rowid", 0);
		// Chat type 200 is treated as a group here: it picks the group icon for the title's right
		// button, and onClick then opens group details for it.
		chatType = mSession.getChatType();
		Common.setChatType(this, mSession.getChatType());

		// 设置标题栏文字
		int rightSrc = R.drawable.chat_person_btn;
		
		if(chatType == 200)
		{
			rightSrc = R.drawable.chat_group_btn;
		}
		
		setTitleContent(R.drawable.back_icon, rightSrc, "");

		titileTextView.setText(mSession.getSessionName());
		
		clearNotification();
		
		audioRecorder = new AudioRecorderAction(getBaseContext());
		// stop receives the recorded file path. An empty path, or a record time below 2 or above
		// 60, is rejected with a toast. For example, a time of 45 with an existing file is sent as
		// a type 3 voice message.
		mReaderImpl = new ReaderImpl(mActivity, mHandler, audioRecorder) {
			@Override
			public void stop(String path) {
				if(TextUtils.isEmpty(path))
				{
					showToast(mActivity.getString(R.string.record_time_too_short));
				}
				else if(audioRecorder.getRecordTime() > 60){
					showToast(mActivity.getString(R.string.record_time_too_long));	
				}else if(audioRecorder.getRecordTime() < 2) {
					showToast(mActivity.getString(R.string.record_time_too_short));
				}else 
				{
					File file = new File(path);
					if(file.exists())
					{
						sendFile(3, path);
					}
					else 
					{
						Toast.makeText(mActivity, mActivity.getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();
					}
				}
			}
		};

		// When a voice message has to be downloaded before it can play, downVoice is called with
		// type 1, so the finished download plays if that message is still the one selected.
		mPlayListener = new AudioPlayListener(this) {
			@Override
			public void down(final TCMessage msg) {
				super.down(msg);
				downVoice(msg, 1);
			}
		};

		initTCMessages();
		
		// The list's touch listener is this activity's onTouch, which closes the panels and the
		// keyboard on any press inside the list.
		mListView.setOnTouchListener(this);
        mListView.setOnItemLongClickListener(this);
        mVoiceSendBtn.setOnTouchListener(new OnVoice());
        mContentEdit.setOnFocusChangeListener(sendTextFocusChangeListener);
        mContentEdit.setOnClickListener(sendTextClickListener);
        mContentEdit.setHint(mActivity.getString(R.string.input_message_hint));
        mAdapter = new ChatAdapter(messageInfos, mActivity, mPlayListener);
        // Tapping the send-state indicator on a row offers to resend that row's message.
        mAdapter.setItemBtnListener(new ItemButtonClickListener() 
        {
			@Override
			public void onItemBtnClick(View view, int position) 
			{
				switch (view.getId()) 
				{
				
				case R.id.chat_talk_msg_sendsate:
					
					showResendDialog(messageInfos.get(position));
					break;

				default:
					break;
				}
			}
		});
		mListView.setAdapter(mAdapter);
		// A plain open shows the newest rows and focuses the input. Fewer than 20 stored rows
		// means there is no older page to load.
		if(mLocationMsgRowID == 0)
		{
			if(null == messageInfos || messageInfos.size() < 20)
			{
				mHasLocalData = false;
			}
			mListView.setSelection(messageInfos.size() - 1);
			mContentEdit.requestFocus();
		}
		else 
		{
			// When opened at a given row, the list starts at the top. Hiding the keyboard is
			// posted so it runs once the edit box is attached and laid out.
			mListView.setSelection(0);
			mContentEdit.post(new Runnable() 
			{
				@Override
				public void run() 
				{
					hideSoftKeyboard();
				}
			});
		}
		
		
		showShareDialog();
		
	}
	
	
	/**
	 * Acts only when the intent carries share_data. The dialog is built inside a post to the edit
	 * box, so it opens after the screen has laid out. Send dispatches the share card first and
	 * then any text typed into the dialog, so they arrive in that order.
	 */
	public void showShareDialog()
	{
		mShareEntity = (ShareEntity)getIntent().getSerializableExtra("share_data");
		if(mShareEntity != null){
			
			
			mContentEdit.post(new Runnable() 
			{
				@Override
				public void run() 
				{
					hideSoftKeyboard();
					final AlertDialog shareDlg = new AlertDialog.Builder(mActivity).create();  
					shareDlg.show();  
					// Clearing these flags lets the EditText in the custom layout take focus and
					// the soft keyboard, which a plain AlertDialog window does not allow by
					// default.
					shareDlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
					shareDlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					shareDlg.setContentView(R.layout.share_dlg);
					TextView title = (TextView)shareDlg.getWindow().findViewById(R.id.txt_title);
					TextView content = (TextView)shareDlg.getWindow().findViewById(R.id.txt_msg);
					ImageView header = (ImageView)shareDlg.getWindow().findViewById(R.id.header);
					title.setText(mShareEntity.shareTitle);
					content.setText(mShareEntity.shareContent);
					
					if(!TextUtils.isEmpty(mShareEntity.sharePic)){
						appContext.getXUtilsImageLoader().display(mShareEntity.sharePic, header);
					}else{
						header.setVisibility(View.GONE);
					}
					
					Button cancelBtn = (Button)shareDlg.getWindow().findViewById(R.id.btn_cancel);
					Button sendBtn = (Button)shareDlg.getWindow().findViewById(R.id.btn_send);
					
					cancelBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							shareDlg.dismiss();
						}
					});
					
					final EditText contentEdit = (EditText)shareDlg.getWindow().findViewById(R.id.content);
					
					sendBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							shareDlg.dismiss();
							hideSoftKeyboard();
							sendShareContent(mShareEntity);
							String content = contentEdit.getText().toString().trim();
							if(!TextUtils.isEmpty(content)){
								sendText(content);
							}
						}
					});
					
				}
			});
			
		}
		
	}
	
	
	/**
	 * Builds a type 100 message addressed to the session peer and sent as the logged-in user. The
	 * share fields travel in the from-extend map, and the text body holds only a fixed label. It
	 * then goes through sendBroad2Save like a typed message.
	 */
	private void sendShareContent(ShareEntity shareEntity)
	{
		// 填充内容
		TCMessage message = new TCMessage();
		message.setMessageTag(UUID.randomUUID().toString());
		message.setToId(mSession.getFromId());
		message.setToName(mSession.getSessionName());
		message.setToHead(mSession.getSessionHead());
		message.setFromId(Common.getLoginResult(mActivity).getUid());
		message.setFromName(Common.getLoginResult(mActivity).getNickname());
		message.setFromHead(Common.getLoginResult(mActivity).getGraphicUrl());
		message.setChatType(mSession.getChatType());
		message.setMessageType(100);
		message.setSendTime(System.currentTimeMillis());
		
		addShareExtend(message, shareEntity);
		
		TextMessageBody body = new TextMessageBody("联系人分享");
		
		message.addBody(body);
		sendBroad2Save(message);
		
		// 更新会话
		mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_COUNT_ACTION"));
	}
	
	
	/**
	 * Copies each ShareEntity field into a string map under fixed keys. The numeric shareType and
	 * type become text through String.valueOf. Null string fields are stored as null values, which
	 * HashMap accepts.
	 */
	private void addShareExtend(TCMessage message, ShareEntity shareEntity)
	{
		HashMap<String, String> fromExendMap = new HashMap<String, String>();
		fromExendMap.put("shareid", shareEntity.shareId);
		fromExendMap.put("sharetitle", shareEntity.shareTitle);
		fromExendMap.put("sharecontent", shareEntity.shareContent);
		fromExendMap.put("sharepic", shareEntity.sharePic);
		fromExendMap.put("sharetype", String.valueOf(shareEntity.shareType));
		fromExendMap.put("type", String.valueOf(shareEntity.type));
		fromExendMap.put("url", shareEntity.url);
		message.setFromExtendMap(fromExendMap);
	}
	
	
	/**
	 * Sends the destroy action matching the session's chat type: 100, 200 or 300. Any other type,
	 * or a null session, sends nothing.
	 */
	private void destoryNewMsgTag() 
	{
		if(null != mSession)
		{
			if(mSession.getChatType() == 100)
			{
				sendBroadcast(new Intent(DESTORY_ACTION));
			}
			else if(mSession.getChatType() == 200)
			{
				sendBroadcast(new Intent(ACTION_DESTORY_GROUP_CHAT));
			}
			else if(mSession.getChatType() == 300) 
			{
				sendBroadcast(new Intent(ACTION_DESTORY_TEMP_CHAT));
			}
		}
		
	}
	
	
	/**
	 * Frees image rows in the range [start, end). Only type 2 messages are touched: the row's
	 * bitmap is recycled and dropped from whichever cache holds it.
	 */
	private void recycleBitmapCaches(int start, int end)
	{
		if(null != mAdapter)
		{
			HashMap<String, Bitmap> buffer = mAdapter.getImageLoader().getImageBuffer();

			 for(int i = start; i < end; i++)
			 {
				 if(messageInfos.get(i).getMessageType() == 2)
				 {
					 String url =  messageInfos.get(i).getImageMessageBody().getImageUrlS();
					 ImageView imageView = (ImageView) mListView.findViewWithTag(url);
					 // The ImageView is found by its small-image URL tag and reset to the
					 // placeholder before recycling, because a view still drawing a recycled
					 // bitmap would fail when it next draws.
					 if(imageView != null)
					 {
						 imageView.setImageBitmap(null);
						 imageView.setImageResource(R.drawable.normal);
					 }
					 
					 // Remote URLs whose send state is 1 are looked up in the image loader's
					 // buffer. Every other image is looked up in the adapter's soft-reference
					 // cache.
					 if(url.startsWith("http://") && 1 == messageInfos.get(i).getSendState())
					 {
					 	Bitmap bitmap = buffer.get(url);
					 	if(bitmap != null && !bitmap.isRecycled())
					 	{
							bitmap.recycle();
							buffer.remove(url);
					 	}
					 
					 }
					 else if(mAdapter.getBitmapCache() != null && mAdapter.getBitmapCache().get(url) != null)
					 {
					 	Bitmap bitmap  = mAdapter.getBitmapCache().get(url).get();
					 	if(bitmap != null && !bitmap.isRecycled())
					 	{
					 		bitmap.recycle();
							mAdapter.getBitmapCache().remove(url);
					 	}
					 }
				 }
			 }
		 }
		
	}
	
	
	/**
	 * 显示群组被删除或者踢出对话框
	 * @param dealType 0为删除，其他为踢出
	 * @param isExit 是否为自己退出或删除
	 */
	private void showDestoryDialog(int dealType, boolean isExit)
	{
        // The prompt text depends on two inputs: dealType 0 (deleted) versus any other value
        // (kicked), and isExit. The dialog can't be cancelled by back or by an outside touch, so
        // OK is the only way out, and it finishes this chat screen.
        final Dialog dlg = new Dialog(mActivity, R.style.Destory_Dialog_Style);
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.destory_dialog, null);

        layout.setMinimumWidth(mScreenWidth);
        
        TextView promptView = (TextView)layout.findViewById(R.id.prompt);
        
        Button okBtn = (Button)layout.findViewById(R.id.okbtn);
        
        if(dealType == 0)
        {
        	if(!isExit)
        	{
        		promptView.setText(mSession.getSessionName() + mActivity.getString(R.string.group_has_been_delete));
        	}
        	else 
        	{
        		promptView.setText(mActivity.getString(R.string.you_have_deleted) + mSession.getSessionName());
        	}
        	
        }
        else 
        {
        	if(!isExit)
        	{
        		promptView.setText(mActivity.getString(R.string.you_have_been_kick_out_group) + mSession.getSessionName());
        	}
        	else 
        	{
        		promptView.setText(mActivity.getString(R.string.you_have_exited) + mSession.getSessionName());
        	}
        	
		}
        
        okBtn.setText(mActivity.getString(R.string.ok));

        okBtn.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
            	
                dlg.dismiss();
                
                finish();
            }
        });
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.gravity =  Gravity.CENTER;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.setContentView(layout);
        dlg.show();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// On any press, open panels are closed and the keyboard is hidden. The activity's own
		// onTouchEvent result is returned; when that is false, the list still receives the event
		// for scrolling and clicks.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			if(mChatExpraLayout.getVisibility() == View.VISIBLE
					|| mEmotionLayout.getVisibility() == View.VISIBLE)
			{
				hideEmojiGridView();
			}
			
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) 
			{
				InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		return super.onTouchEvent(event);
	}
	
	/**
	 * 调用摄像头
	 */
	private void getImageFromCamera() 
	{
		// Stores a fresh file name in TEMP_FILE_NAME before launching the camera, because doChoose
		// rebuilds the photo path from that name. onSaveInstanceState keeps the name if the
		// activity is recreated meanwhile. If the folder can't be created, no camera is started.
		Uri uri;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		TEMP_FILE_NAME = FeatureFunction.getPhotoFileName(); // 获取文件的名字
		if (FeatureFunction.newFolder(Environment.getExternalStorageDirectory()
				+ "/Thinkchat/")) // 必须确保文件夹路径存在，否则拍照后无法完成回调
		{
			File out = new File(Environment.getExternalStorageDirectory()
					+ "/Thinkchat/", TEMP_FILE_NAME);
			uri = Uri.fromFile(out);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, REQUEST_GET_IMAGE_BY_CAMERA);
		}
	}
	
	  /**
	   * 调用图库接口
	   */
	private void getImageFromGallery() 
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		startActivityForResult(intent,REQUEST_GET_URI);
	}
	
	/**
	 * Gallery results always go through originalImage. A camera result that carries data goes the
	 * same way. Without data, the photo is assumed to be at the path built from TEMP_FILE_NAME.
	 */
	private void doChoose(boolean isGallery, Intent data) 
	{
		if (isGallery) 
		{
			originalImage(data);
		} else {
			if (null != data) 
			{
				originalImage(data);
			} else {
				String path = Environment.getExternalStorageDirectory()
						+ "/Thinkchat/"+ TEMP_FILE_NAME;
				
				// The extension is cut from the first dot in the path and must pass isPic. The
				// image is then handed to RotateImageActivity, whose result returns under
				// REQUEST_GET_BITMAP.
				String temp = path.substring(path.indexOf("."), path.length());
				if (FeatureFunction.isPic(temp)) 
				{
					Intent mIntent = new Intent(mActivity,RotateImageActivity.class);
					mIntent.putExtra("path", path);
					startActivityForResult(mIntent, REQUEST_GET_BITMAP);
				}
			}
		}
	}
	
	/**
	 * 打开原图接口
	 */
	private void originalImage(Intent data)
	{
		// A URI with an authority is resolved to a file path through the media store's DATA
		// column. A URI without one is taken as a plain file path. Either way, the suffix after
		// the last dot decides whether it is a picture.
		Uri uri = data.getData();
		if (!TextUtils.isEmpty(uri.getAuthority())) 
		{
			Cursor cursor = getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null,
					null, null);
			// A null cursor ends the pick silently, and nothing is sent.
			if (null == cursor) 
			{
				return;
			}
			cursor.moveToFirst();
			String path = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DATA));
			cursor.close();
			Log.d("may", "path=" + path);
			
			String temp = path.substring(path.lastIndexOf("."), path.length());
			if (FeatureFunction.isPic(temp)) 
			{
				Intent mIntent = new Intent(mActivity,RotateImageActivity.class);
				mIntent.putExtra("path", path);
				startActivityForResult(mIntent, REQUEST_GET_BITMAP);
			}
		} else {

			Log.d("may", "path=" + uri.getPath());
			String path = uri.getPath();
			String temp = path.substring(path.lastIndexOf("."),
					path.length());
			if (FeatureFunction.isPic(temp)) 
			{
				Intent mIntent = new Intent(mActivity,RotateImageActivity.class);
				mIntent.putExtra("path", path);
				startActivityForResult(mIntent, REQUEST_GET_BITMAP);
			}
		}
	}
	
	
	/**
	 * Image picks take two steps. Gallery or camera results go through doChoose to
	 * RotateImageActivity. Only its REQUEST_GET_BITMAP result, a path, is sent as a type 2
	 * message.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) 
		{
		case REQUEST_GET_BITMAP: // --让编辑图片
			if (resultCode == RESULT_OK) // 点击获取图片
			{
				mFilePath = data.getStringExtra("path");
				if (mFilePath != null && !mFilePath.equals("")) 
				{
					sendFile(2, mFilePath);
				}
			}
			break;
		case REQUEST_GET_URI: // --相册获取图片
			
			if (resultCode == RESULT_OK) // 点击获取图片
			{
				doChoose(true, data);
			}
			break;
		case REQUEST_GET_IMAGE_BY_CAMERA: // --相机获取图片
			if (resultCode == RESULT_OK) 
			{
				doChoose(false, data);
			}
			break;
		case RESQUEST_CODE:
			// A cancelled location pick, or one with no data, returns without sending anything.
			if (data == null || RESULT_OK != resultCode) 
			{
				return;
			}
			Bundle bundle = data.getExtras();
			if (bundle != null) 
			{
				MapInfo mapInfo = (MapInfo) data
						.getSerializableExtra("mapInfo");
				if (mapInfo == null) 
				{
					Toast.makeText(mActivity, mActivity.getString(R.string.get_location_failed),
							Toast.LENGTH_SHORT).show();
					return;
				}
				sendMap(mapInfo);
			}
			break;
		case REQUEST_FILE_SELECT:
			
			if (resultCode == RESULT_OK) 
			{
				getPath(data);
			}
			
			break;
		}
	}
	
	/**
	 * Resolves a picked file to a path: content URIs through the _data column, file URIs directly.
	 * Other schemes leave the path empty. An empty path or a path to a missing file is ignored;
	 * otherwise the file is sent as type 5.
	 */
	private void getPath(Intent data) 
	{
		Uri uri = data.getData();
		String scheme = uri.getScheme();
		String path = "";
		if ("content".equalsIgnoreCase(scheme)) 
		{
			Cursor cursor = this.getContentResolver().query(uri, new String[] { "_data" }, null, null, null);
			if (null == cursor) 
			{
				return;
			}
			cursor.moveToFirst();
			path = cursor.getString(cursor.getColumnIndex("_data"));
			cursor.close();
		} 
		else if ("file".equalsIgnoreCase(scheme)) 
		{
			path = uri.getPath();
		}
		
		if(!TextUtils.isEmpty(path))
		{
			File file = new File(path);
			if(file.exists())
			{
				sendFile(5, path);
			}
		}
		
	}
	
	/**
	 * Clears the session's unread count and, if that changed anything, tells the session list to
	 * refresh. It then loads history: from the location row when one was given, otherwise the
	 * newest 20. A null result becomes an empty list, so messageInfos is never null after this.
	 */
	private void initTCMessages() 
	{
		// 清空未读消息
		boolean status = TCChatManager
				.getInstance().resetUnreadCount(mSession.getFromId(),
						mSession.getChatType());
		if (status) 
		{
			mActivity.sendBroadcast(new Intent(
					"com.dravenex.kejigongshe.action.UPDATE_SESSION_COUNT_ACTION"));
			mActivity.sendBroadcast(new Intent(
					"com.dravenex.kejigongshe.action.UPDATE_SESSION_UNREAD_COUNT"));
		}
		
		// 获取对象之间的对话
		if(mLocationMsgRowID != 0)
		{
			messageInfos = TCChatManager
					.getInstance().getMessageList(mLocationMsgRowID,1,
							   mSession.getFromId(), mSession.getChatType(),0);
		}
		else 
		{
			messageInfos = TCChatManager.getInstance().getMessageList(-1,-1, 
					mSession.getFromId(), mSession.getChatType(),20);
		}
		
		if (null == messageInfos) 
		{
			messageInfos = new ArrayList<TCMessage>();
		}
	}
	
	/**
	 * 发送消息
	 */
	private void sendText(String str) 
	{
		Log.d(TAG, "sendText()");
		if (null == str) 
		{
			return;
		}
		// Text that is empty once trimmed and stripped of carriage returns, tabs, line feeds and
		// form feeds is dropped, and so is text longer than 5000 characters; in both cases the
		// input is not cleared. For example, "  \n " returns here. The length limit is checked on
		// the raw string.
		if (str.trim()
				.replaceAll("\r", "")
				.replaceAll("\t", "")
				.replaceAll("\n", "")
				.replaceAll("\f", "").isEmpty()
				|| str.length() > 5000) 
		{
			return;
		}
		
		// The box is cleared before the message is built, so any text accepted past this point is
		// no longer in the input.
		mContentEdit.setText("");
		
		// 填充内容
		TCMessage message = new TCMessage();
		message.setMessageTag(UUID.randomUUID().toString());
		message.setToId(mSession.getFromId());
		message.setToName(mSession.getSessionName());
		message.setToHead(mSession.getSessionHead());
		
		message.setFromId(Common.getLoginResult(mActivity).getUid());
		message.setFromName(Common.getLoginResult(mActivity).getNickname());
		message.setFromHead(Common.getLoginResult(mActivity).getGraphicUrl());
		
		message.setChatType(mSession.getChatType());
		message.setMessageType(1);
		message.setSendTime(System.currentTimeMillis());
		TextMessageBody body = new TextMessageBody(str);
		
		message.addBody(body);
	
		sendBroad2Save(message);
		
	}
	
	
	/**
	 * Sends a type 4 location message. Latitude and longitude come from MapInfo as strings, and
	 * Double.parseDouble throws NumberFormatException if either one isn't numeric.
	 */
	private void sendMap(MapInfo mapInfo) 
	{
		// 填充内容
		TCMessage message = new TCMessage();
		message.setMessageTag(UUID.randomUUID().toString());
		message.setToId(mSession.getFromId());
		message.setToName(mSession.getSessionName());
		message.setToHead(mSession.getSessionHead());
		message.setFromId(Common.getLoginResult(mActivity).getUid());
		message.setFromName(Common.getLoginResult(mActivity).getNickname());
		message.setFromHead(Common.getLoginResult(mActivity).getGraphicUrl());
		message.setChatType(mSession.getChatType());
		message.setMessageType(4);
		message.setSendTime(System.currentTimeMillis());
		LocationMessageBody body = new LocationMessageBody(Double.parseDouble(mapInfo.getLat()), Double.parseDouble(mapInfo.getLon()), mapInfo.getAddr());
		message.addBody(body);
		sendBroad2Save(message);
	}

	/**
	 * Builds a message of the given type with a body chosen by type: 3 voice (with the reader's
	 * recorded length), 2 image, 5 file. Other types get no body. The row is added to the list
	 * first so it shows at once.
	 */
	private void sendFile(int type, String filePath) {
		// 填充内容
		TCMessage message = new TCMessage();
		message.setMessageTag(UUID.randomUUID().toString());
		message.setToId(mSession.getFromId());
		message.setToName(mSession.getSessionName());
		message.setToHead(mSession.getSessionHead());
		message.setFromId(Common.getLoginResult(mActivity).getUid());
		message.setFromName(Common.getLoginResult(mActivity).getNickname());
		message.setFromHead(Common.getLoginResult(mActivity).getGraphicUrl());
		message.setChatType(mSession.getChatType());
		message.setMessageType(type);
		message.setSendTime(System.currentTimeMillis());
		
		if(type==3){
			VoiceMessageBody body = new VoiceMessageBody(filePath, (int)mReaderImpl.getReaderTime());
			message.addBody(body);
		}else if (type==2) {
			ImageMessageBody body = new ImageMessageBody(filePath);
			message.addBody(body);			
		}else if (type==5) {
			FileMessageBody body = new FileMessageBody(filePath);
			message.addBody(body);			
		}
		
		addTCMessage(message);

		// Types other than 5 are sent through the SDK here with isResend 0. A type 5 message is
		// only added to the list and the session by this method.
		if(type != 5)
		{
			sendFilePath(message,0);
		}
		
	}
	
	private void sendFilePath(TCMessage messageInfo, int isResend)
	{
		sendMessage(messageInfo, isResend);
	}
	
	
	/**
	 * Any exception thrown while starting the resend is logged and reported with a toast instead
	 * of propagating.
	 */
	private void resendFile(TCMessage messageInfo) 
	{
		try 
		{
			sendFilePath(messageInfo,1);
		} catch (Exception e) 
		{
			Log.d(TAG, "resendVoice:", e);
		    showToast(mActivity.getString(R.string.resend_failed));
		}
	}
	
	

	/**
	 * URLs whose download is in flight. downVoice skips a URL already listed here, and both
	 * callbacks remove it so a later request can try again.
	 */
	private List<String> downVoiceList = new ArrayList<String>();
	/**
	 * Static, so every instance of this screen shares one pool of five download threads. The pool
	 * is created on the first download.
	 */
	private static Executor sVoiceExecutor;
	
	/**
	 * Synchronized on the activity, so two calls for the same URL can't both pass the contains
	 * check. It needs an SD card. The file is saved in ReaderImpl's audio folder under a name that
	 * FeatureFunction.generator derives from the URL.
	 */
	synchronized private void downVoice(final TCMessage msg, final int type) 
	{
		if(FeatureFunction.checkSDCard())
		{
			if(!downVoiceList.contains(msg.getVoiceMessageBody().getVoiceUrl()))
			{
				downVoiceList.add(msg.getVoiceMessageBody().getVoiceUrl());
				
				File voicePath = ReaderImpl.getAudioPath(getBaseContext());
				String  tag = FeatureFunction.generator(msg.getVoiceMessageBody().getVoiceUrl());
				String tagName = new File(voicePath, tag).getAbsolutePath();
				
				HttpGet get = new HttpGet(msg.getVoiceMessageBody().getVoiceUrl());
				DefaultHttpClient client = (DefaultHttpClient) Utility.getNewHttpClient(30 * 1000L);
				HttpContext httpContext = new SyncBasicHttpContext(new BasicHttpContext()); 
				VoiceTask<File> voiceTask = new VoiceTask<File>(client, httpContext,
						new AjaxCallBack<File>() {
	
						@Override
						public void onSuccess(File t) 
						{
							
							downVoiceSuccess(msg, type);
							downVoiceList.remove(msg.getVoiceMessageBody().getVoiceUrl());
						}
	
						@Override
						public void onFailure(Throwable t, String strMsg) 
						{
							showToast(mActivity.getString(R.string.download_voice_error)+strMsg);
							downVoiceList.remove(msg.getVoiceMessageBody().getVoiceUrl());
						}
				});
				if(sVoiceExecutor == null)
				{
				// Threads run just below normal priority. The AtomicInteger numbers them FinalHttp
				// #1, #2 and so on.
				sVoiceExecutor = Executors.newFixedThreadPool(5,new ThreadFactory() 
				{
					private final AtomicInteger mCount = new AtomicInteger(1);
					public Thread newThread(Runnable r) 
					{
						Thread tread = new Thread(r, "FinalHttp #" + mCount.getAndIncrement());
						tread.setPriority(Thread.NORM_PRIORITY - 1);
						return tread;
					}
				});
				}
				voiceTask.executeOnExecutor(sVoiceExecutor, get, tagName);
			}
		}
	}
	
	/**
	 * Type 1 means the download was started for playback. The voice plays only if the play
	 * listener still holds this message's tag, so a user who has tapped another voice meanwhile
	 * isn't interrupted.
	 */
	private void  downVoiceSuccess(TCMessage msg, int type)
	{
		if(type == 1)
		{
			if(mPlayListener.getMessageTag().equals(msg.getMessageTag()))
			{
				mPlayListener.play(msg);
			}
		}
	}
	
	private void deleteImgFile(String path){
		File file = new File(path);
		if(null != file){
			if(file.exists()){
				file.delete();
			}
		}
	}
	

	/**
	 * Checked means voice mode: the text box and send button are hidden and the hold-to-talk
	 * button is shown. Unchecked reverses this. Either way, the more-panel is closed and the
	 * keyboard hidden.
	 */
	private void togInfoSelect()
	{
		hideExpra();
			
		if (mToggleBtn.isChecked()) 
		{
			mContentEdit.setVisibility(View.GONE);
			mMsgSendBtn.setVisibility(View.GONE);
			mVoiceSendBtn.setVisibility(View.VISIBLE);
			hideSoftKeyboard(mToggleBtn);
		} else {
			mContentEdit.setVisibility(View.VISIBLE);
			mMsgSendBtn.setVisibility(View.VISIBLE);
			mVoiceSendBtn.setVisibility(View.GONE);
			hideSoftKeyboard(mToggleBtn);
		}
	}
	
	
	
	/**
	 * Text (type 1) is resent directly with isResend 1. Image, file and voice (types 2, 5 and 3)
	 * share one path: the upload progress on the file body is reset to 0 and the row redrawn
	 * before resending. Other types do nothing.
	 */
	private void btnResendAction(TCMessage messageInfo) 
	{
		if(messageInfo != null)
		{
			switch (messageInfo.getMessageType()) 
			{
			case 1:
				
				sendMessage(messageInfo,1);
				break;
				
			case 2:
				
			case 5:
			
			case 3:
				
				messageInfo.getFileMessageBody().setUploadProgress(0);
				mAdapter.notifyDataSetChanged();
				
				resendFile(messageInfo);
				break;
			}
		}
	}
	
	
	private void btnEmojiAction()
	{
		showEmojiGridView();
	}
	
	
	private void btnCameraAction()
	{
		getImageFromCamera();
		hideExpra();
	}
	
	private void btnPhotoAction()
	{
		getImageFromGallery();
		hideExpra();
	}
	
	private void btnLocationAction()
	{
		hideExpra();
		Intent intent = new Intent(this, LocationActivity.class);
		startActivityForResult(intent, RESQUEST_CODE);
	}
	
	
	
	/**
	 * The plus button toggles the more-panel. Opening it closes the emoji panel first, so only one
	 * panel is visible under the input bar.
	 */
	private void btnAddAction()
	{
		
		if ( mChatExpraLayout.getVisibility() == View.VISIBLE) 
		{
			hideExpra();
		}
		else
		{
			if(mEmotionLayout.getVisibility() == View.VISIBLE){
				hideEmojiGridView();
			}
			showExpra();
		}
	}
	
	
	private void showExpra()
	{
		hideSoftKeyboard(); 
		mChatExpraLayout.setVisibility(View.VISIBLE);
	}
	
	
	private void hideExpra()
	{
		mChatExpraLayout.setVisibility(View.GONE);
	}
	
	
	/**
	 * Back first hides the keyboard. If a panel is open, the panel is closed and the event
	 * consumed, so the screen stays. Otherwise back proceeds as usual.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) 
			{
				hideSoftKeyboard();
				if (mChatExpraLayout.getVisibility() == View.VISIBLE || mEmotionLayout.getVisibility() == View.VISIBLE) 
				{
					hideEmojiGridView();
					
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	
	/**
	 * Shows the message locally before sending, so the row already exists when the SDK callback
	 * looks it up by tag.
	 */
	private void sendBroad2Save(TCMessage msg) 
	{
		addTCMessage(msg);
		
		//再发送消息
		sendMessage(msg, 0);
	}
	
	
	/**
	 * Sends through the SDK and turns its callbacks into mHandler messages, so list updates run on
	 * the handler's thread. isResend is carried along in arg1.
	 */
	private void sendMessage(final TCMessage msg , final int isResend)
	{
		TCChatManager.getInstance().sendMessage(msg, new TCMessageListener() {
			
			@Override
			public void onError(TCError error) {
			}
			
			@Override
			public void doComplete() {
			
			}


			@Override
			public void onError(TCMessage message, TCError error) {
				// Error code 3 is handled as the user no longer being in the conversation. The
				// group row and the session are removed, the counts refreshed, and the kick-out
				// dialog shown through the handler.
				if(error.errorCode == 3){
					TCChatManager.getInstance().deleteGroupFromTable(mSession.getFromId(), mSession.getChatType());
					TCChatManager.getInstance().deleteSession(mSession.getFromId(), mSession.getChatType());
					mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_COUNT_ACTION"));
					mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_UNREAD_COUNT"));
					mHandler.sendEmptyMessage(SHOW_KICK_OUT_DIALOG);
				}else{
					Message msgTemp = new Message();
					msgTemp.what = SEND_FAILED;
					msgTemp.arg1 = isResend;
					msgTemp.obj = message;
					mHandler.sendMessage(msgTemp);
				}
			}
			
			@Override
			public void doComplete(TCMessage message) {
				mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_COUNT_ACTION"));
				mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_UNREAD_COUNT"));
				Message msgTemp = new Message();
				msgTemp.what = SEND_SUCCESS;
				msgTemp.arg1 = isResend;
				msgTemp.obj = message;
				mHandler.sendMessage(msgTemp);
			}

			@Override
			public void onProgress(int progress) {
				// Progress is recorded only for type 5. msg is the same object that addTCMessage
				// stored in messageInfos, so a redraw shows the new value.
				if(msg.getMessageType() == 5){
					msg.getFileMessageBody().setUploadProgress(progress);
					mHandler.sendEmptyMessage(UPDATE_PROGRESS);
				}
			}
		});
	}
	
	/**
	 * Sets send state 2 and appends the message unless one with the same tag is already listed, so
	 * a resend doesn't add a second row. For example, with tag A listed, adding A again only
	 * refreshes. It then scrolls to the end, records the session in the SDK and asks the session
	 * list to refresh.
	 */
	private void addTCMessage(TCMessage info) 
	{
		info.setSendState(2);
		if(messageInfos.size() != 0){
			boolean isEixst = false;
			for(int i=0; i<messageInfos.size(); i++){
				if(messageInfos.get(i).getMessageTag().equals(info.getMessageTag())){
					isEixst = true;
					break;
				}
			}
			
			if(!isEixst){
				messageInfos.add(info);
			}
		}else{
			messageInfos.add(info);
		}
		mAdapter.notifyDataSetInvalidated();
		if(null != messageInfos && 0 != messageInfos.size())
		{
			mListView.setSelection(messageInfos.size() - 1);
		}
		TCChatManager.getInstance().addSession(info);
		mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_COUNT_ACTION"));
	}
	
	
	/**
	 * Resets the talk button to its normal image and calls cancelDg, so a recording dialog left
	 * open doesn't outlive the pause.
	 */
	@Override
	protected void onPause() 
	{
		super.onPause();
		mVoiceSendBtn.setBackgroundResource(R.drawable.send_voice_btn_n);
		if(mVoiceSendBtn != null)
		{
			mVoiceSendBtn.setBackgroundResource(R.drawable.send_voice_btn_n);
		}
		
		mReaderImpl.cancelDg();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("TEMP_FILE_NAME", TEMP_FILE_NAME);
	}

	/**
	 * Restores the camera file name, so doChoose can still find the photo after the activity is
	 * recreated.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		TEMP_FILE_NAME = savedInstanceState.getString("TEMP_FILE_NAME");
	}
	
	
	/**
	 * Tears down in this order: receivers, then broadcasts so the session list refreshes its
	 * counts, then voice playback, then image memory.
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		if(mIsRegisterReceiver )
		{
			unregisterReceiver();
		}
		
		if(mReaderImpl != null)
		{
			mReaderImpl.unregisterRecordReceiver();
		}
		
		mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_COUNT_ACTION"));
		mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_UNREAD_COUNT"));
		
		mPlayListener.stop();
		
		if(null != messageInfos)
		{
			// Clears the header and image views found by their tags, so no view keeps drawing a
			// bitmap that is about to be recycled.
			for(int i=0; i<messageInfos.size(); i++){
				
				if(!TextUtils.isEmpty(messageInfos.get(i).getFromHead())){
					ImageView headerView = (ImageView)mListView.findViewWithTag(messageInfos.get(i).getFromHead());
					if(headerView != null)
					{
						headerView.setImageBitmap(null);
						headerView.setImageResource(R.drawable.default_header);
					}
				}
				
				if(messageInfos.get(i).getMessageType() == 2)
				{
					ImageView imageView = (ImageView) mListView.findViewWithTag(messageInfos.get(i).getImageMessageBody().getImageUrlS());
					if(imageView != null)
					{
						imageView.setImageBitmap(null);
						imageView.setVisibility(View.GONE);
					}
			
					// Local images whose send state isn't 1 are dropped from the bitmap cache
					// here, so their files are kept out of the deletion loop below.
					if(!messageInfos.get(i).getImageMessageBody().getImageUrlS().startsWith("http://")
							&& messageInfos.get(i).getSendState() != 1 
							&& null != mAdapter)
					{
						mAdapter.getBitmapCache().remove(messageInfos.get(i).getImageMessageBody().getImageUrlS());
					}
				}
			}
		}
		// Each key still in the bitmap cache is treated as a file path and deleted if that file
		// exists. Remote URL keys name no local file, so nothing is deleted for them.
		Set<String> keys = mAdapter.getBitmapCache().keySet();
		if(null != keys && !keys.isEmpty())
		{
			for(String key : keys)
			{
				deleteImgFile(key);
			}
		}
	
		 if(null != mAdapter)
	     {
			  FeatureFunction.freeBitmap(mAdapter.getImageLoader().getImageBuffer());
			  
			  freeBitmap(mAdapter.getBitmapCache());
	     }
		 
		 System.gc();
	}
	
	
	
	/**
	 * Recycles each bitmap its soft reference still holds, skipping ones already cleared or
	 * recycled, and then empties the map. A null or empty map returns at once.
	 */
	private void freeBitmap(HashMap<String,SoftReference<Bitmap>> list)
	{
		if(list == null || list.isEmpty())
		{
			return;
		}
		
		Collection<SoftReference<Bitmap>> c = list.values();  
		for (Iterator<SoftReference<Bitmap>> iterator = c.iterator(); iterator.hasNext();) 
		{  
			SoftReference<Bitmap> bitmap = iterator.next();  
		  
		    if(bitmap.get() != null && !bitmap.get().isRecycled())
		    {
		    	bitmap.get().recycle();
		    }
		}
		
		 list.clear();
	}
	
	
	
	
	/**
	 * On Android 13 and later the receiver is registered as not exported, so only broadcasts from
	 * within the app reach it. Earlier versions register without the flag.
	 */
	private void registerReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_NOTIFY_CHAT_MESSAGE);
		filter.addAction(DESTORY_ACTION);
		filter.addAction(ACTION_DESTORY_GROUP_CHAT);
		filter.addAction(ACTION_DESTORY_TEMP_CHAT);
		filter.addAction(ACTION_READ_VOICE_STATE);
		filter.addAction(ACTION_RECORD_AUTH);
		filter.addAction(ACTION_CLEAR_RECORD);
		filter.addAction(ACTION_UPDATE_TEMP_CHAT_NAME);
		filter.addAction("com.dravenex.kejigongshe.action.ACTION_KICK_GROUP");
		filter.addAction("com.dravenex.kejigongshe.action.ACTION_DELETE_FRIEND");
		filter.addAction("com.dravenex.kejigongshe.action.ACTION_REFRESH_USER_INFO");
		filter.addAction("com.dravenex.kejigongshe.action.ACTION_UPDATE_USER_INFO");
		filter.addAction("com.dravenex.kejigongshe.action.ACTION_KICK_OR_DELETE_TEMP_CHAT");
		filter.addAction("com.dravenex.kejigongshe.action.ACTION_DELETE_MY_GROUP");
		filter.addAction("com.dravenex.kejigongshe.action.ACTION_DELETE_GROUP");
		filter.addAction("com.dravenex.kejigongshe.action.ACTION_REFRESH_GROUP_INFO");
		filter.addAction(ACTION_SEND_FILE_COMPLETE);
		filter.addAction(ACTION_SEND_FILE_FAILED);
		filter.addAction(ACTION_UPDATE_FILE_PROGRESS);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(chatReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(chatReceiver, filter);
		}
		mIsRegisterReceiver = true;
		
	}
	
	private void unregisterReceiver()
	{
		unregisterReceiver(chatReceiver);
	}
 
	/**
	 * Most branches act only when the broadcast's id, and its chat type where one is given,
	 * matches this session. The three plain destroy actions finish whichever chat screen receives
	 * them.
	 */
	private BroadcastReceiver chatReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context arg0, Intent intent)
		{
			String action = intent.getAction();

			if (ACTION_NOTIFY_CHAT_MESSAGE.equals(action))
			{
				TCMessage msg = (TCMessage) intent.getSerializableExtra(EXTRAS_MESSAGE);

				// An incoming message belongs here if it is a private (type 100) message from the
				// peer, or if it is addressed to this session's id with the same chat type.
				if ((msg.getChatType() == 100 && msg.getFromId().equals(mSession.getFromId())) 
						|| (msg.getToId().equals(mSession.getFromId()) && msg.getChatType() == mSession.getChatType()))
				{
					
					// Marking the message read before it is shown keeps the unread counts from
					// including a message already on screen.
					msg.setReadState(1);
					TCChatManager.getInstance().updateMessageReadState(msg);
					mActivity.sendBroadcast(new Intent(
						"com.dravenex.kejigongshe.action.UPDATE_SESSION_COUNT_ACTION"));
					mActivity.sendBroadcast(new Intent(
							"com.dravenex.kejigongshe.action.UPDATE_SESSION_UNREAD_COUNT"));
					notifyMessage(msg);
				}
			} 
			else if(action.equals(DESTORY_ACTION))
			{
				finish();
			}
			
			else if(action.equals(ACTION_DESTORY_GROUP_CHAT))
			{
				finish();
			}
			else if(action.equals(ACTION_DESTORY_TEMP_CHAT))
			{
				finish();
			}
			
			else if(action.equals("com.dravenex.kejigongshe.action.ACTION_KICK_GROUP"))
			{
				String id   = intent.getStringExtra("id");
				boolean isExit = intent.getBooleanExtra("isexit", false);
				if(!TextUtils.isEmpty(id) && id.equals(mSession.getFromId()))
				{
					showDestoryDialog(1, isExit);
				}
			}
			
			else if(action.equals("com.dravenex.kejigongshe.action.ACTION_KICK_OR_DELETE_TEMP_CHAT"))
			{
				String id   = intent.getStringExtra("id");
				// excuteType defaults to 0, which selects the delete wording in showDestoryDialog.
				int excuteType    = intent.getIntExtra("excuteType", 0);
				boolean isExit = intent.getBooleanExtra("isexit", false);
				if(!TextUtils.isEmpty(id) && id.equals(mSession.getFromId()))
				{
					showDestoryDialog(excuteType, isExit);
				}
			}
			
			else if(ACTION_READ_VOICE_STATE.equals(action))
			{
				TCMessage messageInfo = (TCMessage) intent.getSerializableExtra(EXTRAS_MESSAGE);
				TCChatManager.getInstance().updateMessageVoiceReadState(messageInfo);
				changeVoiceState(messageInfo);
			}
			else if(action.equals(ACTION_RECORD_AUTH))
			{
				// 录音权限广播不做处理
			}
			else if(action.equals("com.dravenex.kejigongshe.action.ACTION_DELETE_GROUP"))
			{
				String id   = intent.getStringExtra("id");
				if(!TextUtils.isEmpty(id) && id.equals(mSession.getFromId()))
				{
					
					showDestoryDialog(0, false);
				}
			}
			else if(action.equals("com.dravenex.kejigongshe.action.ACTION_DELETE_MY_GROUP"))
			{
				String id   = intent.getStringExtra("id");
				if(!TextUtils.isEmpty(id) && id.equals(mSession.getFromId()))
				{
					
					showDestoryDialog(0, true);
				}
			}
			else if(action.equals(ACTION_CLEAR_RECORD))
			{
				String id   = intent.getStringExtra("id");
				
				// This local chatType shadows the field of the same name.
				int chatType    = intent.getIntExtra("chatType", 0);
				if(!TextUtils.isEmpty(id) && id.equals(mSession.getFromId()) && (chatType == mSession.getChatType()))
				{
					// Clearing records reloads the newest 20 rows and hands the new list to the
					// adapter. messageInfos is reassigned here, so without setData the adapter
					// would keep showing the old list.
					messageInfos = TCChatManager.getInstance().getMessageList(-1, -1,mSession.getFromId(), mSession.getChatType(),20);
				
					if (null == messageInfos) 
					{
						messageInfos = new ArrayList<TCMessage>();
					}
					if(null != mAdapter)
					{
						mAdapter.setData(messageInfos);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
			else if(action.equals(ACTION_UPDATE_TEMP_CHAT_NAME))
			{
				String id   = intent.getStringExtra("id");
				int chatType    = intent.getIntExtra("chatType", 0);
				String name     = intent.getStringExtra("name");
				String head = intent.getStringExtra("head");
				if(!TextUtils.isEmpty(id) && id.equals(mSession.getFromId()) && (chatType == mSession.getChatType()))
				{
					mSession.setSessionName(name);
					titileTextView.setText(name);
					if(!TextUtils.isEmpty(head))
					{
						mSession.setSessionHead(head);
					}
				}
			}
			else if(action.equals(ACTION_SEND_FILE_COMPLETE)){
				
				// No arg1 is set, so the handler sees isResend 0.
				TCMessage tcMessage = (TCMessage)intent.getSerializableExtra("message");
				mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_COUNT_ACTION"));
				mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_UNREAD_COUNT"));
				Message msgTemp = new Message();
				msgTemp.what = SEND_SUCCESS;
				msgTemp.obj = tcMessage;
				mHandler.sendMessage(msgTemp);
			}else if(action.equals(ACTION_SEND_FILE_FAILED)){
				TCMessage tcMessage = (TCMessage)intent.getSerializableExtra("message");
				TCError tcError = (TCError)intent.getSerializableExtra("error");
				if(tcError.errorCode == 3){
						
					TCChatManager.getInstance().deleteGroupFromTable(mSession.getFromId(), mSession.getChatType());
					TCChatManager.getInstance().deleteSession(mSession.getFromId(), mSession.getChatType());
					mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_COUNT_ACTION"));
					mActivity.sendBroadcast(new Intent("com.dravenex.kejigongshe.action.UPDATE_SESSION_UNREAD_COUNT"));
					mHandler.sendEmptyMessage(SHOW_KICK_OUT_DIALOG);
				}else{
					Message msg = new Message();
					msg.what = SEND_FAILED;
					msg.obj = tcMessage;
					mHandler.sendMessage(msg);
				}
			}else if(action.equals(ACTION_UPDATE_FILE_PROGRESS)){
				
				TCMessage tcMessage = (TCMessage)intent.getSerializableExtra("message");
				for(int i=0; i<messageInfos.size(); i++){
					if(tcMessage.getMessageTag().equals(messageInfos.get(i).getMessageTag())){
						messageInfos.get(i).getFileMessageBody().setUploadProgress(tcMessage.getFileMessageBody().getUploadProgress());
						mAdapter.notifyDataSetChanged();
						break;
					}
				}
			}else if(action.equals("com.dravenex.kejigongshe.action.ACTION_DELETE_FRIEND")){
				String id = intent.getStringExtra("id");
				if(id.equals(mSession.getFromId())){
					finish();
				}
			}else if(action.equals("com.dravenex.kejigongshe.action.ACTION_REFRESH_USER_INFO")){
				UserEntity userInfo = (UserEntity)intent.getSerializableExtra("user_info");
				if(userInfo.getUid().equals(mSession.getFromId())){
					titileTextView.setText(userInfo.getNickname());
				}
			}else if(action.equals("com.dravenex.kejigongshe.action.ACTION_UPDATE_USER_INFO")){
				TCUser tcUser = (TCUser)intent.getSerializableExtra("user_data");
				// The title follows the new name only in private chats (type 100). In any chat
				// type, every listed message from that user takes the new name and head when they
				// are non-empty.
				if(chatType==100 && tcUser.getUserID().equals(mSession.getFromId())){
					titileTextView.setText(tcUser.getName());
				}
				
				for(int i=0; i<messageInfos.size(); i++){
					TCMessage messageInfo = messageInfos.get(i);
					if(messageInfo.getFromId().equals(tcUser.getUserID())){
						if(!TextUtils.isEmpty(tcUser.getName())){
							messageInfo.setFromName(tcUser.getName());
						}
						if(!TextUtils.isEmpty(tcUser.getHead())){
							messageInfo.setFromHead(tcUser.getHead());
						}
					}
				}
				
				mAdapter.notifyDataSetChanged();
			}else if(action.equals("com.dravenex.kejigongshe.action.ACTION_REFRESH_GROUP_INFO")){
				
				TCGroup tcGroup = (TCGroup)intent.getSerializableExtra("group_info");
				if(null != tcGroup && chatType == 200 && tcGroup.getGroupID().equals(mSession.getFromId())){
					titileTextView.setText(tcGroup.getGroupName());
					
				}
			}
		}
	};
	
	
	/**
	 * Cancels the notification whose id is the hash code of the peer id, so a notification posted
	 * under that id disappears when the chat opens.
	 */
	void clearNotification()
	{
		NotificationManager notificationManager = (NotificationManager) mActivity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if(null != notificationManager && null != mSession){
			notificationManager.cancel(mSession.getFromId().hashCode());
		}
	}
	
	
	/**
	 * Forces text mode first, by unchecking the toggle and running togInfoSelect, so the emoji
	 * grid appears together with the text box it types into.
	 */
	private void showEmojiGridView() 
	{
		hideExpra();
		mToggleBtn.setChecked(false);
		togInfoSelect();

		mEmotionLayout.setVisibility(View.VISIBLE);
	}
	
	
	
	private void hideEmojiGridView() 
	{
		hideExpra();
		mEmotionLayout.setVisibility(View.GONE);

	}
	
	
	
	 /**
	  * Runs on the handler. Messages from the current user are skipped. It scrolls to a new
	  * message only when that message is the first in the list or the reader was at the bottom.
	  * With 30 rows and row 29 last visible, the 31st row is shown; if row 12 was last visible,
	  * the view stays put. Exceptions are swallowed.
	  */
	 private void notifyMessage(final TCMessage msg) 
	 {
		if (msg != null)
		{
			mHandler.post(new Runnable()
			{
				public void run() 
				{
					 try 
					 {
						 
						 if(!msg.getFromId().equals(Common.getUid(mActivity)))
						 {
						    messageInfos.add(msg);
						    mAdapter.notifyDataSetInvalidated();
						    
						    if(messageInfos.size() == 1)
						    {
						    	  mListView.setSelection(messageInfos.size() - 1);
						    }
						    else 
						    {
							   
						    	int last = mListView.getLastVisiblePosition();
						    	// 仅当列表停留在底部时才滚动到新消息
						    	if(last == messageInfos.size() - 2)
						    	{
						    		mListView.setSelection(messageInfos.size() - 1);
								}
						    	
							}
						 }
						 
					     } 
					 	catch (Exception e) 
					 	{
					 	}
				}
			});
		}
	}
	 
	 
	 private void changeVoiceState(final TCMessage messageInfo) 
	 {
		 if(messageInfo != null)
		 {
		 	mHandler.post(new Runnable()
		 	{
		 		
				public void run() 
				{
					modifyMessageVoiceState(messageInfo);
				}
		 	});
		 }
	 }
	 
	
	 
	 /**
	  * Finds the listed message with the same tag and copies its send state, read state and send
	  * time, plus the image or voice body for types 2 and 3. A message that isn't in the list is
	  * ignored.
	  */
	 private void modifyMessageState(TCMessage messageInfo)
	 {
		 
		 for(int i=0; i<messageInfos.size(); i++){
				if(messageInfo.getMessageTag().equals(messageInfos.get(i).getMessageTag())){
					
					TCMessage tempInfo = messageInfos.get(i);
					
					tempInfo.setSendState(messageInfo.getSendState());
					if(messageInfo.getMessageType() == 2)
					{
						tempInfo.setImageMessageBody(messageInfo.getImageMessageBody());
					}
					else if(messageInfo.getMessageType() == 3)
					{
						tempInfo.setVoiceMessageBody(messageInfo.getVoiceMessageBody());
					}
					tempInfo.setReadState(messageInfo.getReadState());
					tempInfo.setSendTime(messageInfo.getSendTime());
					mAdapter.notifyDataSetInvalidated();
					break;
				}
			}
	 }
	 
	 
	 
	 private void modifyMessageVoiceState(TCMessage messageInfo)
	 {
		 
		 for(int i=0; i<messageInfos.size(); i++){
				if(messageInfo.getMessageTag().equals(messageInfos.get(i).getMessageTag())){
					
					TCMessage tempInfo = messageInfos.get(i);
					tempInfo.setVoiceReadState(messageInfo.getVoiceReadState());
					break;
				}
			}
	 }
	 
	 
	 
	/**
	 * Consumes every long press without any further action.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,long arg3)
	{
	    return true;
	}
	
	/**
	 * Reuses the picture-chooser layout: the first button becomes a disabled label and the second
	 * one deletes. The tag is read for the database delete before the row is removed from the
	 * list.
	 */
	private void showDeleteDialog(final int pos)
	{
        final Dialog dlg = new Dialog(mActivity, R.style.MMThem_DataSheet);
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.choose_picture_dialog, null);

        // A minimum width far larger than any screen makes the bottom sheet span the full width.
        layout.setMinimumWidth(10000);

        Button promptView = (Button)layout.findViewById(R.id.camera);
        Button deleteBtn = (Button)layout.findViewById(R.id.gallery);
        Button cancelBtn = (Button)layout.findViewById(R.id.cancelbtn);
        promptView.setEnabled(false);
        promptView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        promptView.setTextColor(mActivity.getResources().getColor(R.color.content_gray_color));
        deleteBtn.setText(mActivity.getString(R.string.delete));

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                TCChatManager.getInstance().deleteMessage(
                		messageInfos.get(pos).getMessageTag());
                
                messageInfos.remove(pos);
                mAdapter.notifyDataSetChanged();
                
                mActivity.sendBroadcast(new Intent(
    					"com.dravenex.kejigongshe.action.UPDATE_SESSION_COUNT_ACTION"));
                mActivity.sendBroadcast(new Intent(
    					"com.dravenex.kejigongshe.action.UPDATE_SESSION_UNREAD_COUNT"));
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity =  Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        dlg.setContentView(layout);
        dlg.show();
	}
	
	@Override
	public void onClick(View v) 
	{
		super.onClick(v);
		int id = v.getId();
		switch (id) 
		{
		case R.id.chat_box_btn_info:
			togInfoSelect();
			break;

		case R.id.chat_box_btn_add:
			btnAddAction();
			break;

		// Closes the emoji grid before sending the box's current text.
		case R.id.chat_box_btn_send:
			hideEmojiGridView();
			sendText(mContentEdit.getText().toString());
			break;
			
		case R.id.chat_box_expra_btn_camera:
			btnCameraAction();
			break;
			
		case R.id.chat_box_expra_btn_picture:
			btnPhotoAction();
			break;
			
		case R.id.chat_box_expra_btn_location:
			btnLocationAction();
			break;
			
		case R.id.chat_box_expra_btn_experssion:
			btnEmojiAction();
			break;
		case R.id.leftlayout: // 返回按钮
			hideSoftKeyboard();
			finish();
			break;
	    case R.id.rightlayout:
			
			// A group session (200) opens its details and closes this chat. Any other session
			// opens the peer's homepage and keeps this chat on the back stack.
			if(mSession.getChatType() == 200){
				Intent groupIntent = new Intent(mActivity, GroupDetailActivity.class);
				groupIntent.putExtra("groupid", mSession.getFromId());
				groupIntent.putExtra("show_enter", false);
				startActivity(groupIntent);
				finish();
			}else{
				Intent chatIntent = new Intent(mActivity, MyHomepageActivity.class);
				chatIntent.putExtra("userCode", mSession.getFromId());
				startActivity(chatIntent);
			}
			
			break;
		default:
			break;
		}
	}
	
	public void showSoftKeyboard() 
	{
		InputMethodManager inputManager = (InputMethodManager) mContentEdit
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// 第二个参数SHOW_FORCED表示强制显示。
		inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
	}
	
	
	/**
	 * Builds the grid for page i. i is captured so the click listener reads that page's names. The
	 * last cell of each page is the delete key.
	 */
	private void addView(final int i)
	{

		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.emotion_gridview, null);
		GridView gridView = (GridView) view.findViewById(R.id.emoji_grid);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (position < mTotalEmotionList.get(i).size() - 1) 
				{
					ImageView imageView = (ImageView) view.findViewById(R.id.emotion);
					if (imageView != null) {
						// 获取该图标
						Drawable drawable = imageView.getDrawable();
						if (drawable instanceof BitmapDrawable) 
						{
							// 从BitmapDrawable中取出bitmap对象
							Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
							// 获取选择的图标名称
							String FileName = mTotalEmotionList.get(i).get(position);
							// 创建一个基于图标的Drawable
							Drawable drawable2 = new BitmapDrawable(getResources(),bitmap);
							
							// 设置该图标的显示大小
							int width = getResources().getDimensionPixelSize(R.dimen.pl_emoji);
							int hight = getResources().getDimensionPixelSize(R.dimen.pl_emoji);
							// Width and height come from the same dimension, so each emoji is
							// square. Non-positive sizes are clamped to 0.
							if(width <= 0)
							{
								width = 0;
							}
							if(hight <= 0)
							{
								hight = 0;
							}
							
							drawable2.setBounds(0, 0,width, hight);

							ImageSpan imageSpan = new ImageSpan(drawable2);
							// Inserts "[name]" at the cursor with the emoji image spanned over the
							// whole token. The text that gets sent holds the bracketed name, while
							// the box shows the picture.
							SpannableString spannableString = new SpannableString("["+ FileName + "]");
							spannableString.setSpan(imageSpan, 0,spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							
							// 获取输入框中的文本信息
							Editable dEditable = mContentEdit.getEditableText();
		
							// 获取光标所在位置
							int index = mContentEdit.getSelectionStart();
		
							// 把文本信息添加指定的Edittext上（显示在光标所在位置）
							dEditable.insert(index, spannableString);
		
						}
					}
				} 
				else 
				{
					// Deletes one emoji token or one character before the cursor. For
					// "hi[emoji_5]" with the cursor at 11, the character before it is "]" and the
					// "[" sits at 2, so range 2 to 11 is removed, leaving "hi". With the cursor at
					// 0, nothing happens.
					int index = mContentEdit.getSelectionStart();
					String text = mContentEdit.getText().toString();
		
					if (index > 0) {
						String text2 = text.substring(index - 1, index);
						int start = text.lastIndexOf("[", index - 1);
						if ("]".equals(text2) && start != -1) 
						{
							// 删除整个表情标记
							int end = index;
							mContentEdit.getText().delete(start, end);
						} else 
						{
							mContentEdit.getText().delete(index - 1, index);
						}
					}
				}
			}

		});
		gridView.setAdapter(new EmojiAdapter(mActivity, mTotalEmotionList.get(i), mScreenWidth));
		mViewList.add(view);
	}
	
	/**
	 * Rebuilds every dot on each call. The dot at mPageIndxe gets the selected image, and each dot
	 * is 5 dp with 5 dp side margins.
	 */
	private void showCircle(int size) 
	{
		mLayoutCircle.removeAllViews();
		for (int i = 0; i < size; i++) 
		{
			ImageView img = new ImageView(mActivity);
			img.setLayoutParams(new LinearLayout.LayoutParams(FeatureFunction.dip2px(mActivity, 5), FeatureFunction.dip2px(mActivity, 5)));
			LinearLayout layout = new LinearLayout(mActivity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			int margin = FeatureFunction.dip2px(mActivity, 5);
			params.setMargins(margin, 0, margin, 0);
			layout.setLayoutParams(params);
			layout.addView(img);
			if (mPageIndxe == i) //默认的为0
			{
				img.setImageResource(R.drawable.circle_d);
			} else {
				img.setImageResource(R.drawable.circle_n);
			}
			mLayoutCircle.addView(layout);
		}
	}
	
	/**
	 * 表情名称，按每页20个分页，每页末尾为删除按钮
	 */
	private List<List<String>> getEmojiList() 
	{
		// The eleven ranges below together cover emoji_0 through emoji_373 once each, 374 names,
		// in the order listed rather than in numeric order.
		List<String> emojiList = new ArrayList<String>();
		String name = "emoji_";

		for (int i = 85; i <= 88; i++) 
		{
			emojiList.add(name + i);
		}
		for (int i = 340; i <= 363; i++) 
		{
			emojiList.add(name + i);
		}
		for (int i = 94; i <= 101; i++) 
		{
			emojiList.add(name + i);
		}
		for (int i = 115; i <= 117; i++) 
		{
			emojiList.add(name + i);
		}
		for (int i = 364; i <= 373; i++) 
		{
			emojiList.add(name + i);
		}
		for (int i = 12; i <= 17; i++) 
		{
			emojiList.add(name + i);
		}
		for (int i = 0; i <= 11; i++) 
		{
			emojiList.add(name + i);
		}
		for (int i = 18; i <= 84; i++) 
		{
			emojiList.add(name + i);
		}
		for (int i = 89; i <= 93; i++) 
		{
			emojiList.add(name + i);
		}
		for (int i = 102; i <= 114; i++) 
		{
			emojiList.add(name + i);
		}
		for (int i = 118; i <= 339; i++) 
		{
			emojiList.add(name + i);
		}

		List<List<String>> totalList = new ArrayList<List<String>>();
		int pageSize = 20;
		int page = 0;
		// 374 names at 20 per page gives 18 full pages and a 19th page of 14. Each page then has
		// the delete key appended, so grids hold 21 cells and the last grid holds 15.
		if (emojiList.size() % pageSize == 0) 
		{
			page = emojiList.size() / pageSize;
		} else {
			page = emojiList.size() / pageSize + 1;
		}
		for (int i = 0; i < page; i++)
		{
			int startIndex = i * pageSize;
			List<String> customList = new ArrayList<String>();
			if(null != customList)
			{
				customList.clear();
			}
			int endIndex = 0;
			if (i < page - 1) 
			{
				endIndex = startIndex + pageSize;
			} else if (i == page - 1) 
			{
				endIndex = emojiList.size();
			}
			customList.addAll(emojiList.subList(startIndex, endIndex));
			customList.add("delete_emotion_btn");
			totalList.add(customList);
		}

		return totalList;
	}
	

	@Override
	public void onPageScrollStateChanged(int arg0) 
	{
		
	}
	
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) 
	{
		
	}
	
	
	/**
	 * Records the new page and redraws the dots so the highlight follows the swipe.
	 */
	@Override
	public void onPageSelected(int position) 
	{
		mPageIndxe = position;
		showCircle(mViewList.size()); // 设置小圆点图片
	}
	
	/**
	 * Reuses the picture-chooser layout: a disabled prompt button, Send on the second button, and
	 * Cancel. Send hands the message to btnResendAction.
	 */
	private void showResendDialog(final TCMessage messageInfo)
	{
        final Dialog dlg = new Dialog(mActivity, R.style.MMThem_DataSheet);
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.choose_picture_dialog, null);

        layout.setMinimumWidth(10000);

        Button promptBtn = (Button)layout.findViewById(R.id.camera);
        promptBtn.setText(mActivity.getString(R.string.sure_to_resend_message));
        promptBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        promptBtn.setTextColor(mActivity.getResources().getColor(R.color.content_gray_color));
        promptBtn.setEnabled(false);
        Button deleteBtn = (Button)layout.findViewById(R.id.gallery);
        deleteBtn.setText(mActivity.getString(R.string.send));
        Button cancelBtn = (Button)layout.findViewById(R.id.cancelbtn);
        cancelBtn.setText(mActivity.getString(R.string.cancel));

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) 
            {
            	dlg.dismiss();
            	btnResendAction(messageInfo);
            }
        });
        
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity =  Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        dlg.setContentView(layout);
        dlg.show();
	}
	
	
	/**
	 * Focusing the text box closes the emoji and more panels so they don't sit under the keyboard.
	 */
	private View.OnFocusChangeListener sendTextFocusChangeListener = new View.OnFocusChangeListener() 
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus) 
		{
			if (hasFocus) 
			{
				hideEmojiGridView();
			}
		}
	};
	
	
	private View.OnClickListener sendTextClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			hideEmojiGridView();
		}
	};

	/**
	 * Pressing shows the pressed image and, only when an SD card is present, the recording dialog.
	 * Releasing restores the image and calls cancelDg. Returning true keeps the whole gesture on
	 * this button.
	 */
	class OnVoice implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				mVoiceSendBtn.setBackgroundResource(R.drawable.send_voice_btn_d);
				if(FeatureFunction.checkSDCard())
				{
					mReaderImpl.showDg();
				}
				
				break;
				
			case MotionEvent.ACTION_UP:
				mVoiceSendBtn.setBackgroundResource(R.drawable.send_voice_btn_n);
				
				mReaderImpl.cancelDg();
				
				break;
				
				default:
					break;
			}
			
			return true;
		}
	}
}
