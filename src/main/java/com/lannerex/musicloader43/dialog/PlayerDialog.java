/*
 * Plays one song's stream in a dialog that shows its title and artwork, a seek bar and a download
 * button. The constructor binds the views, creates the MediaPlayer and registers its callbacks.
 * Playback begins when the play button starts a ConnectionCheck: its background step resolves or
 * checks the link, and its onPostExecute calls runSong to prepare the player asynchronously.
 * onPrepared sizes the seek bar to the duration, starts playing, sets songLoaded and begins a
 * once-a-second seek-bar loop, which onCompletion and dismiss stop. songLoaded gates seeking,
 * resuming and stopping, and songLink is written by the background task and read later on the UI
 * thread.
 */
package com.lannerex.musicloader43.dialog;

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
import com.squareup.picasso.Picasso;
import com.galrifen.mltrzy.Config;
import com.lannerex.musicloader43.R;
import com.galrifen.mltrzy.download.DownloadManager;
import com.galrifen.mltrzy.model.Song;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

public class PlayerDialog extends Dialog implements MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener {
    private static final String TAG = "PlayerDialog";

    @Bind(R.id.dialog_song_title_view)
    protected TextView _titleView;
    @Bind(R.id.dialog_song_artwork_view)
    protected ImageView _artworkView;
    @Bind(R.id.dialog_song_play_button)
    protected ImageView _playPauseView;
    @Bind(R.id.dialog_song_seekbar)
    protected SeekBar _seekBar;
    @Bind(R.id.dialog_song_download)
    protected ArrowDownloadButton _arrowDownloadButton;

    private Handler _handler;
    private Song _song;
    private MediaPlayer _mediaPlayer;
    /**
     * True only between onPrepared and onCompletion; it stays true after dismiss, where it decides
     * whether stop() is called before release().
     */
    private boolean songLoaded = false;
    private Toast toast;
    /**
     * Starts as the song's stream URL; ConnectionCheck may replace it with a redirect target on a
     * background thread, and runSong and later presses use the replaced value.
     */
    private String songLink;
    /**
     * Replaced on every press that finds no loaded song; the previous task is not cancelled.
     */
    private ConnectionCheck connectionCheck;
    Context context;

    public PlayerDialog(Context context, Song song) {
        super(context, R.style.Dialog);

        setContentView(R.layout.dialog_song);
        Log.e("test",song.getStreamUrl() + " 1");

        ButterKnife.bind(this);
        // A single Toast is kept and toastmake swaps its text, so a new message replaces the one
        // showing instead of queueing behind it.
        toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
        // Bound to the looper of the thread that builds the dialog, normally the main thread, so
        // the seek-bar updates run there.
        _handler = new Handler();
        _song = song;
        _mediaPlayer = new MediaPlayer();
        songLink = song.getStreamUrl();
        Log.e("test",song.getStreamUrl() + " 2");
        initViews();
        playMp3(song.getStreamUrl());
    }

