/*
 * Shows a home page in a WebView, loading the URL from the remote setting "sdk_homepage_url" or a
 * built-in HTML string when that setting is absent. Links the page tries to follow are not loaded
 * in place; they are sent to an ACTION_VIEW intent so another app opens them. A progress bar is
 * shown from page start until page finish, and the header close button is hidden.
 */
package com.rensara.sdk.user.center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rensara.egapp.EGAppImpl;

@SuppressLint("SetJavaScriptEnabled")
public class HomepageFragment extends BaseFragment {
	private WebView mWebView;
	private ProgressBar mProgBar;

	private Activity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		View view = inflater.inflate(
				getResources().getIdentifier("eg_center_homepage", "layout", mActivity.getPackageName()), null);
		
		mWebView = (WebView)view.findViewById(getResources().getIdentifier("eg_center_homepage_webview", "id", mActivity.getPackageName()));
		mProgBar = (ProgressBar)view.findViewById(getResources().getIdentifier("eg_center_homepage_progress", "id", mActivity.getPackageName()));

		// JavaScript is on so scripted pages work.
		mWebView.getSettings().setJavaScriptEnabled(true); 
		mWebView.setWebViewClient(new MyWebViewClient());
        String homepageUrl = EGAppImpl.getInstance().getRemoteCfg("sdk_homepage_url", null);
        if(homepageUrl!=null){
            mWebView.loadUrl(homepageUrl);
        } else {
            // Without a configured URL, the string resource is rendered as UTF-8 HTML in place of
            // a remote page.
            mWebView.loadData(getActivity().getString(getResources().getIdentifier("eg_ucenter_homepage_blank", "string", mActivity.getPackageName())),"text/html; charset=UTF-8","UTF-8");
        }
		TextView tv = (TextView) view.findViewById(getResources().getIdentifier("eg_header_inc_title", "id", mActivity.getPackageName()));
		tv.setText(getResources().getIdentifier("eg_center_tab_homepage", "string", mActivity.getPackageName()));
		View v = view.findViewById(getResources().getIdentifier("eg_header_close", "id", mActivity.getPackageName()));
		// INVISIBLE hides the close button but keeps its space in the header layout.
		v.setVisibility(View.INVISIBLE);

		return view;
	}
	private class MyWebViewClient extends WebViewClient{
		@Override  
       public boolean shouldOverrideUrlLoading(WebView view, String url) {  
        	// Any link the page follows becomes a VIEW intent for the same URL.
        	Intent intent = new Intent(Intent.ACTION_VIEW);  
            intent.setData(Uri.parse(url)); 
            try {
                mActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            
           
            // Returning true stops the WebView from loading the URL itself.
            return true;  
        }  
		@Override  
        public void onPageStarted(WebView view, String url, Bitmap favicon) {  
        	// Shown at each page start and hidden again in onPageFinished.
        	mProgBar.setVisibility(View.VISIBLE);  
        }  
          
        @Override  
        public void onPageFinished(WebView view, String url) {  
        	mProgBar.setVisibility(View.GONE); 
        }  
  
  
        @Override  
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {  
            // Errors get only the default handling; the progress bar is left to onPageFinished.
            super.onReceivedError(view, errorCode, description, failingUrl);  
           
        }  
		
	}
}
