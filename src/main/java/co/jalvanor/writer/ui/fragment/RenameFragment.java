/*
 * Shows a rename dialog whose text field is prefilled with the target file's name, with the name
 * text selected, plus OK and Cancel buttons. The file path travels through the fragment's
 * arguments: showDialog stores it, and onCreateDialog reads it back. The OK button is handled by a
 * separate listener that receives this fragment, the field and the activity. On resume, a task is
 * posted to run 200 ms later.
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
import app.document.DocumentUtils;

import java.io.File;

public class RenameFragment extends DialogFragment {
  EditText nameInput;
  File targetFile;

  public static void showDialog(FragmentManager fm, String filePath) {
    RenameFragment dialog = new RenameFragment();
    dialog.setFilePath(filePath);
    // The tag lets the FragmentManager look this dialog up later.
    dialog.show(fm, "rename_file");
  }

  /**
   * Kept in the arguments Bundle rather than a field so the path survives the fragment being
   * recreated.
   */
  public final void setFilePath(String filePath) {
    Bundle args = new Bundle(1);
    args.putString("file", filePath);
    setArguments(args);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    FragmentActivity context = getActivity();
    Bundle args = getArguments();
    if (args != null) {
      // The path must be set before the dialog is created, because the name below is read from
      // targetFile.
      targetFile = new File(args.getString("file"));
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(context);

    LayoutInflater inflater = LayoutInflater.from(context);
    View view = inflater.inflate(R.layout.dialog_create_folder, null, false);
    EditText editText = (EditText)view.findViewById(android.R.id.text1);
    String currentName = DocumentUtils.stripExtension(targetFile.getName());
    editText.setText(currentName);
    // Selecting the whole name means typing replaces it rather than appending to it.
    editText.setSelection(0, currentName.length());
    nameInput = editText;
    builder.setTitle(R.string.menu_rename);
    builder.setView(view);
    builder.setPositiveButton(R.string.btn_ok, 
      new RenameConfirmListener(this, editText, context));
    // A null listener means Cancel only dismisses the dialog.
    builder.setNegativeButton(R.string.btn_cancel, null);

    return builder.create();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Delay so the dialog's window is ready before focusing the input
    new Handler().postDelayed(new ShowKeyboardRunnable(this), 200);
  }

}
