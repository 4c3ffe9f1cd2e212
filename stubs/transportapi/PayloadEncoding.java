// Stand-in for Google datatransport's Encoding (a library internal merged into app/billing/tasks and
// markdown/TaskCallback).
package transportapi;

public class PayloadEncoding {
}
