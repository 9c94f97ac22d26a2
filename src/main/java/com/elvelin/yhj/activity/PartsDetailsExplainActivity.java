/*
 * Shows a part's explanation, passed as the "partsExplain" Intent extra, as HTML in a WebView,
 * with a back button that closes the screen. initData must run before initView because initView
 * loads mPartsExplain into the WebView.
 */
package com.elvelin.yhj.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

//配件详情--配件说明
public class PartsDetailsExplainActivity extends BaseActivity{
	private String TAG ="PartsDetailsExplainActivity";
	private ImageLoader imageLoader;
	private RequestQueue queue;
	
	private String mPartsExplain;
	private TextView mBack;
	private NetworkImageView img;
	private WebView mWebView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parts_details_explain);
		
		initData();
		initView();
		setListener();
	}
	
	private void setListener() {
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	private void initData() {
		mPartsExplain = getIntent().getStringExtra("partsExplain");
		Log.i(TAG, TAG + "  mPartsExplain:"+mPartsExplain);
	}

	private void initView() {
		mBack = (TextView) findViewById(R.id.parts_details_explain_back);
		mWebView = (WebView) findViewById(R.id.phone_details_explain_webview);
		//自适应网页格式
		WebSettings webSettings = mWebView.getSettings();
		
		// Wide viewport with overview mode lays the page out at its full width and zooms out to
		// fit the screen; zoom support lets the user enlarge it.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);  
		
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		// With a null base URL, relative links in the HTML resolve against about:blank; the text
		// is treated as UTF-8 HTML.
		mWebView.loadDataWithBaseURL(null, mPartsExplain, "text/html",
				"utf-8", null);
	}
}
