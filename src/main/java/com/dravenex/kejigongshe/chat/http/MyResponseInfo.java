/*
 * Plain holder for one response: its state, the raw data string and paging info.
 */
package com.dravenex.kejigongshe.chat.http;

import com.dravenex.kejigongshe.entity.base.PageInfo;
import com.dravenex.kejigongshe.entity.base.StateEntity;

public class MyResponseInfo {
    public StateEntity state;
    public String data;
    public PageInfo pageInfo;            //参考分页信息实体
}
