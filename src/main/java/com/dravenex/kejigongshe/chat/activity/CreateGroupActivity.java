/*
 * Creates a chat group. On start it fetches the friend list into a checkable list, and each tap on
 * a friend toggles that friend's show flag. The title bar's OK area checks the name, then sends
 * the name, the description and the checked friends' uids to the chat SDK. On success it
 * broadcasts the new group id and a contact refresh and then closes; on failure it stays open and
 * shows the error.
 */
package com.dravenex.kejigongshe.chat.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.chat.activity.base.IndexActivity;
import com.dravenex.kejigongshe.chat.adapter.UserAdapter;
import com.dravenex.kejigongshe.chat.base.Constants;
import com.dravenex.kejigongshe.chat.http.CallBack;
import com.dravenex.kejigongshe.chat.http.MyResponseInfo;
import com.dravenex.kejigongshe.entity.UserEntity;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cynora.thinkchatsdk.Interface.TCGroupDetailListener;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建群组：输入群名称、简介，勾选要邀请的好友，完成后群组出现在群列表中
 */
public class CreateGroupActivity extends IndexActivity implements AdapterView.OnItemClickListener {

	/**
	 * Upper limit, in characters after trimming, for a group name. GroupDetailActivity applies the
	 * same 20 when renaming a group.
	 */
	private static final int MAX_NAME_LENGTH = 20;

	private EditText mNameEdit;
	private EditText mDescEdit;
	private UserAdapter mAdapter;
	/**
	 * The adapter is built on this list, so changing the list in place and calling
	 * notifyDataSetChanged updates the rows.
	 */
	private List<UserEntity> mUserList = new ArrayList<UserEntity>();

	@Override
	protected void initView() {
		setContentView(R.layout.create_group_layout);
		setTitleContent(R.drawable.back_icon, 0, mActivity.getString(R.string.create_group));
		// Shows the OK text on the right of the title bar. A click on its rightlayout area is
		// routed to onClick.
		setText("", mActivity.getString(R.string.ok), "");
		mNameEdit = (EditText) findViewById(R.id.group_name);
		mDescEdit = (EditText) findViewById(R.id.group_description);
		ListView listView = (ListView) findViewById(R.id.list_view);
		mAdapter = new UserAdapter(mActivity, mUserList);
		mAdapter.setIsShowCheckBox(true);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		loadData(HttpRequest.HttpMethod.GET, "user/api/friendList", new RequestParams(), 1, new CallBack() {
			@Override
			public void onSuccess(MyResponseInfo responseInfo) {
				// A state code of 0 means success. Any other code shows the server's message and
				// leaves the list as it was.
				if (responseInfo.state.getCode() == 0) {
					List<UserEntity> list = appContext.getGson().fromJson(responseInfo.data,
							new TypeToken<List<UserEntity>>() {
							}.getType());
					if (list != null) {
						mUserList.clear();
						mUserList.addAll(list);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					showToast(responseInfo.state.getMsg());
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				showToast(msg);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UserEntity user = mUserList.get(position);
		// The show flag serves as the checked state; createGroup reads it to pick the invitees.
		user.setShow(!user.isShow());
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// super handles the back area on the left of the title bar.
		super.onClick(v);
		if (v.getId() == R.id.rightlayout) {
			createGroup();
		}
	}

	private void createGroup() {
		String name = mNameEdit.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			showToast(mActivity.getString(R.string.input_group_name));
			return;
		}
		if (name.length() > MAX_NAME_LENGTH) {
			showToast(mActivity.getString(R.string.group_length_prompt));
			return;
		}
		// Checked uids are joined with commas, so uids 7 and 9 give "7,9". With no one checked, an
		// empty string is sent.
		StringBuilder uids = new StringBuilder();
		for (UserEntity user : mUserList) {
			if (user.isShow()) {
				if (uids.length() > 0) {
					uids.append(",");
				}
				uids.append(user.getUid());
			}
		}
		showProgressDialog(mActivity.getString(R.string.send_loading));
		TCChatManager.getInstance().createGroup(name, mDescEdit.getText().toString().trim(), uids.toString(),
				new TCGroupDetailListener() {
					@Override
					public void doComplete(TCGroup group) {
						hideProgressDialog();
						Toast.makeText(mActivity, R.string.create_group_success, Toast.LENGTH_SHORT).show();
						// Listeners for ACTION_AGREE_ADD_GROUP receive the new group's id under
						// "id".
						Intent intent = new Intent(Constants.ACTION_AGREE_ADD_GROUP);
						intent.putExtra("id", group.getGroupID());
						mActivity.sendBroadcast(intent);
						mActivity.sendBroadcast(new Intent(Constants.REFRESH_CONTACT_GROUP_ACTION));
						finish();
					}

					@Override
					public void doComplete() {
					}

					@Override
					public void onError(TCError error) {
						hideProgressDialog();
						showToast(error.errorMessage);
					}

					@Override
					public void onProgress(int progress) {
					}
				});
	}
}
