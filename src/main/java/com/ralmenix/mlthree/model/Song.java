/*
 * Holds one track's metadata, filled either by Gson through the serialized JSON names or by the
 * constructor, together with download state: a system download id and a progress value.
 * _downloadProgress is volatile because a background thread can write it while the main thread
 * reads it.
 */
package com.ralmenix.mlthree.model;

import com.google.gson.annotations.SerializedName;

public class Song {

    @SerializedName("uri")
    private       String _uri;
    @SerializedName("title")
    private       String _title;
    @SerializedName("user_id")
    private       String _userId;
    @SerializedName("stream_url")
    private       String _streamUrl;
    @SerializedName("download_url")
    private       String _downloadUrl;
    @SerializedName("artwork_url")
    private       String _artworkUrl;
    @SerializedName("permalink_url")
    private       String _permalinkUrl;
    @SerializedName("attachments_uri")
    private       String _attachmentsUri;
    /**
     * Id from the system download service once enqueued; 0 until then.
     */
    private       long   _downloadManagerId;
    /**
     * -1 means idle or failed and 0–100 is the percentage; starting at -1 makes a fresh row show a
     * reset button.
     */
    private volatile int    _downloadProgress = -1;

    /**
     * One link fills both the stream and download URLs; _uri, _userId and _attachmentsUri are not
     * set here.
     */
    public Song(String title, String artworkUrl, String streamLink, String permalink) {
        _downloadUrl = streamLink;
        _streamUrl = streamLink;
        _title = title;
        _artworkUrl = artworkUrl;
        _permalinkUrl = permalink;
    }

    public long getDownloadManagerId() {
        return _downloadManagerId;
    }

    public void setDownloadManagerId(long downloadManagerId) {
        _downloadManagerId = downloadManagerId;
    }

    public int getDownloadProgress() {
        return _downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        _downloadProgress = downloadProgress;
    }

    public String getStreamUrl() {
        return _streamUrl;
    }

    public String getArtworkUrl() {
        return _artworkUrl;
    }

    public String getTitle() {
        return _title;
    }

    public String getUri() {
        return _uri;
    }

    public String getDownloadUrl() {
        return _downloadUrl;
    }

    public String getUserId() {
        return _userId;
    }

    /**
     * Only the title is included, which keeps log lines short.
     */
    @Override
    public String toString() {
        return "Song{" +
                _title +
                '}';
    }
}
