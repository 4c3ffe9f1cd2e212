/*
 * Wraps a code and a message; only code 0 counts as success, and toString shows both, so code 3
 * with "x" prints "BillingResult: x (response: 3)".
 */
package co.jalvanor.writer.billing;

/** The outcome of an in-app billing step: a response code (0 = OK, 3 = billing unavailable) and a message. */
public final class BillingResult {
    private final int code;
    private final String message;

    public BillingResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response: " + code + ")";
    }
}
