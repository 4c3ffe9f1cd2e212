/*
 * Runs a stored Callback on its own thread, invoking it once per run call.
 */
package app.worker;

import callback.Callback;
import core.Result;

public final class TaskThread extends Thread {

    public final Callback<Result> task;

    public TaskThread(Callback<Result> task) {
        super();

        this.task = task;
    }

    @Override
    public void run() {
        // Runs on the new thread only after start(); calling run() directly executes on the
        // caller's thread.
        task.invoke();
    }
}
