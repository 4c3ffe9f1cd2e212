/*
 * Static bitmap helpers for image export. textToBitmap renders text, addBorder frames a bitmap in
 * a new one, and saveBitmap writes any bitmap to a path. None of them changes a bitmap passed in.
 */
package co.jalvanor.writer.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.OutputStream;

import app.view.FileUtils;
import timber.log.Timber;

/** Text drawn to a picture, a border around it, and the picture saved to a file. */
public final class ImageUtils {
    private ImageUtils() {
    }

    /** The text wrapped to width pixels on white, with padding on every side. */
    public static Bitmap textToBitmap(String text, float textSize, float padding, int color, Typeface typeface, int width) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(color);
        paint.setTypeface(typeface);
        // Padding is truncated to whole pixels; with width 1080 and padding 32.5, the text wraps
        // at 1016 pixels.
        int pad = (int) padding;
        StaticLayout layout = new StaticLayout(text, paint, width - 2 * pad, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        // The height fits all wrapped lines plus padding above and below, so nothing is clipped.
        Bitmap bitmap = Bitmap.createBitmap(width, layout.getHeight() + 2 * pad, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.translate(pad, pad);
        layout.draw(canvas);
        return bitmap;
    }

    /** A copy of the bitmap framed by width pixels of color. */
    public static Bitmap addBorder(Bitmap bitmap, int width, int color) {
        // Keeps the source's config. A 100x50 bitmap with width 4 becomes 108x58, with the source
        // drawn at offset (4, 4).
        Bitmap framed = Bitmap.createBitmap(bitmap.getWidth() + 2 * width, bitmap.getHeight() + 2 * width, bitmap.getConfig());
        Canvas canvas = new Canvas(framed);
        canvas.drawColor(color);
        canvas.drawBitmap(bitmap, width, width, null);
        return framed;
    }

    public static void saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        OutputStream out = null;
        try {
            out = FileUtils.openOutputStream(new File(path));
            bitmap.compress(format, quality, out);
        } catch (Exception e) {
            // Errors are logged, not thrown, so callers cannot tell whether the file was written.
            Timber.e(e, "Failed to save %s", path);
        } finally {
            // closeQuietly also accepts the null left when opening the stream failed.
            IOUtils.closeQuietly(out);
        }
    }
}
