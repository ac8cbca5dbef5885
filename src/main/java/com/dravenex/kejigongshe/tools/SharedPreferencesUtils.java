/*
 * Wraps one private preferences file, storing a value by its runtime type and reading it back by
 * the type of the default. Float and Double get no native slot: put stores them with toString and
 * get parses the string back. For example, put("scale", 1.5f) stores "1.5" and get("scale", 0f)
 * returns 1.5f.
 */
package com.dravenex.kejigongshe.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具: 取值的类型跟默认值一致
 */
public class SharedPreferencesUtils {

	private static final String FILE_NAME = "changedig_shared";

	private final SharedPreferences sp;

	private SharedPreferencesUtils(Context context) {
		sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static SharedPreferencesUtils initSharedPreferences(Context context) {
		return new SharedPreferencesUtils(context);
	}

	public void put(String key, Object value) {
		SharedPreferences.Editor editor = sp.edit();
		// A null value removes the key instead of storing anything.
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			editor.putString(key, value.toString());
		}
		// commit writes synchronously before returning.
		editor.commit();
	}

	public Object get(String key, Object defValue) {
		if (defValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defValue);
		} else if (defValue instanceof Integer) {
			return sp.getInt(key, (Integer) defValue);
		} else if (defValue instanceof Long) {
			return sp.getLong(key, (Long) defValue);
		} else if (defValue instanceof Float) {
			String s = sp.getString(key, null);
			// A stored string that is not a number makes valueOf throw NumberFormatException.
			return s == null ? defValue : Float.valueOf(s);
		} else if (defValue instanceof Double) {
			String s = sp.getString(key, null);
			return s == null ? defValue : Double.valueOf(s);
		}
		// Any other default, including null, is treated as a String default, so a default such as
		// a Short fails this cast. Reading a key stored under a different type than the default's
		// throws ClassCastException from SharedPreferences.
		return sp.getString(key, (String) defValue);
	}

	public SharedPreferencesUtils remove(String key) {
		sp.edit().remove(key).commit();
		return this;
	}
}
