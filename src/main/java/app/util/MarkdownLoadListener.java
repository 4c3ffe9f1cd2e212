package app.util;

import android.webkit.WebView;

import co.jalvanor.widget.MarkdownPreviewView;

import java.util.Objects;

import app.eventloop.y;

public final class MarkdownLoadListener implements MarkdownPreviewView.OnLoadFinishListener {
  public final MarkdownPreviewView view;
  public final String content;

  public MarkdownLoadListener(MarkdownPreviewView view, String content) {
    this.view = view;
    this.content = content;
  }

  @Override
  public void onLoadFinished() {
    MarkdownPreviewView previewView = this.view;
    String text = this.content;
    y.i(text, "content");
    Objects.requireNonNull(previewView);
    // escape the content so it stays inside a JavaScript string literal
    String script = "javascript:parseMarkdown(\""
        + n6.g_2.J(n6.g_2.J(n6.g_2.J(n6.g_2.J(n6.g_2.J(text, "\\", "\\\\", false, 4), "\r", "\\r", false, 4),
            "\n", "\\n", false, 4), "\"", "\\\"", false, 4), "'", "\\'", false, 4)
        + "\", true)";
    WebView webView = previewView.webView;
    if (webView != null) {
      webView.evaluateJavascript(script, null);
    }
    this.view.getMarkdownParseResult();
  }
}
