// Stand-in for Firebase Remote Config's ConfigRealtimeHttpClient; only dead library branches merged
// into app classes use it.
package com.google.firebase.remoteconfig.internal;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigServerException;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Date;

/** The remote-config realtime client: nothing to connect to here. */
public class ConfigRealtimeHttpClient {
    public int httpRetriesRemaining;
    public final ConfigMetadataClient metadataClient = new ConfigMetadataClient();

    public void setIsHttpConnectionRunning(boolean connectionRunning) {}
    public void closeRealtimeHttpStream(HttpURLConnection connection) { connection.disconnect(); }
    public boolean isStatusCodeRetryable(int responseCode) { return responseCode == 408 || responseCode >= 500; }
    public void updateBackoffMetadataWithLastFailedStreamConnectionTime(Date lastFailedTime) {}
    /**
     * Reads nothing and returns an empty string, while the library parses the error body.
     */
    public String parseForbiddenErrorResponseMessage(InputStream stream) { return ""; }
    public void propagateErrors(FirebaseRemoteConfigServerException exception) {}
    /**
     * Schedules no retry, unlike the library.
     */
    public void retryHttpConnectionWhenBackoffEnds() {}
    public ConfigAutoFetch startAutoFetch(HttpURLConnection connection) { return new ConfigAutoFetch(); }

    /** The stream listener. */
    public static final class ConfigAutoFetch {
        public void listenForNotifications() {}
    }
}
