// Stand-in for Google datatransport's TransportBackend under its minified name: b decorates an
// event.
package b2;

public interface l_2 {
    a2.l_2 b(a2.l_2 event);
}
