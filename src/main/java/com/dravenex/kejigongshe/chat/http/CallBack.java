/*
 * Abstract callback that receives either a parsed response or an xUtils HttpException with a
 * message.
 */
package com.dravenex.kejigongshe.chat.http;

import com.lidroid.xutils.exception.HttpException;

public abstract class CallBack {
    public abstract void onSuccess(MyResponseInfo responseInfo);
    public abstract void onFailure(HttpException error, String errorMsg);
}
