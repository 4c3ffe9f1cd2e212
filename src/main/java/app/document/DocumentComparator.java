package app.document;

import android.text.TextUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;

import archive.ArchiveNames;

import archive.EntryList;

public final class DocumentComparator implements Comparator {

    public static final DocumentComparator REVERSE_STRING_ORDER = new DocumentComparator(0);
    public static final DocumentComparator TITLE_ORDER = new DocumentComparator(1);
    public static final DocumentComparator TITLE_REVERSE_ORDER = new DocumentComparator(2);
    public static final DocumentComparator MODIFIED_TIME_ORDER = new DocumentComparator(3);
    public static final DocumentComparator NAME_ORDER = new DocumentComparator(4);
    public static final DocumentComparator FILE_NAME_ORDER = new DocumentComparator(5);
    public static final DocumentComparator FILE_NAME_PREFIX_ORDER = new DocumentComparator(6);

    public final int kind;

    public DocumentComparator(int kind) {
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final int compare(Object lhs, Object rhs) {
        switch (kind) {
            case 0:
                 String left = (String) lhs;
                 String right = (String) rhs;
                 Intrinsics.checkNotNullExpressionValue(left, "lhs");
                 return right.compareTo(left);
            case 1: {
                    Document d1 = (Document) lhs;
                    Document d2 = (Document) rhs;
                    String t1 = d1.getTitleOrEmpty();
                    String t2 = d2.getTitleOrEmpty();
                    boolean empty1 = TextUtils.isEmpty(t1);
                    boolean empty2 = TextUtils.isEmpty(t2);
                    if (empty1 && empty2) {
                        return 0;
                    }
                    if (empty1) {
                        return -1;
                    }
                    if (empty2) {
                        return 1;
                    }
                    // Titles starting with \u0001 are sorted before all others
                    Intrinsics.checkNotNull(t1);
                    boolean special1 = t1.charAt(0) == '\u0001';
                    Intrinsics.checkNotNull(t2);
                    boolean special2 = t2.charAt(0) == '\u0001';
                    if (special1 && !special2) {
                        return -1;
                    }
                    if (special2 && !special1) {
                        return 1;
                    }
                    return DocumentUtils.COLLATOR.compare(t1, t2);
            }
            case 2: {
                    Document d1 = (Document) lhs;
                    Document d2 = (Document) rhs;
                    String t1 = d1.getTitleOrEmpty();
                    String t2 = d2.getTitleOrEmpty();
                    boolean empty1 = TextUtils.isEmpty(t1);
                    boolean empty2 = TextUtils.isEmpty(t2);
                    if (empty1 && empty2) {
                        return 0;
                    }
                    if (empty1) {
                        return -1;
                    }
                    if (empty2) {
                        return 1;
                    }
                    // Titles starting with \u0001 stay first; the rest is in reverse collation order
                    Intrinsics.checkNotNull(t1);
                    boolean special1 = t1.charAt(0) == '\u0001';
                    Intrinsics.checkNotNull(t2);
                    boolean special2 = t2.charAt(0) == '\u0001';
                    if (special1 && !special2) {
                        return -1;
                    }
                    if (special2 && !special1) {
                        return 1;
                    }
                    return DocumentUtils.COLLATOR.compare(t2, t1);
            }
            case 3: {
                    Document d1 = (Document) lhs;
                    Document d2 = (Document) rhs;
                    if (d1.getModifiedTime() < d2.getModifiedTime()) {
                        return -1;
                    }
                    if (d1.getModifiedTime() > d2.getModifiedTime()) {
                        return 1;
                    }
                    return 0;
            }
            case 4:
                 EntryList.Entry entry1 = (EntryList.Entry) lhs;
                 EntryList.Entry entry2 = (EntryList.Entry) rhs;
                 return entry1.getName().compareTo(entry2.getName());
            case 5:

                 File file5 = (File) lhs;
                 File file6 = (File) rhs;
                 Charset charset5 = ArchiveNames.CHARSET;
                 return file5.getName().compareTo(file6.getName());

            default:

                 File file1 = (File) lhs;
                 File file2 = (File) rhs;
                 Charset charset = ArchiveNames.CHARSET;
                 int prefixLength = ArchiveNames.PREFIX_LENGTH;
                 String prefix1 = file1.getName().substring(0, prefixLength);
                 String prefix2 = file2.getName().substring(0, prefixLength);
                 return prefix1.compareTo(prefix2);
        }
    }

}
