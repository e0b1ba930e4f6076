/*
 * Downloads a song's stream into the public Music folder through the system download service,
 * watches its progress, and then rewrites the finished MP3's ID3v2 tag with artwork. startDownload
 * enqueues the request and stores the returned id on the song. It then starts a Timer that queries
 * that id every 500 ms, writes a 0–100 percentage (or -1 on failure) into the song and tells the
 * listener. When the downloaded and total byte counts match, the timer thread tags the file,
 * finding it by the same title-derived name used for the request, and asks the media scanner to
 * rescan it. The song object is the state shared by the caller, the timer thread and the listener.
 */
package com.ralmenix.mlthree.download;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.mpatric.mp3agic.AbstractID3v2Tag;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.NotSupportedException;
import com.mpatric.mp3agic.UnsupportedTagException;
import com.ralmenix.mlthree.R;
import com.galrifen.mltrzy.model.Song;
import com.galrifen.mltrzy.utils.StorageHelper;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Not the platform class of the same name: it holds the platform service in _downloadManager,
 * which is why that type is always written fully qualified here.
 */
public class DownloadManager {

    private static final String TAG           = "DownloadManager";
    /**
     * Extension appended to every file name; setProperTags also builds its temporary name by
     * adding to it.
     */
    public static final  String FORMAT        = ".mp3";
    public static final  String NOTIFICATION_TITLE = "Music Loader";
    /**
     * Public external-storage folder name, used both as the download destination and to find the
     * file to tag.
     */
    public static final  String DIR           = "Music";
    /**
     * Percentage scale: progress = FULL_PROGRESS * downloaded / total, so 2,500,000 of 5,000,000
     * bytes gives 50.
     */
    public static final  int    FULL_PROGRESS = 100;
    /**
     * Timer period in milliseconds; the constant below is the delay before the first poll.
     */
    public static final  int    PROGRESS_REFRESH_RATE = 500;
    public static final  int    PROGRESS_REFRESH_FIRST_DELAY = 500;

    private Context                    _context;
    /**
     * Fetched on the first startDownload that finds writable storage, then reused by every later
     * download and by each timer task.
     */
    private android.app.DownloadManager _downloadManager;
    /**
     * May be null; every call site checks it before notifying, and it is called on the timer
     * thread.
     */
    private DownloadProgressListener   _progressListener;

    public DownloadManager(Context context, DownloadProgressListener progressListener) {
        _context = context;
        _progressListener = progressListener;
    }

