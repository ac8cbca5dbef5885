/*
 * Reads a city JSON asset into CityData with Gson and turns its flat list of coded regions into a
 * two-level tree. paseCityData calls initJsonData, keeps entries whose code ends in "0000" as the
 * top level, then attaches every other entry sharing the first two code digits as a child with the
 * parent's name cut from its own. One shared instance is reached through getInst, and each call
 * rebuilds the tree from the asset.
 */
package com.dravenex.kejigongshe.tools;

import com.dravenex.kejigongshe.app.AppContext;
import com.dravenex.kejigongshe.entity.CityData;
import com.dravenex.kejigongshe.entity.CityEntity;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CityHelper {

	private static CityHelper ch = new CityHelper();

	private CityHelper() {
	}
	
	/**
	 * SIGN4 is "0000", the suffix that marks a top-level code.
	 */
	private final String SIGN2 = "00";
	private final String SIGN4 = SIGN2+SIGN2;

	public static CityHelper getInst() {
		return ch;
	}

	public List<CityEntity> paseCityData() {
		List<CityEntity> cityList = new ArrayList<>();

		CityData cityData = initJsonData();
		if (cityData == null) {
			// An unreadable asset yields null rather than an empty list, so callers must check for
			// null.
			cityList = null;
		} else {
			// 第一级：编码以 0000 结尾
			for (CityEntity city : cityData.getCity()) {
				if (city.getCode().endsWith(SIGN4)) {
					cityList.add(city);
				}
			}
			// 第二级：编码前两位与第一级相同且不以 0000 结尾，名称去掉第一级前缀
			for (CityEntity cityEntity : cityList) {

				// Sub-regions match their parent on the first two code digits. For example,
				// "440100" falls under "440000".
				String _code1 = cityEntity.getCode().substring(0, 2);
				for (CityEntity city : cityData.getCity()) {
					String code2 = city.getCode();
					String _code2 = code2.substring(0, 2);
					if (_code1.equals(_code2)) {
						// Skips the parent itself and any other "0000" entry with the same prefix.
						if (!code2.endsWith(SIGN4)) {
							CityEntity ce = new CityEntity();
							ce.setCode(code2);
							String name = city.getRegion();
							// For parent "Guangdong" and child "GuangdongGuangzhou", the cut
							// starts at index 0 + 9 and gives "Guangzhou".
							ce.setRegion(name.substring(name.indexOf(cityEntity
									.getRegion()) + cityEntity.getRegion()
									.length(), name.length()));
							cityEntity.getList().add(ce);
						}

					}
				}
			}
		}

		return cityList;
	}

	private CityData initJsonData() {
		CityData cityData = null;
		try {
			StringBuffer sb = new StringBuffer();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			InputStream is = AppContext.getApplication().getAssets().open("city_.json");
			byte[] code = new byte[1024];
			int len;
			// Copies 1024-byte chunks until read returns -1 at end of stream.
			while ((len = is.read(code)) != -1) {
				bos.write(code, 0, len);
			}
			is.close();
			sb.append(bos.toString("utf-8"));
			Gson gson = new Gson();
			cityData = gson.fromJson(sb.toString(), CityData.class);

		} catch (IOException e) {
			// On an IOException cityData stays null.
			e.printStackTrace();
		}

		return cityData;
	}
}
