package co.jalvanor.writer.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;
import co.jalvanor.writer.R;
import app.document.Document;
import app.util.FileSearch;

/**
 * Binds one Document per row of item_file: the title, the modification time, the type icon and an
 * action button.
 */
public final class DocListAdapter extends BaseQuickAdapter {
    /**
     * Search text used for highlighting. A null or empty value shows the title without any
     * styling.
     */
    public String keyword;

    @Override
    public void convert(BaseViewHolder baseViewHolder, Object item) {
        BaseViewHolder baseViewHolder2 = baseViewHolder;
        Document document2 = (Document) item;
        Intrinsics.checkNotNullParameter(baseViewHolder2, "helper");
        Intrinsics.checkNotNullParameter(document2, "item");
        if (((keyword == null || keyword.length() == 0) ? 1 : 0) != 0) {
            baseViewHolder2.setText((int) R.id.textView2, document2.getTitle());
        } else {
            TextView textView = (TextView) baseViewHolder2.getView(R.id.textView2);
            FileSearch.Companion companion = FileSearch.Companion;
            CharSequence title = document2.getTitle();
            // A null title becomes "" so the matcher and the span builder always receive text.
            if (title == null) {
                title = "";
            }
            String query = keyword;
            Intrinsics.checkNotNull(query);
            // This is a one-element list. The loop stops at the first keyword that matches, so at
            // most one pair of spans is ever set.
            ArrayList<String> keywords = new ArrayList<>(1);
            keywords.add(query);
            int size = keywords.size();
            for (int i = 0; i < size; i++) {
                // The keyword is matched literally, '*' acting as a wildcard, ignoring case
                StringBuilder regex = new StringBuilder();
                // Limit -1 keeps trailing empty parts, so "ab*" splits into ["ab", ""] and becomes
                // the quoted "ab" followed by ".*". Quoting keeps characters such as '.' or '(' in
                // the keyword from acting as regex syntax.
                String[] parts = keywords.get(i).split("\\*", -1);
                for (int j = 0; j < parts.length; j++) {
                    if (j > 0) {
                        regex.append(".*");
                    }
                    regex.append(Pattern.quote(parts[j]));
                }
                Matcher matcher = Pattern.compile(regex.toString(), 2).matcher(title);
                // If nothing matches, title keeps the plain text and no span is applied.
                SpannableString spannable = new SpannableString(title);
                if (matcher.find()) {
                    // Highlight the first match with a light grey background in bold
                    spannable.setSpan(new BackgroundColorSpan(-3355444), matcher.start(), matcher.end(), 0);
                    spannable.setSpan(new StyleSpan(1), matcher.start(), matcher.end(), 0);
                    title = spannable;
                    break;
                }
            }
            textView.setText(title, TextView.BufferType.SPANNABLE);
        }
        Context context = baseViewHolder2.itemView.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "helper.itemView.context");
        Date modified = document2.modifiedDate;
        // A missing date is replaced by the current time and stored on the document. Later binds
        // therefore count from this first bind.
        if (modified == null) {
            modified = new Date();
            document2.modifiedDate = modified;
        }
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(modified);
        Calendar now = GregorianCalendar.getInstance();
        // Differences are taken per calendar field, not as elapsed time. For example, saved at
        // 10:59 and viewed at 11:01 gives hourDiff -1 and minDiff 2, and the hour branch wins.
        int yearDiff = cal.get(Calendar.YEAR) - now.get(Calendar.YEAR);
        int monthDiff = cal.get(Calendar.MONTH) - now.get(Calendar.MONTH);
        int dayDiff = cal.get(Calendar.DAY_OF_MONTH) - now.get(Calendar.DAY_OF_MONTH);
        int hourDiff = cal.get(Calendar.HOUR_OF_DAY) - now.get(Calendar.HOUR_OF_DAY);
        int minDiff = cal.get(Calendar.MINUTE) - now.get(Calendar.MINUTE);
        cal.get(Calendar.SECOND);
        now.get(Calendar.SECOND);
        String dateText;
        // Same day: relative hours or minutes, otherwise the full date and time
        if (yearDiff == 0 && monthDiff == 0 && dayDiff == 0) {
            String s;
            // Positive differences mean the date lies ahead of the clock, and negative ones are
            // shown through Math.abs. Minutes are used only when the hour fields are equal.
            if (hourDiff == 1) {
                dateText = context.getString(2131951767);
                s = "context.getString(R.string.hour_1_now)";
            } else if (hourDiff == -1) {
                dateText = context.getString(2131951766);
                s = "context.getString(R.string.hour_1_ago)";
            } else if (hourDiff > 0) {
                dateText = context.getString(2131951769, String.valueOf(hourDiff));
                s = "context.getString(R.stri\u2026now, hourDiff.toString())";
            } else if (hourDiff < 0) {
                dateText = context.getString(2131951768, String.valueOf(Math.abs(hourDiff)));
                s = "context.getString(R.stri\u2026abs(hourDiff).toString())";
            } else if (minDiff == 1) {
                dateText = context.getString(2131951791);
                s = "context.getString(R.string.min_1_now)";
            } else if (minDiff == -1) {
                dateText = context.getString(2131951790);
                s = "context.getString(R.string.min_1_ago)";
            } else if (minDiff > 0) {
                dateText = context.getString(2131951793, String.valueOf(minDiff));
                s = "context.getString(R.stri\u2026_now, minDiff.toString())";
            } else if (minDiff < 0) {
                dateText = context.getString(2131951792, String.valueOf(Math.abs(minDiff)));
                s = "context.getString(R.stri\u2026 abs(minDiff).toString())";
            } else {
                dateText = context.getString(2131951775);
                s = "context.getString(R.string.just_now)";
            }
            Intrinsics.checkNotNullExpressionValue(dateText, s);
        } else {
            Date time = cal.getTime();
            Intrinsics.checkNotNullExpressionValue(time, "cal.time");
            String date = DateFormat.getDateFormat(context).format(time);
            String clock = DateFormat.getTimeFormat(context).format(time);
            // Locale.US only joins two strings that are already formatted for the device locale,
            // with the date first, one space, then the time.
            dateText = String.format(Locale.US, "%s %s", Arrays.copyOf(new Object[]{date, clock}, 2));
            Intrinsics.checkNotNullExpressionValue(dateText, "format(locale, format, *args)");
        }
        BaseViewHolder text = baseViewHolder2.setText(R.id.textView3, dateText);
        BaseViewHolder image = text.setImageResource(R.id.imageView6, document2.getIconRes());
        // The button carries the document's file path as its tag and reports clicks through the
        // adapter's child-click listener.
        BaseViewHolder tag = image.setTag(R.id.imageButton5, document2.getFilePath());
        tag.addOnClickListener(R.id.imageButton5);
    }

    /**
     * Every row uses the item_file layout.
     */
    public DocListAdapter() {
        super((int) R.layout.item_file);
    }
}
