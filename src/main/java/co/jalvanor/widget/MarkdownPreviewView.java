/*
 * Hosts a WebView that shows a bundled markdown.html page and lets callers read back the rendered
 * HTML. Construction loads the page and exposes a script bridge named Android. The client tells
 * the load listener when the page finishes. getMarkdownParseResult runs a script that sends the
 * whole document's HTML back through the bridge to the content callback. Both listeners are plain
 * fields read at call time, so they can be set or replaced after construction.
 */
package co.jalvanor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public final class MarkdownPreviewView extends LinearLayout {
    public WebView webView;
    public OnLoadFinishListener loadFinishListener;
    public ContentCallback contentCallback;

    public MarkdownPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4);
    }

    /**
     * The last argument is a bit mask of defaulted arguments; when bit 4 is set the
     * style attribute falls back to 0. The attribute set is not passed on.
     */
    public MarkdownPreviewView(Context context, AttributeSet attrs, int defStyleAttr,
                               int defaultsMask) {
        super(context, null, (defaultsMask & 4) != 0 ? 0 : defStyleAttr);
        setOrientation(VERTICAL);

        // This must run before any WebView is created so the view can draw the full document
        // rather than only its visible part.
        WebView.enableSlowWholeDocumentDraw();
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Page scripts see this object as the global Android, which the script in
        // getMarkdownParseResult calls.
        webView.addJavascriptInterface(new JavascriptBridge(context), "Android");
        webView.setWebViewClient(new MarkdownWebViewClient());
        // Loading is asynchronous; completion arrives later through onPageFinished.
        webView.loadUrl("file:///android_asset/markdown.html");
        this.webView = webView;
        addView(webView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Returns nothing directly: the HTML arrives later through contentCallback, and nothing
     * arrives if no callback is set. The script wraps innerHTML in html tags because innerHTML
     * leaves out the element's own tag.
     */
    public final void getMarkdownParseResult() {
        WebView webView = this.webView;
        if (webView != null) {
            webView.evaluateJavascript(
                    "javascript:Android.getHtmlContent('<html>'+"
                            + "document.getElementsByTagName('html')[0].innerHTML+'</html>');", null);
        }
    }

    public final void setContentCallback(ContentCallback callback) {
        contentCallback = callback;
    }

    public final void setOnLoadFinishListener(OnLoadFinishListener listener) {
        loadFinishListener = listener;
    }

    public interface ContentCallback {
        void onGetContent(String html);
    }

    public interface OnLoadFinishListener {
        void onLoadFinished();
    }

    public final class JavascriptBridge {
        @JavascriptInterface
        public final void onHtmlGenerated() {
        }

        public JavascriptBridge(Context context) {
        }

        @JavascriptInterface
        public final void getHtmlContent(String html) {
            // Read into a local once so a concurrent change to the field cannot make the check and
            // the call see different values; bridge methods run on a WebView background thread.
            ContentCallback callback = contentCallback;
            if (callback != null) {
                callback.onGetContent(html);
            }
        }
    }

    public final class MarkdownWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap icon) {
            super.onPageStarted(view, url, icon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs for every finished page load, so the listener is notified once per load.
            OnLoadFinishListener listener = loadFinishListener;
            if (listener != null) {
                listener.onLoadFinished();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from following any link in the page, so it stays on
            // the bundled page.
            return true;
        }
    }
}
