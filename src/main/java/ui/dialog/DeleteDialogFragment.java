package ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import androidx.fragment.app.k_2;
import androidx.fragment.app.m_2;
import androidx.lifecycle.d0_2;
import androidx.lifecycle.y;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import app.home.actions.HomeViewModel;
import app.view.FileUtils;

/**
 * Confirms deletion of one file or folder. The positive button runs mode 1 of ActionClickListener.
 */
public final class DeleteDialogFragment extends k_2 {
	public final x5.c viewModelLazy;

	public static final int requestCode;
	public final File file;

	@Override
	public Dialog B0(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.k());
		SpannableStringBuilder message = new SpannableStringBuilder(this.E(this.file.isDirectory() ? 2131951717 : 2131951716));
		int len = message.length();
		message.append(" ").append(file.getName());
		// The bold span covers the space and the file name. 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so the
		// " ?" appended next stays plain.
		message.setSpan(new StyleSpan(Typeface.BOLD), len, message.length(), 33);
		message.append(" ?");
		AlertDialog dialog = builder
				.setTitle(2131951722).setMessage(message)
				.setNegativeButton(2131951693, null)
				.setPositiveButton(2131951694, new ActionClickListener(this, 1))
				.create();

		o6.y.i(dialog, "Builder(context)\n       \u2026                .create()");
		return dialog;
	}

	/**
	 * Deletes depth first and drops each file's saved state from editor. When a child fails, the
	 * rest are still tried. The error is thrown before the directory itself is removed. A null
	 * listing also throws.
	 */
	public final void deleteRecursively(SharedPreferences.Editor editor, File dir) {
		try {
			File[] children = dir.listFiles();
			if (children != null) {
				IOException error = null;
				for (File file : children) {
					try {
						o6.y.i(file, "file");
						if (file.isDirectory()) {
							(this).deleteRecursively(editor, file);
						} else {
							(this).removePreference(editor, file);
						}
					} catch (IOException e) {
						// Only the last error is kept; earlier ones are lost.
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
			// Rethrows the checked IOException unchecked, so this method needs no throws clause.
			throw sneakyThrow(e);
		}
	}

	public final void removePreference(SharedPreferences.Editor editor, File file) throws IOException {
		FileUtils.deleteFile(file);
		String abs_path = file.getAbsolutePath();
		o6.y.i(abs_path, "file.absolutePath");
		o6.y.j(editor, "editor");

		String arg = String.format(Locale.US, "%s://%s", "local", abs_path);
		o6.y.i(arg, "format(locale, format, *args)");

		// This only edits; the caller must commit or apply the editor.
		editor.remove(arg);
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Supplies the activity's ViewModelStore, so HomeViewModel is shared with the activity rather
	 * than scoped to this dialog.
	 */
	public static final class ViewModelStoreSupplier extends h6.h_2 implements g6.a_2 {
		public final m_2 fragment;

		@Override
		public Object b() {
			d0_2 store = this.fragment.k0().i();
			o6.y.i(store, "requireActivity().viewModelStore");
			return store;
		}

		public ViewModelStoreSupplier(m_2 fragment) {
			super(0);
			this.fragment = fragment;
		}
	}
	public DeleteDialogFragment(File file) {
		this.file = file;
		final class OwnerProducer extends h6.h_2 implements g6.a_2 {
			@Override
			public Object b() {
				return g4.b_2.p(DeleteDialogFragment.this);
			}

			 OwnerProducer() {
				super(0);
			}
		}

		OwnerProducer ownerProducer = new OwnerProducer();
		l6.b_2 viewModelClass = h6.m_2.a(HomeViewModel.class);
		ViewModelStoreSupplier UpdateViewModelStoreSupplier = new ViewModelStoreSupplier(this);
		y<?> lazy = new y<>(viewModelClass, UpdateViewModelStoreSupplier, ownerProducer);
		this.viewModelLazy = lazy;
	}
	static {
		requestCode = 0;
	}
}
