/*
 * Binds groups found by a local search to list rows. Each row shows the group name, with the first
 * match of the search term coloured blue, and the small group logo or a default header image.
 * Unless the adapter is in show-all mode, it reports at most two rows. updateListView swaps in a
 * new list and search term and redraws. Inflated rows are reused through a ViewHolder stored as
 * the view's tag.
 */
package com.dravenex.kejigongshe.chat.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.app.AppContext;
import com.dravenex.kejigongshe.chat.widget.CircleImageView;
import com.cynora.thinkchatsdk.entity.TCGroup;

import java.util.List;

public class SearchInLocalGroupAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;

    private List<TCGroup> groupData;

    private Context mContext;

    /**
     * When true, getCount reports the whole list; otherwise it reports at most two rows. Because
     * this is a boxed Boolean, getCount unboxes it, so it must not be null.
     */
    private Boolean isAll;

    /**
     * Term that getView looks for in each group name with indexOf, so it must be non-null whenever
     * a row is bound.
     */
    private String search;

    public SearchInLocalGroupAdapter(Context context2,
                                     List<TCGroup> groupData, Boolean isall, String search) {
        mInflater = (LayoutInflater) context2
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context2;
        this.groupData = groupData;
        this.isAll = isall;
        this.search = search;
    }

    /**
     * Keeps the given list and term and asks the attached list to rebind its rows, so any new
     * highlight shows at once.
     */
    public void updateListView(List<TCGroup> list, String search) {
        groupData = list;
        this.search = search;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Starts at the two-row cap. For example, 5 groups with isAll false give 2, 1 group gives
        // 1, and 5 groups with isAll true give 5.
        int i = 2;
        if (isAll) {
            i = groupData.size();
        } else if (groupData.size() <= 2) {
            i = groupData.size();
        }
        return i;
    }

    @Override
    public Object getItem(int position) {
        return groupData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.search_in_local_item, null);
            holder = new ViewHolder();

            holder.mHeaderView = (CircleImageView) convertView
                    .findViewById(R.id.head);
            holder.mScreenName = (TextView) convertView
                    .findViewById(R.id.name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null entry skips all binding, so a recycled row keeps the name and image it showed
        // before.
        TCGroup group = groupData.get(position);
        if (group != null) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.blue_text));
            SpannableStringBuilder builder = new SpannableStringBuilder(group.getGroupName());
            // Only the first occurrence is coloured. For the name "Android Dev" and the term
            // "Dev", indexOf returns 8 and the span covers characters 8 to 11. An empty term gives
            // index 0 and a zero-length span.
            int indexin = group.getGroupName().indexOf(search);
            if (indexin != -1) {
                builder.setSpan(colorSpan, indexin, search.length() + indexin,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.mScreenName.setText(builder);
            } else {
                holder.mScreenName
                        .setText(group.getGroupName());
            }

            // An empty or null logo URL falls back to the bundled default header, so a reused row
            // never keeps another group's logo.
            if (!TextUtils.isEmpty(group.getGroupLogoSmall())) {
                AppContext.getApplication().getXUtilsImageLoader()
                        .display(group.getGroupLogoSmall(),
                                holder.mHeaderView);
            } else {
                holder.mHeaderView
                        .setImageResource(R.drawable.default_header);
            }
        }

        return convertView;
    }

    final static class ViewHolder {
        private CircleImageView mHeaderView;
        private TextView mScreenName;

        /**
         * Sums the hashes of the two cached views, so each holder hashes the same as long as its
         * views stay the same.
         */
        @Override
        public int hashCode() {
            return mHeaderView.hashCode() + mScreenName.hashCode();
        }
    }
}
