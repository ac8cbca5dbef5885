/*
 * Callback pair for Volley requests: parsed MyResponseInfo on success, VolleyError on failure.
 */
package com.dravenex.kejigongshe.chat.http;

import com.android.volley.VolleyError;

public abstract class VolleyCallBack {
    public abstract void onSuccess(MyResponseInfo responseInfo);
    public abstract void onFailure(VolleyError error);
}
