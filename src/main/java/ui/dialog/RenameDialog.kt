/*
 * Shows a dialog for typing a new name for a file or folder. The field is pre-filled with the
 * current name without its extension, fully selected. The save button is enabled only when the
 * trimmed input is non-empty and differs from that name. The watcher keeps this in step while the
 * dialog is resumed, and onResume checks once more because onPause detaches the watcher. Saving
 * goes through ActionClickListener with code 3.
 */
package ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import app.document.DocumentUtils
import app.home.actions.HomeViewModel
import app.util.MainHandlerHolder
import java.io.File
import androidx.viewbinding.ViewBindings
import co.jalvanor.writer.R

class RenameDialog() : DialogFragment() {

    /** The file or folder to rename; the arguments keep it for a re-created dialog. */
    lateinit var folder: File

    constructor(folder: File) : this() {
        arguments = Bundle().apply { putSerializable("folder", folder) }
    }

    val viewModel: HomeViewModel by activityViewModels()
    private var currentName: String = ""

    lateinit var editText: EditText

    private val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit

        override fun afterTextChanged(s: Editable) {
            val current = currentName
            // Trimming characters up to ' ' drops spaces and control characters at both ends, so "
            // draft " counts the same as "draft".
            val typed = s.toString().trim { it <= ' ' }
            updateButtonState(current, typed)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        folder = requireArguments().getSerializable("folder") as File
        // A null base name leaves the field empty, which keeps the save button disabled.
        currentName = DocumentUtils.stripExtension(folder.name) ?: ""
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_rename, null, false)
        val renameText = ViewBindings.findChildViewById<View>(dialogView, R.id.rename_dialog_edittext) as EditText?
        if (renameText == null) {
            val resourceName = dialogView.resources.getResourceName(R.id.rename_dialog_edittext)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
        val root = dialogView as FrameLayout
        this.editText = renameText
        renameText.apply {
            setText(currentName)
            // Selecting the whole name lets the first keystroke replace it.
            setSelection(0, currentName.length)
        }

        return AlertDialog.Builder(context)
            .setTitle(R.string.rename_protip_prompt)
            .setView(root)
            .setPositiveButton(R.string.save, ActionClickListener(this, 3))
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    override fun onResume() {
        super.onResume()
        // Added here because onPause removes it.
        editText.addTextChangedListener(watcher)

        // The keyboard is requested 200 ms after resume on the main handler and then posted again
        // to the edit text's own queue.
        MainHandlerHolder.mainHandler.postDelayed({ showKeyboard() }, 200L)

        // Checks once now because the watcher reacts only to later edits; at first the text equals
        // currentName, so the button starts disabled.
        val current = currentName
        val typed = editText.text.toString().trim { it <= ' ' }
        updateButtonState(current, typed)
    }

    override fun onPause() {
        super.onPause()

        editText.removeTextChangedListener(watcher)
    }

    private fun showKeyboard() {
        editText.post {
            KeyboardUtils.showKeyboard(editText)
        }
    }

    private fun updateButtonState(current: String, typed: String) {
        val dialog = dialog as AlertDialog
        // The button is null until the AlertDialog has been shown, so an early call changes
        // nothing.
        val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        if (button != null) {
            // With current name notes, typing notes2 enables the button, while "notes" or an empty
            // field disables it.
            button.isEnabled = typed.isNotEmpty() && current != typed
        }
    }

    companion object {
        private const val UNSET: Int = 0
    }
}
