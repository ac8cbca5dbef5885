/*
 * A labelled input row made of a title TextView, an EditText and a clear button. Title and hint
 * can be set through the MySelfInfoItemNoSkipView styleable attributes in XML. The view is its own
 * TextWatcher and click listener: afterTextChanged hides the clear button while the field is
 * empty, and a click on the button empties the field and gives it focus. verifyTextNum lets a
 * caller check the trimmed input length.
 */
package com.dravenex.kejigongshe.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;

public class MySelfInfoItemNoSkipView extends LinearLayout implements View.OnClickListener, TextWatcher {
    public TextView        tvTitle;
    public EditText        etHint;
    public ClearButtonView cbvButton;

    public MySelfInfoItemNoSkipView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);

        // Attributes are read only after initViews, because their values are written into tvTitle
        // and etHint; an absent attribute gives null and leaves the layout's own text.
        TypedArray type = context.obtainStyledAttributes(attrs, R.styleable.MySelfInfoItemNoSkipView);

        // attribute 0: title text
        CharSequence textTitle = type.getText(0);
        if (textTitle != null) {
            tvTitle.setText(textTitle);
        }

        // attribute 1: hint text
        CharSequence textHint = type.getText(1);
        if (textHint != null) {
            etHint.setHint(textHint);
        }

        // Returns the TypedArray for reuse; it must not be read after this.
        type.recycle();
    }

    public MySelfInfoItemNoSkipView(Context context) {
        super(context);

        initViews(context);
    }

    private void initViews(Context context) {
        View view = View.inflate(context, R.layout.view_myself_info_item_no_skip, this);

        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        etHint = (EditText) view.findViewById(R.id.et_hint);
        etHint.addTextChangedListener(this);

        cbvButton = (ClearButtonView) view.findViewById(R.id.edit_claen);

        cbvButton.setOnClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Returns true when the trimmed input has at most 50 characters; otherwise it shows a short
     * toast naming the row by its title and returns false. For example, 51 characters after
     * trimming fail and 50 pass; leading and trailing spaces are not counted.
     */
    public  boolean verifyTextNum(Activity mActivity) {
        boolean isCompliance = false;
        String hintText = etHint.getText().toString().trim();
        String hint     = tvTitle.getText().toString().trim();

        if (hintText.length() > 50) {
            Toast.makeText(mActivity, hint + "不能超过50个字符", Toast.LENGTH_SHORT).show();
            return isCompliance;
        } else {
            isCompliance = true;
        }
        return isCompliance;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.edit_claen:
                // Setting empty text triggers afterTextChanged, which then hides the clear button.
                etHint.setText("");
                etHint.requestFocus();
                break;

            default:
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The identity check confirms the Editable is etHint's own text, the only field this
        // watcher is registered on here.
        if (s == etHint.getText()) {
            if (s.length() == 0) {
                cbvButton.setVisibility(View.GONE);
            } else {
                cbvButton.setVisibility(View.VISIBLE);
            }
        }
    }

}
