/*
 * Holds one track's metadata, filled from JSON by Gson through the SerializedName keys or set by
 * the constructor, plus two fields the download code writes: the system download id and a progress
 * value.
 */
package com.landavo.smltrzy.model;

import com.google.gson.annotations.SerializedName;

public class Song {

  @SerializedName("attachments_uri")
  private String _attachmentsUri;

  @SerializedName("uri")
  private String _uri;

  @SerializedName("permalink_url")
  private String _permalinkUrl;

  @SerializedName("download_url")
  private String _downloadUrl;

  @SerializedName("stream_url")
  private String _streamUrl;

  @SerializedName("title")
  private String _title;

  @SerializedName("artwork_url")
  private String _artworkUrl;

  @SerializedName("user_id")
  private String _userId;

  /**
   * -1 marks no download or a failed one, and 0 to 100 is a percentage. It is volatile because the
   * polling Timer thread writes it while the adapter reads it on the main thread.
   */
  private volatile int _downloadProgress = -1;

  /**
   * Set from the id that enqueue returns; 0 until a download starts.
   */
  private long _downloadManagerId;

  /**
   * One link fills both the download and the stream URL.
   */
  public Song(String title, String artworkUrl, String downloadLink, String permalink) {
    _downloadUrl = downloadLink;
    _streamUrl = downloadLink;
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
   * Prints only the title, which is what the download logs show.
   */
  @Override
  public String toString() {
    return "Song{" +
        _title +
        '}';
  }


}
