/*
 * Abstract base pager adapter that redeclares the View-container lifecycle, counting and state
 * methods as abstract, so every subclass must implement them. It replaces the framework's change
 * notification with one callback observer set through setDataSetObserver. getItemPosition always
 * answers "unchanged", so existing pages keep their positions when data changes.
 */
package com.dravenex.kejigongshe.chat.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;

public abstract class ThinkchatPagerAdapter extends PagerAdapter {
    /**
     * Nested callback, separate from android.database.DataSetObserver; only notifyDataSetChanged
     * invokes it.
     */
    public interface DataSetObserver {
        void onDataSetChanged();
    }


    public ThinkchatPagerAdapter() {
    }

    @Override
    public abstract int getCount();

    @Override
    public abstract Object instantiateItem(View container, int position);

    @Override
    public abstract void destroyItem(View container, int position, Object object);

    @Override
    public abstract void startUpdate(View container);

    @Override
    public abstract void finishUpdate(View container);

    @Override
    public abstract boolean isViewFromObject(View view, Object object);

    @Override
    public abstract void restoreState(Parcelable state, ClassLoader loader);

    @Override
    public abstract Parcelable saveState();

    /**
     * Same values as PagerAdapter's own constants, redeclared here and hiding the inherited ones
     * for code that refers to this class.
     */
    public static final int POSITION_UNCHANGED = -1;
    public static final int POSITION_NONE = -2;

    @Override
    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }

    /**
     * Does not call the superclass method. The only effect is calling the single observer, and
     * with no observer set nothing happens.
     */
    @Override
    public void notifyDataSetChanged() {
        if (mObserver != null) {
            mObserver.onDataSetChanged();
        }
    }

    /**
     * Holds one observer at a time: a new call replaces the previous one, and null turns
     * notification off.
     */
    public void setDataSetObserver(DataSetObserver observer) {
        mObserver = observer;
    }

    private DataSetObserver mObserver;
}
