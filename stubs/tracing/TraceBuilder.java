// Stand-in: the same method-trace helper under a second package name.
package tracing;

public class TraceBuilder extends trace.TraceBuilder {
    public TraceBuilder(String className, String methodName) {
        super(className, methodName);
    }
}
