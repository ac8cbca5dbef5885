/*
 * A pager over an array of image addresses passed in the start intent. It opens at the requested
 * index and shows a "n/total" counter that follows the page; tapping an image finishes the
 * activity. showImagePrivew builds that intent. init reads the extras into fields, and initView
 * depends on those fields to build the pager and counter.
 */
package com.dravenex.kejigongshe.ui.imageshow;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;

/**
 * 图片预览: 左右滑动查看一组图片, 点击图片关闭。
 */
public class ImagePreviewActivity extends BaseActivity {
	public static final String BUNDLE_KEY_IMAGES = "images";
	public static final String BUNDLE_KEY_INDEX = "index";

	private ViewPager vp;
	private TextView tvImageNum;
	private String[] images;
	private int index;

	/**
	 * 打开图片预览
	 * @param context 上下文
	 * @param index 先显示第几张
	 * @param images 图片地址
	 */
	public static void showImagePrivew(Context context, int index, String[] images) {
		Intent intent = new Intent(context, ImagePreviewActivity.class);
		intent.putExtra(BUNDLE_KEY_IMAGES, images);
		intent.putExtra(BUNDLE_KEY_INDEX, index);
		context.startActivity(intent);
	}

	@Override
	protected void init() {
		images = getIntent().getStringArrayExtra(BUNDLE_KEY_IMAGES);
		// A missing extra becomes an empty array, so the adapter reports 0 pages.
		if (images == null) {
			images = new String[0];
		}
		// Defaults to the first image when no index is given.
		index = getIntent().getIntExtra(BUNDLE_KEY_INDEX, 0);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.v2_activity_image_preview);
		vp = (ViewPager) findViewById(R.id.vp);
		tvImageNum = (TextView) findViewById(R.id.image_num);
		vp.setAdapter(new ImagePagerAdapter());
		vp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showNum(position);
			}
		});
		vp.setCurrentItem(index);
		// The counter is also set directly, so it shows even when no page change is reported.
		showNum(index);
	}

	private void showNum(int position) {
		// Example: position 0 of 5 images shows "1/5".
		tvImageNum.setText((position + 1) + "/" + images.length);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is a newly inflated item; its image is loaded from the address at the same
			// index.
			View item = View.inflate(mActivity, R.layout.v2_image_preview_item, null);
			ImageView photoView = (ImageView) item.findViewById(R.id.photoview);
			appContext.getXUtilsImageLoader().display(images[position], photoView);
			photoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(item);
			return item;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the item view returned by instantiateItem.
			container.removeView((View) object);
		}
	}
}
