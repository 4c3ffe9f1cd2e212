/*
 * Computes every statistic once in the constructor from the document's content and serves them as
 * fixed two-line rows, label over value. The labels and values arrays are index-aligned with four
 * entries each, and getCount, getItem and getView all index into them.
 */
package co.jalvanor.writer.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Locale;

import app.document.Document;
import app.document.DocumentUtils;
import co.jalvanor.writer.R;

/**
 * The word-count rows: words, characters without and with spaces, and the reading time at 250
 * words a minute as hh:mm:ss.
 */
final class WordCountAdapter extends BaseAdapter {
    private final Context context;
    private final String[] labels;
    private final String[] values;

    WordCountAdapter(WordCountFragment fragment, Context context, Document document) {
        this.context = context;
        DocumentUtils.WordCount count = DocumentUtils.countWords(document.getContent());
        // Integer division truncates: 1000 words give 240 seconds, shown as 00:04:00, and 100
        // words give 24 seconds.
        long seconds = count.words * 60 / 250;
        labels = new String[] {context.getString(R.string.dlg_word_count_words),
                context.getString(R.string.dlg_word_count_chars_no_space),
                context.getString(R.string.dlg_word_count_chars_with_space),
                context.getString(R.string.dlg_word_reading_time)};
        // Hours are not capped at two digits, so a 3,000,000-word text shows 200:00:00.
        values = new String[] {String.valueOf(count.words), String.valueOf(count.nonWhitespaceCharacters),
                String.valueOf(count.characters),
                String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)};
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return values[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycles convertView when one is given, and inflates the platform's two-line item only
        // for new rows.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(labels[position]);
        ((TextView) view.findViewById(android.R.id.text2)).setText(values[position]);
        return view;
    }
}
