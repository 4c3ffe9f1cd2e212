// Stand-in for a Crashlytics internal; only the unused comparator kinds of DocumentComparator use it.
package archive;

public final class EntryList {
    /** A named report entry. */
    public static final class Entry {
        private final String name;

        public Entry(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
