/*
 * Handles the personal-info step of registration: the name is typed in, while sex, birthday and
 * address are picked from dialogs. The values go into a JSON POST to sys/savePersonalInfo. The
 * address picker's names are turned into codes through handleCity, and the results are kept in
 * strProvince and strCity until upload. On success, the name and the sex key are stored in
 * appContext and shared preferences, and RegisterEducationActivity starts. The hardware back key
 * only shows a toast; the header back arrow asks for confirmation before leaving.
 */
package com.dravenex.kejigongshe.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.entity.CityEntity;
import com.dravenex.kejigongshe.global.DigSelDatas;
import com.dravenex.kejigongshe.http.ApiClient;
import com.dravenex.kejigongshe.tools.CityHelper;
import com.dravenex.kejigongshe.tools.SharedPreferencesUtils;
import com.dravenex.kejigongshe.tools.StringUtils;
import com.dravenex.kejigongshe.ui.MySelfInfoItemNoSkipView;
import com.dravenex.kejigongshe.ui.MySelfInfoItemView;
import com.dravenex.kejigongshe.ui.widget.ChangeAddressDialog;
import com.dravenex.kejigongshe.ui.widget.ChangeAddressDialog.OnAddressCListener;
import com.dravenex.kejigongshe.ui.widget.ChangeBirthDialog;
import com.dravenex.kejigongshe.ui.widget.ChangeBirthDialog.OnBirthListener;
import com.dravenex.kejigongshe.ui.widget.ChangeSingleSelectDialog2;
import com.dravenex.kejigongshe.ui.widget.ChangeSingleSelectDialog2.OnSelectCListener2;
import com.dravenex.kejigongshe.ui.widget.MyAlertDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 注册时保存个人信息
 * 
 */
public class RegisterPersonInfoActivity extends BaseActivity implements OnClickListener{
	/**
	 * parentId scopes the lookup to the back arrow inside the header view.
	 */
	@ViewInject(parentId = R.id.hv_header, value = R.id.iv_head_left)
	private ImageView ivBack;
	@ViewInject(R.id.miivo_name)
	private MySelfInfoItemNoSkipView name;
	@ViewInject(R.id.miiv_sex)
	private MySelfInfoItemView sex;
	@ViewInject(R.id.miiv_brithday)
	private MySelfInfoItemView brithday;
	@ViewInject(R.id.miiv_address)
	private MySelfInfoItemView address;
	@ViewInject(R.id.btn_next)
	private Button next;
	/**
	 * Replaced with the labels from sexMap each time the sex item is clicked.
	 */
	public ArrayList<String> sexDatas = new ArrayList<String>();

