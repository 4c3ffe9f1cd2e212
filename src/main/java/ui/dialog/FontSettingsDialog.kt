/*
 * Lets the user change the editor's font size and family in a dialog, posting each change on the
 * default EventBus as it happens. onCreate must run first: it loads the saved size, family and
 * screen density that onCreateDialog and onClick rely on. The size buttons go through onClick and
 * the spinner through its own listener. Both update fontSize and mFontFamily, which saveSettings
 * writes back to the same preference keys when the dialog is cancelled.
 */
package ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.TypefaceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import androidx.viewbinding.ViewBindings
import analytics.AnalyticsLogger
import app.view.FileUtils
import co.jalvanor.writer.R
import co.jalvanor.writer.event.EventUpdateTextFont
import co.jalvanor.writer.event.EventUpdateTextSize
import model.FontSet
import org.greenrobot.eventbus.EventBus

class FontSettingsDialog : DialogFragment(), View.OnClickListener {

    /**
     * Font size in the same units as the default dimension, which getDimension returns in pixels;
     * each click changes it by one density unit.
     */
    private var fontSize = 0f
    /**
     * Screen density, 0 until onCreate reads the display metrics; it is both the step size and the
     * divisor for the logged size.
     */
    private var density: Float = UNSET_FLAG.toFloat()
    private lateinit var mFontFamily: String

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without a context nothing can be inflated, so the superclass's default dialog is
        // returned.
        val context = getContext() ?: return super.onCreateDialog(savedInstanceState)

        val contentView = LayoutInflater.from(context).inflate(
            R.layout.dialog_text_formatting,
            null,
            false
        )

        // Id of the first required view that could not be found
        var missingId = R.id.font_bigger
        val fontBigger = ViewBindings.findChildViewById<Button>(contentView, R.id.font_bigger)
        // Each nested lookup first moves missingId to the view it is about to find, so a failure
        // at any level falls through to the throw with the right id.
        if (fontBigger != null) {
            missingId = R.id.fonts_list
            val fontsList = ViewBindings.findChildViewById<Spinner>(contentView, R.id.fonts_list)
            if (fontsList != null) {
                missingId = R.id.font_smaller
                val fontSmaller = ViewBindings.findChildViewById<Button>(contentView, R.id.font_smaller)
                if (fontSmaller != null) {
                    val view = contentView as LinearLayout
                    fontsList.adapter = FontFamilyAdapter(FontSet.instance.fonts)

                    // If the saved family is not in the font list, indexOfFirst gives -1 and the
                    // first font is selected instead.
                    val selectedIndex = FontSet.instance.fonts.indexOfFirst { it.family == mFontFamily }
                    fontsList.setSelection(if (selectedIndex >= 0) selectedIndex else 0)

                    fontsList.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>,
                            itemView: View?,
                            position: Int,
                            id: Long
                        ) {
                            // Posting lets listeners restyle the text at once, and the family is
                            // kept for saveSettings to persist.
                            val value = FontSet.instance.fonts[position].family
                            EventBus.getDefault().post(EventUpdateTextFont(value))
                            mFontFamily = value
                        }

                        override fun onNothingSelected(parent: AdapterView<*>) {}
                    }

                    fontSmaller.setOnClickListener(this)
                    fontBigger.setOnClickListener(this)

                    return AlertDialog.Builder(context)
                        .setCustomTitle(null)
                        .setView(view)
                        .setPositiveButton(android.R.string.ok, ActionClickListener(this, 4))
                        .setCancelable(false)
                        .create()
                }
            }
        }

        // Reached only when a lookup failed; the message names the resource held in missingId.
        throw NullPointerException("Missing required view with ID: " + contentView.resources.getResourceName(missingId))
    }

    /**
     * Stores the size and family under the keys onCreate reads, then logs the size in density
     * units, truncated to an int: fontSize 48 with density 3 logs "16".
     */
    fun saveSettings() {
        val context = FileUtils.getAppContext()
        val size = fontSize
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        preferences.edit().putFloat("editor_font_size", size).apply()
        val family = this.mFontFamily

        preferences.edit().putString("editor_font_family", family).apply()

        AnalyticsLogger.logEvent("change_style", mFontFamily, (fontSize / density).toInt().toString())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = FileUtils.getAppContext()
        val defaultFontSize =
            context.resources.getDimension(R.dimen.default_edittext_font_size)

        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // When no size was saved, the default_edittext_font_size dimension is used.
        this.fontSize = preferences.getFloat("editor_font_size", defaultFontSize)

        this.mFontFamily = preferences.getString("editor_font_family", "serif")!!

        this.density = context.resources.displayMetrics.density
    }

    /**
     * Views other than the two size buttons are ignored. Each click moves the size by one density
     * unit and posts it: with density 2 and size 10, bigger gives 12 and smaller gives 8.
     */
    override fun onClick(view: View) {
        val bus: EventBus
        val event: EventUpdateTextSize
        val viewId = view.id
        if (viewId != R.id.font_bigger) {
            if (viewId != R.id.font_smaller) {
                return
            }
            bus = EventBus.getDefault()
            this.fontSize -= density
            // The font never gets smaller than four density units
            if (this.fontSize < density * 4) {
                // With density 2 the floor is 8, so a size of 9 minus 2 gives 7, which is raised
                // to 8.
                this.fontSize = (density * 4)
            }
            event = EventUpdateTextSize(this.fontSize)
        } else {
            bus = EventBus.getDefault()
            this.fontSize += density
            event = EventUpdateTextSize(this.fontSize)
        }
        bus.post(event)
    }

    override fun onCancel(dialog: DialogInterface) {
        // Cancelling persists whatever size and family were last chosen.
        saveSettings()
    }

    inner class FontFamilyAdapter(private val fonts: ArrayList<FontSet.Font>) :
        BaseAdapter() {

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            // A recycled row is reused; new rows come from the platform simple_list_item_1 layout,
            // whose root is the TextView cast below.
            if (view == null) {
                val inflater = LayoutInflater.from(parent.context)
                view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false)
            }

            val font = fonts[position]

            val itemView = view as TextView
            val title = font.text
            val familyName = font.family

            // Each entry is shown in its own font family
            val spanString = SpannableString(title)
            spanString.setSpan(
                TypefaceSpan(familyName),
                0,
                title.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            itemView.text = spanString

            return view
        }

        override fun getItem(position: Int): FontSet.Font = fonts[position]

        override fun getCount(): Int = fonts.size
    }

    companion object {
        const val UNSET_FLAG = 0
    }
}
