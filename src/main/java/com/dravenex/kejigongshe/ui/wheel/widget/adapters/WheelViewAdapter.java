package com.dravenex.kejigongshe.ui.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滚动控件的数据适配器接口
 */
public interface WheelViewAdapter
{
    /**
     *
     * 获取Item项的View
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     *
     * 获取Item的项数
     * @return 项数
     */
    int getItemsCount();

    /**
     *
     * 获取空Item的View
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 注册监听数据的改变
     *
     * @param observer 监听者
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * 取消注册监听
     *
     * @param observer 将取消的监听者
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
