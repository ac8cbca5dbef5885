// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls: ViewUtils.inject.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Sets the @ViewInject fields of a handler (an Activity, Fragment, pager ...) to the views found
 * under a root. Fields of the handler's superclasses are set too, up to the first android.* or
 * java.* class. An id that isn't found leaves the field as it is, and so does a view whose type
 * doesn't fit the field.
 */
public class ViewUtils {

	private interface Finder {
		View find(int id);
	}

	public static void inject(final Activity activity) {
		injectFields(activity, new Finder() {
			@Override
			public View find(int id) {
				return activity.findViewById(id);
			}
		});
	}

	public static void inject(Object handler, final View root) {
		injectFields(handler, new Finder() {
			@Override
			public View find(int id) {
				return root.findViewById(id);
			}
		});
	}

	private static void injectFields(Object handler, Finder finder) {
		for (Class<?> c = handler.getClass(); c != null; c = c.getSuperclass()) {
			String name = c.getName();
			if (name.startsWith("android.") || name.startsWith("java.")) {
				break;
			}
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null || Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				View view;
				if (inject.parentId() != 0) {
					View parent = finder.find(inject.parentId());
					view = parent == null ? null : parent.findViewById(inject.value());
				} else {
					view = finder.find(inject.value());
				}
				if (view == null || !field.getType().isInstance(view)) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(handler, view);
				} catch (IllegalAccessException e) {
					Log.w("ViewUtils", "cannot set " + field, e);
				}
			}
		}
	}
}
