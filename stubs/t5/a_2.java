// Stand-in for the method-trace helper under its minified name: b adds an argument, c logs the entry.
package t5;

public final class a_2 extends trace.TraceBuilder {
    public a_2(String className, String methodName) {
        super(className, methodName);
    }

    public void b(String name, Object value) { addArgument(name, value); }
    public void c() { log(); }
}
