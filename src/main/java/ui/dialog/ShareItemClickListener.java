/*
 * Maps a clicked row of the share sheet to a share option id, reports the id to the sheet's
 * listener and dismisses the dialog. The position indexes options, so that list must be the one
 * the sheet's rows come from, in the same order.
 */
package ui.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.util.Pair;

import java.util.List;

import co.jalvanor.writer.R;

/**
 * A row click of the share sheet: the row's icon names the format, which goes to the sheet's
 * listener as its share option id; then the sheet closes. The PDF row has no sender, so it passes
 * an id no sender takes.
 */
public final class ShareItemClickListener implements AdapterView.OnItemClickListener {
    public final ShareTypeChooserFragment sheet;
    public final List<Pair<Integer, Integer>> options;
    public final Dialog dialog;

    public ShareItemClickListener(ShareTypeChooserFragment sheet, List<Pair<Integer, Integer>> options, Dialog dialog) {
        this.sheet = sheet;
        this.options = options;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the first value of each pair, the row's icon drawable, is read here.
        int icon = options.get(position).first;
        // NO_ID is the fallback for any icon not matched below.
        int option = View.NO_ID;
        if (icon == R.drawable.markdown2) {
            option = R.id.share_type_md;
        } else if (icon == R.drawable.txt) {
            option = R.id.share_type_plain;
        } else if (icon == R.drawable.html) {
            option = R.id.share_type_html;
        } else if (icon == R.drawable.default_file) {
            option = R.id.share_type_image;
        }
        // The listener is read at click time and may be null; the choice is then dropped, but the
        // sheet still closes.
        ShareTypeChooserFragment.OnSharePickListener listener = sheet.getListener();
        if (listener != null) {
            listener.onSharePicked(option);
        }
        dialog.dismiss();
    }
}
