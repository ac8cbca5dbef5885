/*
 * Shows a province wheel and a city wheel filled from CityHelper's region list. A changing
 * listener on the province wheel rebuilds the city wheel for the new province, so the city list
 * follows the current province. The confirm button reads the current text of both wheels and
 * passes it to the listener. setAddress depends on that listener: it moves the province first,
 * then searches the city list that the move has just built.
 */
package com.dravenex.kejigongshe.ui.widget;

import android.content.Context;
import android.view.View;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.entity.CityEntity;
import com.dravenex.kejigongshe.tools.CityHelper;
import com.dravenex.kejigongshe.ui.wheel.widget.OnWheelChangedListener;
import com.dravenex.kejigongshe.ui.wheel.widget.WheelView;
import com.dravenex.kejigongshe.ui.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 省、市两级地址对话框, 数据来自 CityHelper (省 = 第一级 region, 市 = 其下级 region);
 * 换省时市的滚轮跟着换。点 "确定" 回调 (省, 市) 后关闭。
 */
public class ChangeAddressDialog extends BottomWheelDialog {

	private final WheelView wvProvince;
	private final WheelView wvCity;
	private final List<CityEntity> provinces;
	private final List<String> provinceNames = new ArrayList<String>();
	private List<String> cityNames = new ArrayList<String>();
	private ArrayWheelAdapter provinceAdapter;
	private ArrayWheelAdapter cityAdapter;
	private OnAddressCListener onAddressCListener;

	public ChangeAddressDialog(Context context) {
		super(context, R.layout.dialog_myinfo_changeaddress, R.id.ly_myinfo_changeaddress);
		List<CityEntity> list = CityHelper.getInst().paseCityData();
		// With no data, both wheels stay empty and confirm reports two empty strings.
		provinces = list == null ? new ArrayList<CityEntity>() : list;
		for (CityEntity province : provinces) {
			provinceNames.add(province.getRegion());
		}
		wvProvince = (WheelView) findViewById(R.id.wv_address_province);
		wvCity = (WheelView) findViewById(R.id.wv_address_city);
		provinceAdapter = fill(wvProvince, provinceNames, 0);
		// The city wheel is filled directly for province 0. The listener is attached only
		// afterwards, and setCurrentItem(0) on a wheel already at 0 fires nothing.
		showCities(0);
		wvProvince.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				showCities(newValue);
			}
		});
		findViewById(R.id.btn_myinfo_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onAddressCListener != null) {
					onAddressCListener.onClick(provinceAdapter.getItemText(wvProvince.getCurrentItem()),
							cityAdapter.getItemText(wvCity.getCurrentItem()));
				}
				dismiss();
			}
		});
	}

	private void showCities(int provinceIndex) {
		// A new list is made each time, so the adapter built earlier keeps its own list. A
		// province index out of range gives an empty city wheel.
		cityNames = new ArrayList<String>();
		if (provinceIndex >= 0 && provinceIndex < provinces.size()) {
			for (CityEntity city : provinces.get(provinceIndex).getList()) {
				cityNames.add(city.getRegion());
			}
		}
		cityAdapter = fill(wvCity, cityNames, 0);
	}

	/**
	 * 滚轮初始停在名字包含 province 的省、包含 city 的市 (如 "北京", "海淀区")
	 */
	public void setAddress(String province, String city) {
		int p = indexContaining(provinceNames, province);
		// A province that matches nothing leaves both wheels as they were, and the city is not
		// searched.
		if (p >= 0) {
			wvProvince.setCurrentItem(p); // 换省时 changing 监听已换好市的列表
			// cityNames now belongs to province p, whether the listener fired or p was already the
			// current province.
			int c = indexContaining(cityNames, city);
			if (c >= 0) {
				wvCity.setCurrentItem(c);
			}
		}
	}

	private static int indexContaining(List<String> names, String part) {
		if (part == null) {
			return -1;
		}
		// The first name that contains part wins, so a short part may match an earlier entry than
		// intended.
		for (int i = 0; i < names.size(); i++) {
			if (names.get(i) != null && names.get(i).contains(part)) {
				return i;
			}
		}
		return -1;
	}

	public void setAddresskListener(OnAddressCListener onAddressCListener) {
		this.onAddressCListener = onAddressCListener;
	}

	public interface OnAddressCListener {
		void onClick(String province, String city);
	}
}
