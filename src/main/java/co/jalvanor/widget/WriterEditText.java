/*
 * An EditText whose context-menu actions never throw: any error from the base handler is swallowed
 * and reported as not handled. A failed paste is also logged with the error's class name.
 */
package co.jalvanor.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import analytics.AnalyticsLogger;

public final class WriterEditText extends AppCompatEditText {
    public WriterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        try {
            return super.onTextContextMenuItem(id);
        } catch (Throwable err) {
            if (id == android.R.id.paste) {
                AnalyticsLogger.INSTANCE.logEvent(
                        "paste_error",
                        null,
                        err.getClass().getSimpleName(),
                        null,
                        null);
                return false;
            }
            return false;
        }
    }
}
