// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls: DbException (checked).
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	public DbException(String detailMessage) {
		super(detailMessage);
	}

	public DbException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
