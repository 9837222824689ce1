package com.rensara.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class EGWebView extends WebView {

	public EGWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** JavaScript on, pages open in this view, the bar shows the progress while a page loads. */
	public void initWebView(final ProgressBar progressBar, String url) {
		getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links in this view instead of opening a browser
		// app.
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// Hidden once a load reaches 100, and shown again when the next load reports
				// progress.
				progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
		// Shown at once, before the first progress event arrives.
		progressBar.setVisibility(View.VISIBLE);
		loadUrl(url);
	}
}
