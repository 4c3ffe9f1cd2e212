/*
 * Handles the per-file popup menu on the home screen; each item acts on the one file path captured
 * at construction. Delete, move and rename open dialogs in the home fragment's child fragment
 * manager. Details shows an alert that lists the file's properties, and share goes through a
 * lazily created shared helper. Move and rename first drop any dialog with the same tag and put
 * the new one on the back stack; delete shows its dialog without that step.
 */
package app.home.actions;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentActivity;

import analytics.AnalyticsLogger;
import app.document.Document;
import app.util.ExternalShareHelper;
import app.util.ShareHelper;
import co.jalvanor.writer.R;
import co.jalvanor.writer.ui.home.HomeFragment;
import ui.dialog.DeleteDialogFragment;
import ui.dialog.MoveFragment;
import ui.dialog.RenameDialog;

import java.io.File;

public final class FileMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final HomeFragment fragment;
    /**
     * Path of the file the menu belongs to; each action builds its own File or Document from it.
     */
    public final String filePath;

    public FileMenuItemListener(HomeFragment fragment, String filePath) {
        this.fragment = fragment;
        this.filePath = filePath;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        HomeFragment homeFragment = this.fragment;
        String path = this.filePath;
        switch (item.getItemId()) {
            case R.id.delete_menu_item: {
                FragmentManager fragmentManager = homeFragment.getChildFragmentManager();
                // The dialog is shown straight on the fragment manager with no lookup of an
                // earlier one, so a second delete request while one is open adds another dialog
                // instead of replacing it.
                DeleteDialogFragment deleteDialogFragment = new DeleteDialogFragment(new File(path));
                deleteDialogFragment.show(fragmentManager, "delete_file");
                return true;
            }
            case R.id.details_menu_item: {
                FragmentActivity activity = homeFragment.getActivity();
                // When the fragment is detached from its activity no dialog appears, but the click
                // still counts as handled.
                if (activity != null) {
                    AlertDialog alertDialog = (new AlertDialog.Builder(activity))
                            .setTitle(R.string.doc_info_title)
                            .setAdapter(homeFragment.new DetailsAdapter(activity, path), null)
                            .setCancelable(true)
                            .setNegativeButton(R.string.editor_menu_close, null)
                            .create();
                    alertDialog.show();
                    // This runs after show() so the dialog's list view has been built; it removes
                    // the line between detail rows.
                    alertDialog.getListView().setDivider(null);
                    AnalyticsLogger.INSTANCE.logEvent(
                            "doc_action",
                            "details",
                            null,
                            null,
                            null
                    );
                }
                return true;
            }
            case R.id.move_menu_item: {
                FragmentManager fragmentManager = homeFragment.getChildFragmentManager();
                androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                androidx.fragment.app.Fragment previous = fragmentManager.findFragmentByTag("move_file");
                // Removing the existing "move_file" dialog and adding the new one in one
                // transaction keeps a single move dialog, and the back-stack entry lets Back undo
                // it.
                if (previous != null)
                    fragmentTransaction.remove(previous);
                fragmentTransaction.addToBackStack(null);
                MoveFragment moveDialogFragment = new MoveFragment(new File(path));
                moveDialogFragment.show(fragmentTransaction, "move_file");
                return true;
            }
            case R.id.rename_menu_item: {
                FragmentManager fragmentManager = homeFragment.getChildFragmentManager();
                androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Follows the same replace-and-back-stack pattern as move, under the "rename_file"
                // tag.
                androidx.fragment.app.Fragment previous = fragmentManager.findFragmentByTag("rename_file");
                if (previous != null)
                    fragmentTransaction.remove(previous);
                fragmentTransaction.addToBackStack(null);
                RenameDialog renameDialog = new RenameDialog(new File(path));
                renameDialog.show(fragmentTransaction, "rename_file");
                return true;
            }
            case R.id.share_menu_item: {
                AnalyticsLogger.INSTANCE.logEvent(
                        "share_clk",
                        "dir",
                        null,
                        null,
                        null
                );
                // Lazily created singleton; the store flavour picks the implementation.
                ShareHelper shareHelper = ShareHelper.instance;
                if (shareHelper == null) {
                    synchronized (ShareHelper.class) {
                        // The instance is read again under the lock, so a thread that lost the
                        // race reuses the instance another thread just published instead of
                        // creating a second one.
                        shareHelper = ShareHelper.instance;
                        if (shareHelper == null) {
                            if (TextUtils.equals("play", "play") || TextUtils.equals("play", "amazon")) {
                                shareHelper = new ShareHelper();
                            } else {
                                shareHelper = new ExternalShareHelper();
                            }
                            ShareHelper.instance = shareHelper;
                        }
                    }
                }
                // requireActivity throws IllegalStateException if the fragment has been detached,
                // unlike the details case, which checks for null.
                shareHelper.showShareDialog(homeFragment.getChildFragmentManager(), homeFragment.requireActivity(), new Document(path, false), null);
                return true;
            }
            // Unknown item ids fall through and still return true, so the menu treats every click
            // as handled.
            default:
                break;
        }
        return true;
    }
}
