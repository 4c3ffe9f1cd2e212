package app.document;

import java.util.LinkedList;

/**
 * The folders opened from the root: push adds the newest at index 0, pop removes it, and
 * the root stays at the last index.
 */
public final class PathStack extends LinkedList<String> {
}
