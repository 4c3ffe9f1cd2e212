/*
 * Lets the user pick a destination folder for a file passed as "file" in the arguments, starting
 * from the file's parent folder. onCreateDialog builds the adapter and FolderListAdapter,
 * FolderLoaderCallbacks, ItemClickListener and MoveConfirmListener, each given this fragment, so
 * they share parentPath, adapter, emptyView and pathView through it. The folder list loads through
 * the loader manager, restarted on each resume, so the loader callbacks must exist before
 * onResume. The dialog is sized in onStart to fill the screen height.
 */
package co.jalvanor.writer.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import co.jalvanor.writer.R;
import co.jalvanor.writer.model.Prefs;

import java.io.File;

/**
 * Moves a file to a new location
 */
public class MoveFragment extends DialogFragment {

    /**
     * File being moved, set from the "file" argument.
     */
    File file;

    // The path the current folder
    String parentPath;

    /**
     * Lets the helper classes read the folder currently shown.
     */
    final String getParentPath() {
        return this.parentPath;
    }

    FolderListAdapter adapter;

    /**
     * Created in initLoader and reused by every restart in reloadFiles.
     */
    private LoaderManager.LoaderCallbacks loaderCallbacks;

    /**
     * Shared with the helper classes through this fragment.
     */
    TextView emptyView;

    private void initLoader(Context context) {
        // The current sort order preference is read once, when the dialog is created.
        final int sortMode = Prefs.getSortOrder(context);
        loaderCallbacks = new FolderLoaderCallbacks(this, context, sortMode);
    }

    public MoveFragment() {
        // Empty constructor required for DialogFragment
    }

    /**
     * Convenience method to show this dialog
     */
    public static void showMove(FragmentManager fm, String filePath) {
        MoveFragment instance = new MoveFragment();
        instance.setFileArgument(filePath);
        instance.show(fm, "move_file");
    }

    /**
     * The key "file" must match the key read in onCreateDialog.
     */
    private void setFileArgument(String filePath) {
        final Bundle args = new Bundle(1);
        args.putString("file", filePath);
        setArguments(args);
    }

    final void reloadFiles() {
        // restartLoader drops any earlier results for loader 99 and loads again, so the list
        // reflects the current parentPath.
        LoaderManager.getInstance(this).restartLoader(99, null, loaderCallbacks);
    }

    /**
     * pathView is assigned in onCreateDialog, so this works only after the dialog is created.
     */
    final void setPathText(String path) {
        pathView.setText(path);
    }

    private TextView pathView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final FragmentActivity activity = getActivity();

        // Get arguments
        final Bundle args = getArguments();
        if (args != null) {
            file = new File(args.getString("file"));
            // The move starts from the folder holding the file; for a path with no parent this is
            // null.
            parentPath = file.getParent();
        }

        // The adapter is created before the loader callbacks that receive this fragment.
        adapter = new FolderListAdapter(this, activity);

        // Set up the loader callbacks
        initLoader(activity);

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        final View inflatedView = LayoutInflater.from(activity).inflate(R.layout.dialog_move, null);

        pathView = (TextView) inflatedView.findViewById(R.id.text);
        // Taken from android.R.id.empty in the dialog layout and left to the helper classes to
        // show or hide.
        emptyView = (TextView) inflatedView.findViewById(android.R.id.empty);

        final ListView listView = (ListView) inflatedView.findViewById(R.id.list);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener(this));

        // Confirm dialog
        builder.setTitle(R.string.dlg_move_title);
        builder.setView(inflatedView);
        builder.setPositiveButton(R.string.btn_move, new MoveConfirmListener(this, activity));
        builder.setNegativeButton(R.string.btn_cancel, null);
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up folders changed while the dialog was hidden.
        reloadFiles();
    }

    @Override
    public void onStart() {
        super.onStart();

        final Dialog d = getDialog();

        // Limit the size of the dialog
        if (d != null) {
            // The window exists only after the dialog has started, so the size is set here; the
            // width wraps the content and the height fills the screen.
            d.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

}
