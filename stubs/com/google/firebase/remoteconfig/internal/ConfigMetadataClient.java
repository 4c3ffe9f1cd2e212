// Stand-in for Firebase Remote Config's ConfigMetadataClient; only dead library branches merged into
// app classes use it.
package com.google.firebase.remoteconfig.internal;

import android.content.SharedPreferences;

import java.util.Date;

/** The remote-config fetch metadata. */
public final class ConfigMetadataClient {
    public static final Date LAST_FETCH_TIME_NO_FETCH_YET = new Date(-1L);
    public static final Date NO_BACKOFF_TIME = new Date(-1L);
    public SharedPreferences frcMetadata;
    public final Object frcInfoLock = new Object();

    public BackoffMetadata getBackoffMetadata() {
        // Throws when the preferences are null.
        return new BackoffMetadata(new Date(frcMetadata.getLong("backoff_end_time_in_millis", -1L)));
    }

    /**
     * Stores nothing, while the library writes both values to its preferences.
     */
    public void setRealtimeBackoffMetadata(int numFailedStreams, Date backoffEndTime) {}

    /** The backoff state. */
    public static final class BackoffMetadata {
        public final Date backoffEndTime;

        BackoffMetadata(Date backoffEndTime) {
            this.backoffEndTime = backoffEndTime;
        }
    }
}
