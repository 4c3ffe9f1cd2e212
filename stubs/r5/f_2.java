// Stand-in for a Firebase/Google library internal under its minified name; only dead library branches merged into app classes use it.
package r5;

import com.google.firebase.remoteconfig.internal.b_2;

import java.util.Date;
import java.util.Map;

import async.Continuation;
import async.Task;
import async.Tasks;

/** The fetch step after the installation id and token are known: no server here, so it fails. */
public final class f_2 implements Continuation {
    public f_2(b_2 handler, Task idTask, Task tokenTask, Date now, Map params) {
    }

    @Override
    public Object then(Task task) {
        return Tasks.forException(new java.io.IOException("no remote config server"));
    }
}
