/*
 * Shows a bottom sheet listing share formats, each an icon and label resource pair. The adapter
 * and the click listener get the same shareOptions list, so a row's position matches the entry the
 * click handler receives. getTheme picks the sheet style from the stored theme setting,
 * setupDialog fills the sheet and onStart sizes its window. listener is cleared in onDestroyView,
 * so it must be set again after the view is re-created.
 */
package ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.preference.PreferenceManager
import androidx.viewbinding.ViewBindings
import app.view.FileUtils
import co.jalvanor.writer.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import settings.StoragePaths
import java.util.Locale

class ShareTypeChooserFragment(
    private val showExtraOption: Boolean
) : BottomSheetDialogFragment() {

    var listener: OnSharePickListener? = null

    override fun getTheme(): Int {
        val context = FileUtils.getAppContext()
        // The theme is read from the preferences once and cached afterwards
        if (StoragePaths.theme == -1) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            StoragePaths.theme = preferences.getInt("theme", 0)
        }
        // Only the stored value 1 selects the dark style; 0, the default, and any other value give
        // the light style.
        return if (StoragePaths.theme == 1) R.style.DarkBottomSheetDialogTheme else R.style.LightBottomSheetDialogTheme
    }

    @SuppressLint("RestrictedApi")
    public override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        // Without a context the sheet keeps only what the superclass set up.
        val context = getContext() ?: return

        val shareIds: MutableList<Pair<Int, Int>> = mutableListOf(
            Pair(R.drawable.markdown2, R.string.markdown),
            Pair(R.drawable.txt, R.string.plain_text),
            Pair(R.drawable.pdf, R.string.pdf)
        )

        // With showExtraOption the list has five entries and HTML sits at position 4; without it
        // there are four and HTML is at position 3.
        if (showExtraOption) shareIds.add(Pair(R.drawable.default_file, R.string.default_file))
        shareIds.add(Pair(R.drawable.html, R.string.html))
        val shareOptions = shareIds.toList()

        val contentView = LayoutInflater.from(context).inflate(R.layout.chooser_list, null, false)
        // Id of the first required view that could not be found
        var missingId = R.id.choose_list
        val list = ViewBindings.findChildViewById<ListView>(contentView, R.id.choose_list)
        if (list != null) {
            missingId = R.id.title
            val title = ViewBindings.findChildViewById<TextView>(contentView, R.id.title)
            if (title != null) {
                val root: LinearLayout = contentView as LinearLayout
                title.setText(R.string.choose_share)
                list.adapter = ShareAsAdapter(context, shareOptions)
                // The click handler gets the same list the adapter shows, plus the dialog.
                list.onItemClickListener = ShareItemClickListener(this, shareOptions, dialog)
                dialog.setContentView(root)
                dialog.setOnShowListener(BottomSheetShowListener(dialog))
                return
            }
        }

        throw NullPointerException("Missing required view with ID: " + contentView.resources.getResourceName(missingId))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the reference to the caller once the view is destroyed.
        listener = null
    }

    override fun onStart() {
        super.onStart()

        val context = FileUtils.getAppContext()
        val width = context.resources.getDimensionPixelSize(R.dimen.bottom_sheet_width)
        val dialog = getDialog()
        if (dialog != null) {
            val window = dialog.window
            // A positive bottom_sheet_width fixes the sheet's width and 0 makes it match the
            // parent; the height always matches the parent.
            window?.setLayout(if (width > 0) width else ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * Each row shows the label from item.second and the icon from item.first. A ViewHolder kept in
     * the row's tag avoids repeating findViewById when a row is recycled.
     */
    inner class ShareAsAdapter(context: Context, list: List<Pair<Int, Int>>) : ArrayAdapter<Pair<Int, Int>>(context, android.R.layout.simple_list_item_1, list) {

        private val mInflater by lazy { LayoutInflater.from(context) }

        public override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ViewHolder
            val itemView: View
            if (convertView == null) {
                itemView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false)
                val text1 = itemView.findViewById<View>(android.R.id.text1)
                val textView = text1 as TextView
                holder = ViewHolder(textView)
                itemView.tag = holder
            } else {
                itemView = convertView
                holder = convertView.tag as ViewHolder
            }

            val item = getItem(position)
            if (item != null) {
                val textView = holder.label
                textView.text = parent.context.getString(item.second!!)
                // The padding is truncated to an int before doubling, so 4.5 px gives 8, not 9.
                textView.compoundDrawablePadding = textView.resources.getDimension(R.dimen.drawable_padding).toInt() * 2
                val drawable = ContextCompat.getDrawable(parent.context, item.first!!)

                if (drawable != null) {
                    // setCompoundDrawables draws with the bounds already set on the drawable, so
                    // they are set here to its minimum size.
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    // In right-to-left locales the icon goes on the right, so it stays at the
                    // start of the text.
                    if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                        textView.setCompoundDrawables(null, null, drawable, null)
                    } else {
                        textView.setCompoundDrawables(drawable, null, null, null)
                    }
                }
            }

            return itemView
        }

        inner class ViewHolder(val label: TextView)
    }

    interface OnSharePickListener {
        fun onSharePicked(option: Int)
    }
}
