// Stand-in for the method-trace helper that the build tool wove into the app: it logs a method's
// entry and arguments through Timber.
package trace;

import timber.log.Timber;

public class TraceBuilder {
    private final StringBuilder text;

    public TraceBuilder(String className, String methodName) {
        text = new StringBuilder("\u21e2 ").append(className).append('.').append(methodName).append('[');
    }

    public void addArgument(String name, Object value) { append(name, value); }
    public void addParam(String name, Object value) { append(name, value); }
    public void addIntParam(String name, int value) { append(name, value); }
    public void put(String name, Object value) { append(name, value); }
    public void putInt(String name, int value) { append(name, value); }
    public void putArg(String name, Object value) { append(name, value); }
    public void param(String name, Object value) { append(name, value); }

    private void append(String name, Object value) {
        text.append(name).append('=').append(value).append(' ');
    }

    public void log() { Timber.v("%s]", text); }
    public void begin() { log(); }
    public void logEntry() { log(); }
    public void start() { log(); }
}
