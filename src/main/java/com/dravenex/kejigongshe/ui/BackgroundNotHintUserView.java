/*
 * Inflates a layout with hint text and a button into this view, and offers setters for the text,
 * the button label and the button's visibility.
 */
package com.dravenex.kejigongshe.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;

public class BackgroundNotHintUserView extends LinearLayout {

    private TextView background_not_hint_text;
    private TextView background_not_hint_button;

    /**
     * Only a Context constructor exists, so the view is built in code; inflating it from layout
     * XML needs a constructor that also takes an AttributeSet.
     */
    public BackgroundNotHintUserView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        View view = View.inflate(context, R.layout.background_not_hint_user_view, this);

        background_not_hint_text = (TextView) view.findViewById(R.id.background_not_hint_text);
        background_not_hint_button = (TextView) view.findViewById(R.id.background_not_hint_button);

    }

    public void setHintText(String text) {
        background_not_hint_text.setText(text);
    }

    public void setButtonText(String text) {
        background_not_hint_button.setText(text);
    }

    public void setButtonVisibility(int visibility){
        background_not_hint_button.setVisibility(visibility);
    }

    /**
     * Clicks go to the inner button only, so a listener set here never hears taps on the rest of
     * the view.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        background_not_hint_button.setOnClickListener(l);
    }

}
