/*
 * Writes content received from a markdown preview into a file and then offers that file for
 * sharing as text/html. onGetContent opens the stream through FileUtils, writes the text, closes
 * the stream, asks ShareHelper for a Uri and launches a share intent titled with the document's
 * title. An IOException while opening or writing is logged and ends the call before any sharing.
 */
package app.util;

import android.content.Context;
import android.net.Uri;

import co.jalvanor.widget.MarkdownPreviewView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import app.document.Document;
import launcher.ActivityLauncher;
import app.view.FileUtils;
import kotlin.jvm.internal.Intrinsics;
import org.apache.commons.io.IOUtils;
import timber.log.Timber;

public final class ContentWriter implements MarkdownPreviewView.ContentCallback {
    public final File file;
    public final ShareHelper helper;
    public final Context context;
    public final Document document;

    @Override
    public void onGetContent(String content) {
        Intrinsics.checkNotNullParameter(content, "content");

        OutputStream stream;
        try {
            stream = null;

            try {
                stream = FileUtils.openOutputStream(this.file);
                // A null encoding makes IOUtils use the platform default charset.
                IOUtils.write(content, stream, (String) null);
            } catch (Throwable e) {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException closeError) {
                    }
                }
                // On failure the stream is closed before rethrowing. The outer catch logs
                // IOExceptions, and any other throwable propagates.
                throw e;
            }
        } catch (IOException e) {
            Timber.e(e);
            return;
        }

        try {
            // A close error after a successful write is ignored, and sharing still goes ahead.
            stream.close();
        } catch (IOException e) {
        }
        Uri shareUri = helper.getShareUri(context, this.file);
        // No share is started when no Uri can be produced for the file.
        if (shareUri != null) {
            ActivityLauncher.launch(context, helper.createShareIntent(shareUri, "text/html", document.getTitle()));
        }
    }

    public ContentWriter(File file, ShareHelper helper, Context context, Document document) {
        this.file = file;
        this.helper = helper;
        this.context = context;
        this.document = document;
    }
}
