// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls: ResponseInfo.result, statusCode.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final int statusCode;
	/** the body decoded as UTF-8 (send) or the written file (download) */
	public T result;

	public ResponseInfo(int statusCode, T result) {
		this.statusCode = statusCode;
		this.result = result;
	}
}
