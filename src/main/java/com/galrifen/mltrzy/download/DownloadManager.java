package com.galrifen.mltrzy.download;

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
import com.galrifen.mltrzy.R;
import com.galrifen.mltrzy.model.Song;
import com.galrifen.mltrzy.utils.StorageHelper;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Wraps the platform download service. It queues a song's stream URL into the public Music
 * directory and polls its progress every 500 ms. When the bytes are complete it rewrites the
 * file's ID3v2 tags and artwork.
 */
public class DownloadManager
{
    public static final String    DIR                          = "Music";
    public static final int       PROGRESS_REFRESH_FIRST_DELAY = 500;
    public static final int       PROGRESS_REFRESH_RATE        = 500;
    public static final int       FULL_PROGRESS                = 100;
    public static final String    NOTIFICATION_TITLE           = "Music Loader";
    public static final String    FORMAT                       = ".mp3";
    private static final String   TAG = "DownloadManager";
    private DownloadProgressListener _progressListener;
    private Context               _context;
    private android.app.DownloadManager     _downloadManager;

    public DownloadManager( final Context context, final DownloadProgressListener progressListener )
    {
        super();

        _context = context;
        _progressListener = progressListener;
    }

    public void startDownload( final Song song )
    {
        final StorageHelper storageHelper = new StorageHelper();

        if( storageHelper.isExternalStorageAvailableAndWriteable() )
        {
            if( _downloadManager == null )
            {
                // The system service is looked up on the first download and reused for every later
                // one.
                _downloadManager = (android.app.DownloadManager) _context.getSystemService( Context.DOWNLOAD_SERVICE );
            }

            createDirectory();

            final String url = song.getStreamUrl();
            // The enqueue id is kept on the song so the polling task below can filter its query to
            // this one download.
            song.setDownloadManagerId( _downloadManager.enqueue( getDownloadRequest( song, url ) ) );

            // Polls the system download manager for the progress of this download
            final Timer myTimer = new Timer();
            myTimer.schedule( new TimerTask()
            {
                @Override
                public void run()
                {
                    final android.app.DownloadManager.Query query = new android.app.DownloadManager.Query();
                    query.setFilterById( song.getDownloadManagerId() );

                    final Cursor cursor = _downloadManager.query( query );
                    // A download the user removed has no row left: polling ends.
                    if( !cursor.moveToFirst() )
                    {
                        cursor.close();
                        myTimer.cancel();
                        return;
                    }

                    float bytes_downloaded = cursor.getFloat( cursor.getColumnIndex( android.app.DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR ) );
                    float bytes_total = cursor.getFloat( cursor.getColumnIndex( android.app.DownloadManager.COLUMN_TOTAL_SIZE_BYTES ) );
                    // This is a percentage on a 0 to 100 scale. For example, 2,621,440 of
                    // 10,485,760 bytes rounds to 25. While the total is unknown (-1) it stays 0.
                    int dl_progress = bytes_total > 0 ? Math.round( bytes_downloaded * FULL_PROGRESS / bytes_total ) : 0;

                    if( cursor.getInt( cursor.getColumnIndex( android.app.DownloadManager.COLUMN_STATUS ) ) == android.app.DownloadManager.STATUS_FAILED)
                    {
                        song.setDownloadProgress(-1);//a negative progress makes the adapter reset the button

                        if(_progressListener != null)
                        {
                            _progressListener.onDownloadProgress( song );
                        }

                        // Cancelling the timer only stops later runs and ends its thread. The rest
                        // of this run still executes.
                        myTimer.cancel();
                    }
                    else
                    {
                        song.setDownloadProgress( dl_progress );
                    }

                    cursor.close();

                    if(_progressListener != null)
                    {
                        _progressListener.onDownloadProgress( song );
                    }

                    // Completion is detected by comparing byte counts, not by status. Cancelling
                    // first keeps a later tick from tagging the file a second time.
                    if( bytes_downloaded == bytes_total )
                    {
                        myTimer.cancel();

                        // This runs on the timer's background thread, which the blocking Picasso
                        // get() inside needs, since it may not run on the main thread.
                        setProperTags( song );
                    }
                }
            }, PROGRESS_REFRESH_FIRST_DELAY, PROGRESS_REFRESH_RATE );
        }
    }

    /**
     * Tries up to five times to create the Music DIR
     */
    private void createDirectory()
    {
        final File dir = Environment.getExternalStoragePublicDirectory( DIR );
        int numberOfTries = 5;

        while( numberOfTries > 0 )
        {
            // The loop returns as soon as mkdirs succeeds. If the directory already exists, all
            // five passes skip mkdirs.
            numberOfTries--;

            if( !dir.exists() )
            {
                final boolean dirCreated = dir.mkdirs();

                if( dirCreated )
                {
                    return;
                }
            }
        }

    }

