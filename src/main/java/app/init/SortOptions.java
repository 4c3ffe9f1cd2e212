/*
 * Maps a stored sort order to its analytics name: 0 is title, 1 is title_reverse and 2 is
 * modified.
 */
package app.init;

import java.util.Arrays;
import java.util.List;

/** The analytics names of the sort orders, indexed by the stored order. */
public final class SortOptions {
    public static final List<String> SORT_NAMES = Arrays.asList("title", "title_reverse", "modified");
}
