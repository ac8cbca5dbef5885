/*
 * Binds a list of ProjectClassify entries to rows that show only each entry's classify name. Each
 * row caches its name view in a ViewHolder stored in the row's tag, so a recycled row skips the
 * lookup.
 */
package com.dravenex.kejigongshe.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.entity.ProjectClassify;

import java.util.ArrayList;
import java.util.List;

public class ClassifyEditAdapter extends BaseAdapter {
    private Context context;
    /**
     * The constructor replaces this empty list with the caller's list reference, so the adapter
     * reads that list directly rather than a copy.
     */
    private List<ProjectClassify> projectClassify = new ArrayList<ProjectClassify>();

    public ClassifyEditAdapter(Context context, List<ProjectClassify> projectClassify) {
        this.context = context;
        this.projectClassify = projectClassify;
    }

    @Override
    public int getCount() {
        return projectClassify.size();
    }

    @Override
    public Object getItem(int position) {
        return projectClassify.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id follows the slot and not the entry if the list is
        // reordered.
        return position;
    }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        final int curPosition = position;
        ViewHolder viewHolder;
        // A row is inflated and its holder built only when the list passes in no recycled view;
        // otherwise the holder is read back from the tag set below.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_classify_edit_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.classify_name);
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (ViewHolder) convertView.getTag();
        }

        ProjectClassify classify = projectClassify.get(curPosition);
        viewHolder.tvName.setText(classify.getClassifyName());


        return convertView;
	}

    public class ViewHolder {
        TextView tvName;
    }


}
