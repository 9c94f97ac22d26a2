/*
 * Shows a full-screen WebView that opens the URL passed in the "url" extra and keeps every later
 * navigation inside the app. Links that UrlUtil.isCmd recognises are not loaded; they are handed
 * to CmdUrl, together with this activity, for execution. The back key walks back through the
 * WebView's history before it closes the activity.
 */
package com.elvelin.yhj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvelin.yhj.utils.CmdUrl;
import com.elvelin.yhj.utils.UrlUtil;

public class CmdWebActivity extends Activity{
	public WebView wv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The WebView is built in code and is the whole content view; no layout file is used.
		wv = new WebView(this);
		setContentView(wv);
		initView();
		// initView runs before initData so the client and JavaScript setting are in place before
		// the first loadUrl.
		initData();
	}
	private void initData() {
		//动态部分
		String url = getIntent().getStringExtra("url");
		wv.loadUrl(url);
	}
	private void initView() {
		// 如果不设置WebViewClient，请求会跳转系统浏览器
		wv.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// 重定向的URL，由APP决定这个URL
					if (UrlUtil.isCmd(url)) {
						//如果是cmd协议
						CmdUrl cmdUrl = new CmdUrl(url, CmdWebActivity.this);
						//调用CmdUrl解析
						cmdUrl.execute();
					}else {
						wv.loadUrl(url);
					}
						// Returning true after loading the URL ourselves keeps navigation in this
						// WebView instead of an external browser.
						return true; //返回true表示由应用自行处理该URL
					}
				});
		//WebView上默认是false该设置支持js语言
		wv.getSettings().setJavaScriptEnabled(true);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isReturn;
		// Back is consumed only while the page has history; otherwise default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK&&wv.canGoBack()) {
			wv.goBack();
			isReturn = true;
		}else {
			isReturn = super.onKeyDown(keyCode, event);
		}
		return isReturn;
	}
}
