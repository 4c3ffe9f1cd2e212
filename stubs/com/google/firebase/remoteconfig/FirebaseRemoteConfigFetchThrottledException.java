// Stand-in for Firebase Remote Config's exception for a fetch refused because of throttling; only
// dead library branches merged into app classes use it.
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigFetchThrottledException extends Exception {
    public final long throttleEndTimeMillis;

    public FirebaseRemoteConfigFetchThrottledException(String message, long throttleEndTimeMillis) {
        super(message);
        this.throttleEndTimeMillis = throttleEndTimeMillis;
    }
}
