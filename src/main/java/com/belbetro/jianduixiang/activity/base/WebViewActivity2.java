/*
 * Shows a web page inside a WebView, titled by the optional "data" extra and loaded from the "url"
 * extra. onCreate configures the view with JavaScript, DOM storage and file access disabled. It
 * installs a WebViewClient that keeps navigation in the same view, hands tel: links to other apps
 * and ties a loading dialog to page start and finish, then loads the address. The back key walks
 * the WebView history before falling through to the default handling, and a nested WebChromeClient
 * mostly defers to the superclass.
 */
package com.belbetro.jianduixiang.activity.base;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.common.HttpRequest;

import org.xutils.view.annotation.ContentView;

/**
 * The layout comes from the xUtils ContentView annotation rather than a setContentView call here.
 */
@ContentView(R.layout.activity_webview)
public class WebViewActivity2 extends BaseActivity {

    private WebView webView;
    /**
     * Created on the first page start and dismissed when a page finishes; the reference is never
     * cleared, so later page starts skip creation and no new dialog is made.
     */
    Dialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The app name is the fallback title; a "data" extra, when present, replaces it.
        titleText.setText(R.string.app_name);
        if (getIntent().hasExtra("data")){
            String title = getIntent().getStringExtra("data");
            titleText.setText(""+title);
        }

        webView = (WebView) findViewById(R.id.webview);
        webView.setVerticalScrollBarEnabled(false); //垂直不显示
        webView.setHorizontalScrollBarEnabled(false); //水平不显示

        WebSettings settings = webView.getSettings();
        // A wide viewport with overview mode fits wide pages to the screen width at first, and
        // zoom support with built-in controls lets the user enlarge them.
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true); //自适应屏幕小
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(false); //不开放本地存储
        settings.setJavaScriptEnabled(false); //不加载JS代码
        settings.setAllowFileAccess(false); //不加载本地文件

        //禁用自动保存
        settings.setSavePassword(false);

        // SINGLE_COLUMN asks the WebView to reflow content into one column.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Lets an HTTPS page load subresources served over plain HTTP.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        //添加图片
        settings.setLoadsImagesAutomatically(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                try {
                    // The null and isShowing checks make repeated finish callbacks harmless, and
                    // any exception from dismissing is swallowed.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    //ignore
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                if (loadingDialog == null) {
                    loadingDialog = DialogHelper.showLoadingDialog(activity, null, false);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links go to whichever app handles ACTION_VIEW for that URI; with no such
                // app the click does nothing.
                if (url.startsWith("tel:")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        //ignore
                    }
                } else {
                    // Every other URL loads in this same WebView, and returning true tells the
                    // WebView the navigation was handled here.
                    view.loadUrl(url);
                }
                return true;
            }
        });
        webView.setWebChromeClient(new CustomWebChromeClient());

        // With no "url" extra nothing loads. A value not starting with http is treated as a path:
        // "/news/1" gets the fixed host prefixed and passes through HttpRequest.serverUrl. Values
        // starting with http, which includes https, load unchanged.
        if (getIntent().hasExtra("url")) {
            if (!getIntent().getStringExtra("url").startsWith("http")){
                webView.loadUrl(HttpRequest.serverUrl("https://www.app.example" + getIntent().getStringExtra("url")));
            } else {
                webView.loadUrl(getIntent().getStringExtra("url"));
            }

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back first steps through the page history; only when there is none does the key reach
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }


    /**
     * Every override except onJsAlert simply calls the superclass.
     */
    private class CustomWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onRequestFocus(WebView webView) {
            super.onRequestFocus(webView);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        /**
         * Returning true reports the alert as handled, so the WebView shows no dialog of its own.
         */
        @Override
        public boolean onJsAlert(WebView webView, String s, String s1, final JsResult jsResult) {
            return true;
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            return super.onJsBeforeUnload(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);

        }

        @Override
        public boolean onJsTimeout() {
            return super.onJsTimeout();

        }
    }
}
