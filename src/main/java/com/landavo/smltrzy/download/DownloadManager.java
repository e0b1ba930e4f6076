/*
 * Queues a song's stream URL with Android's system download service, saving it as an .mp3 in the
 * public Music folder, then polls that service every half second on a Timer thread and reports
 * progress through a listener. startDownload creates the folder, enqueues the request built by
 * getDownloadRequest and stores the returned id on the Song, which each poll uses to find its row.
 * When the downloaded and total byte counts match, polling stops and setProperTags writes cover
 * art into the file's ID3v2 tag, then has the media scanner index the file. The Song object is the
 * state shared between the caller's thread and the timer thread.
 */
package com.landavo.smltrzy.download;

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
import com.landavo.smltrzy.R;
import com.galrifen.mltrzy.model.Song;
import com.galrifen.mltrzy.utils.StorageHelper;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Has the same simple name as the system class, so the system android.app.DownloadManager is
 * always written with its full name here.
 */
public class DownloadManager {

    public static final String DIR = "Music";
    public static final String FORMAT = ".mp3";
    public static final String NOTIFICATION_TITLE = "Music Loader";
    private static final String TAG = "DownloadManager";
    /**
     * Both timings are in milliseconds, as Timer.schedule takes them: the first poll comes 500 ms
     * after enqueueing, then one every 500 ms.
     */
    public static final int PROGRESS_REFRESH_RATE = 500;
    public static final int PROGRESS_REFRESH_FIRST_DELAY = 500;
    /**
     * Progress is a percentage from 0 to this value, and -1 on a Song marks a failed download.
     */
    public static final int FULL_PROGRESS = 100;
    /**
     * Fetched on the first startDownload and reused by later downloads and by every polling task.
     */
    private android.app.DownloadManager _downloadManager;

    private Context _context;
    private DownloadProgressListener _progressListener;

    /**
     * Called on the Timer's background thread, not the main thread, so implementations must move
     * any UI work to the main looper themselves.
     */
    public interface DownloadProgressListener {
        public void onDownloadProgress(Song song);
    }

    public DownloadManager(Context context, DownloadProgressListener progressListener) {
        _context = context;
        _progressListener = progressListener;
    }

