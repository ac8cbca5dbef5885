/*
 * Gives a callback base that knows its own result type, so a parser can ask getDataClass which
 * class to build before calling onSuccess or onFailure.
 */
package com.dravenex.kejigongshe.http;

import java.lang.reflect.ParameterizedType;

/**
 * 请求回调: 数据解析为T
 */
public abstract class ObjectCallback<T> {

	/**
	 * T of the anonymous subclass
	 */
	@SuppressWarnings("unchecked")
	public Class<T> getDataClass() {
		// Works only when the runtime class directly extends ObjectCallback with a concrete class
		// argument: new ObjectCallback<UserEntity>() {} gives UserEntity.class. A deeper subclass,
		// or an argument such as List<X>, makes a cast throw ClassCastException.
		return (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}

	public abstract void onSuccess(T data);

	public abstract void onFailure(String msg);
}
