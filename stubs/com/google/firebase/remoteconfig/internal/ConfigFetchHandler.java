// Stand-in for Firebase Remote Config's ConfigFetchHandler; only dead library branches merged into
// app classes (HomeCallbacks, TaskCallback) use it.
package com.google.firebase.remoteconfig.internal;

import com.google.firebase.installations.FirebaseInstallationsApi;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.Executor;

import async.Continuation;
import async.Task;
import async.Tasks;

/** The remote-config fetch handler. */
public final class ConfigFetchHandler {
    /**
     * Null here, where the library holds a fixed table of backoff steps.
     */
    public static int[] BACKOFF_TIME_DURATIONS_IN_MINUTES;
    public final ConfigMetadataClient frcMetadata = new ConfigMetadataClient();
    public final FirebaseInstallationsApi firebaseInstallations = new FirebaseInstallationsApi();
    /**
     * Runs each task at once on the calling thread, not on a background executor.
     */
    public final Executor executor = Runnable::run;

    /** A fetch response. */
    public static final class FetchResponse {
        public FetchResponse(Date fetchTime, int status, Object configs, String templateVersion) {
        }
    }

    /** The fetch step after the installation id and token are known: no server here, so it fails. */
    public static final class FetchContinuation implements Continuation {
        public FetchContinuation(ConfigFetchHandler handler, Task idTask, Task tokenTask, Date now, Map params) {
        }

        @Override
        public Object then(Task task) {
            return Tasks.forException(new java.io.IOException("no remote config server"));
        }
    }
}
