/*
 * Formats a date as the device's short date pattern and time pattern joined by a space, following
 * its locale and 12/24-hour setting.
 */
package co.jalvanor.writer.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

/** A date and time in the device's formats, as the home list shows other days. */
public final class DateFormatter {
    private DateFormatter() {
    }

    public static String format(Context context, Date date) {
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }
}
