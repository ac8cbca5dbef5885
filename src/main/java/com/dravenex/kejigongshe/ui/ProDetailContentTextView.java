/*
 * A titled text section for a project detail page: the popu_content_pro_detail_text layout is
 * inflated into this view. Two independent setters write the title button and the description
 * text, in any order.
 */
package com.dravenex.kejigongshe.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;

public class ProDetailContentTextView extends LinearLayout {

    private Button   btnContentTitle;
    private TextView tvContentDescribe;

    public ProDetailContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public ProDetailContentTextView(Context context) {
        super(context);

        initView(context);
    }

    private void initView(Context context) {

        // inflate returns this view as the root, so view.findViewById searches the children that
        // were just attached.
        View view = View.inflate(context, R.layout.popu_content_pro_detail_text, this);

        btnContentTitle = (Button) view.findViewById(R.id.btn_content_title);
        tvContentDescribe = (TextView) view.findViewById(R.id.tv_content_describe);
    }

    public void setContentTitle(String str) {
        btnContentTitle.setText(str);
    }

    public void setContentDescribe(String str) {
        tvContentDescribe.setText(str);
    }
}
