// Stand-in for the method-trace helper that the build tool wove into the app: it logs a method's
// entry and arguments through Timber.
package trace;

import timber.log.Timber;

public class TraceBuilder {
    private final StringBuilder text;

    public TraceBuilder(String className, String methodName) {
        text = new StringBuilder("\u21e2 ").append(className).append('.').append(methodName).append('[');
    }

    public void addArgument(String name, Object value) {
        text.append(name).append('=').append(value).append(' ');
    }

    public void log() { Timber.v("%s]", text); }
}
