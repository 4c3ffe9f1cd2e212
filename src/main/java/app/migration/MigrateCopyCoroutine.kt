/*
 * Copies a user-picked document tree into the app root directory on the IO dispatcher, then
 * records the migration and reports the outcome through the view model's state. The outer class
 * only switches dispatcher, and the nested block does the blocking work. The preference flag is
 * written only after the copy returns without throwing, and any Throwable becomes a failed state
 * that carries its message.
 */
package app.migration

import android.content.Context
import androidx.preference.PreferenceManager
import app.view.FileUtils
import androidx.documentfile.provider.DocumentFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.io.File

class MigrateCopyCoroutine(
    private val source: DocumentFile,
    private val context: Context,
    private val viewModel: MigrationViewModel
) {
    suspend fun migrate() {
        withContext(Dispatchers.IO) {
            MigrateCopyBlock(source, context, viewModel).run()
        }
    }

    class MigrateCopyBlock(
        private val source: DocumentFile,
        private val context: Context,
        private val viewModel: MigrationViewModel
    ) {

        fun run() {
            try {
                val destination = File(FileUtils.getAppRootDir())
                val resolver = context.contentResolver
                FileUtils.instance.copySafDirectory(source, destination, resolver, true)
                val pref = PreferenceManager.getDefaultSharedPreferences(FileUtils.getAppContext())
                pref.edit().putBoolean("target31_migrated", true).apply()
                viewModel.state.value = MigrationState(state = MigrationState.STATE_SUCCEED)
            } catch (t: Throwable) {
                // Catching Throwable, not just Exception, means errors also end as STATE_FAILED,
                // which the screen answers with a toast and a failure event.
                Timber.e(t, "Failed to migrate from external storage.")
                viewModel.state.value = MigrationState(
                    state = MigrationState.STATE_FAILED,
                    message = t.message
                )
            }
        }
    }
}
