package com.dravenex.kejigongshe.activity.homepage;

import com.dravenex.kejigongshe.chat.activity.base.IndexActivity;

/**
 * 标签页里带标题栏的基础Activity
 */
public class MessageIndexActivity extends IndexActivity {
}
