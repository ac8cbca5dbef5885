/*
 * Lists resume sections in which each item supplies its own prebuilt content view, and a checkbox
 * on each row expands or collapses that content. Checked states are kept in a SparseBooleanArray
 * keyed by position, so they survive view recycling. getView restores the stored state while
 * mBinding is set, so the shared checkbox listener records the state without notifying anyone. A
 * user toggle notifies the CheckedChangeListener, which must be set before any row is tapped
 * because it is called without a null check. When consecutive items share a title, only the first
 * of them shows the header.
 */
package com.dravenex.kejigongshe.adapter;

import android.app.Activity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.MyResumeActivity;
import com.dravenex.kejigongshe.listener.CheckedChangeListener;
import com.dravenex.kejigongshe.tools.ViewUtils;

import java.util.List;

public class MyResumeAdapter extends BaseAdapter {
    private List<MyResumeActivity.ItemEntity> datas;
    private Activity mActivity;
    public static final int OPEN_ACTIVITY_FINISH =6;
    private CheckedChangeListener mChangeListener;
    /**
     * Positions that were never stored read as false, so every section starts collapsed.
     */
    private final SparseBooleanArray mCheckedStates = new SparseBooleanArray();
    /**
     * True only while getView calls setChecked itself, so the listener can tell a rebind from a
     * user tap.
     */
    private boolean mBinding;

    public void setmChangeListener(CheckedChangeListener mChangeListener) {
        this.mChangeListener = mChangeListener;
    }

    public MyResumeAdapter(Activity activity, List<MyResumeActivity.ItemEntity> datas) {
        mActivity = activity;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null past the end instead of throwing; negative indexes are not guarded.
        return datas != null && i < getCount() ? datas.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder =null;
        if(convertView == null){
            convertView = View.inflate(mActivity, R.layout.list_my_resume_item, null);
            viewHolder=new ViewHolder();
            viewHolder.rlTitle = convertView.findViewById(R.id.rl_title);
            viewHolder.cbSelect = (CheckBox) convertView.findViewById(R.id.cb_select);
            viewHolder.tvTitle  = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.content = (LinearLayout) convertView.findViewById(R.id.ll_content);
            // The listener is attached once per inflated row and reads the position from the
            // checkbox tag, because the row may later be reused for other positions.
            viewHolder.cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    Object tag = compoundButton.getTag();
                    if (tag instanceof Integer) {
                        // The state is stored before the notification, so the listener already
                        // sees the new value.
                        mCheckedStates.put((Integer) tag, b);
                    }
                    if (!mBinding) {
                        mChangeListener.checkedChange();
                    }
                }
            });
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MyResumeActivity.ItemEntity itemEntity = (MyResumeActivity.ItemEntity) getItem(i);
        viewHolder.tvTitle.setText(itemEntity.getMhTitle());
        viewHolder.content.removeAllViews();
        // A view can have only one parent, and this content view may still be attached to another
        // recycled row; without detaching it first, addView throws IllegalStateException.
        ViewUtils.removeParent(itemEntity.getLlContent());
        viewHolder.content.addView(itemEntity.getLlContent());
        if (needTitle(i)) {
            viewHolder.rlTitle.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rlTitle.setVisibility(View.GONE);
        }
        // The tag is set before setChecked so that any listener call it triggers stores the state
        // under this position, not the row's previous one.
        viewHolder.cbSelect.setTag(i);
        mBinding = true;
        // setChecked fires the listener only when the value actually changes, for example when a
        // recycled checked row is bound to a collapsed position.
        viewHolder.cbSelect.setChecked(mCheckedStates.get(i));
        mBinding = false;
        // Content visibility follows the checked state stored for this position.
        if(!viewHolder.cbSelect.isChecked()){
            viewHolder.content.setVisibility(View.GONE);
        }else{
            viewHolder.content.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
    /**
     * The header shows at position 0 and wherever the title differs from the previous item. Titles
     * A, A, B give visible, hidden, visible. A null title on either side hides it.
     */
    private boolean needTitle(int i) {
        boolean isNeed = true;
        if (i ==0) {
            return isNeed;
        } else if (i < 0) {
            return false;
        } else {
            MyResumeActivity.ItemEntity itemEntity = (MyResumeActivity.ItemEntity) getItem(i);
            MyResumeActivity.ItemEntity itemEntityBefore = (MyResumeActivity.ItemEntity) getItem(i - 1);
            if (itemEntity != null && itemEntityBefore != null) {
                String mhTitle = itemEntity.getMhTitle();
                String mhTitleBefore = itemEntityBefore.getMhTitle();
                if (mhTitleBefore != null && mhTitle != null) {
                    if (mhTitle.equals(mhTitleBefore)) {
                        return false;
                    }
                    return isNeed;
                }
                return false;
            }
            return false;
        }
    }

    private class ViewHolder{
        CheckBox cbSelect;
        TextView tvTitle;
        View rlTitle;
        LinearLayout content;
    }

}
