/*
 * Streams one Song in a dialog with title, artwork, seekbar, play/pause and download controls. The
 * constructor binds the views and configures the MediaPlayer but sets no data source. Playback
 * starts from the play button: it runs ConnectionCheck on a background thread, runSong then
 * prepares the player, and onPrepared starts it along with the seekbar polling. songLoaded marks a
 * prepared player: onPrepared sets it, onCompletion clears it, and the button, the seekbar and
 * dismiss all check it.
 */
package com.galrifen.mltrzy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenjuly.library.ArrowDownloadButton;
import com.galrifen.mltrzy.Config;
import com.galrifen.mltrzy.R;
import com.galrifen.mltrzy.download.DownloadManager;
import com.galrifen.mltrzy.model.Song;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

public class PlayerDialog extends Dialog implements MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener {
    private static final String TAG = "PlayerDialog";
    @Bind(R.id.dialog_song_play_button)
    protected ImageView _playPauseView;
    @Bind(R.id.dialog_song_seekbar)
    protected SeekBar _seekBar;
    @Bind(R.id.dialog_song_title_view)
    protected TextView _titleView;
    @Bind(R.id.dialog_song_artwork_view)
    protected ImageView _artworkView;
    @Bind(R.id.dialog_song_download)
    protected ArrowDownloadButton _arrowDownloadButton;
    private Song _song;
    private MediaPlayer _mediaPlayer;
    private Handler _handler;
    Context context;
    private ConnectionCheck connectionCheck;
    private String songLink;
    private boolean songLoaded = false;
    private Toast toast;
    /**
     * setContentView must come before ButterKnife.bind, and initViews and playMp3 need the bound
     * views, so this order matters. songLink starts as the song's stream URL and may later be
     * replaced by ConnectionCheck.
     */
    public PlayerDialog(Context context, Song song) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_song);
        Log.e("test", song.getStreamUrl() + " 1");
        ButterKnife.bind(this);
        toast = Toast.makeText(context, "", Toast.LENGTH_LONG);

        _handler = new Handler();
        _song = song;
        _mediaPlayer = new MediaPlayer();

        songLink = song.getStreamUrl();

        Log.e("test", song.getStreamUrl() + " 2");

        initViews();
        playMp3(song.getStreamUrl());
    }

    /**
     * Stops a prepared player and releases the player after the dialog closes. Pending seekbar
     * updates are removed so they never touch a released player.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (_mediaPlayer != null) {
            if (songLoaded) {
                _mediaPlayer.stop();
            }
            _mediaPlayer.release();
        }
        if (_handler != null) {
            _handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Shows the player position in milliseconds, matching the seekbar maximum that onPrepared sets
     * to the duration, and reposts itself every 1000 ms. The loop stops only when onCompletion or
     * dismiss removes the handler's callbacks.
     */
    protected void updateSeekbar() {
        _seekBar.setProgress(_mediaPlayer.getCurrentPosition());
        _handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateSeekbar();
            }
        }, 1000);
    }

    protected void initViews() {
        _titleView.setText(_song.getTitle());
        // Picasso loads the artwork asynchronously and caches it with the artwork URL as its
        // stable key.
        Picasso.with(getContext())
                .load(_song.getArtworkUrl())
                .stableKey(_song.getArtworkUrl())
                .into(_artworkView);
        _seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks are ignored until onPrepared has set songLoaded, and after completion.
                if (_mediaPlayer != null && songLoaded) {
                    _mediaPlayer.pause();
                    // Progress is in milliseconds, so it goes straight to seekTo; the pause before
                    // and the start after resume playback at the new point.
                    _mediaPlayer.seekTo(_seekBar.getProgress());
                    _mediaPlayer.start();
                }
            }
        });
    }

    /**
     * Only registers this dialog for completion, buffering and prepare callbacks, sets volume and
     * stream type and shows the seekbar. _link is only logged, and playback needs runSong.
     */
    public void playMp3(final String _link) {
        Log.d(TAG, "playMp3() called with: " + "_link = [" + _link + "]");
        _mediaPlayer.setOnCompletionListener(this);
        _mediaPlayer.setOnBufferingUpdateListener(this);
        _mediaPlayer.setOnPreparedListener(this);
        _mediaPlayer.setVolume(100, 100);
        _mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        _seekBar.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.d(TAG, "onBufferingUpdate() called with: " + " percent = [" + percent + "]");
        // Converts the buffered percent to seekbar units, and the long product avoids int
        // overflow. For a 240000 ms song at 50 percent, 50 * 240000 / 100 = 120000.
        _seekBar.setSecondaryProgress((int) ((long) percent * _seekBar.getMax() / 100));
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "onCompletion() called with: " + "mp = [" + mp.getCurrentPosition() + "]");
        _seekBar.setProgress(0);
        _mediaPlayer.seekTo(0);
        _mediaPlayer.stop();
        // A stopped player must be prepared again; the next prepare restarts the seekbar updates.
        songLoaded = false;
        _handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The isPlaying guard makes a callback for an already playing player change nothing.
        // songLoaded is set only after start and the polling have begun, so from then on the
        // button and seekbar treat the player as ready.
        if (!_mediaPlayer.isPlaying()) {
            _seekBar.setMax(_mediaPlayer.getDuration());
            _seekBar.setSecondaryProgress(_seekBar.getMax());
            _mediaPlayer.start();
            updateSeekbar();
            songLoaded = true;
        }
    }

    @OnClick(R.id.dialog_song_play_button)
    protected void onButtonPressed() {
        // A playing player pauses, and a prepared but paused one resumes. An unprepared one,
        // whether before the first play or after completion, starts a new link check.
        if (_mediaPlayer != null) {
            Log.d(TAG, "onButtonPressed() called with: " + _mediaPlayer.isPlaying());
            if (_mediaPlayer.isPlaying()) {
                _mediaPlayer.pause();
            } else if (songLoaded) {
                _mediaPlayer.start();
            } else {
                // A press while no song is loaded resolves songLink again in the background. runSong
                // then runs on the main thread from onPostExecute.
                connectionCheck = new ConnectionCheck(songLink);
                connectionCheck.execute();

            }
        }
    }

    /**
     * Each click starts the arrow animation and a fresh DownloadManager download of this song;
     * progress arrives through the listener.
     */
    @OnClick(R.id.dialog_song_download)
    protected void onDownloadClick() {
        _arrowDownloadButton.startAnimating();
        new DownloadManager(getContext(), new DownloadManager.DownloadProgressListener() {
            @Override
            public void onDownloadProgress(Song song) {
                // Progress is read from _song, not from the callback argument, and shown on the
                // main thread.
                _arrowDownloadButton.post(new Runnable() {
                    @Override
                    public void run() {
                        _arrowDownloadButton.setProgress(_song.getDownloadProgress());
                    }
                });
            }
        }).startDownload(_song);
    }




    /**
     * reset returns the player to the idle state, so setDataSource is allowed after an earlier
     * prepare or completion. Spaces become %20, so "my song.mp3" becomes "my%20song.mp3".
     * prepareAsync returns at once and onPrepared carries on; a null link does nothing.
     */
    public void runSong() {
        try {
            if (songLink != null) {
                _mediaPlayer.reset();
                _mediaPlayer.setDataSource(songLink.replace(" ", "%20"));
                _mediaPlayer.prepareAsync();



            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            toastmake("This song can't be played");
        } catch (IllegalStateException e) {
            // An IllegalStateException is only logged and shows no message to the user.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            toastmake("This song can't be played");
        }

    }



    /**
     * Checks or resolves the link off the main thread and records any failure in error and
     * error_type for onPostExecute: 0 means none, 1 an unreachable or malformed link, 2 a timeout.
     * AsyncTask makes these background writes visible to onPostExecute on the main thread.
     */
    class ConnectionCheck extends AsyncTask {
        private boolean error = false;

        private int error_type = 0;
        private String url;

        public ConnectionCheck(String url) {
            this.url = url;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The catch order matters: the timeout, unknown-host, protocol and malformed-URL
            // exceptions are subclasses of IOException, and ArrayIndexOutOfBoundsException is a
            // subclass of IndexOutOfBoundsException, so each must be caught before its superclass.
            try {
                // For links containing soundcloud, a GET with a random User-Agent and redirects
                // turned off lets the redirect's Location header be read. That header replaces
                // songLink when present; otherwise songLink stays as it was.
                if (url.contains("soundcloud")) {
                    HttpURLConnection httpurlconnection = (HttpURLConnection) (new URL(url.replace(" ", "%20"))).openConnection();
                    httpurlconnection.setRequestProperty("User-Agent", Config.generateUserAgent());
                    httpurlconnection.setRequestMethod("GET");
                    httpurlconnection.setConnectTimeout(7000);
                    httpurlconnection.setInstanceFollowRedirects(false);
                    httpurlconnection.connect();
                    String newLink = httpurlconnection.getHeaderField("Location");
                    httpurlconnection.disconnect();
                    if (newLink != null) {
                        songLink = newLink;
                    }
                    Log.e("test", "SONGLINKE " + songLink);
                    // On API level 12 and below, https in the resolved link is swapped for http.
                    if (Build.VERSION.SDK_INT <= 12) {
                        songLink = songLink.replace("https", "http");
                    }
                } else {
                    // Other links get a HEAD request with a 5000 ms connect timeout. The response
                    // code is not read, so any answer counts as reachable, and songLink stays
                    // unchanged.
                    HttpURLConnection httpurlconnection = (HttpURLConnection) (new URL(url.replace(" ", "%20"))).openConnection();
                    httpurlconnection.setRequestMethod("HEAD");
                    httpurlconnection.setConnectTimeout(5000);
                    httpurlconnection.connect();
                    httpurlconnection.disconnect();
                }
            } catch (ArrayIndexOutOfBoundsException ex) {
                error = true;
                error_type = 1;
            }
            catch (IndexOutOfBoundsException ex) {
                error = true;
                error_type = 1;
            }catch (SocketTimeoutException ex) {
                // A timeout in a cancelled task is not recorded; a cancelled AsyncTask calls
                // onCancelled instead of onPostExecute.
                if (!isCancelled()) {
                    error = true;
                    error_type = 2;
                }
            } catch (MalformedURLException e) {
                error = true;
                error_type = 1;
                e.printStackTrace();
            } catch (UnknownHostException e) {
                error = true;
                error_type = 1;
                e.printStackTrace();
            } catch (ProtocolException e) {
                error = true;
                error_type = 1;
                e.printStackTrace();
            } catch (IOException e) {
                error = true;
                error_type = 1;
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Only a check without error reaches runSong. Every error type leaves the player
            // unprepared and is told to the user.
            if (!error) {
                runSong();
            } else {
                // error is only ever set together with type 1 or 2, so case 0 does nothing.
                switch (error_type) {
                    case 0:
                        break;
                    case 1:
                        toastmake("The song can't be reached");
                        break;
                    case 2:
                        toastmake("The song's server took too long to answer");
                        break;
                }
            }
            super.onPostExecute(o);
        }
    }

    /**
     * All messages share the one toast made in the constructor, so a new message replaces the text
     * of the one shown rather than queueing another.
     */
    public void toastmake(String message) {
        toast.setText(message);
        toast.show();
    }
}
