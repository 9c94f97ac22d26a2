/*
 * Shows a web page whose URL and optional title come from the "url" and "title" intent extras.
 * Every link the page navigates to is intercepted. URLs that UrlUtil.isCmd accepts are handed to
 * CmdUrl.execute, and the rest are loaded again in the same WebView. JavaScript is on, and the
 * page can call androidInterface.toPhoneDetail or toPartDetail to open a product or part detail
 * screen. The back key steps back through WebView history before closing, and a loader spans each
 * page load.
 */
package com.elvelin.yhj.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.utils.CmdUrl;
import com.elvelin.yhj.utils.UrlUtil;

/**
 * 活动页面
 */
public class TitleWebActivity extends BaseActivity implements View.OnClickListener {
    public WebView wv;
    private TextView titleTv;
    private View btn_left;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_web);

        // initView must come first, because initData uses titleTv and wv.
        initView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");//拿到网址
        String title = intent.getStringExtra("title");//拿到标题
        if (title != null)
            titleTv.setText(title);
        wv.loadUrl(url);
    }

    private void initView() {
        titleTv = (TextView) findViewById(R.id.tv_title);
        btn_left = findViewById(R.id.btn_left);
        btn_left.setOnClickListener(this);
        wv = (WebView) findViewById(R.id.wv);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (UrlUtil.isCmd(url)) {//判断是不是特殊的网址
                    CmdUrl cmdUrl = new CmdUrl(url, TitleWebActivity.this);
                    cmdUrl.execute();
                } else {
                    wv.loadUrl(url);
                }
                // Returns true on both branches because navigation is handled here, not by the
                // WebView default.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showLoading(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                stopLoading();
            }
        });
        wv.getSettings().setJavaScriptEnabled(true);
        // Exposed to page scripts as androidInterface; only the @JavascriptInterface methods are
        // callable.
        wv.addJavascriptInterface(new OnClickListener(), "androidInterface");
    }

    /**
     * 供js调用的接口
     */
    private class OnClickListener {
        @JavascriptInterface
        public void toPhoneDetail(String id) {
            Intent intent = new Intent(TitleWebActivity.this, ProductDetailActivity.class);
            intent.putExtra("productId", id);
            startActivity(intent);
        }

        @JavascriptInterface
        public void toPartDetail(String id) {
            Intent intent = new Intent(TitleWebActivity.this, PartsDetailsActivity.class);
            intent.putExtra("productId", id);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Goes back one page in the WebView while there is history; otherwise the key reaches
        // BaseActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {    //表示按返回键
            wv.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Compared by identity, since btn_left is the only view this activity registers as the
        // click listener.
        if (v == btn_left)
            finish();

    }


}
