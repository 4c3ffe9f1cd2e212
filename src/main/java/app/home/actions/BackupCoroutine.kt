/*
 * Writes a zip of the app root directory, or of a single file, to the external storage root and
 * reports the outcome with a toast. backupCoroutine runs the blocking work on the IO dispatcher,
 * then picks a failure or success message from the returned archive name. backupArchive returns
 * null on any failed check or exception and the archive filename otherwise, so null is its only
 * failure signal.
 */
package app.home.actions

import android.content.Context
import android.os.Environment
import android.widget.Toast
import app.view.FileUtils
import co.jalvanor.writer.R
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import settings.StoragePaths
import timber.log.Timber
import io.ZipUtils

suspend fun backupCoroutine(context: Context) {
  // Zip and file I/O block, so they run on Dispatchers.IO; the toast below is built after
  // withContext returns, back on the caller's context.
  val archiveName = withContext(Dispatchers.IO) {
    backupArchive()
  }
  val toast = if (archiveName.isNullOrEmpty()) {
    Toast.makeText(context, context.getString(R.string.backup_to_sdcard_failused), Toast.LENGTH_LONG)
  } else {
    Toast.makeText(context, context.getString(R.string.backup_saved, archiveName), Toast.LENGTH_LONG)
  }
  toast.show()
}

private fun backupArchive(): String? {
  var out: ZipOutputStream? = null
  var input: BufferedInputStream? = null
  if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
    Timber.w("SD card not mounted.")
    return null
  }
  val rootPath = FileUtils.getAppRootDir()
  if (!FileUtils.isExistingFile(File(rootPath))) {
    Timber.w("Folder not exist.")
    return null
  }
  // The stamp is precise to the minute, so two backups in the same minute get the same name and
  // FileOutputStream overwrites the earlier archive.
  val dateFormat = SimpleDateFormat("yyyyMMddHHmm", Locale.US)
  val date = dateFormat.format(Date())
  val filename = String.format("writer_%s.zip", date)
  // The external storage path is looked up once and cached in StoragePaths.externalPath.
  val cachedSdcard = StoragePaths.externalPath ?: run {
    val path = Environment.getExternalStorageDirectory().absolutePath
    StoragePaths.externalPath = path
    path
  }
  val path = "$cachedSdcard/$filename"
  val file = File(rootPath)
  val BUFFER_SIZE = 8192
  try {
    out = ZipOutputStream(BufferedOutputStream(FileOutputStream(path)))
    if (file.isDirectory) {
      out.putNextEntry(ZipEntry(ZipUtils.entryName(file.absolutePath) + "/"))
      ZipUtils.addFolderToZip(out, file, file.parent.length + 1)
    } else {
      val data = ByteArray(BUFFER_SIZE)
      val fileInput = FileInputStream(rootPath)
      input = BufferedInputStream(fileInput, BUFFER_SIZE)
      val entry = ZipEntry(ZipUtils.entryName(rootPath))
      out.putNextEntry(entry)
      var count = 0
      // also stores the byte count before the comparison; read returns -1 at end of stream, and
      // only count bytes of the buffer are written.
      while (input.read(data, 0, BUFFER_SIZE).also { count = it } != -1) {
        out.write(data, 0, count)
      }
    }
  } catch (e: Exception) {
    e.printStackTrace()
    return null
  } finally {
    try {
      input?.close()
    } catch (e: IOException) {
      // Closing errors are ignored.
    }
    try {
      out?.close()
    } catch (e: IOException) {
      // Closing errors are ignored.
    }
  }
  return filename
}
