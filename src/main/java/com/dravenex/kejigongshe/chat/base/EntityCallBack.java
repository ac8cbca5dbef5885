package com.dravenex.kejigongshe.chat.base;

/**
 * 异步通知Activity 回调接口
 */
public interface EntityCallBack {
    /***
     * 异步操做通知
     *
     * @param nID    操做ID
     * @param nValue 传递的参数值
     * @param bFlag  成功还是失败
     */
    public void callBack(long nID, long nValue, boolean bFlag);
}
