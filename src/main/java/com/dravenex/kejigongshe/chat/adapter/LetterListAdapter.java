/*
 * Base adapter for alphabetised lists. Subclasses supply each item's sort key, name, head URL and
 * fallback drawable. getView calls getPositionForSection to show the letter header only on the
 * first row whose key starts with that letter, so rows form groups only if the list is already
 * ordered by the key. updateListView swaps in a new list and redraws.
 */
package com.dravenex.kejigongshe.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.app.AppContext;
import com.dravenex.kejigongshe.chat.widget.CircleImageView;

import java.util.List;

/**
 * 通讯录列表(好友、群组)：按首字母分组，每组第一行显示字母
 */
public abstract class LetterListAdapter<T> extends BaseAdapter {

	private final Context mContext;
	private List<T> mData;

	protected LetterListAdapter(Context context, List<T> data) {
		mContext = context;
		mData = data;
	}

	public void updateListView(List<T> list) {
		mData = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 某个首字母第一次出现的位置，没有时返回-1
	 */
	public int getPositionForSection(int section) {
		// Linear scan from the start, run once per bound row. An empty or null key counts as '#',
		// and only the upper-cased first character is compared, so 'a' and 'A' fall into the same
		// section.
		for (int i = 0; i < mData.size(); i++) {
			String sort = TextUtils.isEmpty(getSort(mData.get(i))) ? "#" : getSort(mData.get(i));
			if (Character.toUpperCase(sort.charAt(0)) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.addess_box_item, null);
			holder = new ViewHolder();
			holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
			holder.header = (CircleImageView) convertView.findViewById(R.id.header);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		T item = mData.get(position);
		String sort = TextUtils.isEmpty(getSort(item)) ? "#" : getSort(item);
		// Example with keys A, A, B: row 1 resolves section 'A' to row 0 and hides its header,
		// while row 2 is the first 'B' and shows it. The header shows the whole key, not just its
		// first letter.
		if (position == getPositionForSection(Character.toUpperCase(sort.charAt(0)))) {
			holder.catalog.setVisibility(View.VISIBLE);
			holder.catalog.setText(sort);
		} else {
			holder.catalog.setVisibility(View.GONE);
		}
		holder.name.setText(getName(item));
		// An empty head URL falls back to the subclass's default drawable.
		if (!TextUtils.isEmpty(getHead(item))) {
			AppContext.getApplication().getXUtilsImageLoader().display(getHead(item), holder.header);
		} else {
			holder.header.setImageResource(getDefaultHead());
		}
		return convertView;
	}

	protected abstract String getSort(T item);

	protected abstract String getName(T item);

	protected abstract String getHead(T item);

	protected abstract int getDefaultHead();

	static final class ViewHolder {
		TextView catalog;
		CircleImageView header;
		TextView name;
	}
}
