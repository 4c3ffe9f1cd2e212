/*
 * Builds the sorted list of entries for a folder, either by listing it or, in mode 2, by searching
 * it for the query. Directories are always kept, while regular files are kept only when their name
 * ends in a supported extension, compared case-insensitively.
 */
package app.home.actions

import app.document.Document
import app.document.DirectoryItem
import app.util.FileSearch
import java.io.File
import java.util.Locale

suspend fun loadDocumentsCoroutine(
  filePath: String,
  mode: Int,
  query: String?,
  comparator: Comparator<Document>
): List<Document> {
  val directory = File(filePath)
  // Mode 2 searches the directory for the query instead of listing it.
  val files = if (mode == 2) {
    // requireNotNull throws if mode 2 arrives without a query.
    FileSearch.findFiles(directory, requireNotNull(query)).toTypedArray()
  } else {
    directory.listFiles() ?: emptyArray()
  }
  val answer = ArrayList<Document>()
  for (file in files) {
    val item = if (file.isDirectory) {
      DirectoryItem(file.absolutePath)
    } else if (file.isFile) {
      val lowerName = file.name.lowercase(Locale.US)
      val matchFound = Document.SUPPORTED_EXTENSIONS.any { lowerName.endsWith(it) }
      if (matchFound) {
        Document(file.absolutePath, false)
      } else {
        null
      }
    } else null

    if (item != null) {
      answer.add(item)
    }
  }
  return answer.sortedWith(comparator)
}
