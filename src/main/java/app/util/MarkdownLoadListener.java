/*
 * Once the preview page has loaded, sends the stored markdown into it by calling the page's
 * parseMarkdown function through the preview's WebView. It then asks the view for the parse
 * result.
 */
package app.util;

import android.webkit.WebView;

import co.jalvanor.widget.MarkdownPreviewView;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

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
    Intrinsics.checkNotNullExpressionValue(text, "content");
    // The view is checked here because the script is sent through it below.
    Objects.requireNonNull(previewView);
    // escape the content so it stays inside a JavaScript string literal
    String script = "javascript:parseMarkdown(\""
        + text.replace("\\", "\\\\").replace("\r", "\\r")
            .replace("\n", "\\n").replace("\"", "\\\"").replace("'", "\\'")
        + "\", true)";
    // When the view has no WebView nothing is evaluated, but getMarkdownParseResult is still
    // called.
    WebView webView = previewView.webView;
    if (webView != null) {
      webView.evaluateJavascript(script, null);
    }
    this.view.getMarkdownParseResult();
  }
}
