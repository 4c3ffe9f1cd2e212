/*
 * Accepts only files whose whole name is "writer_" followed by exactly twelve digits and ".zip",
 * matched case-sensitively, such as "writer_123456789012.zip". The pattern is compiled on each
 * call.
 */
package app.document;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public final class WriterBackupFilter implements FileFilter {
    
    public static final WriterBackupFilter INSTANCE = new WriterBackupFilter();

    @Override
    public final boolean accept(File pathname) {
        String name = pathname.getName();
        Intrinsics.checkNotNullExpressionValue(name, "pathname.name");
        Pattern pattern = Pattern.compile("^writer_\\d{12}\\.zip");
        Intrinsics.checkNotNullExpressionValue(pattern, "compile(pattern)");
        return pattern.matcher(name).matches();
    }

}
