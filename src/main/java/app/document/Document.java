/*
 * Represents one text document on disk: its file, parent folder, title, content and modified time.
 * The path constructor and load read the file as UTF-8 and pass the first line to parseTitle,
 * which takes the title either from a "#title#" header or from the file name; load can also keep
 * the rest of the file as content. updateFileName later moves or assigns the file so its name
 * follows the current title, with DocumentUtils supplying a free name. equals and hashCode both
 * rest on the trimmed title, the content and the absolute path.
 */
package app.document;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.view.FileUtils;
import co.jalvanor.writer.R;
import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.apache.commons.io.IOUtils;

import timber.log.Timber;

import kotlin.text.StringsKt;

public class Document implements Serializable {
    public static final Document NULL_DOCUMENT = null;

    /**
     * parseTitle looks for a header only in names ending in exactly ".txt", since its endsWith
     * call passes ignoreCase false.
     */
    public static final String[] SUPPORTED_EXTENSIONS = new String[] {
            ".txt", ".text", ".md", ".mmd", ".mdown", ".markdown", ".readme", ".note", ".write", ".edit", ".read"
    };

    /**
     * Group 1 is the text between the two # of a line that holds nothing else, e.g. "# Plan #"
     * gives " Plan "; "#Plan# rest" and "##" do not match.
     */
    public static final Pattern TITLE_HEADER_PATTERN = Pattern.compile("^#([^#]+)#\\s*$");

    public File file;
    public long creationTime;
    public String folder;
    public String content;
    public long firstLine;
    /**
     * Set by parseTitle when the first line was a header. load then leaves that line out of
     * content, and updateFileName keeps the file name as it is.
     */
    public boolean titleFromHeader;
    public Date modifiedDate;
    public long sortKey;
    public String rawTitle;
    public String mimeType;

    public Document() {
        load(null, false);
    }

    /**
     * The file field is set even when the path does not exist. In that case nothing is loaded, and
     * folder, content and rawTitle stay null, so getTitle returns null.
     */
    public Document(String filePath, boolean loadContent) {
        Intrinsics.checkNotNullParameter(filePath, "filePath");
        file = new File(filePath);
        if (file.exists()) {
            load(file, loadContent);
        }
    }

    public Document(DefaultConstructorMarker marker) {
        load(null, false);
    }

    /**
     * A null folder name falls back to the app root directory. file stays null, so a later
     * updateFileName picks a fresh .md name in that folder.
     */
    public static final Document fromFolder(String folderName) {
        Document document = new Document((DefaultConstructorMarker) null);
        document.folder = folderName == null ? FileUtils.getAppRootDir() : folderName;
        return document;
    }

    /**
     * The first call with no date stores the current time, so repeated calls on such a document
     * return the same value.
     */
    public long getModifiedTime() {
        if (modifiedDate == null) {
            modifiedDate = new Date();
        }
        return modifiedDate.getTime();
    }

    // A .txt file whose first line looks like "#title#" takes its title from that line
    public final void parseTitle(String fileName, String line1) {
        if (line1 != null && StringsKt.endsWith(fileName, ".txt", false)) {
            Matcher matcher = TITLE_HEADER_PATTERN.matcher(line1);
            if (matcher.find()) {
                rawTitle = matcher.group(1);
                titleFromHeader = true;
                return;
            }
        }
        rawTitle = DocumentUtils.stripExtension(fileName);
    }

    public final String getFilePath() {
        return file != null ? file.getAbsolutePath() : null;
    }

