package com.rensara.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

//类描述： 支持浏览器，在此处控制浏览器的显示逻辑
public class EGBrowser extends Activity {

	private EGBrowser mActivity;
	private EGWebView mWebView;
	private ImageView mImageView;

	/**
	 * Static, so every instance of this activity shares the last URL it was given.
	 */
	private static String mUrl = null;

	/**
	 * Opens the in-app browser on the given URL, passed as the "URL" extra.
	 */
	public static void start(Context context, String url) {
		Intent intent = new Intent(context, EGBrowser.class);
		intent.putExtra("URL", url);
		context.startActivity(intent);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mUrl = getIntent().getStringExtra("URL");
		mActivity = this;

		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(LAYOUT_INFLATER_SERVICE);
		// Layouts and ids are looked up by name at runtime. A missing name yields 0, and then
		// inflate or findViewById fails.
		int contentViewId = getResources().getIdentifier("eg_browser", "layout", getPackageName());
		View mainView = inflater.inflate(contentViewId, null);
		setContentView(mainView);

		mImageView = (ImageView) findViewById(getResources().getIdentifier("eg_browser_exit", "id", getPackageName()));
		mImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		final ProgressBar progressBar = (ProgressBar) findViewById(getResources().getIdentifier("eg_browser_loading", "id", getPackageName()));
		mWebView = (EGWebView) findViewById(getResources().getIdentifier("eg_browser_webview", "id", getPackageName()));
		mWebView.initWebView(progressBar, mUrl);
		final TextView titleView = (TextView) findViewById(getResources().getIdentifier("eg_header_inc_title", "id", getPackageName()));

		// Closes only when the clicked view's tag contains "eg_header_close". A close button
		// without that tag does nothing.
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				String tag = (String) v.getTag();
				if (tag != null && tag.contains("eg_header_close")) {
					EGBrowser.this.finish();
				}
			}
		};

		View closeBtn = findViewById(getResources().getIdentifier("eg_header_close", "id", getPackageName()));
		closeBtn.setOnClickListener(onClickListener);
	}

	/**
	 * Back first walks the WebView history. When there is none left, it closes the activity
	 * instead of using the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				mActivity.finish();
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

}
