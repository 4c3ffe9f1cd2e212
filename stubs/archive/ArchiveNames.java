// Stand-in for a Crashlytics internal; only the unused comparator kinds of DocumentComparator use it.
package archive;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class ArchiveNames {
    public static final Charset CHARSET = StandardCharsets.UTF_8;
    public static final int PREFIX_LENGTH = 15;
}
