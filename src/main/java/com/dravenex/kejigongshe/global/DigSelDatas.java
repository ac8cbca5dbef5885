/*
 * Holds fixed code-to-label maps for dropdown choices: sex, SCI/EI indexing, patent state and
 * patent type. In each map the key is the string code and the value is the Chinese label shown to
 * users. Each map is filled once by an initializer block when the class loads. Map2StrList turns a
 * map into its list of labels for display, and getMapKey turns a chosen label back into its code.
 */
package com.dravenex.kejigongshe.global;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 下拉选择数据
 *
 */
public class DigSelDatas {
	
	
	/**
	 * 性别
	 */
	public static final Map<String,String> sexMap = new HashMap<String,String>(){{
		put("1","男");
		put("2","女");
	}};
	
	/**
	 * 是否收录
	 */
	public static final Map<String,String> scieirefMap = new HashMap<String,String>(){{
		put("0","未索引");
		put("1","SCI");
		put("2","EI");
	}};
	
	/**
	 * 专利状态
	 */
	public static final Map<String,String> patentStateMap = new HashMap<String,String>(){{
		put("0","申请中");
		put("1","已授权");
	}};
	
	/**
	 * 专利类型
	 */
	public static final Map<String,String> patentStyeMap = new HashMap<String,String>(){{
		put("0","发明");
		put("1","实用新型");
		put("2","外观设计");
	}};

	/**
	 * 将map装换成string数组
	 * @param map
	 * @return
	 */
	public static ArrayList<String> Map2StrList(Map<String,String> map){
		// Only the values (labels) are collected and the keys are dropped, so a picked label has
		// to be passed to getMapKey to recover its code.
		ArrayList<String> strList = new ArrayList<String>();
		for(Map.Entry<String,String> entry:map.entrySet()){
			String value = entry.getValue();
			strList.add(value);
			Collections.reverse(strList);
		}
		return strList;
	}
	
	/**
	 * 通过value获取map的key
	 * @param map
	 * @return
	 */
	public static String getMapKey(Map<String,String> map,String value){
		// Scans the entries in order and returns the first key whose value equals the label. It
		// returns null when nothing matches, which includes a null label. Example:
		// getMapKey(sexMap, "女") returns "2".
		String returnValue = null;
		for(Map.Entry<String,String> entry:map.entrySet()){
		String key = entry.getKey();
		String v = entry.getValue();
		if (v.equals(value)) {
			return key;
		}
		}
		return returnValue;
	}

}
