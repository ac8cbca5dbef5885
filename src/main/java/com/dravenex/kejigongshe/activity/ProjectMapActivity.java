/*
 * Shows a project topology web page in a full-screen WebView, then passes it screen size, session
 * and project code once loading finishes. initData appends the project code from the intent to the
 * base address and loads it. The chrome client drives the progress bar and, at 100, calls the
 * page's startProjectTopo function if the current address still belongs to the same page. Values
 * placed into that script call go through escapeJsString. Links clicked inside the page stay in
 * this WebView, and the back key walks its history before leaving the activity.
 */
package com.dravenex.kejigongshe.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 项目图
 *
 */
public class ProjectMapActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.web_show)
	private WebView myweb;
	@ViewInject(R.id.pb)
	private ProgressBar pb;

	/**
	 * Base page address; the project code is appended after the hash route, and isProjectPage
	 * compares only the part before '#'.
	 */
	private String url = "http://www.kejibeidou.com/changedigweb/changedigweb/web/singlePage.html#/projectTopoForAndroid/";
	private String projectCode;

	@Override
	protected void init() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_project_map);
		// Injection fills myweb and pb, so it must come before the progress-bar setup and initWeb,
		// and initData depends on it having run.
		ViewUtils.inject(this);

		//设置最大进度
		pb.setMax(100);
		//设置起始进度
		pb.setProgress(0);

		//加载WebView
		initWeb();
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if(intent != null){
			projectCode = intent.getStringExtra("projectCode");
		}
		// A missing extra leaves projectCode null, which string concatenation turns into the text
		// "null" at the end of the address.
		myweb.loadUrl(url + projectCode);
	}

	/**
	 * 加载WebView控件
	 */
	@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
	private void initWeb() {
		myweb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings ws = myweb.getSettings();
		ws.setJavaScriptEnabled(true);	//支持javascript
		// 设置可以访问文件  
		ws.setAllowFileAccess(true);
		ws.setBuiltInZoomControls(true);	//显示放大缩小 controler
		ws.setSupportZoom(false);			//不支持缩放
		ws.setDisplayZoomControls(false); 	//不显示缩放按钮

		ws.setDefaultTextEncodingName("utf-8");

		//根据不同的手机设置默认缩放效果  
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int scale = dm.densityDpi;
		// Picks the default zoom by exact screen density: 240 dpi gives FAR, 160 dpi gives MEDIUM,
		// and any other value, such as 320 or 480, falls to CLOSE.
		if (scale == 240) { // 高分辨率
			myweb.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (scale == 160) { // 中等分辨率
			myweb.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else {
			myweb.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		}
		myweb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Load errors are shown to the user as the description followed by the numeric
				// code, and the superclass still handles the error.
				Toast.makeText(mActivity, description + " 错误代码：" + errorCode, Toast.LENGTH_SHORT).show();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		myweb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				LogUtils.i(progress + "");
				pb.setProgress(progress);
				// At 100 the bar is reset and hidden; the topology script is only started after
				// the page has fully loaded, since the function it calls lives in that page.
				if (progress == 100) {
					pb.setProgress(0);
					pb.setVisibility(View.GONE);
					DisplayMetrics metric = new DisplayMetrics();
					ProjectMapActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metric);
					int width = metric.widthPixels;  // 屏幕宽度（像素）
					int height = metric.heightPixels;  // 屏幕高度（像素）
					// view.getUrl() can differ from the loaded address after navigation; only
					// pages that share the base before '#' receive the call.
					if (isProjectPage(view.getUrl())) {
						String sessionId = appContext.getProperty("user.sessionId");
						// Width and height are raw pixels from the default display; sessionId and
						// projectCode are escaped because they sit inside single-quoted script
						// literals.
						myweb.loadUrl("javascript:startProjectTopo('" + width + "','" + height + "','" + escapeJsString(sessionId) + "','" + escapeJsString(projectCode) + "')");//调用页面中的js方法
					}
				}
			}
		});

		myweb.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			}
		});
		// The returned object is exposed to page scripts as jsObj, and only its
		// @JavascriptInterface methods can be called from the page.
		myweb.addJavascriptInterface(getHtmlObject(), "jsObj");//添加js监听 这样html就能调用客户端  
	}

	private boolean isProjectPage(String pageUrl) {
		if (pageUrl == null) {
			return false;
		}
		// Cuts off the fragment, so any hash route on the same single page counts as a match.
		int hash = url.indexOf('#');
		String base = hash >= 0 ? url.substring(0, hash) : url;
		return pageUrl.startsWith(base);
	}

	private static String escapeJsString(String value) {
		// String.valueOf turns a null value into the four-character text "null" instead of
		// failing.
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '%' || c == '&'
					|| c < 0x20 || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	//自定义的hjs调用android  
	private Object getHtmlObject() {
		Object insertObj = new Object() {
			@JavascriptInterface
			public void initRun() {
				// The bridge method is called off the UI thread, so the toast is posted back with
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					//getHtmlObject中的代码执行于非UI线程，这里切回UI线程
					@Override
					public void run() {
						Toast.makeText(mActivity, "clickBtn", Toast.LENGTH_SHORT).show();
					}
				});
			}
		};
		return insertObj;
	}

	/**
	 * 控件点击事件
	 *
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		// The list row and the button both open the same share screen.
		switch (v.getId()) {
			case R.id.ll_share_project:
				intent = new Intent(mActivity, AddShareProjectActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_share_project:
				intent = new Intent(mActivity, AddShareProjectActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	/**
	 * Back first steps through the WebView's own history; only when there is none does the key
	 * reach the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 点击返回按钮的时候判断有没有上一页  
		if ((keyCode == KeyEvent.KEYCODE_BACK) && myweb.canGoBack()) {
			myweb.goBack(); // goBack()表示返回webView的上一页面  
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
