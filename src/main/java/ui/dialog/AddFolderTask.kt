/*
 * Creates the folder for a trimmed name under the parent path off the main thread. It then either
 * opens that folder through the fragment's HomeViewModel or shows a failure toast. A path that
 * already exists counts as failure, and both kinds of failure are logged.
 */
package ui.dialog

import analytics.AnalyticsLogger
import android.widget.Toast
import co.jalvanor.writer.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * フォルダーを追加する処理。
 *
 * @property fragment [AddFolderFragment] オブジェクト
 * @property parentPath 親フォルダーのパス
 * @property name フォルダー名
 */
internal class AddFolderTask(
    private val fragment: AddFolderFragment,
    private val parentPath: String,
    private val name: String
) {
    /**
     * フォルダーを作成して結果を反映する。
     */
    suspend operator fun invoke() {
        // フォルダーを作成してそのパスを取得する。
        // フォルダーを作成できなければ null とする。
        val folderPath = withContext(Dispatchers.Default) {

            // The name is trimmed the same way as in the OK button check, so ' a ' becomes the
            // folder 'a'.
            val file = File(parentPath, name.trim { it <= ' ' })
            if (file.exists()) {
                // すでに存在する。
                AnalyticsLogger.logEvent("file_error", "add_folder", "exist")
                null
            } else if (file.mkdirs()) {
                // 作成成功。
                file.absolutePath
            } else {
                // 作成失敗。
                AnalyticsLogger.logEvent("file_error", "add_folder", "unknown")
                null
            }
        }

        // This runs back on the caller's dispatcher, and the toast uses the application context
        // from the ViewModel rather than the fragment.
        if (folderPath != null) {
            // 開く。
            fragment.viewModel.openFolder(folderPath)
        } else {
            // 失敗。
            Toast.makeText(
                fragment.viewModel.getApplication(),
                R.string.home_addFolderFailedMessage,
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
