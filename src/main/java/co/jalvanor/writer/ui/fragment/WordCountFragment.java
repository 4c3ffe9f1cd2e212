/*
 * Shows a word-count dialog for a piece of text. The static helper puts the text into the
 * fragment's arguments and shows it. onCreateDialog reads the text back, loads it into a Document
 * and builds an AlertDialog whose rows come from WordCountAdapter. onStart then strips the list
 * dividers.
 */
package co.jalvanor.writer.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import co.jalvanor.writer.R;
import app.document.Document;

/**
 * 字数统计
 */
public class WordCountFragment extends DialogFragment {

    private String content;

    public static void showWordCountDialog(final FragmentManager fragmentManager, final String content) {
        // Text travels in the arguments Bundle so it can be read back if the fragment is
        // recreated.
        Bundle args = new Bundle(1);
        args.putString("content", content);
        WordCountFragment dlg = new WordCountFragment();
        dlg.setArguments(args);
        dlg.show(fragmentManager, "word_count");
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        final Bundle args = getArguments();
        // Without arguments, content stays null and is still passed to setContent.
        if (args != null) {
            content = args.getString("content");
        }
        final Document stat = Document.fromFolder(null);
        stat.setContent(content);
        final FragmentActivity context = getActivity();
        final AlertDialog dlg = new AlertDialog.Builder(context).setTitle(R.string.dlg_word_count_title)
                .setAdapter(new WordCountAdapter(this, context, stat), null).setCancelable(true)
                .setNegativeButton(R.string.btn_ok, null).create();
        return dlg;
    }
    
    @Override
    public void onStart() {
        super.onStart();

        // The dialog is created by onCreateDialog before onStart, and it has a list view because
        // it was built with setAdapter.
        final AlertDialog dialog = (AlertDialog) getDialog();
        // 去掉每个list item分割线
        dialog.getListView().setDivider(null);
    }
}
