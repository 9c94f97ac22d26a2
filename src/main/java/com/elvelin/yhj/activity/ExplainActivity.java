/*
 * Displays the shipping-fee explanation page from the URL passed in the "mFareUrl" extra in a
 * WebView, with a back view that closes the screen.
 */
package com.elvelin.yhj.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.android.volley.toolbox.NetworkImageView;

/**
 * 运费说明界面
 *
 */
public class ExplainActivity extends BaseActivity {

    private String mFareUrl;//运费说明地址
    private TextView mBack;
    private WebView mWebView;
    private NetworkImageView mExplainImg;

    private void setListener() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explain);
        // initData must run before initView, because initView loads mFareUrl straight away.
        initData();
        initView();
        setListener();
    }

    private void initData() {
        mFareUrl = getIntent().getStringExtra("mFareUrl");
    }

    private void initView() {
        mBack = (TextView) findViewById(R.id.explain_back);
        mWebView = (WebView) findViewById(R.id.explain_webview);
        mWebView.loadUrl(mFareUrl);
    }
}