    /**
     * Does nothing when external storage is not writable, with no listener call and no error. Each
     * call starts its own Timer, so several songs can be polled at once, each by its own id.
     */
    public void startDownload(final Song song) {
        StorageHelper storage = new StorageHelper();
        if (storage.isExternalStorageAvailableAndWriteable()) {
            if (_downloadManager == null) {
                _downloadManager = (android.app.DownloadManager) _context.getSystemService(Context.DOWNLOAD_SERVICE);
            }
            // The request points into this folder, so it is created before enqueueing.
            createDirectory();
            String url = song.getStreamUrl();
            // enqueue returns the row id that every poll filters on, and it is stored on the Song
            // before the timer is scheduled.
            long id = _downloadManager.enqueue(getDownloadRequest(song, url));
            song.setDownloadManagerId(id);

            // Polls the system download manager and reports progress until the download finishes or fails
            final Timer myTimer = new Timer();
            myTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    android.app.DownloadManager.Query query = new android.app.DownloadManager.Query();
                    query.setFilterById(song.getDownloadManagerId());

                    Cursor cursor = _downloadManager.query(query);
                    // A download the user removed has no row left: polling ends.
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        myTimer.cancel();
                        return;
                    }
                    // The total is -1 until the server reports a size.
                    float bytes_downloaded = cursor.getFloat(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    float bytes_total = cursor.getFloat(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                    // Both byte counts are read as floats, so the division keeps its fraction
                    // until the round. For example, 1,234 of 5,000 bytes gives 24.68, which rounds
                    // to 25. While the total is unknown (-1) the progress stays 0.
                    int progress = bytes_total > 0 ? Math.round(FULL_PROGRESS * bytes_downloaded / bytes_total) : 0;

                    // On failure the song gets -1, the listener is told and the timer cancelled;
                    // the cursor is still closed below, and the listener call after it fires again
                    // with the same song.
                    if (cursor.getInt(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_STATUS)) == android.app.DownloadManager.STATUS_FAILED) {
                        song.setDownloadProgress(-1);
                        if (_progressListener != null) {
                            _progressListener.onDownloadProgress(song);
                        }
                        myTimer.cancel();
                    } else {
                        song.setDownloadProgress(progress);
                    }
                    cursor.close();

                    if (_progressListener != null) {
                        _progressListener.onDownloadProgress(song);
                    }

                    // Completion is found by equal byte counts, not by status. Tagging then runs
                    // on this timer thread, so the blocking Picasso get() calls in setProperTags
                    // run off the main thread.
                    if (bytes_downloaded == bytes_total) {
                        myTimer.cancel();
                        setProperTags(song);
                    }
                }
            }, PROGRESS_REFRESH_FIRST_DELAY, PROGRESS_REFRESH_RATE);
        }
    }

    /**
     * Makes up to five attempts to create the folder. It returns as soon as the folder exists or
     * mkdirs succeeds, and after five failures it returns quietly, so the enqueue in startDownload
     * still goes ahead.
     */
    private void createDirectory() {
        File folder = Environment.getExternalStoragePublicDirectory(DIR);
        int tries = 5;
        while (tries > 0) {
            tries--;
            if (!folder.exists()) {
                if (folder.mkdirs()) { //directory is created;
                    return;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Allows both Wi-Fi and mobile data, shows the song title in the system notification during
     * and after the download, saves to Music under the name from getFileName and lets the media
     * scanner pick the file up.
     */
    private android.app.DownloadManager.Request getDownloadRequest(Song song, String url) {
        android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(Uri.parse(url));
        request.setAllowedNetworkTypes(android.app.DownloadManager.Request.NETWORK_WIFI | android.app.DownloadManager.Request.NETWORK_MOBILE)
                .setTitle(song.getTitle())
                .setDescription(song.getTitle())
                .setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(DIR, getFileName(song))
                .allowScanningByMediaScanner();

        return request;

    }

    /**
     * Separator characters become underscores, so a title cannot add folder levels: "A/B" gives
     * "A_B.mp3". setProperTags rebuilds this same name to find the file, so both must stay in
     * step.
     */
    private static String getFileName(Song song) {
        return song.getTitle().replace(File.separatorChar, '_') + FORMAT;
    }


    /**
     * Loads the artwork, or the note icon, as a bitmap, encodes it as PNG at quality 100 and
     * writes it as the album image into the file's ID3v2 tag. An existing tag is reused, otherwise
     * a new v2.4 tag is added.
     */
    private void setProperTags(Song song) {
        Log.d(TAG, "setProperTags() called with: song = [" + song + "]");
        // Built from the external storage root, Music and the getFileName name; if no file is
        // found there, nothing is tagged.
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + DIR + File.separator + getFileName(song));
        Log.d(TAG, "setProperTags: " + file.exists() + file.getAbsolutePath());
        if (file.exists()) {
            Log.d(TAG, "setProperTags: EXISTS");
            try {
                Log.e(TAG, "setProperTags: " + song.getArtworkUrl());
                // A song without artwork gets the list's note icon.
                Bitmap image = song.getArtworkUrl() != null
                        ? Picasso.with(_context).load(song.getArtworkUrl()).stableKey(song.getArtworkUrl()).get()
                        : Picasso.with(_context).load(R.drawable.note_icon).get();

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                image.compress(Bitmap.CompressFormat.PNG, 100, stream);

                byte[] byteArray = stream.toByteArray();

                Mp3File mp3File = new Mp3File(file.getPath(), true);
                ID3v2 id3v2Tag;
                // A reused tag keeps its other frames, such as the title; only the three frames
                // cleared below are removed.
                if (mp3File.hasId3v2Tag()) {
                    id3v2Tag = mp3File.getId3v2Tag();
                } else {
                    id3v2Tag = new ID3v24Tag();
                    mp3File.setId3v2Tag(id3v2Tag);
                }
                // Artist and album fields are cleared by removing them (the setters skip an empty
                // string).
                id3v2Tag.clearFrameSet(AbstractID3v2Tag.ID_ARTIST);
                id3v2Tag.clearFrameSet(AbstractID3v2Tag.ID_ALBUM);
                id3v2Tag.clearFrameSet(AbstractID3v2Tag.ID_ALBUM_ARTIST);

                // The MIME type is stored with the bytes so players know how to decode the image.
                id3v2Tag.setAlbumImage(byteArray, "image/png");
                mp3File.setId3v2Tag(id3v2Tag);
                // Save to a temporary file, then replace the original with it
                String path = file.getPath();
                // The tagged copy is saved to a second path, "Song.mp3" becomes "Song.mp33", a name
                // no song's file has. The original is then deleted and the copy renamed back.
                path = path.replace(FORMAT, FORMAT + "3");
                mp3File.save(path);
                file.delete();

                file = new File(path);
                path = path.replace(FORMAT + "3", FORMAT);
                file.renameTo(new File(path));

                // The scan happens after the rename, so the media library reads the final .mp3
                // with its new cover.
                scanMedia(new File(path));

            } catch (NotSupportedException | IOException | InvalidDataException | UnsupportedTagException e) {
                Log.e(TAG, "setProperTags: ", e);
            }
        }

    }

    /**
     * Passes the file to the media scanner as a file URI in a broadcast.
     */
    private void scanMedia(File file) {
        // This scans the tagged file alone.
        Uri scanFileUri = Uri.fromFile(file);
        _context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scanFileUri));
    }
}