    @Override
    public void dismiss() {
        // After the window closes a prepared player is stopped, and the player is released. Pending
        // seek-bar updates are removed so the 1 s loop does not touch the released player.
        super.dismiss();

        if (_mediaPlayer != null) {
            // stop() is valid only once the player is prepared, hence the songLoaded check;
            // release() is allowed in any state.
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
     * Sets the progress in milliseconds, the same unit as the max taken from getDuration in
     * onPrepared, then reschedules itself every 1000 ms until removeCallbacksAndMessages(null)
     * runs in onCompletion or dismiss.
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

        // Picasso loads the artwork asynchronously into the image view, and stableKey makes the
        // artwork URL itself the cache key.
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

            // A seek is applied only on release and only after onPrepared has set songLoaded, not
            // after completion.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (_mediaPlayer != null && songLoaded) {
                    // Pause, seek to the thumb's millisecond position, then start again; e.g.
                    // releasing at 90000 resumes 90 s in. A paused song starts playing after a
                    // seek.
                    _mediaPlayer.pause();
                    _mediaPlayer.seekTo(_seekBar.getProgress());
                    _mediaPlayer.start();
                }
            }
        });
    }

    /**
     * Registers this dialog for completion, buffering and prepared events, sets the music stream
     * type and shows the seek bar. The stream type has to be set before the player is prepared,
     * which happens later in runSong.
     */
    public void playMp3(String _link) {

        Log.d(TAG, "playMp3() called with: _link = [" + _link + "]");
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
        Log.d(TAG, "onBufferingUpdate() called with:  percent = [" + percent + "]");
        // Scales a buffering percent to the seek bar's max, e.g. 45 % of a 600000 ms song gives
        // 270000; the long cast keeps percent times max from overflowing int on very long
        // durations.
        _seekBar.setSecondaryProgress((int) ((long) percent * _seekBar.getMax() / 100));
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "onCompletion() called with: mp = [" + mp.getCurrentPosition() + "]");
        // Rewinds to 0 and stops. A stopped MediaPlayer must be prepared again before it can
        // start, which runSong does; that prepare restarts the seek-bar updates.
        _seekBar.setProgress(0);
        _mediaPlayer.seekTo(0);
        _mediaPlayer.stop();
        songLoaded = false;
        _handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Only a player that is not yet playing is set up here. The max becomes the duration in
        // ms, and secondary progress is filled to the max at once until a buffering update
        // overwrites it.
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

        if (_mediaPlayer != null) {
            Log.d(TAG, "onButtonPressed() called with: "+_mediaPlayer.isPlaying());
            // A paused song resumes. Otherwise a new ConnectionCheck starts; its onPostExecute
            // calls runSong, which resets and re-prepares from songLink.
            if (_mediaPlayer.isPlaying()){

                _mediaPlayer.pause();
            }else if (songLoaded){
                _mediaPlayer.start();
            }else{
                connectionCheck = new ConnectionCheck(songLink);
                connectionCheck.execute();
            }

        }
    }

    @OnClick(R.id.dialog_song_download)
    protected void onDownloadClick() {
        // Each tap builds a new DownloadManager for this song; the button's animation starts
        // first, and the callback below feeds it progress.
        _arrowDownloadButton.startAnimating();

        new DownloadManager(getContext(), new DownloadManager.DownloadProgressListener() {
            @Override
            public void onDownloadProgress(Song song) {
                // Progress is read from the dialog's own _song, not from the callback argument, and
                // shown on the main thread.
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
     * A null link does nothing. reset() returns the player to idle so setDataSource is allowed
     * again. Spaces become %20. Errors are printed; a bad link or stream is told to the user.
     */
    public void runSong() {


        if(songLink != null) {
            try {
                _mediaPlayer.reset();
                // Only spaces are encoded, e.g. "my song.mp3" becomes "my%20song.mp3"; other
                // characters pass unchanged.
                _mediaPlayer.setDataSource(songLink.replace(" ", "%20"));

                // prepareAsync returns at once; onPrepared starts playback when the stream is
                // ready.
                _mediaPlayer.prepareAsync();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                toastmake("This song can't be played");
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                toastmake("This song can't be played");
            }
        }

    }
    public void toastmake(String str){
        toast.setText(str);
        toast.show();
    }

    /**
     * Runs the network step off the main thread before playback. Links containing "soundcloud" get
     * a GET that does not follow redirects, and songLink takes the Location header when one is
     * present; other links get a HEAD request with a 5 s connect timeout. Failures set error
     * together with error_type: 2 for a timeout that was not cancelled, 1 for the other listed
     * exceptions.
     */
    class ConnectionCheck extends AsyncTask {
        private String url;
        private boolean error = false;
        /**
         * 0 means no error, 1 a bad or unreachable link, 2 a timeout; onPostExecute maps 1 and 2
         * to messages.
         */
        private int error_type = 0;

        public ConnectionCheck(String url) {
            this.url = url;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                if (url.contains("soundcloud")) {
                    URL linkurl = new URL(url.replace(" ", "%20"));
                    HttpURLConnection urlConnection = (HttpURLConnection) linkurl.openConnection();
                    urlConnection.setRequestProperty("User-Agent", Config.generateUserAgent());
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setConnectTimeout(7000);
                    // Redirects are not followed, so the target can be read from the Location
                    // header instead of being fetched.
                    urlConnection.setInstanceFollowRedirects(false);
                    urlConnection.connect();
                    String newLink = urlConnection.getHeaderField("Location");
                    urlConnection.disconnect();
                    // Without a Location header songLink keeps its current value.
                    if (newLink != null) {
                        songLink = newLink;
                    }
                    Log.e("test","SONGLINKE " + songLink);

                    if (Build.VERSION.SDK_INT <= 12) {
                        songLink= songLink.replace("https", "http");
                    }
                } else {
                    HttpURLConnection urlCon = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
                    // HEAD asks for headers only, with no body; only whether connect() throws is
                    // used here.
                    urlCon.setRequestMethod("HEAD");
                    urlCon.setConnectTimeout(5000);
                    urlCon.connect();
                    urlCon.disconnect();
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                error = true;
                error_type = 1;
            } catch (IndexOutOfBoundsException e) {
                error = true;
                error_type = 1;
            } catch (SocketTimeoutException e) {
                // A timeout after cancel() is not reported.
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

        /**
         * Runs on the main thread, so runSong and the toasts touch the player and the views from
         * there.
         */
        @Override
        protected void onPostExecute(Object o) {

            // Any recorded error skips runSong and is told to the user.
            if(!error) {
                runSong();
            } else {
                switch(error_type) {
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



}
