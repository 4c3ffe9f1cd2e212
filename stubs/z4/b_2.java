// Stand-in for Google datatransport's TransportScheduleCallback under its minified name.
package z4;

public interface b_2 {
    void a(Exception error);
}
