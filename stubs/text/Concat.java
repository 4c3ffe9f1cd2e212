// Stand-in for the small text-joining helpers that the compiled code calls in place of string
// concatenation.
package text;

public final class Concat {
    public static String join(String before, Object value, String after) {
        return before + value + after;
    }

    public static String append(StringBuilder builder, int value, String after) {
        return builder.append(value).append(after).toString();
    }
}
