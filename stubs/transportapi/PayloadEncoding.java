// Stand-in for Google datatransport's Encoding (a library internal merged into app/billing/tasks).
package transportapi;

public class PayloadEncoding {
}
