package app.home.actions;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.s_2;

import analytics.AnalyticsLogger;
import app.document.Document;
import app.util.ExternalShareHelper;
import app.util.ShareHelper;
import co.jalvanor.writer.R;
import co.jalvanor.writer.ui.home.HomeFragment;
import ui.dialog.DeleteDialogFragment;
import ui.dialog.MoveDialogFragment;
import ui.dialog.RenameDialog;

import java.io.File;

/**
 * Handles the popup menu for one file; every action works on filePath as given.
 */
public final class FileMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final HomeFragment fragment;
    public final String filePath;

    public FileMenuItemListener(HomeFragment fragment, String filePath) {
        this.fragment = fragment;
        this.filePath = filePath;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        HomeFragment homeFragment = this.fragment;
        String str = this.filePath;
        switch (item.getItemId()) {
            case R.id.delete_menu_item: {
                FragmentManager fragmentManager1 = homeFragment.getChildFragmentManager();
                // Unlike the other dialogs, delete is added through its own transaction under
                // "delete_file", with no lookup of an earlier instance.
                DeleteDialogFragment deleteDialogFragment = new DeleteDialogFragment(new File(str));
                deleteDialogFragment.w0 = false;
                deleteDialogFragment.x0 = true;
                androidx.fragment.app.a_2 fragmentTransaction1 = new androidx.fragment.app.a_2(fragmentManager1);
                fragmentTransaction1.e(0, deleteDialogFragment, "delete_file", 1);
                fragmentTransaction1.i();
                return true;
            }
            case R.id.details_menu_item: {
                // Null when the fragment has no activity; then no dialog is shown and no event is
                // logged, but the click still counts as handled.
                s_2 activity = homeFragment.getActivityOrNull();
                if (activity != null) {
                    AlertDialog alertDialog1 = (new AlertDialog.Builder(activity))
                            .setTitle(R.string.doc_info_title)
                            .setAdapter(homeFragment.new DetailsAdapter(activity, str), null)
                            .setCancelable(true)
                            .setNegativeButton(R.string.editor_menu_close, null)
                            .create();
                    alertDialog1.show();
                    alertDialog1.getListView().setDivider(null);
                    AnalyticsLogger.logEvent$default(
                            AnalyticsLogger.INSTANCE,
                            "doc_action",
                            "details",
                            null,
                            null,
                            null,
                            28
                    );
                }
                return true;
            }
            case R.id.move_menu_item: {
                FragmentManager fragmentManager = homeFragment.getChildFragmentManager();
                androidx.fragment.app.a_2 fragmentTransaction = new androidx.fragment.app.a_2(fragmentManager);
                // The same tag is used for lookup and show, so a dialog left under "move_file" is
                // found before the new one is shown.
                androidx.fragment.app.m_2 fragment = fragmentManager.I("move_file");
                if (fragment != null)
                    fragmentTransaction.o(fragment);
                fragmentTransaction.c(null);
                MoveDialogFragment moveDialogFragment = new MoveDialogFragment(new File(str));
                moveDialogFragment.show(fragmentTransaction, "move_file");
                return true;
            }
            case R.id.rename_menu_item: {
                FragmentManager fragmentManager2 = homeFragment.getChildFragmentManager();
                androidx.fragment.app.a_2 fragmentTransaction2 = new androidx.fragment.app.a_2(fragmentManager2);
                // Same steps as the move case, under the "rename_file" tag.
                androidx.fragment.app.m_2 fragment2 = fragmentManager2.I("rename_file");
                if (fragment2 != null)
                    fragmentTransaction2.o(fragment2);
                fragmentTransaction2.c(null);
                RenameDialog renameDialog = new RenameDialog(new File(str));
                renameDialog.show(fragmentTransaction2, "rename_file");
                return true;
            }
            case R.id.share_menu_item: {
                // Logged before the share dialog opens.
                AnalyticsLogger.logEvent$default(
                        AnalyticsLogger.INSTANCE,
                        "share_clk",
                        "dir",
                        null,
                        null,
                        null,
                        28
                );
                // Lazily created singleton; the store flavour picks the implementation.
                ShareHelper shareHelper = ShareHelper.instance;
                if (shareHelper == null) {
                    synchronized (ShareHelper.class) {
                        // Checked again inside the lock, so two threads that both pass the first
                        // check still create only one instance.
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
                shareHelper.showShareDialog(homeFragment.getChildFragmentManager(), homeFragment.getHostActivity(), new Document(str, false), null);
                return true;
            }
            default:
                break;
        }
        // Unknown item ids also return true, so the click is reported as handled.
        return true;
    }
}
