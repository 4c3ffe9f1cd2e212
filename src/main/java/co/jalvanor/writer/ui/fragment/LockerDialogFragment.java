/*
 * Shown through show(), which tags it "locker" in the given fragment manager. The positive button
 * opens a store listing, and the negative one only dismisses the dialog.
 */
package co.jalvanor.writer.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import co.jalvanor.writer.R;

/** Offers the companion locker app, which locks Writer with a PIN. */
public class LockerDialogFragment extends DialogFragment {

    public static void show(FragmentManager fm) {
        // A new instance is made on each call, so calling twice adds two dialogs.
        new LockerDialogFragment().show(fm, "locker");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.locker_title)
                .setMessage(R.string.locker_message)
                .setPositiveButton(R.string.locker_get, (dialog, which) -> {
                    try {
                        // The market scheme needs a store app to resolve it. Without one,
                        // ActivityNotFoundException is caught and the tap does nothing.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=co.jalvanor.writer.locker")));
                    } catch (ActivityNotFoundException ignored) {
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
    }
}
