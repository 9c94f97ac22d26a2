/*
 * Shows a web page whose address comes in the "url" extra, and lets the page's JavaScript open
 * native screens through an object named androidInterface. When "setHasRead" is true, the message
 * id from the "id" extra is marked read in MsgCenterActivity's preferences before the page loads.
 * The back key steps back through the page history before it closes the activity.
 */
package com.elvelin.yhj.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebActivity extends Activity
{

	public WebView wv;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		wv = new WebView(this);
		setContentView(wv);
		WebViewClient webViewClient = new WebViewClient();
		wv.setWebViewClient(webViewClient);
		// Page scripts call toPhoneDetail, toPartDetail or toShop on androidInterface, and each
		// call starts an activity with the given id as an extra.
		wv.addJavascriptInterface(new OnClickListener(), "androidInterface");

		WebSettings webSettings = wv.getSettings();
		// JavaScript must be on for the page to reach androidInterface.
		webSettings.setJavaScriptEnabled(true);

		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		// Zoom works by gesture only, because the on-screen controls are hidden.
		webSettings.setDisplayZoomControls(false);
		webSettings.setUseWideViewPort(true);

		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		boolean setHasRead = intent.getBooleanExtra("setHasRead", false);
		if (setHasRead)
		{
			String id = intent.getStringExtra("id");
			SharedPreferences sPreferences = getSharedPreferences(MsgCenterActivity.SP_MESSAGE, MODE_PRIVATE);
			SharedPreferences.Editor editor = sPreferences.edit();
			// The message id itself is the preference key, with the value true; commit writes it
			// before the page loads.
			editor.putBoolean(id, true);
			editor.commit();
		}
		wv.loadUrl(url);
	}

	private class OnClickListener
	{
		@JavascriptInterface
		public void toPhoneDetail(String productId)
		{
			Intent intent = new Intent(WebActivity.this, ProductDetailActivity.class);
			intent.putExtra("productId", productId);
			startActivity(intent);
		}

		@JavascriptInterface
		public void toPartDetail(String productId)
		{
			Intent intent = new Intent(WebActivity.this, PartsDetailsActivity.class);
			intent.putExtra("productId", productId);
			startActivity(intent);
		}

		@JavascriptInterface
		public void toShop(String companyId)
		{
			Intent intent = new Intent(WebActivity.this, SellerGoodsActivity.class);
			// The shop screen reads the capitalized key "CompanyId", unlike the "productId" key
			// used above.
			intent.putExtra("CompanyId", companyId);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean cl = false;
		// Back goes to the previous page while one exists; otherwise the default handling runs,
		// which closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack())
		{
			wv.goBack();
			cl = true;
		}
		else
		{
			cl = super.onKeyDown(keyCode, event);
		}
		return cl;
	}
}
