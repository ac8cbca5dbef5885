/*
 * Keeps app settings as a Java Properties file in the app's private storage. Every read loads the
 * whole file again. Every write reads the current file, changes it and writes all of it back, so
 * no values are held in memory between calls.
 */
package com.dravenex.kejigongshe.app;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import android.content.Context;

import com.dravenex.kejigongshe.tools.LogUtils;

/**
 * 应用程序配置: 属性保存在应用私有目录的config文件中
 */
public class AppConfig {

	private static final String APP_CONFIG = "config";
	private static AppConfig appConfig;
	private Context mContext;

	public static AppConfig getAppConfig(Context context) {
		if (appConfig == null) {
			appConfig = new AppConfig();
		}
		// Each call puts the application context into the shared instance when there is one, and
		// falls back to the caller's context otherwise.
		appConfig.mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
		return appConfig;
	}

	private File file() {
		return new File(mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE), APP_CONFIG);
	}

	public synchronized Properties get() {
		Properties props = new Properties();
		File file = file();
		// A missing file gives empty properties. A read error is only logged, and whatever was
		// loaded up to that point is returned.
		if (file.exists()) {
			try (FileInputStream in = new FileInputStream(file)) {
				props.load(in);
			} catch (Exception e) {
				LogUtils.e("AppConfig: " + e);
			}
		}
		return props;
	}

	public String get(String key) {
		return get().getProperty(key);
	}

	private synchronized void save(Properties props) {
		try (FileOutputStream out = new FileOutputStream(file())) {
			props.store(out, null);
		} catch (Exception e) {
			LogUtils.e("AppConfig: " + e);
		}
	}

	public synchronized void set(Properties ps) {
		// The read, merge and write all run under the instance lock, so two set calls on this
		// instance cannot overwrite each other's keys.
		Properties props = get();
		props.putAll(ps);
		save(props);
	}

	public synchronized void set(String key, String value) {
		Properties props = get();
		props.setProperty(key, value);
		save(props);
	}

	public synchronized void remove(String... keys) {
		Properties props = get();
		for (String key : keys) {
			props.remove(key);
		}
		save(props);
	}
}