    /**
     * Without a file, it resets to a blank document. With a file, it sets the date and folder,
     * then either reads the whole file (title from the first line, the rest into content) or reads
     * only the first line of a regular file to find the title.
     */
    public final void load(File file, boolean loadContent) {
        String fileName;
        BufferedReader bufferedReader;
        String line1;
        StringWriter writer;
        mimeType = "vnd.android.document/document";
        if (file != null) {
            // File.lastModified gives 0 for a file it cannot read, which becomes the epoch date.
            modifiedDate = new Date(file.lastModified());
            folder = file.getParent();
            if (loadContent) {
                FileInputStream fileInputStream = null;
                BufferedReader bufferedReader2 = null;
                try {
                    fileInputStream = FileUtils.openInputStream(file);
                    bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream, "utf-8"));
                    bufferedReader2 = bufferedReader;
                    // readLine returns null for an empty file. Then content is not touched, and
                    // the title comes from the file name.
                    line1 = bufferedReader.readLine();
                    fileName = file.getName();
                    Intrinsics.checkNotNullExpressionValue(fileName, "file.name");
                    parseTitle(fileName, line1);
                    if (line1 != null) {
                        writer = new StringWriter();
                        if (!titleFromHeader) {
                            // readLine drops the line terminator, so a kept first line always gets
                            // "\n", even if the file used "\r\n".
                            writer.append(line1).append("\n");
                        }
                        IOUtils.copy(bufferedReader, writer);
                        content = writer.toString();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                        }
                    }
                    if (bufferedReader2 != null) {
                        try {
                            bufferedReader2.close();
                        } catch (IOException e) {
                        }
                    }
                }
            } else {
                fileName = file.getName();
                Intrinsics.checkNotNullExpressionValue(fileName, "file.name");
                if (file.isDirectory()) {
                    parseTitle(fileName, null);
                } else {
                    FileInputStream fileInputStream = null;
                    line1 = null;
                    try {
                        fileInputStream = FileUtils.openInputStream(file);
                        line1 = new BufferedReader(new InputStreamReader(fileInputStream, "utf-8")).readLine();
                    } catch (IOException e)  {
                        e.printStackTrace();
                    } finally {
                        if (fileInputStream != null) {
                            try {
                                fileInputStream.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                    parseTitle(fileName, line1);
                }
            }
        } else {
            modifiedDate = new Date();
            content = "";
            rawTitle = "";
            folder = FileUtils.getAppRootDir();
        }
    }

    /**
     * A header-titled document is left alone. Otherwise, an existing file is moved when its name
     * without extension differs from getTitle, and a document with no file only gets a new path.
     * Nothing is written to disk here. Example: with title "Plan", file "notes.md" and "Plan.md"
     * already present, the file becomes "Plan_1.md". A null title fails the checkNotNull call.
     */
    public final void updateFileName() {
        if (folder == null) {
            folder = FileUtils.getAppRootDir();
        }
        File folder = new File(this.folder);

        StringBuilder message = new StringBuilder("Update file: ");
        message.append(folder.getAbsolutePath());
        message.append(", folder: ");
        CharSequence charSequence = this.folder;
        if (charSequence == null) {
            charSequence = FileUtils.getAppRootDir();
            this.folder = (String) charSequence;
        }
        message.append(charSequence);
        Timber.d(message.toString());
        if (file != null) {
            if (titleFromHeader) {
                return;
            }
            String title = getTitle();
            File file1 = file;
            if (!TextUtils.equals(DocumentUtils.stripExtension(file1 != null ? file1.getName() : null), title)) {
                Intrinsics.checkNotNull(title);
                String uniqueFileName = DocumentUtils.uniqueFileName(folder, title);
                File newFileName = new File(folder, uniqueFileName);
                FileUtils.moveFile(file, newFileName);
                file = newFileName;
            }
        } else {
            String title = getTitle();
            Intrinsics.checkNotNull(title);
            String uniqueFileName = DocumentUtils.uniqueFileName(folder, title);
            file = new File(folder, uniqueFileName);
        }
    }
    public final String getContent() {
        return content == null ? "" : content;
    }

    public int getIconRes() {
        return R.drawable.ic_document;
    }

    // Returns the raw title with leading and trailing whitespace and control characters removed
    public final String getTitle() {
        CharSequence title = this.rawTitle;
        if (title == null) {
            return null;
        } else {
            boolean whitespace;
            int length = title.length() - 1;
            int i = 0;
            boolean foundStart = false;
            while (i <= length) {
                // Any character whose code is at most that of a space counts as whitespace, so
                // tabs and line breaks are trimmed but non-ASCII spaces are kept.
                if (Intrinsics.compare(title.charAt(!foundStart ? i : length), ' ') <= 0) {
                    whitespace = true;
                } else {
                    whitespace = false;
                }
                if (!foundStart) {
                    if (!whitespace) {
                        foundStart = true;
                    } else {
                        ++i;
                    }
                } else {
                    if (!whitespace) {
                        break;
                    }
                    --length;
                }
            }
            return title.subSequence(i, length + 1).toString();
        }
    }

    public final void setContent(String content) {
        this.content = content;
    }
    @Override
    public boolean equals(Object obj) {
        if (obj != null && (obj instanceof Document)) {
            String title = getTitle();
            Document document = (Document) obj;
            if (Intrinsics.areEqual(title, document.getTitle())
                    && Intrinsics.areEqual(getContent(), document.getContent())
                    && Intrinsics.areEqual(getFilePath(), document.getFilePath())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes what equals compares, so equal documents hash alike.
        int result = (getFilePath() != null ? getFilePath().hashCode() : 0) * 31;
        result = (result + getContent().hashCode()) * 31;
        return result + (getTitle() != null ? getTitle().hashCode() : 0);
    }

    /**
     * Null-safe title for the title comparators, which sort empty titles first.
     */
    public String getTitleOrEmpty() {
        String title = getTitle();
        return title == null ? "" : title;
    }
}
