/*
 * Holds one download id, set at construction and publicly writable.
 */
package co.jalvanor.writer.event;

public final class EventDownload {

    public long downloadId;

    public EventDownload(long downloadFileId) {
        this.downloadId = downloadFileId;
    }

}
