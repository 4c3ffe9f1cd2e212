/*
 * Shows word, character and reading-time statistics for a string as a list in an AlertDialog.
 * onCreateDialog copies the content from the arguments into document. WordCountAdapter counts it
 * the first time the list asks for a count or an item, stores the counts in the document's fields
 * and formats four rows from them.
 */
package ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import co.jalvanor.writer.R
import app.util.KeyValuePair
import app.document.Document
import app.document.DocumentUtils
import java.util.Locale

/**
 * The text is wrapped in a Document so it can be handed to the word counter; it travels in the
 * arguments, so a re-created dialog keeps it.
 */
class WordCountDialog() : DialogFragment() {

    /**
     * Serves only as a holder for the content and its counts.
     */
    private val document = Document.fromFolder(null)

    constructor(content: String) : this() {
        arguments = Bundle().apply { putString("content", content) }
    }

    override fun onStart() {
        super.onStart()
        // The cast holds because onCreateDialog builds an AlertDialog whenever an activity is
        // attached; clearing the divider removes the lines between rows.
        val dialog = getDialog() as AlertDialog
        dialog.listView.divider = null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = activity?.let {
        // requireArguments throws if the no-argument constructor was used and no arguments were
        // set.
        document.content = requireArguments().getString("content")
        AlertDialog.Builder(it)
            .setTitle(R.string.action_word_count)
            .setAdapter(WordCountAdapter(document), null)
            .setCancelable(true)
            .setNegativeButton(R.string.close, null)
            .create()
    } ?: super.onCreateDialog(savedInstanceState)

    inner class WordCountAdapter(doc: Document) : BaseAdapter() {

        // Runs once, on first access. Words go into firstLine, all characters into creationTime
        // and non-whitespace characters into sortKey, and the rows read them back from there.
        private val stats: List<KeyValuePair> by lazy {
            val counters = DocumentUtils.countWords(doc.content!!)
            doc.firstLine = counters.words
            doc.creationTime = counters.characters
            doc.sortKey = counters.nonWhitespaceCharacters

            listOf(
                KeyValuePair(getString(R.string.dlg_word_count_words), doc.firstLine.toString()),
                KeyValuePair(getString(R.string.dlg_word_count_chars_no_space), doc.sortKey.toString()),
                KeyValuePair(getString(R.string.dlg_word_count_chars_with_space), doc.creationTime.toString()),
                // Reading time at 250 words per minute, as hours:minutes:seconds
                KeyValuePair(getString(R.string.dlg_word_reading_time), doc.firstLine.toFloat().let {
                    // For 375 words, 375/250 is 1.5, so min is 1, sec is 30 and hr is 0, giving
                    // 00:01:30; 20000 words make 80 minutes, shown as 01:20:00.
                    val min = Math.floor((it / 250).toDouble()).toInt()
                    val sec = ((it / 250 - min) * 60).toInt()
                    val hr = min / 60
                    val minOfHour = if (hr > 0) min - hr * 60 else min
                    String.format(Locale.ENGLISH, "%02d:%02d:%02d", hr, minOfHour, sec)
                })
            )
        }

        // Positions past the last row give null, and getView then leaves that row unchanged.
        override fun getItem(i: Int): KeyValuePair? = if (i < stats.size) {
            stats[i]
        } else null

        override fun getItemId(i: Int): Long = i.toLong()

        override fun getView(i: Int, view: View?, viewGroup: ViewGroup): View {
            // Reuses a recycled row or inflates the two-line platform layout, with the name in
            // text1 and the value in text2.
            val row = view ?: LayoutInflater.from(viewGroup.context).inflate(android.R.layout.simple_list_item_2, viewGroup, false)
            getItem(i)?.let {
                val name = row.findViewById<View>(android.R.id.text1) as TextView
                val value = row.findViewById<View>(android.R.id.text2) as TextView
                name.text = it.name
                value.text = it.value
            }
            return row
        }

        override fun getCount(): Int = stats.size
    }
}
