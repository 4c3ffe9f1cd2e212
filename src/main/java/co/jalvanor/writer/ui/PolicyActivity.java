/*
 * Creates a WebView as the whole content, sets the optional title, turns JavaScript on only when
 * the extra asks for it and loads the intent's data URI; without data the view stays blank.
 */
package co.jalvanor.writer.ui;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import base.BaseActivity;

/**
 * Shows a web page (the intent's data) in a WebView, titled by "extra.title", with JavaScript on
 * when "extra.javascript" is true.
 */
public final class PolicyActivity extends BaseActivity {
    public static final String EXTRA_TITLE = "extra.title";
    public static final String EXTRA_JAVASCRIPT = "extra.javascript";

    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        // A plain WebViewClient makes links open inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }
        webView.getSettings().setJavaScriptEnabled(getIntent().getBooleanExtra(EXTRA_JAVASCRIPT, false));
        Uri url = getIntent().getData();
        if (url != null) {
            webView.loadUrl(url.toString());
        }
    }
}
