// Stand-in for Google datatransport's TransportContext under its minified name: b() is the
// backend name.
package a2;

public abstract class p_2 {
    public abstract String b();
}
