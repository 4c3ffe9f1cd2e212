// Stand-in for a Google datatransport / Firebase library internal merged into markdown/TaskCallback (dead library branches).
package async;

public abstract class Task {
    public abstract boolean isSuccessful();

    public abstract Object getResult();

    public abstract Exception getException();
}
