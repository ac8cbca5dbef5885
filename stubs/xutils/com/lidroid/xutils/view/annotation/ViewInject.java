// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls: @ViewInject(value, parentId).
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	/** id of the view */
	int value();

	/** id of a view that holds it (0: look the id up directly) */
	int parentId() default 0;
}
