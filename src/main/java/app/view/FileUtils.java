/*
 * Provides static helpers for local files: checked copying, moving and deleting of files and
 * directory trees, and reading a file as text. It also copies a document tree reached through a
 * ContentResolver into a local directory, guarding each child name against escaping the
 * destination. A group of parcel writers stores tagged fields as a header int, a size int and a
 * body, where beginObjectHeader must be followed by finishObjectHeader with the position it
 * returned. Other helpers check a permission together with its app op, adjust
 * MaterialShapeDrawable elevation, and format bytes as hex. The static appContext and appRootDir
 * fields must be assigned before their getters are called.
 */
package app.view;

import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.Nullable;

import androidx.core.app.AppOpsManagerCompat;
import androidx.core.content.PermissionChecker;
import androidx.core.view.ViewCompat;
import androidx.documentfile.provider.DocumentFile;

import config.ConfigHolder;
import config.ConfigProvider;
import config.ConfigRegistry;
import config.PackageHelper;

import coroutines.AltCoroutine;
import coroutines.CoroutineUtils;
import coroutines.DefaultCoroutine;
import com.google.android.material.shape.MaterialShapeDrawable;


import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.WeakHashMap;

import org.apache.commons.io.IOUtils;

import text.Concat;

import timber.log.Timber;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

import requests.Callback;
import requests.Request;

import settings.SettingsStore;




/**
 * Most members are static; copySafDirectory and the two interface methods need an instance such as
 * instance or defaultInstance.
 */
public class FileUtils implements ConfigProvider, Callback {

    public FileUtils() {}

    /**
     * Created during class initialisation, like defaultInstance in the static block, so both exist
     * before any static method runs.
     */
    public static final FileUtils instance = new FileUtils();

    /**
     * A present value is written as a header, then its body, then the size is patched back into
     * the header. A null value with writeNull writes one int equal to id and no size int; without
     * writeNull nothing is written, so the field is absent.
     */
    public static void writeParcelable(Parcel parcel, int id, Parcelable parcelable, int flags, boolean writeNull) {
        if (parcelable == null) {
            if (writeNull) {
                // empty field header
                parcel.writeInt(id | 0);
            }
            return;
        }
        int start = beginObjectHeader(parcel, id);
        // writeToParcel runs between the two header calls, so its bytes are exactly what
        // finishObjectHeader counts.
        parcelable.writeToParcel(parcel, flags);
        finishObjectHeader(parcel, start);
    }

