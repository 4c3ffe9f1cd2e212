// Stand-in for Firebase Installations, the installation-id source of the dead Remote Config branches
// merged into app classes: no installation service here, so both calls fail.
package com.google.firebase.installations;

import async.Task;
import async.Tasks;

public final class FirebaseInstallationsApi {
    public Task<String> getId() {
        return Tasks.forException(new IllegalStateException("no installations service"));
    }

    public Task<InstallationTokenResult> getToken(boolean forceRefresh) {
        return Tasks.forException(new IllegalStateException("no installations service"));
    }
}
