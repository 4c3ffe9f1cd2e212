/*
 * Shows a dialog that asks for the name of a new folder inside the folder whose path is passed to
 * showAddFolder. The path travels in the fragment's argument bundle and is read back in
 * onCreateDialog, so it must be set before the dialog is created. The OK button is handled by
 * CreateFolderListener, which is given this fragment, the name field and the activity. Cancel only
 * closes the dialog. On each resume the keyboard is brought up after a short delay.
 */
package co.jalvanor.writer.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import co.jalvanor.writer.R;

/**
 * Add a folder
 */
public class AddFolderFragment extends DialogFragment {

    /**
     * Name typed by the user; assigned in onCreateDialog and handed to the positive-button
     * listener.
     */
    EditText nameInput;

    // The path the current folder
    String folderPath;

    /**
     * Fragments are recreated through a no-argument constructor, so any input must come through
     * setArguments.
     */
    public AddFolderFragment() {
    }

    /**
     * Convenience method to show this dialog
     */
    public static void showAddFolder(FragmentManager fm, String folderPath) {
        AddFolderFragment instance = new AddFolderFragment();
        instance.setFolderArgument(folderPath);
        instance.show(fm, "add_folder");
    }

    /**
     * Stores the path under "folder", the key onCreateDialog reads it back from; a null path is
     * stored as given.
     */
    public final void setFolderArgument(String folderPath) {
        final Bundle args = new Bundle(1);
        args.putString("folder", folderPath);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final FragmentActivity activity = getActivity();

        // Get arguments
        final Bundle args = getArguments();
        if (args != null) {
            // Without arguments folderPath keeps its previous value, which is null on a fresh
            // instance.
            folderPath = args.getString("folder");
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Inflate content
        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_create_folder, null, false);
        // Expects dialog_create_folder to contain an EditText with the id android.R.id.text1; the
        // cast fails otherwise.
        nameInput = (EditText) view.findViewById(android.R.id.text1);

        builder.setTitle(R.string.action_new_folder);
        builder.setView(view);
        builder.setPositiveButton(R.string.btn_ok, new CreateFolderListener(this, nameInput, activity));
        builder.setNegativeButton(R.string.btn_cancel, null);

        return builder.create();
    }

    @Override
    public void onResume() {
        // A 200 ms delay lets the dialog window appear before ShowKeyboardRunnable asks for the
        // keyboard.
        super.onResume();
        // show keyboard
        new Handler().postDelayed(new ShowKeyboardRunnable(this), 200);
    }
}
