/*
 * Holds one track's metadata and its download state. Gson fills the annotated fields from the
 * matching JSON keys. The constructor sets only the title, the artwork, stream and permalink URLs,
 * and the download URL, so the other fields stay null for songs built with it. DownloadManager
 * writes the progress and the system download id, and SongListAdapter reads the progress to draw
 * each row's button.
 */
package com.galrifen.mltrzy.model;

import com.google.gson.annotations.SerializedName;

public class Song
{
    /**
     * Starts at -1, which the adapter treats as not downloading. It is volatile because
     * DownloadManager's timer thread writes it while the main thread reads it when a row is bound.
     */
    private volatile int         _downloadProgress    = -1;
    /**
     * Holds the id returned when the download is enqueued, which the progress poll uses to find
     * this download's row.
     */
    private           long       _downloadManagerId;

    @SerializedName( "title" )
    private String _title;
    @SerializedName( "user_id" )
    private String _userId;
    @SerializedName( "uri" )
    private String _uri;
    @SerializedName( "permalink_url" )
    private String _permalinkUrl;
    @SerializedName( "download_url" )
    private String _downloadUrl;
    @SerializedName( "stream_url" )
    private String _streamUrl;
    @SerializedName( "attachments_uri" )
    private String _attachmentsUri;
    @SerializedName( "artwork_url" )
    private String _artworkUrl;

    /**
     * The download URL is set to the stream URL, so both getters return the same value for songs
     * built here.
     */
    public Song( final String title, final String artworkUrl, final String streamUrl, final String permalinkUrl )
    {
        _downloadUrl = streamUrl;
        _streamUrl = streamUrl;
        _title = title;
        _artworkUrl = artworkUrl;
        _permalinkUrl = permalinkUrl;
    }

    public long getDownloadManagerId()
    {
        return _downloadManagerId;
    }

    public void setDownloadManagerId(long downloadManagerId)
    {
        _downloadManagerId = downloadManagerId;
    }

    public int getDownloadProgress()
    {
        return _downloadProgress;
    }

    public void setDownloadProgress( int downloadProgress )
    {
        _downloadProgress = downloadProgress;
    }

    public String getStreamUrl()
    {
        return _streamUrl;
    }

    public String getArtworkUrl()
    {
        return _artworkUrl;
    }

    public String getTitle()
    {
        return _title;
    }

    public String getUri()
    {
        return _uri;
    }

    public String getDownloadUrl()
    {
        return _downloadUrl;
    }

    public String getUserId()
    {
        return _userId;
    }

    @Override
    public String toString()
    {
        return "Song{" + _title + "}";
    }
}
