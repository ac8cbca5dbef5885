/*
 * Hosts a two-page swipe screen with friend search at index 0 and group search at index 1, each
 * with a tab header (text plus underline) above the pager. The "isGroup" intent extra picks the
 * starting page and which header is highlighted. Swiping calls initData on the newly selected
 * fragment and recolors the headers. Tapping a header jumps straight to its page. onCreate must
 * run initComponent before initFragment, because the pager listener and page selection rely on the
 * views found there.
 */
package com.dravenex.kejigongshe.chat.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.chat.activity.base.IndexActivity;
import com.dravenex.kejigongshe.chat.fragment.SearchFriendFragment;
import com.dravenex.kejigongshe.chat.fragment.SearchGroupFragment;
import com.dravenex.kejigongshe.pager.base.BaseFragment;

import java.util.ArrayList;

/**
 * 搜索
 * 
 */
public class SearchActivity extends IndexActivity implements View.OnClickListener {

	private ViewPager mViewPager;
	private ArrayList<BaseFragment> mFragments;

	private RelativeLayout addFriend, addGroup;
	private TextView addFriendTextView, addGroupTextView;
	private View addFriendLine, addGroupLineView;

	/**
	 * Mirrors the chosen tab: true for the group page (index 1), false for the friend page (index
	 * 0); set from the intent and again on each header tap.
	 */
	private Boolean isGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);
		// A missing extra defaults to false, so the screen opens on the friend tab.
		isGroup = getIntent().getBooleanExtra("isGroup", false);
		setTitleContent(R.drawable.back_icon, 0,
				getResources().getString(R.string.add));
		initComponent();
		initFragment();
	}

	private void initComponent() {

		mViewPager = (ViewPager) findViewById(R.id.search_viewpager);
		addFriend = (RelativeLayout) findViewById(R.id.add_friend_rl);
		addFriendTextView = (TextView) findViewById(R.id.add_friend_tv);
		addFriendLine = findViewById(R.id.add_friend_line);
		addGroup = (RelativeLayout) findViewById(R.id.add_group_rl);
		addGroupTextView = (TextView) findViewById(R.id.add_group_tv);
		addGroupLineView = findViewById(R.id.add_group_line);

		addFriend.setOnClickListener(this);
		addGroup.setOnClickListener(this);

		// The headers are colored here because the initial setCurrentItem in initFragment runs
		// before the page listener is registered, so onPageSelected never paints the starting
		// state.
		if (isGroup == true) {
			addGroupTextView.setTextColor(getResources().getColor(
					R.color.blue_text));
			addGroupLineView.setVisibility(View.VISIBLE);
			addFriendTextView.setTextColor(getResources().getColor(
					R.color.black_text));
			addFriendLine.setVisibility(View.GONE);
		} else {
			addGroupTextView.setTextColor(getResources().getColor(
					R.color.black_text));
			addGroupLineView.setVisibility(View.GONE);
			addFriendTextView.setTextColor(getResources().getColor(
					R.color.blue_text));
			addFriendLine.setVisibility(View.VISIBLE);
		}
	}

	private void initFragment() {
		// The add order fixes the index mapping (0 friend, 1 group) that onClick, the initial
		// selection and the onPageSelected switch all assume.
		mFragments = new ArrayList<BaseFragment>();
		mFragments.add(new SearchFriendFragment());
		mFragments.add(new SearchGroupFragment());

		mViewPager.setAdapter(new FragmentPagerAdapter(
				getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}
		});

		// Jumps without animation; since no listener is attached yet, the starting fragment gets
		// no initData call from this step.
		if (isGroup == false) {
			mViewPager.setCurrentItem(0, false);
		} else {
			mViewPager.setCurrentItem(1, false);
		}

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int postion) {
				// Data is reloaded every time a page becomes selected, including when swiping back
				// to a page already visited.
				mFragments.get(postion).initData();

				switch (postion) {
				case 0:
					addGroupTextView.setTextColor(getResources().getColor(
							R.color.black_text));
					addGroupLineView.setVisibility(View.GONE);
					addFriendTextView.setTextColor(getResources().getColor(
							R.color.blue_text));
					addFriendLine.setVisibility(View.VISIBLE);
					break;
				case 1:
					addFriendTextView.setTextColor(getResources().getColor(
							R.color.black_text));
					addFriendLine.setVisibility(View.GONE);
					addGroupTextView.setTextColor(getResources().getColor(
							R.color.blue_text));
					addGroupLineView.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.add_friend_rl:
			// Only the flag changes here; the header recoloring happens in onPageSelected, which
			// fires only if the page actually changes.
			isGroup = false;
			mViewPager.setCurrentItem(0, false);
			break;
		case R.id.add_group_rl:
			isGroup = true;
			mViewPager.setCurrentItem(1, false);
			break;
		case R.id.leftlayout:
			finish();
			break;
		}
	}
}