    /**
     * The download may use Wi-Fi or mobile data, and its notification stays after completion. The
     * target is DIR/getFileName(song) in public external storage, which setProperTags rebuilds to
     * find the file.
     */
    private android.app.DownloadManager.Request getDownloadRequest( final Song song, final String url )
    {
        final android.app.DownloadManager.Request req = new android.app.DownloadManager.Request( Uri.parse( url ) );

        req.setAllowedNetworkTypes( android.app.DownloadManager.Request.NETWORK_WIFI | android.app.DownloadManager.Request.NETWORK_MOBILE )
                .setTitle( song.getTitle() )
                .setDescription( song.getTitle() )
                .setNotificationVisibility( android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED )
                .setDestinationInExternalPublicDir( DIR, getFileName( song ) )
                .allowScanningByMediaScanner();

        return req;
    }

    /**
     * Builds the name of the downloaded file inside DIR from the song title
     */
    private static String getFileName( final Song song )
    {
        // Replacing the separator keeps a title from creating subdirectories. For example, "AC/DC
        // Live" becomes "AC_DC Live.mp3".
        return ( song.getTitle() + FORMAT ).replace( File.separatorChar, '_' );
    }

    private void setProperTags( final Song song )
    {
        Log.d(TAG, "setProperTags() called with: " + "song = [" + song + "]");
        // This must match the destination set in getDownloadRequest, or the downloaded file is not
        // found and no tagging happens.
        final File file = new File( Environment.getExternalStorageDirectory() + File.separator + DIR + File.separator + getFileName( song ) );

        Log.d(TAG, "setProperTags: " + file.exists() + file.getAbsolutePath());

        if( file.exists() )
        {
            Log.d(TAG, "setProperTags: EXISTS");

            try
            {
                Log.e(TAG, "setProperTags: " + song.getArtworkUrl());
                // The stable key matches the one the list uses for the same URL, so a cached copy
                // of the artwork can be reused. A song without artwork gets the list's note icon.
                final Bitmap bitmap = song.getArtworkUrl() != null
                        ? Picasso.with(_context).load(song.getArtworkUrl()).stableKey(song.getArtworkUrl()).get()
                        : Picasso.with(_context).load(R.drawable.note_icon).get();
                final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress( Bitmap.CompressFormat.PNG, 100, stream );
                final byte[] byteArray = stream.toByteArray();

                final Mp3File mp3file = new Mp3File( file.getPath(), true );

                ID3v2 id3v2Tag;
                if( mp3file.hasId3v2Tag() )
                {
                    id3v2Tag = mp3file.getId3v2Tag();
                }
                else
                {
                    // Files without an ID3v2 tag get a new version 2.4 tag.
                    id3v2Tag = new ID3v24Tag();
                    mp3file.setId3v2Tag( id3v2Tag );
                }

                // Artist, album and album artist are cleared (mp3agic's setters skip an empty
                // value). The artwork is the only new data written.
                id3v2Tag.clearFrameSet( AbstractID3v2Tag.ID_ARTIST );
                id3v2Tag.clearFrameSet( AbstractID3v2Tag.ID_ALBUM );
                id3v2Tag.clearFrameSet( AbstractID3v2Tag.ID_ALBUM_ARTIST );
                id3v2Tag.setAlbumImage( byteArray, "image/png" );

                mp3file.setId3v2Tag( id3v2Tag );

                // Saves the tagged copy next to the original, then moves it into the original's place.
                // The copy's name does not end in FORMAT, so it is never another song's file.
                final String filePath = file.getPath().replace(FORMAT, FORMAT + "3");

                mp3file.save( filePath );
                file.delete();

                final File taggedFile = new File( filePath);
                // This reverses the rename above, turning "Music/Song.mp33" back into
                // "Music/Song.mp3".
                final String newPath = filePath.replace(FORMAT + "3", FORMAT);
                taggedFile.renameTo( new File( newPath ) );

                scanMedia( file );
            }
            catch( NotSupportedException | IOException | InvalidDataException | UnsupportedTagException e )
            {
                Log.e(TAG, "setProperTags: ", e);
            }
        }
    }

    private void scanMedia( final File file )
    {
        // Asks the media scanner to rescan the tagged file so the new tags show up in media apps.
        _context.sendBroadcast( new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile( file ) ) );
    }

    /**
     * Called on the timer's background thread. Implementations must move any UI work to the main
     * thread themselves.
     */
    public interface DownloadProgressListener
    {
        public void onDownloadProgress( final Song song );
    }
}
