// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls: HttpException.
package com.lidroid.xutils.exception;

/** A failed request: an HTTP status of 300 or more (its code), or an I/O error (code 0). */
public class HttpException extends Exception {
	private final int exceptionCode;

	public HttpException(int exceptionCode, String detailMessage) {
		super(detailMessage);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(cause.getMessage(), cause);
		this.exceptionCode = 0;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
