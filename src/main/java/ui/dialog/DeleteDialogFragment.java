/*
 * Shows a confirmation dialog for deleting one file or folder and holds the helpers for removing
 * it. The target travels in the arguments bundle under "file", so a re-created dialog reads it
 * back in onCreateDialog, and confirming hands this fragment to ActionClickListener in mode 1.
 * Deletion walks a folder depth first, removing each file and queuing removal of its saved state
 * key on an editor the caller supplies, and deletes each folder only after its contents. The
 * HomeViewModel comes lazily from the activity's store, so it is shared with the activity.
 */
package ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import app.home.actions.HomeViewModel;
import app.view.FileUtils;
import co.jalvanor.writer.R;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

public final class DeleteDialogFragment extends DialogFragment {
	/**
	 * Resolved on first access through requireActivity, so it must not be read before the fragment
	 * is attached.
	 */
	public final kotlin.Lazy<HomeViewModel> viewModelLazy;

	public static final int requestCode;
	public File file;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		this.file = (File) requireArguments().getSerializable("file");
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		SpannableStringBuilder message = new SpannableStringBuilder(this.getString(this.file.isDirectory() ? R.string.dlg_msg_delete_confirm_folder : R.string.dlg_msg_delete_confirm_file));
		// Example: for a file named Draft.md the message is the confirm text, then " Draft.md" in
		// bold, then " ?"; nameStart marks where the bold run begins.
		int nameStart = message.length();
		message.append(" ").append(file.getName());
		// The bold span covers the space and the file name. SPAN_EXCLUSIVE_EXCLUSIVE keeps the " ?"
		// appended next plain.
		message.setSpan(new StyleSpan(Typeface.BOLD), nameStart, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		message.append(" ?");
		AlertDialog dialog = builder
				.setTitle(R.string.dlg_title_delete).setMessage(message)
				.setNegativeButton(R.string.btn_cancel, null)
				.setPositiveButton(R.string.btn_delete, new ActionClickListener(this, 1))
				.create();

		Intrinsics.checkNotNullExpressionValue(dialog, "Builder(context)\n       \u2026                .create()");
		return dialog;
	}

	/**
	 * A failing child does not stop the loop: every child is tried, then the last IOException seen
	 * is rethrown and dir is kept. A listing that returns null fails at once.
	 */
	public final void deleteRecursively(SharedPreferences.Editor editor, File dir) {
		try {
			File[] children = dir.listFiles();
			if (children != null) {
				IOException error = null;
				for (File file : children) {
					try {
						Intrinsics.checkNotNullExpressionValue(file, "file");
						if (file.isDirectory()) {
							(this).deleteRecursively(editor, file);
						} else {
							(this).removePreference(editor, file);
						}
					} catch (IOException e) {
						error = e;
					}
				}

				if (error != null) {
					throw error;
				} else if (!dir.delete()) {
					throw new IOException("Unable to delete directory " + dir + ".");
				}
			} else {
				throw new IOException("Failed to list contents of " + dir);
			}
		} catch (Throwable e) {
			// Checked IOExceptions pass through sneakyThrow unchanged, so callers see them
			// although the method declares none.
			throw sneakyThrow(e);
		}
	}

	public final void removePreference(SharedPreferences.Editor editor, File file) throws IOException {
		FileUtils.forceDelete(file);
		String path = file.getAbsolutePath();
		Intrinsics.checkNotNullExpressionValue(path, "file.absolutePath");
		Intrinsics.checkNotNullParameter(editor, "editor");

		String stateKey = String.format(Locale.US, "%s://%s", "local", path);
		Intrinsics.checkNotNullExpressionValue(stateKey, "format(locale, format, *args)");

		editor.remove(stateKey);
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Supplies the activity's store, so the view model outlives this dialog and is the same
	 * instance the activity sees.
	 */
	public static final class ViewModelStoreSupplier extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
		public final Fragment fragment;

		@Override
		public ViewModelStore invoke() {
			ViewModelStore store = this.fragment.requireActivity().getViewModelStore();
			Intrinsics.checkNotNullExpressionValue(store, "requireActivity().viewModelStore");
			return store;
		}

		public ViewModelStoreSupplier(Fragment fragment) {
			super(0);
			this.fragment = fragment;
		}
	}
	// Used by the fragment manager to re-create the dialog; the file comes back from the arguments.
	public DeleteDialogFragment() {
		this(null);
	}

	public DeleteDialogFragment(File file) {
		this.file = file;
		Bundle args = new Bundle();
		args.putSerializable("file", file);
		setArguments(args);
		final class OwnerProducer extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
			@Override
			public ViewModelProvider.Factory invoke() {
				return DeleteDialogFragment.this.requireActivity().getDefaultViewModelProviderFactory();
			}

			 OwnerProducer() {
				super(0);
			}
		}

		OwnerProducer ownerProducer = new OwnerProducer();
		KClass<HomeViewModel> viewModelClass = Reflection.getOrCreateKotlinClass(HomeViewModel.class);
		ViewModelStoreSupplier storeSupplier = new ViewModelStoreSupplier(this);
		ViewModelLazy<HomeViewModel> lazy = new ViewModelLazy<>(viewModelClass, storeSupplier, ownerProducer);
		this.viewModelLazy = lazy;
	}
	static {
		requestCode = 0;
	}
}