    /**
     * Follows the same null and header scheme as writeParcelable, with Parcel.writeString as the
     * body.
     */
    public static void writeString(Parcel parcel, int id, String value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                parcel.writeInt(id | 0);
            }
            return;
        }
        int start = beginObjectHeader(parcel, id);
        parcel.writeString(value);
        finishObjectHeader(parcel, start);
    }

    /**
     * Layout is a header, the element count, then for each element either a single 0 for null or a
     * size int followed by the element's bytes. For example, {a, null}, where a writes 12 bytes,
     * gives count 2, then 12 and a's bytes, then 0.
     */
    public static void writeParcelableArray(Parcel parcel, int id, Parcelable[] parcelables, int flags, boolean writeNull) {
        if (parcelables == null) {
            if (writeNull) {
                parcel.writeInt(id | 0);
            }
            return;
        }
        int start = beginObjectHeader(parcel, id);
        int length = parcelables.length;
        parcel.writeInt(length);
        for (int i = 0; i < length; i++) {
            Parcelable item = parcelables[i];
            if (item == null) {
                parcel.writeInt(0);
            } else {
                // The position is kept so the 1 written next can be overwritten once the element's
                // length is known.
                int headerPosition = parcel.dataPosition();
                parcel.writeInt(1);
                int itemStart = parcel.dataPosition();
                item.writeToParcel(parcel, flags);
                int itemEnd = parcel.dataPosition();
                // the placeholder written above is replaced with the item's size
                parcel.setDataPosition(headerPosition);
                parcel.writeInt(itemEnd - itemStart);
                // Returning to itemEnd makes the next element append after this one instead of
                // over it.
                parcel.setDataPosition(itemEnd);
            }
        }
        finishObjectHeader(parcel, start);
    }

    /**
     * Searches the two arrays as parallel pairs, checking only the first min(keys.length,
     * values.length) entries, so extra keys are ignored. A null key matches a null entry, and the
     * first match wins on duplicates. For example, key "b" with keys {"a","b"} and values {"1"}
     * gives count 1 and returns null.
     */
    public static String findMappedValue(String key, String[] keys, String[] values) {
        int count = Math.min(keys.length, values.length);
        for (int i = 0; i < count; i++) {
            String candidate = keys[i];
            if (key == null && candidate == null || key != null && key.equals(candidate)) {
                return values[i];
            }
        }
        return null;
    }

    public static void copyDirectory(File srcDir, File destDir) throws IOException {
        Objects.requireNonNull(srcDir, "Source must not be null");
        if (!srcDir.exists()) {
            throw new FileNotFoundException(Concat.join("Source '", srcDir, "' does not exist"));
        }
        if (!srcDir.isDirectory()) {
            throw new IOException(Concat.join("Source '", srcDir, "' exists but is not a directory"));
        }
        // Canonical paths make the same directory match even when it is reached by different
        // spellings, such as a relative and an absolute path.
        if (srcDir.getCanonicalPath().equals(destDir.getCanonicalPath())) {
            throw new IOException("Source '" + srcDir + "' and destination '" + destDir + "' are the same");
        }
        File[] files;
        List<String> exclusionList;
        // when the destination lies inside the source, skip the entries copied into it
        if (destDir.getCanonicalPath().startsWith(srcDir.getCanonicalPath()) && (files = srcDir.listFiles()) != null
                && files.length > 0) {
            // The list is built before any copying starts, so it reflects the source's children at
            // that moment. For example, copying /a (children x and b) into /a/b gives /a/b/x and
            // /a/b/b; when the copy later recurses into /a/b, both are skipped instead of being
            // copied into themselves again.
            exclusionList = new ArrayList<>(files.length);
            for (int i = 0; i < files.length; i++) {
                exclusionList.add(new File(destDir, files[i].getName()).getCanonicalPath());
            }
        } else {
            exclusionList = null;
        }
        // Copies with no filter and keeps timestamps.
        doCopyDirectory(srcDir, destDir, null, true, exclusionList);
    }

    /**
     * Creates the destination's parent directories when they are missing. An existing destination
     * that is a directory is rejected later, inside copyFileContents, which also preserves the
     * timestamp.
     */
    public static void copyFile(File srcFile, File destFile) throws IOException {
        if (!srcFile.exists()) {
            throw new FileNotFoundException(Concat.join("Source '", srcFile, "' does not exist"));
        }
        if (srcFile.isDirectory()) {
            throw new IOException(Concat.join("Source '", srcFile, "' exists but is a directory"));
        }
        if (srcFile.getCanonicalPath().equals(destFile.getCanonicalPath())) {
            throw new IOException("Source '" + srcFile + "' and destination '" + destFile + "' are the same");
        }
        if (destFile.getParentFile() != null && !destFile.getParentFile().exists() && !destFile.getParentFile().mkdirs()) {
            throw new IOException(Concat.join("Destination '", destFile, "' directory cannot be created"));
        }
        if (destFile.exists() && !destFile.canWrite()) {
            throw new IOException(Concat.join("Destination '", destFile, "' exists but is read-only"));
        }
        copyFileContents(srcFile, destFile, true);
    }

    /**
     * Only type 1 yields AltCoroutine; 0 and every other value yield DefaultCoroutine.
     */
    public static CoroutineUtils createByType(int type) {
        if (type != 0) {
            if (type != 1) {
                return new DefaultCoroutine();
            }
            return new AltCoroutine();
        }
        return new DefaultCoroutine();
    }

    /**
     * Streams the bytes, closes both streams, then compares the file lengths as a completeness
     * check. If the copy fails, the streams are closed and the original error is rethrown;
     * failures while closing are swallowed.
     */
    public static void copyFileContents(File srcFile, File destFile, boolean preserveFileDate) throws IOException {
        if (destFile.exists() && destFile.isDirectory()) {
            throw new IOException(Concat.join("Destination '", destFile, "' exists but is a directory"));
        }
        InputStream input = new FileInputStream(srcFile);
        try {
            // The output is opened inside the input's try block, so the input is still closed if
            // the destination can't be opened.
            OutputStream output = new FileOutputStream(destFile);
            try {
                IOUtils.copy(input, output);
            } catch (Throwable error) {
                try {
                    output.close();
                } catch (IOException ignored) {}
                throw error;
            }
            try {
                output.close();
            } catch (IOException ignored) {}
        } catch (Throwable error) {
            try {
                input.close();
            } catch (IOException ignored) {}
            throw error;
        }
        try {
            input.close();
        } catch (IOException ignored) {}

        // A mismatch, such as a source that changed during the copy, raises IOException; the
        // partly written destination is not removed here.
        if (srcFile.length() != destFile.length()) {
            throw new IOException("Failed to copy full contents from '" + srcFile + "' to '" + destFile + "'");
        }

        // The result of setLastModified is ignored, so a failed date update does not fail the
        // copy.
        if (preserveFileDate) {
            destFile.setLastModified(srcFile.lastModified());
        }
    }

    /**
     * Tries a rename first and falls back to copy and delete. If the source can't be deleted after
     * the copy, the copy is removed and IOException is raised, so only the original remains.
     * Checked IOExceptions escape through sneakyThrow even though the signature declares none.
     */
    public static void moveFile(File srcFile, File destFile) {
        try {
            Objects.requireNonNull(srcFile, "Source must not be null");
            if (!srcFile.exists()) {
                throw new FileNotFoundException(Concat.join("Source '", srcFile, "' does not exist"));
            }
            if (srcFile.isDirectory()) {
                throw new IOException(Concat.join("Source '", srcFile, "' is a directory"));
            }
            if (destFile.exists()) {
                throw new IOException(Concat.join("Destination '", destFile, "' already exists"));
            }
            if (destFile.isDirectory()) {
                throw new IOException(Concat.join("Destination '", destFile, "' is a directory"));
            }
            if (!srcFile.renameTo(destFile)) {
                copyFile(srcFile, destFile);
                if (!srcFile.delete()) {
                    try {
                        if (destFile.isDirectory()) {
                            deleteContents(destFile);
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        destFile.delete();
                    } catch (Exception ignored) {
                    }
                    throw new IOException("Failed to delete original file '" + srcFile + "' after copy to '" + destFile + "'");
                }
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * openInputStream checks existence, type and readability first. InputStreamReader decodes with
     * the platform default charset. On failure the stream is closed before the error is rethrown.
     */
    public static String readFileToString(File file) throws IOException {
        InputStream input = null;
        String contents;
        try {
            input = openInputStream(file);
            StringWriter writer = new StringWriter();
            IOUtils.copy(new InputStreamReader(input), writer);
            contents = writer.toString();
        } catch (Throwable error) {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {}
            }
            throw error;
        }
        try {
            input.close();
        } catch (IOException ignored) {}
        return contents;
    }

    /**
     * Only a MaterialShapeDrawable background is changed, and it gets the value as its elevation;
     * any other background is left alone. Setting only on change skips a redundant update.
     */
    public static void setShapeAlpha(View view, float alpha) {
        Drawable background = view.getBackground();
        if (background instanceof MaterialShapeDrawable) {
            MaterialShapeDrawable drawable = (MaterialShapeDrawable) background;
            if (drawable.getElevation() != alpha) {
                drawable.setElevation(alpha);
            }
        }
    }

    /**
     * Acts only when elevation overlay is enabled. The loop stops at the first parent that is not
     * a View. For example, a parent at 2 and a grandparent at 4 give 6, which is passed to
     * setParentAbsoluteElevation if it differs from the current value.
     */
    public static void updateScrollOffset(View view, MaterialShapeDrawable drawable) {
        if (drawable.isElevationOverlayEnabled()) {
            ViewParent parent = view.getParent();
            float elevation = 0.0F;
            // sum the elevation of all ancestor views
            while (parent instanceof View) {
                elevation += ViewCompat.getElevation((View) parent);
                parent = parent.getParent();
            }
            if (drawable.getParentAbsoluteElevation() != elevation) {
                drawable.setParentAbsoluteElevation(elevation);
            }
        }
    }

    /**
     * Same field scheme as writeParcelable, with Parcel.writeBundle as the body.
     */
    public static void writeBundle(Parcel parcel, int id, Bundle bundle, boolean writeNull) {
        if (bundle == null) {
            if (writeNull) {
                parcel.writeInt(id | 0);
            }
            return;
        }
        int start = beginObjectHeader(parcel, id);
        parcel.writeBundle(bundle);
        finishObjectHeader(parcel, start);
    }

    /**
     * Same field scheme, with the binder written through writeStrongBinder as the body.
     */
    public static void writeBinder(Parcel parcel, int id, IBinder binder, boolean writeNull) {
        if (binder == null) {
            if (writeNull) {
                parcel.writeInt(id | 0);
            }
            return;
        }
        int start = beginObjectHeader(parcel, id);
        parcel.writeStrongBinder(binder);
        finishObjectHeader(parcel, start);
    }

    @Override
    public Object getConfig() {
        ConfigHolder holder = ConfigRegistry.holder;
        SettingsStore settingsStore = SettingsStore.instance;
        // The result is whatever load returns on the value taken from the SettingsStore singleton.
        return settingsStore.get().load();
    }

    /**
     * Copies a document tree recursively into a local directory. source must be a tree DocumentFile.
     * The destination takes the source's date only when this call
     * creates it.
     */
    public void copySafDirectory(DocumentFile source, File destination, ContentResolver resolver, boolean preserveFileDate) throws IOException {
        // These checks fail fast and report the parameters as srcDir, destDir and resolver.
        Intrinsics.checkNotNullParameter(source, "srcDir");
        Intrinsics.checkNotNullParameter(destination, "destDir");
        Intrinsics.checkNotNullParameter(resolver, "resolver");
        if (destination.exists()) {
            if (!destination.isDirectory()) {
                throw new IOException(Concat.join("Destination ", destination, " exists but is not a directory"));
            }
        } else {
            if (!destination.mkdirs()) {
                throw new IOException(Concat.join("Destination ", destination, " directory cannot be created"));
            }
            if (preserveFileDate) {
                Timber.d("Setting last modified for " + destination + " to " + source.lastModified());
                destination.setLastModified(source.lastModified());
            }
        }
        // Writability is checked at each directory level, after any creation.
        if (!destination.canWrite()) {
            throw new IOException(Concat.join("Destination ", destination, " cannot be written to"));
        }
        // Children that can't be listed give an empty list, so the copy is partial or empty
        // rather than an error.
        DocumentFile[] children = source.listFiles();
        // Subdirectories are copied depth-first. Each child name goes through resolveChild, so a
        // name that would resolve outside destination throws IOException.
        for (DocumentFile document : children) {
            if (document.isDirectory()) {
                String name = document.getName();
                Intrinsics.checkNotNull(name);
                copySafDirectory(document, resolveChild(destination, name), resolver, preserveFileDate);
            } else {
                String mimeType = document.getType();
                // An entry counts as a file only when its MIME type is non-empty and not the
                // directory type; entries with no type are skipped without error.
                boolean isFile = (!"vnd.android.document/directory".equals(mimeType) && !TextUtils.isEmpty(mimeType)) ? true : false;
                if (isFile) {
                    String name = document.getName();
                    Intrinsics.checkNotNull(name);
                    File file = resolveChild(destination, name);
                    if (file.exists() && file.isDirectory()) {
                        throw new IOException(Concat.join("Destination ", file, " exists but is a directory"));
                    }
                    // If the resolver returns null, nothing is written. The length check below
                    // then compares against whatever file already exists, which has length 0 when
                    // there is none.
                    InputStream input = resolver.openInputStream(document.getUri());
                    if (input != null) {
                        Throwable inputError = null;
                        try {
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            Throwable outputError = null;
                            try {
                                // Copies in 8192-byte chunks until read returns a negative count.
                                byte[] buffer = new byte[8192];
                                while (true) {
                                    int read = input.read(buffer);
                                    if (read < 0) {
                                        break;
                                    }
                                    fileOutputStream.write(buffer, 0, read);
                                }
                            } catch (Throwable error) {
                                outputError = error;
                                throw error;
                            } finally {
                                // closeFinally closes the stream and, when a copy error is
                                // pending, attaches any close failure to it so the copy error is
                                // not masked.
                                CloseableKt.closeFinally(fileOutputStream, outputError);
                            }
                        } catch (Throwable error) {
                            inputError = error;
                            throw error;
                        } finally {
                            CloseableKt.closeFinally(input, inputError);
                        }
                    }
                    // The date is copied only after the sizes match exactly.
                    if (document.length() != file.length()) {
                        throw new IOException("Failed to copy full contents from " + document + " to " + file);
                    } else if (preserveFileDate) {
                        file.setLastModified(document.lastModified());
                    }
                }
            }
        }
    }

    /**
     * Rejects a name whose canonical path is not under the directory, but returns the
     * non-canonical child. For example, directory /d with name ../e gives /e, which does not start
     * with /d/, so it throws; a name of "." gives /d, which also fails. The separator is added so
     * that /d2/x is not accepted under /d.
     */
    private static File resolveChild(File directory, String name) throws IOException {
        File child = new File(directory, name);
        String base = directory.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!child.getCanonicalPath().startsWith(prefix)) {
            throw new IOException("Entry '" + name + "' is outside of destination " + directory);
        }
        return child;
    }

    /**
     * Shifts 0 to 4 up by one, to 1 to 5; any other value, negatives included, maps to 0.
     */
    public static int mapEnumIndex(int enumIndex) {
        if (enumIndex == 0) {
            return 1;
        }
        if (enumIndex == 1) {
            return 2;
        }
        if (enumIndex == 2) {
            return 3;
        }
        if (enumIndex == 3) {
            return 4;
        }
        return enumIndex != 4 ? 0 : 5;
    }

    // writes a header with a placeholder size, which finishObjectHeader fills in
    public static int beginObjectHeader(Parcel parcel, int id) {
        // The id is OR-ed with a mask that sets the upper 16 bits, so only an id that fits in the
        // lower 16 bits keeps its bits unchanged.
        parcel.writeInt(id | 0xffff0000);
        parcel.writeInt(0);
        // The returned position is just past the placeholder. Everything written to the parcel
        // before finishObjectHeader is counted in the size.
        return parcel.dataPosition();
    }

    /**
     * A thread with no Looper gets false, since myLooper then returns null.
     */
    public static final boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * The same reference, including both null, is equal; otherwise the result comes from
     * first.equals, so a null first with a non-null second gives false.
     */
    public static boolean objectsEqual(Object first, Object second) {
        return (first == second) || ((first != null) && (first.equals(second)));
    }

    /**
     * start - 4 is the placeholder int that beginObjectHeader wrote. For example, a body of two
     * ints gives a size of 8. The position is restored to end so later writes follow the field.
     */
    public static void finishObjectHeader(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    /**
     * Appends the simple class name, an opening brace and the identity hash in hex; nothing here
     * closes the brace. When the simple name is empty, the full class name is used instead, cut to
     * the part after the last occurrence of the searched character when that lies past index 0.
     */
    public static void appendIdentity(Object object, StringBuilder stringBuilder) {
        if (object == null) {
            stringBuilder.append("null");
            return;
        }
        String simpleName = object.getClass().getSimpleName();
        if (simpleName.length() <= 0) {
            simpleName = object.getClass().getName();
            int lastIndexOf = simpleName.lastIndexOf(46);
            if (lastIndexOf > 0) {
                simpleName = simpleName.substring(lastIndexOf + 1);
            }
        }
        stringBuilder.append(simpleName);
        stringBuilder.append('{');
        stringBuilder.append(Integer.toHexString(System.identityHashCode(object)));
    }

    /**
     * Indexed by a 4-bit value from 0 to 15.
     */
    public final static char[] HEX_UPPER_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * bytesToHex uses only the uppercase table.
     */
    public final static char[] HEX_LOWER_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};


    /**
     * Writes two uppercase digits per byte, high half first; masking with 0xFF stops sign
     * extension, so byte -1 gives "FF". With withoutTrailingZeroByte, a zero final byte is
     * dropped: {0x1A, 0x00} gives "1A" instead of "1A00". Only the last byte is checked, so zeros
     * elsewhere stay.
     */
    public static String bytesToHex(byte[] hash, boolean withoutTrailingZeroByte) {
        final int length = hash.length;
        final StringBuilder hex = new StringBuilder(length + length);
        for (int i = 0; i < length; i++) {
            if (!withoutTrailingZeroByte || i != length - 1 || (hash[i] & 0xFF) != 0) {
                hex.append(HEX_UPPER_DIGITS[(hash[i] & 0xF0) >>> 4]);
                hex.append(HEX_UPPER_DIGITS[hash[i] & 0x0F]);
            } else {
                break;
            }
        }
        return hex.toString();
    }


    /**
     * Assigned in the static block below.
     */
    public static final FileUtils defaultInstance;


    /**
     * Calls forceDelete on every child and keeps going past failures. Only the last IOException is
     * rethrown, through sneakyThrow, after all children have been tried. The directory itself is
     * kept. A missing path or a non-directory raises IllegalArgumentException.
     */
    public static void deleteContents(File directory) {
        try {
            if (!directory.exists()) {
                throw new IllegalArgumentException(directory + " does not exist");
            } else if (!directory.isDirectory()) {
                throw new IllegalArgumentException(directory + " is not a directory");
            } else {
                File[] files = directory.listFiles();
                if (files == null) {
                    throw new IOException("Failed to list contents of " + directory);
                } else {
                    IOException exception = null;

                    for (int i = 0; i < files.length; ++i) {
                        File file = files[i];

                        try {
                            forceDelete(file);
                        } catch (IOException e) {
                            exception = e;
                        }
                    }

                    if (exception != null) {
                        throw exception;
                    }
                }
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * A missing directory is a no-op. Contents are removed first because File.delete only removes
     * empty directories.
     */
    public static void deleteDirectory(File directory) throws IOException {
        if (!directory.exists()) {
            return;
        }
        deleteContents(directory);
        if (!directory.delete()) {
            throw new IOException(Concat.join("Unable to delete directory ", directory, "."));
        }
    }

    /**
     * Recursive worker for copyDirectory. The filter, if given, applies at every level. A
     * directory's date is preserved only when this call creates it, and it is set before its
     * children are copied.
     */
    public static void doCopyDirectory(File srcDir, File destDir, FileFilter filter, boolean preserveFileDate, List<String> exclusionList) throws IOException {
        if (destDir.exists()) {
            if (!destDir.isDirectory()) {
                throw new IOException(Concat.join("Destination '", destDir, "' exists but is not a directory"));
            }
        } else {
            if (!destDir.mkdirs()) {
                throw new IOException(Concat.join("Destination '", destDir, "' directory cannot be created"));
            }

            if (preserveFileDate) {
                destDir.setLastModified(srcDir.lastModified());
            }
        }

        if (!destDir.canWrite()) {
            throw new IOException(Concat.join("Destination '", destDir, "' cannot be written to"));
        } else {
            File[] files;
            if (filter == null) {
                files = srcDir.listFiles();
            } else {
                files = srcDir.listFiles(filter);
            }

            if (files == null) {
                throw new IOException("Failed to list contents of " + srcDir);
            } else {
                for (int i = 0; i < files.length; ++i) {
                    File destFile = new File(destDir, files[i].getName());
                    // An excluded entry is skipped together with its whole subtree.
                    if (exclusionList == null || !exclusionList.contains(files[i].getCanonicalPath())) {
                        if (files[i].isDirectory()) {
                            doCopyDirectory(files[i], destFile, filter, preserveFileDate, exclusionList);
                        } else {
                            copyFileContents(files[i], destFile, preserveFileDate);
                        }
                    }
                }
            }
        }
    }


    /**
     * Directories are removed recursively through deleteDirectory. For a file, existence is
     * checked before the delete, so a failure on a missing file is reported as
     * FileNotFoundException rather than IOException.
     */
    public static void forceDelete(File file) throws IOException {
        if (file.isDirectory()) {
            deleteDirectory(file);
        } else {
            boolean filePresent = file.exists();
            if (!file.delete()) {
                if (!filePresent) {
                    throw new FileNotFoundException("File does not exist: " + file);
                }

                throw new IOException("Unable to delete file: " + file);
            }
        }

    }

    static {
        defaultInstance = new FileUtils();
    }


    /**
     * Returns the google_app_id string resource, or null if it is not found.
     */
    @Nullable
    public static String readGoogleAppId(Context context, @Nullable String googleAppId, @Nullable String packageName) {
        // Make sure we have the context.
        Objects.requireNonNull(context, "null reference");
        Resources resources = context.getResources();
        // Find the google app id value from the resources.
        int resourceId = resources.getIdentifier("google_app_id", "string",
                TextUtils.isEmpty(packageName) ? PackageHelper.getPackageName(context) : packageName);
        String appId = null;
        // getIdentifier returns 0 when no such resource exists. A null or empty packageName falls
        // back to PackageHelper.getPackageName. A found id whose lookup still throws
        // NotFoundException also yields null.
        if (resourceId != 0) {
            try {
                appId = resources.getString(resourceId);
            } catch (Resources.NotFoundException ignored) {
            }
        }
        return appId;
    }

    /**
     * Checks in two stages: the runtime permission for this process, then the app op mapped to
     * that permission. Returns PERMISSION_DENIED, PERMISSION_GRANTED or PERMISSION_DENIED_APP_OP.
     */
    public static int checkAppPermission(Context context, String permission) {
        int myPid = Process.myPid();
        int myUid = Process.myUid();
        String packageName = context.getPackageName();

        if (context.checkPermission(permission, myPid, myUid) == PackageManager.PERMISSION_DENIED) {
            return PackageManager.PERMISSION_DENIED;
        }

        // Below API 23 no op is looked up, so a granted permission is the final answer.
        int sdkInt = Build.VERSION.SDK_INT;
        String op = sdkInt >= Build.VERSION_CODES.M
                ? AppOpsManager.permissionToOp(permission)
                : null;

        if (op == null) {
            return PackageManager.PERMISSION_GRANTED;
        }

        // Without a package name, the first package sharing this uid is used; if there is none,
        // the result is denied.
        if (packageName == null) {
            String[] packages = context.getPackageManager().getPackagesForUid(myUid);
            if (packages == null || packages.length <= 0) {
                return PackageManager.PERMISSION_DENIED;
            }
            packageName = packages[0];
        }

        int callerUid = Process.myUid();
        String callerPackage = context.getPackageName();
        boolean isSameApp = (callerUid == myUid)
                && Objects.equals(callerPackage, packageName);
        int mode;
        // On API 29 and later, the op is checked for the Binder calling uid and then for this uid
        // with the op package name, and both must allow it. Otherwise the compat proxy-op note
        // decides.
        if (isSameApp && sdkInt >= Build.VERSION_CODES.Q) {
            AppOpsManager manager = context.getSystemService(AppOpsManager.class);
            mode = manager.checkOpNoThrow(op, Binder.getCallingUid(), packageName);
            if (mode == AppOpsManager.MODE_ALLOWED) {
                mode = manager.checkOpNoThrow(op, myUid, context.getOpPackageName());
            }
        } else {
            mode = AppOpsManagerCompat.noteProxyOpNoThrow(context, op, packageName);
        }

        if (mode != AppOpsManager.MODE_ALLOWED) {
            // denied by the app op
            return PermissionChecker.PERMISSION_DENIED_APP_OP;
        }
        return PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Must be assigned before getAppContext is called.
     */
    public static Context appContext;
    /**
     * Must be assigned before getAppRootDir is called.
     */
    public static String appRootDir;
    public static String webSite;

    public static final Context getAppContext() {
        Context context = appContext;
        if (context != null)
            return context;
        // This call always throws, so throw null is never reached.
        Intrinsics.throwUninitializedPropertyAccessException("appContext");
        throw null;
    }

    public static final String getAppRootDir() {
        String rootDir = appRootDir;
        if (rootDir != null)
            return rootDir;
        // Same pattern as getAppContext: a null value throws the uninitialised-property exception.
        Intrinsics.throwUninitializedPropertyAccessException("appRootDir");
        throw null;
    }

        /**
         * Checks if a File object refers to an existing file on the filesystem.
         */
        public static boolean isExistingFile(File file) {
            // A null file is reported as IllegalArgumentException instead of returning false.
            if (file == null) {
                throw new IllegalArgumentException("No specified file");
            }
            return file.exists();
        }

        ///// miscellaneous/utility methods //////

        public static String interleave(String s, String t) {
            // Alternates characters starting with s. s must be as long as t or one character
            // longer, or IllegalArgumentException is thrown. For example, "ace" and "bd" give
            // "abcde".
            final int sLength = s.length();
            final int tLength = t.length();
            if (sLength - tLength < 0 || sLength - tLength > 1)
                throw new IllegalArgumentException("Invalid input received");

            final StringBuilder sb = new StringBuilder(sLength + tLength);
            for (int i = 0; i < s.length(); i++) {
                sb.append(s.charAt(i));
                if (t.length() > i) {
                    sb.append(t.charAt(i));
                }
            }
            return sb.toString();
        }


        public static FileInputStream openInputStream(File file) throws IOException {
            // Checks existence, then directory, then readability, so each failure gets its own
            // message.
            if (!file.exists()) {
                throw new FileNotFoundException(Concat.join("File '", file, "' does not exist"));
            } else if (file.isDirectory()) {
                throw new IOException(Concat.join("File '", file, "' exists but is a directory"));
            } else if (!file.canRead()) {
                throw new IOException(Concat.join("File '", file, "' cannot be read"));
            } else {
                return new FileInputStream(file);
            }
        }

        /**
         * An existing file must be a writable non-directory; a missing file gets its parent
         * directories created first. FileOutputStream truncates an existing file. IOException
         * escapes unchecked through sneakyThrow.
         */
        public static FileOutputStream openOutputStream(File file) {
            try {
                if (file.exists()) {
                    if (file.isDirectory()) {
                        throw new IOException(Concat.join("File '", file, "' exists but is a directory"));
                    }

                    if (!file.canWrite()) {
                        throw new IOException(Concat.join("File '", file, "' cannot be written to"));
                    }
                } else {
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists() && !parent.mkdirs()) {
                        throw new IOException(Concat.join("File '", file, "' could not be created"));
                    }
                }

                return new FileOutputStream(file);
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public Object onRequestFinished(Request request) {
            // finish is called only when the request is not already done, so a repeated callback
            // does not finish it twice; the method always returns null.
            if (!request.isDone()) {
                request.finish();
            }
            return null;
        }

        // rethrows a checked exception from a method that does not declare it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is erased, so the checked exception propagates unchanged. The
            // RuntimeException return type lets callers write throw sneakyThrow(e), so the
            // compiler sees that path end.
            throw (T) thrown;
        }
}