    /**
     * Does nothing when external storage is not writable, leaving the song's progress as the
     * caller set it. Each call starts its own Timer, so several songs can be polled at once and
     * each stops independently.
     */
    public void startDownload(final Song song) {
        StorageHelper storageHelper = new StorageHelper();
        if(storageHelper.isExternalStorageAvailableAndWriteable()) {
            if(_downloadManager == null) {
                _downloadManager = (android.app.DownloadManager) _context.getSystemService(Context.DOWNLOAD_SERVICE);
            }
            createDirectory();

            final String url = song.getStreamUrl();
            // The id is stored before the timer is scheduled, so the task's first query already
            // filters by it.
            song.setDownloadManagerId(_downloadManager.enqueue(getDownloadRequest(song, url)));
            final Timer myTimer = new Timer();
            // Polls the system download manager and reports progress until the download ends
            myTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    android.app.DownloadManager.Query query = new android.app.DownloadManager.Query();
                    query.setFilterById(song.getDownloadManagerId());
                    Cursor cursor = _downloadManager.query(query);
                    // A download the user removed has no row left: polling ends.
                    if(!cursor.moveToFirst()) {
                        cursor.close();
                        myTimer.cancel();
                        return;
                    }
                    // Read as floats so the percentage below is not computed with integer
                    // division.
                    float bytesDownloaded = cursor.getFloat(cursor
                            .getColumnIndex(android.app.DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    float bytesTotal = cursor.getFloat(cursor
                            .getColumnIndex(android.app.DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    // While the total is unknown (-1) the progress stays 0.
                    int progress = bytesTotal > 0 ? Math.round(DownloadManager.FULL_PROGRESS * bytesDownloaded / bytesTotal) : 0;
                    int status = cursor.getInt(cursor
                            .getColumnIndex(android.app.DownloadManager.COLUMN_STATUS));
                    cursor.close();
                    // Failure sets progress to -1, which the adapter shows as a reset button; the
                    // listener is told here and again by the call below.
                    if(status == android.app.DownloadManager.STATUS_FAILED) {
                        song.setDownloadProgress(-1);
                        if(_progressListener != null) {
                            _progressListener.onDownloadProgress(song);
                        }
                        myTimer.cancel();
                    } else {
                        song.setDownloadProgress(progress);
                    }

                    if(_progressListener != null) {
                        _progressListener.onDownloadProgress(song);
                    }
                    // Equal counts mean the download is complete. Cancelling the timer stops later
                    // runs, and tagging runs here on the timer thread, where blocking is allowed.
                    if(bytesDownloaded == bytesTotal) {
                        myTimer.cancel();
                        setProperTags(song);
                    }
                }
            }, DownloadManager.PROGRESS_REFRESH_FIRST_DELAY, DownloadManager.PROGRESS_REFRESH_RATE);
        }
    }

    /**
     * Makes up to five passes. The loop ends early only when the folder was missing and mkdirs
     * created it. If the folder already exists, every pass does nothing.
     */
    private void createDirectory() {
        File dir = Environment.getExternalStoragePublicDirectory(DIR);
        int tryCount = 5;
        while(tryCount > 0) {
            tryCount--;
            if (!dir.exists() && dir.mkdirs()) {
                break;
            }
        }
    }

    /**
     * The url argument, not the song, supplies the source. The request allows mobile and Wi-Fi,
     * shows the title, keeps its notification after completion, and saves to Music/ under
     * fileNameFor's name.
     */
    private android.app.DownloadManager.Request getDownloadRequest(Song song, String url) {
        android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(Uri.parse(url));
        request
                .setAllowedNetworkTypes(android.app.DownloadManager.Request.NETWORK_MOBILE | android.app.DownloadManager
                        .Request.NETWORK_WIFI)
                .setTitle(song.getTitle())
                .setDescription(song.getTitle())
                        .setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .setDestinationInExternalPublicDir(DIR, fileNameFor(song))
                        .allowScanningByMediaScanner();
        return request;
    }

    /**
     * Used by both the request and setProperTags so both resolve the same file. Slashes and
     * backslashes become underscores so a title adds no path segments, e.g. "AC/DC Live" gives
     * "AC_DC Live.mp3". A null title becomes the text "null" through String.valueOf.
     */
    private static String fileNameFor(Song song) {
        return String.valueOf(song.getTitle()).replace('/', '_').replace('\\', '_') + FORMAT;
    }

    /**
     * Runs on the timer thread once the download has finished. The path is the external storage
     * root plus Music and the file name; if nothing is there, the method returns without tagging.
     * Exceptions from mp3agic and the image load are logged, not rethrown.
     */
    private void setProperTags(Song song) {
        Log.d(TAG, "setProperTags() called with: " + "song = [" + song + "]");
        File file = new File(Environment.getExternalStorageDirectory()
                + File.separator + DIR
                + File.separator + fileNameFor(song));
        Log.d(TAG, "setProperTags: " + file.exists() + file.getAbsolutePath());
        if (file.exists()) {
            Log.d(TAG, "setProperTags: EXISTS");
            try {
                Log.e(TAG, "setProperTags: " + song.getArtworkUrl());
                // Picasso's get() loads synchronously, so this must stay off the main thread. A song
                // without artwork gets the list's note icon.
                Bitmap song_info_artwork = song.getArtworkUrl() != null
                        ? Picasso.with(_context).load(song.getArtworkUrl()).stableKey(song.getArtworkUrl()).get()
                        : Picasso.with(_context).load(R.drawable.note_icon).get();
                ByteArrayOutputStream blob = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value has no effect; these bytes become the
                // embedded artwork.
                song_info_artwork.compress(Bitmap.CompressFormat.PNG, 100, blob);
                byte[] bitmapdata = blob.toByteArray();

                // The true argument makes mp3agic scan the whole file while reading it.
                Mp3File mp3File = new Mp3File(file.getPath(), true);
                ID3v2 tag = null;
                // An existing ID3v2 tag is reused, so frames not cleared below are kept; a file
                // without one gets a new ID3v2.4 tag.
                if (mp3File.hasId3v2Tag()) {
                    tag = mp3File.getId3v2Tag();
                } else {
                    tag = new ID3v24Tag();
                    mp3File.setId3v2Tag(tag);
                }
                // Artist and album fields are cleared (the setters skip an empty value), and only
                // the artwork is set.
                tag.clearFrameSet(AbstractID3v2Tag.ID_ARTIST);
                tag.clearFrameSet(AbstractID3v2Tag.ID_ALBUM);
                tag.clearFrameSet(AbstractID3v2Tag.ID_ALBUM_ARTIST);
                tag.setAlbumImage(bitmapdata, "image/png");
                mp3File.setId3v2Tag(tag);

                // Save the tagged copy under a temporary name that no song's file has, then replace
                // the original
                String path = file.getPath().replace(FORMAT, FORMAT + "3");
                // mp3agic will not save to the file it was read from, so the copy must be written
                // first and the original deleted before the rename.
                mp3File.save(path);
                file.delete();
                File newFile = new File(path);
                // Swapping the suffix back restores the original path, e.g. "Song.mp33" becomes
                // "Song.mp3".
                path = path.replace(FORMAT + "3", FORMAT);
                newFile.renameTo(new File(path));
                // The original File object still names the final path, so it is the one rescanned.
                scanMedia(file);
            } catch (NotSupportedException | IOException | InvalidDataException |
                    UnsupportedTagException e) {
                Log.e(TAG, "setProperTags: ", e);
            }
        }
    }

    private void scanMedia(File file) {
        // Asks the media scanner to rescan the retagged file so its new tags show up.
        _context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(file)));
    }

    /**
     * Called after each poll with the updated song. getDownloadProgress then gives 0–100, or -1
     * after a failure.
     */
    public interface DownloadProgressListener {
        void onDownloadProgress(Song song);
    }
}
