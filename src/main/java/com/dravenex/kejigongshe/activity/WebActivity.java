/*
 * Shows a web page inside the app with a progress bar and a header whose left icon closes the
 * screen. BaseActivity's onCreate calls initView, which injects the views and configures the
 * WebView, and then calls initData, which takes the address from the "iUrl" extra or keeps the
 * default and loads it. Followed links stay in the same WebView, progress updates drive the bar
 * and the header title, and the Back key steps through the page history before leaving the screen.
 */
package com.dravenex.kejigongshe.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.ui.HeadView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * @desc (网页展示)
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.web_show)
	private WebView myweb;
	@ViewInject(R.id.pb)
	private ProgressBar pb;
	/**
	 * Default address, replaced in initData by the "iUrl" intent extra when one is given.
	 */
	private String url = "http://www.portal.example";
	@ViewInject(R.id.hv_header)
	private HeadView headView;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_webview_show);
		ViewUtils.inject(this);
		headView.iv_Head_Left.setOnClickListener(this);
		// The bar runs from 0 to 100 to match the percentage that WebChromeClient reports.
		pb.setMax(100);
		pb.setProgress(0);
		initWeb();
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			String iUrl = intent.getStringExtra("iUrl");
			// 没有传入地址时保留默认地址
			if (iUrl != null) {
				url = iUrl;
			}
		}
		// initView has already run by now, so myweb is injected and configured before the page
		// loads.
		myweb.loadUrl(url);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initWeb() {
		myweb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings ws = myweb.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setAllowFileAccess(false);
		ws.setAllowFileAccessFromFileURLs(false);
		ws.setAllowUniversalAccessFromFileURLs(false);
		ws.setBuiltInZoomControls(true);
		ws.setSupportZoom(false);
		ws.setDisplayZoomControls(false);

		// The default zoom follows screen density: 240 dpi gives FAR, 160 dpi gives MEDIUM, and
		// any other value, such as 320 or 480, gives CLOSE.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int scale = dm.densityDpi;
		if (scale == 240) {
			myweb.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (scale == 160) {
			myweb.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else {
			myweb.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		}

		myweb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each link loads in this same WebView and the bar is shown again; returning true
				// tells the WebView that the URL has been handled here.
				view.loadUrl(url);
				pb.setVisibility(View.VISIBLE);
				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Shows the error description and its code in a short toast; the page is not
				// retried.
				Toast.makeText(WebActivity.this, description + " 错误代码：" + errorCode, Toast.LENGTH_SHORT).show();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		myweb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				LogUtils.i("" + newProgress);
				pb.setProgress(newProgress);
				// At 100 the page title goes into the header, and the bar is reset and hidden
				// until the next followed link shows it again.
				if (100 == newProgress) {
					headView.text_Head_Middle.setText(view.getTitle());
					pb.setProgress(0);
					pb.setVisibility(View.GONE);
				}
			}
		});
		myweb.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The two share cases open AddShareProjectActivity; the header's left icon, whose listener
		// is set in initView, finishes the screen.
		switch (v.getId()) {
		case R.id.ll_share_project:
		case R.id.btn_share_project:
			Intent intent = new Intent(mActivity, AddShareProjectActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_head_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res;
		// Back first steps through the WebView's history; the key reaches the default handling
		// only when there is no earlier page to go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK && myweb.canGoBack()) {
			myweb.goBack();
			res = true;
		} else
			res = super.onKeyDown(keyCode, event);

		return res;
	}

}
