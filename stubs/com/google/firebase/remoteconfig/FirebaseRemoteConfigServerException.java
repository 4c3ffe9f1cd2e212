// Stand-in for Firebase Remote Config's server error with its HTTP status; only dead library branches
// merged into app classes use it.
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigServerException extends Exception {
    public final int httpStatusCode;

    /**
     * The code argument is dropped, while the library keeps it.
     */
    public FirebaseRemoteConfigServerException(int httpStatusCode, String message, int code) {
        super(message);
        this.httpStatusCode = httpStatusCode;
    }
}
