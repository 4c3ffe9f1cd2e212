/*
 * Moves a file or folder into a destination folder on the IO dispatcher, then reports the outcome
 * back on the caller's context. The IO block turns the attempt into one of three result codes. The
 * move helpers on MoveFragment remove stored document state through a shared-preferences editor
 * that this function opens and applies. The code then decides between refreshing the home view
 * model and showing a toast.
 */
package ui.dialog

import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import analytics.AnalyticsLogger
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import co.jalvanor.writer.R
import timber.log.Timber

/**
 * Result codes passed out of the IO block; only SUCCESS refreshes the list, and every other value
 * shows a toast.
 */
private const val SUCCESS = 0
private const val CONFLICT = -1
private const val UNSUPPORTED = -2

internal suspend fun MoveFragment.moveFileOrFolder(file: File, destFolder: String) {
    // Taken while the dialog is attached: the result comes back after it has been dismissed.
    val context = requireContext()
    // Captured before the suspension, for the same reason as the context above.
    val homeViewModel = viewModel
    val result = withContext(Dispatchers.IO) {
        // Moving an item into the folder it already lives in is rejected before any preference or
        // file is touched.
        if (TextUtils.equals(file.parent, destFolder)) {
            return@withContext CONFLICT
        }

        val preferences = context.getSharedPreferences("doc_state", Context.MODE_PRIVATE)
        val editor = preferences.edit()
        var isFolder = false

        val attempt = runCatching {
            if (file.isDirectory) {
                isFolder = true
                moveFolderTo(editor, file, destFolder)
            } else {
                copyFileToFolder(editor, file, destFolder)
            }
            return@runCatching true
        }

        val exception = attempt.exceptionOrNull()
        if (exception != null) {
            Timber.e(exception)

            // The analytics event records whether a folder or a file was being moved, plus the
            // exception's class name.
            val type = if (isFolder) "mv_folder" else "mv_file"
            AnalyticsLogger.logEvent(
                "file_error", type, exception.javaClass.simpleName
            )
        }

        // Applied even when the move threw, so any state keys removed before the failure stay
        // removed.
        editor.apply()

        // Any exception leaves the attempt without a value, so the false default maps it to
        // UNSUPPORTED.
        val success = attempt.getOrDefault(false)
        if (success) SUCCESS else UNSUPPORTED
    }

    when (result) {
        SUCCESS -> homeViewModel.refresh()
        CONFLICT -> {
            Toast.makeText(context, R.string.document_move_conflict, Toast.LENGTH_SHORT).show()
        }

        else -> {
            Toast.makeText(context, R.string.document_no_move, Toast.LENGTH_SHORT).show()
        }
    }
}
