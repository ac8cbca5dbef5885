/*
 * Callback for a button inside a list item, given its view and row position.
 */
package com.dravenex.kejigongshe.chat.listener;

import android.view.View;

public interface ItemButtonClickListener {

    void onItemBtnClick(View view, int position);
}
