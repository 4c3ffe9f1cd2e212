/*
 * Copies a plain File directory straight into the app root directory on the IO dispatcher, and on
 * success sets the same preference flag and success state as the document-tree copy. A failure
 * reports STATE_OLD_FAILED instead of STATE_FAILED, and the migration screen answers that by
 * opening the document tree picker so the copy can be retried through the other path.
 */
package app.migration

import app.view.FileUtils
import androidx.preference.PreferenceManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.io.File

class MigrateDirectCoroutine(private val file: File, private val viewModel: MigrationViewModel) {
    suspend fun migrate() {
        withContext(Dispatchers.IO) {
            MigrateDirectBlock(file, viewModel).run()
        }
    }

    class MigrateDirectBlock(private val file: File, private val viewModel: MigrationViewModel) {

        fun run() {
            try {
                FileUtils.copyDirectory(file, File(FileUtils.getAppRootDir()))
                val pref = PreferenceManager.getDefaultSharedPreferences(FileUtils.getAppContext())
                pref.edit().putBoolean("target31_migrated", true).apply()
                viewModel.state.value = MigrationState(state = MigrationState.STATE_SUCCEED)
            } catch (t: Throwable) {
                Timber.e(t, "Failed to migrate from external storage directly.")
                viewModel.state.value = MigrationState(
                    state = MigrationState.STATE_OLD_FAILED,
                    message = t.message
                )
            }
        }
    }
}
