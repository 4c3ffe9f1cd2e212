/*
 * Binds one document row: the title, the modification time, an icon and a button tagged with the
 * document's file path. With a search keyword set, the title is shown as a spannable with its
 * first match highlighted; otherwise it is set as plain text. The time reads relative to now when
 * it falls on today's calendar date and as a locale date and time on any other day. The keyword
 * field is read on every bind, so a changed value only shows on rows bound again afterwards.
 */
package co.jalvanor.writer.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;
import co.jalvanor.writer.R;
import app.document.Document;

public final class DocListAdapter extends BaseQuickAdapter {
    /**
     * Search text for title highlighting; null or empty turns highlighting off.
     */
    public String keyword;

    @Override
    public void convert(BaseViewHolder helper, Object item) {
        Document document = (Document) item;
        Intrinsics.checkNotNullParameter(helper, "helper");
        Intrinsics.checkNotNullParameter(document, "item");
        if (keyword == null || keyword.length() == 0) {
            helper.setText(R.id.textView2, document.getTitle());
        } else {
            TextView textView = helper.getView(R.id.textView2);
            CharSequence title = document.getTitle();
            if (title == null) {
                title = "";
            }
            String query = keyword;
            Intrinsics.checkNotNull(query);
            ArrayList<String> keywords = new ArrayList<>(1);
            keywords.add(query);
            int size = keywords.size();
            for (int i = 0; i < size; i++) {
                // The keyword is matched literally, '*' acting as a wildcard, ignoring case
                StringBuilder regex = new StringBuilder();
                // The -1 limit keeps trailing empty parts, so "re*ort" becomes \Qre\E.*\Qort\E,
                // which matches characters 0 to 6 of "Report draft", and a lone "*" matches the
                // empty string at index 0.
                String[] parts = keywords.get(i).split("\\*", -1);
                for (int j = 0; j < parts.length; j++) {
                    if (j > 0) {
                        regex.append(".*");
                    }
                    regex.append(Pattern.quote(parts[j]));
                }
                Matcher matcher = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE).matcher(title);
                SpannableString spannable = new SpannableString(title);
                // With no match, title keeps its unstyled text and is still set in SPANNABLE mode
                // below.
                if (matcher.find()) {
                    // Highlight the first match with a light grey background in bold
                    spannable.setSpan(new BackgroundColorSpan(Color.LTGRAY), matcher.start(), matcher.end(), 0);
                    spannable.setSpan(new StyleSpan(Typeface.BOLD), matcher.start(), matcher.end(), 0);
                    title = spannable;
                    break;
                }
            }
            textView.setText(title, TextView.BufferType.SPANNABLE);
        }
        Context context = helper.itemView.getContext();
        Date modified = document.modifiedDate;
        // A missing date becomes the current time and is written back to the document, so this
        // bind shows the just_now string and later binds reuse that stored time.
        if (modified == null) {
            modified = new Date();
            document.modifiedDate = modified;
        }
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(modified);
        Calendar now = GregorianCalendar.getInstance();
        // Fields are compared one by one rather than as an elapsed duration, so only the same
        // calendar date reaches the relative branch.
        int yearDiff = cal.get(Calendar.YEAR) - now.get(Calendar.YEAR);
        int monthDiff = cal.get(Calendar.MONTH) - now.get(Calendar.MONTH);
        int dayDiff = cal.get(Calendar.DAY_OF_MONTH) - now.get(Calendar.DAY_OF_MONTH);
        int hourDiff = cal.get(Calendar.HOUR_OF_DAY) - now.get(Calendar.HOUR_OF_DAY);
        int minDiff = cal.get(Calendar.MINUTE) - now.get(Calendar.MINUTE);
        String dateText;
        // Same day: relative hours or minutes, otherwise the full date and time
        if (yearDiff == 0 && monthDiff == 0 && dayDiff == 0) {
            // The hour field decides whenever it differs and minutes are then ignored: saved at
            // 14:50 with now at 16:05 gives hourDiff -2 and hour_n_ago with "2", while 15:55
            // against 16:05 gives -1 and hour_1_ago. Positive differences, a time later than now,
            // pick the *_now strings.
            if (hourDiff == 1) {
                dateText = context.getString(R.string.hour_1_now);
            } else if (hourDiff == -1) {
                dateText = context.getString(R.string.hour_1_ago);
            } else if (hourDiff > 0) {
                dateText = context.getString(R.string.hour_n_now, String.valueOf(hourDiff));
            } else if (hourDiff < 0) {
                dateText = context.getString(R.string.hour_n_ago, String.valueOf(Math.abs(hourDiff)));
            } else if (minDiff == 1) {
                dateText = context.getString(R.string.min_1_now);
            } else if (minDiff == -1) {
                dateText = context.getString(R.string.min_1_ago);
            } else if (minDiff > 0) {
                dateText = context.getString(R.string.min_n_now, String.valueOf(minDiff));
            } else if (minDiff < 0) {
                dateText = context.getString(R.string.min_n_ago, String.valueOf(Math.abs(minDiff)));
            } else {
                dateText = context.getString(R.string.just_now);
            }
        } else {
            Date time = cal.getTime();
            String date = DateFormat.getDateFormat(context).format(time);
            String clock = DateFormat.getTimeFormat(context).format(time);
            // Locale.US fixes only the joining pattern; the date and time parts follow the device
            // locale and its 12/24-hour setting.
            dateText = String.format(Locale.US, "%s %s", date, clock);
        }
        // The tag carries the file path, so the adapter's child-click listener for this button can
        // tell which document the row holds.
        helper.setText(R.id.textView3, dateText)
                .setImageResource(R.id.imageView6, document.getIconRes())
                .setTag(R.id.imageButton5, document.getFilePath())
                .addOnClickListener(R.id.imageButton5);
    }

    public DocListAdapter() {
        // Each row is inflated from the item_file layout.
        super(R.layout.item_file);
    }
}
