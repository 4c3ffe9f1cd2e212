/*
 * Restores a zip archive from external storage into the app's storage and reports the outcome in a
 * long toast. On the IO dispatcher it checks that external storage is mounted, resolves the
 * external path and caches it, and extracts every entry below the parent of the app root folder,
 * skipping any entry whose path would land outside that folder. The result is true only if the
 * whole archive is read without an IOException. After withContext returns, the toast is built and
 * shown on the caller's dispatcher, showing the file name on success or a generic failure message
 * otherwise.
 */
package app.home.actions

import android.content.Context
import android.os.Environment
import android.widget.Toast
import analytics.AnalyticsLogger
import app.view.FileUtils
import co.jalvanor.writer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import settings.StoragePaths
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

suspend fun restore(context: Context, fileName: String)
{
    val success = withContext(Dispatchers.IO) {
        // The event is logged before the mount check, so an attempt is counted even when it fails.
        AnalyticsLogger.logEvent("restore")

        var success = false

        val dirState = Environment.getExternalStorageState()
        if (Environment.MEDIA_MOUNTED != dirState) {
            // Unmounted storage leaves success false, so the failure toast is shown.
            Timber.w("SD card not mounted.")
        } else {
            // The resolved path is cached for later calls; the archive is read from it and extracted
            // into the root folder's parent, as its entries start with the root folder's name.
            var externalPath = StoragePaths.externalPath
            if (null == externalPath) {
                externalPath = Environment.getExternalStorageDirectory().absolutePath
                StoragePaths.externalPath = externalPath
            }
            val srcPath = "$externalPath/$fileName"
            // This throws if the app root has no parent. For example, a root of /a/Root gives /a
            // as the destination.
            var destPath = File(FileUtils.getAppRootDir()).parent!!
            // Entry names are appended directly, so the trailing slash is needed: /a plus
            // Root/notes.txt must become /a/Root/notes.txt, not /aRoot/notes.txt.
            if (!destPath.endsWith("/")) {
                destPath = "$destPath/"
            }
            val destDir = File(destPath)

            // The result of mkdirs is ignored; if it fails, the error shows up later as an
            // IOException when an output file is opened.
            if (!destDir.isDirectory) {
                destDir.mkdirs()
            }

            var stream: ZipInputStream? = null
            try {
                stream = ZipInputStream(BufferedInputStream(FileInputStream(srcPath), 8192))
                var targetFile: File
                var isDirectory: Boolean

                var entry: ZipEntry?

                while (stream.nextEntry.also { entry = it } != null) {
                    targetFile = File("$destPath${entry?.getName()}")
                    // Skip entries whose path leaves the destination directory
                    if (!targetFile.normalize().startsWith(destDir.normalize())) {
                        // For example, the entry ../x under /a/ gives /a/../x, which normalizes to
                        // /x, is not under /a, and is skipped.
                        continue
                    }
                    isDirectory = entry?.isDirectory ?: false

                    if (isDirectory) {
                        if (!targetFile.isDirectory) {
                            targetFile.mkdirs()
                        }
                    } else {
                        val destParent = targetFile.parentFile
                        if (null != destParent && !destParent.isDirectory) {
                            destParent.mkdirs()
                        }

                        var outStream: BufferedOutputStream? = null
                        try {
                            // Passing false to FileOutputStream truncates any existing file, so
                            // restored entries overwrite current files.
                            outStream = BufferedOutputStream(
                                FileOutputStream(targetFile, false),
                                8192
                            )
                            val buffer = ByteArray(8192)
                            var count: Int

                            // read returns -1 at the end of the current entry, not the end of the
                            // archive, so each file receives only its own entry's bytes.
                            while (stream.read(buffer, 0, 8192).also { count = it } != -1) {
                                outStream.write(buffer, 0, count)
                            }

                            outStream.flush()
                            // Only file entries reach this call; for directory entries, nextEntry
                            // closes the current entry before moving on.
                            stream.closeEntry()
                        } finally {
                            // Close quietly; a failed close is ignored
                            try {
                                outStream?.close()
                            } catch (e: IOException) {
                            }
                        }
                    }
                }
                // This is reached only after every entry has been read. An IOException partway
                // through leaves the files already extracted in place and skips this line.
                success = true
            } catch (e: IOException) {
                Timber.e(e, "Unzip exception")
            } finally {
                // Close quietly; a failed close is ignored
                try {
                    stream?.close()
                } catch (e: IOException) {
                }
            }
        }

        success
    }

    // The toast is created here, after the IO block, so it is built on the caller's dispatcher
    // rather than on the IO thread.
    val toast =
        if (success) Toast.makeText(context, context.getString(R.string.restore_done, fileName), Toast.LENGTH_LONG)
        else Toast.makeText(context, context.getString(R.string.restore_failed), Toast.LENGTH_LONG)

    toast.show()

}
