/*
 * Shows a web page inside the app, titled from the "data" extra (falling back to the app name) and
 * loaded from the "url" extra. A url that does not begin with "http" is treated as an in-site
 * path: the site's base address is prepended and the result goes through HttpRequest.serverUrl
 * before loading. The WebViewClient shows a loading dialog when a page starts and dismisses it
 * when the page finishes. It keeps every navigation inside this WebView and hands tel: links to
 * whatever app handles them. The back key steps back through the page history before it leaves the
 * screen.
 */
package com.belbetro.jianduixiang.activity.base;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.common.HttpRequest;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 网页界面：extra "data" 为标题，"url" 为完整地址或以 / 开头的站内路径（协议、规范、文章详情、轮播图链接）
 */
@ContentView(R.layout.activity_webview)
public class WebViewActivity extends BaseActivity {

    @ViewInject(R.id.webview)
    private WebView webView;
    /**
     * Only the first page start creates this dialog. Later starts find it non-null and create no
     * new one.
     */
    Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText.setText(R.string.app_name);
        if (getIntent().hasExtra("data")) {
            titleText.setText("" + getIntent().getStringExtra("data"));
        }

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        WebSettings settings = webView.getSettings();
        // Zoom controls, the wide viewport and overview mode together let a page wider than the
        // screen be shown whole and then pinched.
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(false); //不开放本地存储
        settings.setJavaScriptEnabled(false); //不加载JS代码
        settings.setAllowFileAccess(false); //不加载本地文件
        settings.setSavePassword(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        settings.setLoadsImagesAutomatically(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (loadingDialog == null) {
                    loadingDialog = DialogHelper.showLoadingDialog(activity, null, false);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                DialogHelper.dismissSafely(loadingDialog);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 电话链接交给拨号程序，其余链接在本页打开
                if (url.startsWith("tel:")) {
                    try {
                        // If no installed app handles the tel: URI, the exception is swallowed and
                        // the current page stays as it is.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        //ignore
                    }
                } else {
                    // Any other link is loaded into this same view, so it never opens an outside
                    // browser.
                    view.loadUrl(url);
                }
                // Returning true marks the navigation as handled here, so the WebView does not
                // also load the URL on its own.
                return true;
            }
        });

        String url = getIntent().getStringExtra("url");
        // A missing or empty url leaves the page blank, with only the title shown.
        if (url != null && !url.equals("")) {
            if (!url.startsWith("http")) {
                url = "https://www.app.example" + url;
            }
            webView.loadUrl(HttpRequest.serverUrl(url));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // 返回键先在网页历史里后退
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            // Consumes the back key while there is history. Only when canGoBack is false does the
            // key reach BaseActivity and close the screen.
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy, so the dialog does not outlive its window.
        DialogHelper.dismissSafely(loadingDialog);
        super.onDestroy();
    }
}
