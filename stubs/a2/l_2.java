// Stand-in for Google datatransport's EventInternal under its minified name.
package a2;

public abstract class l_2 {
}
