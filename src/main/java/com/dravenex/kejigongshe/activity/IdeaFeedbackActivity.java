/*
 * Feedback form where the header's right text submits and the left icon closes the screen.
 * saveIdea rejects empty text with a toast. Otherwise it builds a UserFeedback from the stored
 * user.code property, the current time, the trimmed text and client type 2, serialises it with
 * Gson and POSTs it as JSON to sys/feedback. The reply is parsed as a MessagesEntity: on success
 * the field is cleared and the screen finishes, otherwise the server's message is shown.
 */
package com.dravenex.kejigongshe.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.entity.base.MessagesEntity;
import com.dravenex.kejigongshe.entity.request.UserFeedback;
import com.dravenex.kejigongshe.http.ApiClient;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/**意见反馈界面**/
public class IdeaFeedbackActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.idea_content)
	private EditText idea_content;
	
	/**
	 * parentId limits the lookup to views inside hv_header, so these ids are resolved within the
	 * header.
	 */
	@ViewInject(value=R.id.iv_head_left,parentId=R.id.hv_header)
	private ImageView back;
	
	@ViewInject(value=R.id.tv_head_right,parentId=R.id.hv_header)
	private TextView save;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_idea_feedback);
		ViewUtils.inject(this);
		
		back.setOnClickListener(this);
		save.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head_left: // 返回按钮
			finish();
			break;
		case R.id.tv_head_right: // 保存
			try {
				saveIdea();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		}		
	}
	
	private void saveIdea() throws  UnsupportedEncodingException{
		
		String content = idea_content.getText().toString().trim();
		
		if("".equals(content)){
			Toast.makeText(mActivity, "请填写您的意见！", Toast.LENGTH_LONG).show();
		}else{
			loading.show();
			String url = ApiClient.getLoginUrl(appContext,"sys/feedback");
			UserFeedback user = new UserFeedback();
			user.setUserCode(appContext.getProperty("user.code"));
			// Feed time is sent as epoch milliseconds.
			user.setFeedTime(System.currentTimeMillis());
			user.setOpinion(content);
			user.setClientType("2");
			RequestParams params = new RequestParams();
			params.setContentType("application/json;charset=UTF-8");
			params.setBodyEntity(new StringEntity(appContext.getGson().toJson(user),
					"UTF-8"));
			loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if(loading.isShowing()){
						loading.dismiss();
					}
					String result = responseInfo.result;
					MessagesEntity getValid =appContext.getGson().fromJson(
							result, MessagesEntity.class);
					// Only isSuccess decides the outcome; the server's msg is shown as-is on
					// failure.
					if(getValid.isSuccess()){
						idea_content.setText("");
						Toast.makeText(mActivity, "意见反馈成功", Toast.LENGTH_LONG).show();
						mActivity.finish();
					}else{
						Toast.makeText(mActivity, getValid.getMsg(), Toast.LENGTH_LONG).show();
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					// The network toast appears only while the dialog is still showing.
					if(loading.isShowing()){
						loading.dismiss();
						Toast.makeText(mActivity, "网络出现问题！", Toast.LENGTH_LONG).show();
					}
					error.printStackTrace();
				}
			});
		}
		
	}

}
