/*
 * Shows the phone number currently bound, passed in the "bindPhoneNum" extra, and offers a button
 * to bind another one. That button opens BindingPhoneNumActivity and finishes this screen, so
 * pressing back from binding skips it.
 */
package com.dravenex.kejigongshe.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.tools.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ChangeBindphoneActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(parentId =R.id.hv_header,value = R.id.iv_head_left)
	private ImageView ivBack;
	@ViewInject(R.id.tv_bind_phone)
	private TextView tvBindPhone;
	@ViewInject(R.id.btn_change_phone)
	private Button changePhone;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_change_bind_phone);
		ViewUtils.inject(this);
		String bindPhoneNum = getIntent().getStringExtra("bindPhoneNum");
		// A missing or empty extra leaves the label as the layout defines it.
		if (!StringUtils.isEmpty(bindPhoneNum)) {
			tvBindPhone.setText("绑定手机号 : " + bindPhoneNum);
		}
		ivBack.setOnClickListener(this);
		changePhone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head_left:
			finish();
			break;
		case R.id.btn_change_phone:
			Intent intent = new Intent(mActivity, BindingPhoneNumActivity.class);
			startActivity(intent);
			// Removing this screen from the back stack means the old number isn't shown again
			// after rebinding.
			this.finish();
			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
}
