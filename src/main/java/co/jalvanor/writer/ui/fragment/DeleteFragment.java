/*
 * Asks the user to confirm deleting a file or folder whose path is passed through the fragment
 * arguments under "file". onCreateDialog turns the path into a File, picks a folder or file
 * message from isDirectory, and appends the base name in bold before a trailing question mark. The
 * Delete button is handled by DeleteConfirmListener, which is given this fragment and can read the
 * file field that onCreateDialog sets. Cancel only closes the dialog.
 */
package co.jalvanor.writer.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import co.jalvanor.writer.R;

import java.io.File;

/**
 * Deletes a file
 */
public class DeleteFragment extends DialogFragment {

    /**
     * Target of the deletion, set in onCreateDialog from the "file" argument and read by the
     * confirm listener through this fragment.
     */
    File file;

    public DeleteFragment() {
        // Empty constructor required for DialogFragment
    }

    /**
     * Convenience method to show this dialog
     */
    public static void showDelete(FragmentManager fm, String filePath) {
        final DeleteFragment instance = new DeleteFragment();
        instance.setFileArgument(filePath);
        instance.show(fm, "delete_file");
    }

    /**
     * The key "file" must match the key read in onCreateDialog.
     */
    public final void setFileArgument(String filePath) {
        final Bundle args = new Bundle(1);
        args.putString("file", filePath);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final FragmentActivity activity = getActivity();

        // Get arguments
        final Bundle args = getArguments();
        if (args != null) {
            file = new File(args.getString("file"));
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Only the last path segment is shown to the user, e.g. "notes.md" for "/docs/notes.md".
        final String baseName = file.getName();

        // Build message with filename in bold
        int start;
        final CharSequence tmpl;
        final SpannableStringBuilder msg;
        // isDirectory is false when the path does not exist, so a missing entry gets the file
        // wording.
        final int confirmMsg = file.isDirectory() ? R.string.dlg_msg_delete_confirm_folder
                : R.string.dlg_msg_delete_confirm_file;
        tmpl = getString(confirmMsg);
        msg = new SpannableStringBuilder(tmpl);
        // The bold span starts at the space added next, so the space and the name are both bold.
        start = msg.length();
        msg.append(" ");
        msg.append(baseName);
        // EXCLUSIVE_EXCLUSIVE keeps text appended after the span from inheriting it, so " ?" stays
        // plain; with a template "Delete file" and name "a.md" the message reads "Delete file a.md
        // ?" with " a.md" in bold.
        msg.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                start,
                msg.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        msg.append(" ?");

        // Confirm dialog
        builder.setTitle(R.string.dlg_title_delete)
               .setMessage(msg);
        builder.setPositiveButton(R.string.btn_delete, new DeleteConfirmListener(this));
        builder.setNegativeButton(R.string.btn_cancel, null);
        return builder.create();
    }

}