	@Override
	protected void initView() {
		setContentView(R.layout.activity_register_personal_info);
		ViewUtils.inject(this);
		ivBack.setOnClickListener(this);
		next.setOnClickListener(this);
		sex.setOnClickListener(this);
		brithday.setOnClickListener(this);
		address.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.miiv_sex:
			 sexDatas = DigSelDatas.Map2StrList(DigSelDatas.sexMap);
			ChangeSingleSelectDialog2 sexDialog = new ChangeSingleSelectDialog2(
					mActivity, sexDatas, "男", 0);
			sexDialog.setSelectDialogPosition();
			sexDialog.show();
			sexDialog.setOnSelectCListener(new OnSelectCListener2() {
				
				@Override
				public void onClick(String select) {
					sex.tvHint.setText(select);
				}
			});
			break;
		case R.id.miiv_brithday:
			final ChangeBirthDialog mChangeBirthDialog = new ChangeBirthDialog(
					mActivity);
			Window birthWindow = mChangeBirthDialog.getWindow();
			WindowManager.LayoutParams birthwl = birthWindow.getAttributes();
			birthwl.x = 0;
			// With x at 0 and y at the full display height, the full-width dialog is pushed to the
			// bottom edge of the screen.
			birthwl.y = getWindowManager().getDefaultDisplay().getHeight();
			birthwl.width = WindowManager.LayoutParams.MATCH_PARENT;
			birthwl.height = WindowManager.LayoutParams.WRAP_CONTENT;
			mChangeBirthDialog.onWindowAttributesChanged(birthwl);
			// Initial wheel position; the listener writes the result as "year-month".
			mChangeBirthDialog.setDate(2016, 1);
			mChangeBirthDialog.show();
			mChangeBirthDialog.setBirthdayListener(new OnBirthListener() {
				
				@Override
				public void onClick(String year, String month) {
					//设置返回的值
					brithday.tvHint.setText(year +"-" +month);
				}
			});
			break;
		case R.id.miiv_address:
			final ChangeAddressDialog mChangeAddressDialog = new ChangeAddressDialog(mActivity);
			Window addressWindow = mChangeAddressDialog.getWindow();
			WindowManager.LayoutParams addresswl = addressWindow.getAttributes();
			addresswl.x = 0;
			addresswl.y = getWindowManager().getDefaultDisplay().getHeight();
			addresswl.width = WindowManager.LayoutParams.MATCH_PARENT;
			addresswl.height = WindowManager.LayoutParams.WRAP_CONTENT;
			mChangeAddressDialog.onWindowAttributesChanged(addresswl);
			mChangeAddressDialog.setAddress("北京", "海淀区");
			mChangeAddressDialog.show();
			mChangeAddressDialog.setAddresskListener(new OnAddressCListener() {

				@Override
				public void onClick(String province, String city) {
					// handleCity returns "pc-pname,cc-cname" or "". For a match, the view shows
					// "pname cname", strProvince keeps the picked province string, and strCity
					// takes the city code cc.
					String strs = handleCity(province,city);
					if (!"".equals(strs)) {
						String[] str = strs.split(",");
						String provinceName = str[0].split("-")[1];
						String cityCode = str[1].split("-")[0];
						String cityName = str[1].split("-")[1];
						address.tvHint.setText(provinceName + " " + cityName);
						strProvince = "" +province;
						strCity = "" + cityCode;
					} else {
						// When no code is found, the raw names are shown and both are stored as
						// they are.
						address.tvHint.setText(province + " " + city);
						strProvince = "" +province;
						strCity = "" + city;
					}
					
				}
			});
			break;
		case R.id.btn_next:
			savePersonalInfo();
			break;
		case R.id.iv_head_left:
			new MyAlertDialog(mActivity).builder()
					.setMsg("您编辑的信息还未保存，是否放弃保存？")
					.setPositiveButton("放弃", new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The "isRefresh" extra set to false tells the caller via RESULT_OK
							// that nothing was saved.
							Intent intent = new Intent();
							intent.putExtra("isRefresh", false);
							
							mActivity.setResult(RESULT_OK, intent);
							mActivity.finish();
						}
					}).setNegativeButton("继续编辑", new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
			break;
		}
	}

	/**
	 * Set only by the address dialog; until then both stay null and are sent that way.
	 */
	String strProvince;
	String strCity;
	// 保存个人信息
	private void savePersonalInfo() {
		String strname = name.etHint.getText().toString().trim();
		// Only the name is required; sex, birthday and address may be blank when uploaded.
		if (!StringUtils.isEmpty(strname)) {
			try {
				UploadData();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(mActivity, "请完善真实姓名", Toast.LENGTH_SHORT).show();
		}
	}

	private void UploadData() throws UnsupportedEncodingException {
		loading.setLoadText("正在保存···");
		loading.show();
		String url = ApiClient
				.getLoginUrl(appContext, "sys/savePersonalInfo");// 保存个人信息
		RequestParams params = new RequestParams("UTF-8");
		final Map<String, Object> userMap = new HashMap<String, Object>();
		userMap.put("name", name.etHint.getText().toString().trim());
		// The visible label is mapped back to its sexMap key before sending.
		userMap.put("sex", DigSelDatas.getMapKey(DigSelDatas.sexMap, sex.tvHint.getText().toString()));
		userMap.put("birthday", brithday.tvHint.getText().toString());
		userMap.put("province", strProvince);
		userMap.put("city", strCity);
		params.setContentType("application/json;charset=UTF-8");
		params.setBodyEntity(new StringEntity(appContext.getGson().toJson(userMap),
				"UTF-8"));
		loadData(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						if (loading.isShowing()) {
							loading.dismiss();
						}
						// The name is read from userMap, so the stored value is exactly what was
						// sent.
						appContext.setProperty("user.name", (String) userMap.get("name"));
						SharedPreferencesUtils.initSharedPreferences(mActivity).put("regName", userMap.get("name"));
						SharedPreferencesUtils.initSharedPreferences(mActivity).put("regSex", userMap.get("sex"));
						// This activity is not finished, so it stays on the back stack under the
						// education step.
						startActivity(new Intent(mActivity, RegisterEducationActivity.class));
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (loading.isShowing()) {
							loading.dismiss();
						}
						Toast.makeText(mActivity, "保存失败", Toast.LENGTH_SHORT).show();
						error.printStackTrace();
					}
				});
	}
	
	/**
	 * 根据省份和城市名称获取省份和城市的code，格式为"code-名称,code-名称"，找不到时返回空串
	 */
	private String handleCity(String province, String city){
		String province_ = "";
		String city_ = "";
		List<CityEntity> CityList = CityHelper.getInst()
				.paseCityData();
		
		for(CityEntity cityEntity: CityList) {
			// Matching uses contains, so a short name such as "北京" matches a longer region name
			// that holds it.
			if(cityEntity.getRegion().contains(province)) {
				province_ = cityEntity.getCode() + "-" + cityEntity.getRegion();
				for(CityEntity ce: cityEntity.getList()) {
					if(ce.getRegion().contains(city)) {
						city_ = ce.getCode() + "-" + ce.getRegion();
						break;
					}
				}
				// The search stops at the first province that matches, even if no city inside it
				// matched, so the city is never looked for under another province.
				break;
			}
		}
		// Both parts must be found; a province without a matching city still gives "".
		return (!"".equals(province_) && !"".equals(city_))? (province_ + "," + city_): "";
	}
	
	// 监听物理返回键
	public void onBackPressed() {
		// Overrides the default back behaviour, so the hardware key never leaves this step.
		Toast.makeText(mActivity, "请继续完善信息！", Toast.LENGTH_SHORT).show();
	};
}
