/*
 * Deletes a file or folder on Dispatchers.Default, passing one editor of the doc_state preferences
 * to the fragment's deleteRecursively or removePreference. Any throwable from the delete is caught
 * and logged, and the editor is applied either way. Back on the caller's dispatcher, success
 * refreshes the ViewModel and failure shows a toast.
 */
package ui.dialog

import android.content.Context
import android.widget.Toast
import analytics.AnalyticsLogger
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import co.jalvanor.writer.R
import timber.log.Timber

/**
 * 削除の実処理。
 *
 * @property fragment 削除ダイアログ
 * @property file 削除対象ファイル
 */
internal class DeleteFileTask(
    private val fragment: DeleteDialogFragment,
    private val file: File
) {
    // Taken while the dialog is attached: the result comes back after it has been dismissed.
    private val context = fragment.requireContext()
    /**
     * Resolved now, while the fragment is attached, in the same way as context above.
     */
    private val viewModel = fragment.viewModelLazy.value

    /**
     * 削除して結果を反映する。
     */
    suspend operator fun invoke() {
        // バックグラウンドで実行する。
        val isSuccess = withContext(Dispatchers.Default) {

            // 関連するプリファレンスを削除する。
            val prefsName = "doc_state"
            val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            // A single editor collects every preference change made by the delete, and one apply
            // commits them all.
            val editor = prefs.edit()

            // ファイルまたはフォルダーを削除する。
            var isFolder = false
            val result = file.runCatching {
                if (isDirectory) {
                    // フォルダー。
                    isFolder = true
                    // isFolder is already true here, so a failure inside this call is logged as
                    // del_folder.
                    fragment.deleteRecursively(editor, file)
                } else {
                    // ファイル。
                    fragment.removePreference(editor, file)
                }
            }

            // The event carries the exception's simple class name, such as IOException. Changes
            // placed in the editor before the failure are still applied below.
            result.onFailure {
                // エラーを記録する。
                Timber.e(it, "Failed to delete file.")
                AnalyticsLogger.logEvent(
                    "file_error",
                    if (isFolder) {
                        "del_folder"
                    } else {
                        "del_file"
                    },
                    it.javaClass.simpleName
                )
            }

            // プリファレンスを確定する。
            editor.apply()

            // 削除に成功したかどうか。
            result.isSuccess
        }

        if (isSuccess) {
            // ViewModel に反映する。
            viewModel.refresh()
        } else {
            // 失敗を通知する。
            Toast.makeText(
                context,
                R.string.doc_deleteFailedMessage,
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
