/*
 * Plays one song's stream in a dialog with a title, artwork, seek bar, play/pause button and
 * download button. The constructor binds the views and wires the player's listeners but loads
 * nothing. The first play press runs ConnectionCheck in the background, and on success it calls
 * runSong to reset the player and prepare the stream asynchronously. onPrepared then starts
 * playback, sets songLoaded and begins a seek-bar update loop that runs each second; onCompletion
 * and dismiss end that loop. songLoaded is the shared flag that gates seeking, resuming and
 * stopping.
 */
package com.ralmenix.mlthree.dialog;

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
import com.ralmenix.mlthree.R;
import com.ralmenix.mlthree.download.DownloadManager;
import com.galrifen.mltrzy.model.Song;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

public class PlayerDialog extends Dialog implements MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener{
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

    private MediaPlayer _mediaPlayer;
    private Song _song;
    private Handler _handler;
    /**
     * Starts as the song's stream URL. For SoundCloud links, ConnectionCheck may replace it with
     * the redirect target before runSong reads it.
     */
    private String songLink;
    private Toast toast;
    /**
     * The last check started; a new one replaces it on each play press while no song is loaded.
     */
    private ConnectionCheck connectionCheck;
    /**
     * True from onPrepared until onCompletion. It marks a player that may be started, paused,
     * sought or stopped.
     */
    private boolean songLoaded = false;
    Context context;


    public PlayerDialog(Context context, Song  song) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_song);
        Log.e("test", song.getStreamUrl() + " 1");
        ButterKnife.bind(this);
        // One Toast is reused, so each message replaces the previous text instead of stacking a
        // new toast.
        toast = Toast.makeText(context, "", Toast.LENGTH_LONG);

        _handler = new Handler();
        _song = song;
        _mediaPlayer = new MediaPlayer();
        songLink = song.getStreamUrl();
        Log.e("test", song.getStreamUrl() + " 2");
        initViews();
        // playMp3 only sets the listeners, volume and stream type and shows the seek bar. Its link
        // argument is only logged, and nothing is loaded until the play button is pressed.
        playMp3(song.getStreamUrl());
    }


    /**
     * Stops a prepared player, releases the player and removes pending seek-bar updates, so the 1 s
     * update loop stops. The activity never reuses a dismissed dialog.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if(_mediaPlayer != null){
            if(songLoaded) {
                _mediaPlayer.stop();
            }
            _mediaPlayer.release();

        }
        if(_handler != null){
            _handler.removeCallbacksAndMessages(null);
        }

    }


    protected void updateSeekbar(){
        // Seek-bar units are milliseconds, because onPrepared sets the maximum to the duration.
        _seekBar.setProgress(_mediaPlayer.getCurrentPosition() );
        //Post every second the runnable to update the seek bar
        _handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateSeekbar();
            }
        }, 1000);
    }

    protected void initViews(){
        _titleView.setText(_song.getTitle());
        // The artwork URL also serves as Picasso's stable cache key.
        Picasso.with(getContext()).load(_song.getArtworkUrl()).stableKey(_song.getArtworkUrl()).into(_artworkView);

        _seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking is allowed only after onPrepared has started playback. Before that, and
                // after completion, the player has no prepared source.
                if(_mediaPlayer != null && songLoaded == true) {
                    // Pausing before seekTo and starting after it resumes playback at the dragged
                    // position. A drag made while paused therefore also resumes playback.
                    _mediaPlayer.pause();
                    _mediaPlayer.seekTo(_seekBar.getProgress());
                    _mediaPlayer.start();
                }
            }
        });
    }
    public void playMp3(String _link){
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

        // Converts the buffered percentage to seek-bar units. For example, with a max of 240000
        // and 25 percent, this gives 60000. The long cast keeps percent times max from overflowing
        // int on long durations.
        _seekBar.setSecondaryProgress((int) ((long) percent * _seekBar.getMax() / 100));
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        Log.d(TAG, "onCompletion() called with: " + "mp = [" + mp.getCurrentPosition() + "]");

        _seekBar.setProgress(0);
        // Rewinds to the start and then stops the player, which must be prepared again. The next
        // prepare restarts the seek-bar updates.
        _mediaPlayer.seekTo(0);
        _mediaPlayer.stop();
        songLoaded = false;
        // Cancelling the pending updates stops the seek-bar loop together with playback.
        _handler.removeCallbacksAndMessages(null);



    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starting is skipped if the player is already playing. The secondary progress is first
        // filled to the full duration, and later buffering updates set it to the buffered share.
        if(!_mediaPlayer.isPlaying()) {

            _seekBar.setMax(_mediaPlayer.getDuration());
            _seekBar.setSecondaryProgress(_seekBar.getMax());

            _mediaPlayer.start();
            updateSeekbar();
            // songLoaded is set only after start, so seeking and resuming stay blocked until
            // playback has begun.
            songLoaded = true;
        }
    }


    @OnClick(R.id.dialog_song_play_button)
    protected void onButtonPressed(){
        if(_mediaPlayer != null){
            Log.d(TAG, "onButtonPressed() called with: " + _mediaPlayer.isPlaying());

            // A playing player pauses and a prepared but paused one resumes. A player with no
            // loaded song, on the first press or after completion, needs a new connection check.
            if(_mediaPlayer.isPlaying()){
                _mediaPlayer.pause();
            }else if(songLoaded){
                _mediaPlayer.start();
            }else{
                // A play press while no song is loaded runs a new connection check. On success
                // runSong resets and prepares the stream, and onPrepared starts it.
                connectionCheck  = new ConnectionCheck(songLink);
                connectionCheck.execute();
            }
        }
    }

    @OnClick(R.id.dialog_song_download)
    protected void onDownloadClick(){
        // The button switches into its progress state before the download starts; each progress
        // callback then posts an update for it.
        _arrowDownloadButton.startAnimating();
        new DownloadManager(getContext(), new DownloadManager.DownloadProgressListener() {
            @Override
            public void onDownloadProgress(Song song) {
                // Progress is read from _song, not from the callback's argument, and shown on the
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
     * Resets and prepares from scratch on every call. Spaces are encoded, so "a b.mp3" becomes
     * "a%20b.mp3". A failure leaves the player unprepared; a bad link or stream is told to the user.
     */
    public void runSong(){
        // With a null link, nothing happens and the user gets no message.
        if (songLink != null) {
            try {
                _mediaPlayer.reset();
                _mediaPlayer.setDataSource(songLink.replace(" ","%20"));
                _mediaPlayer.prepareAsync();
            }catch(IllegalArgumentException e){
                e.printStackTrace();
                toastmake("This song can't be played");
            } catch (IllegalStateException e) {
                // An IllegalStateException is only printed, with no message to the user.
                e.printStackTrace();
            } catch (IOException e){
                e.printStackTrace();
                toastmake("This song can't be played");
            }
        }
    }
    public void toastmake(String toastMessage){
        toast.setText(toastMessage);
        toast.show();
    }

    /**
     * Checks in the background that the link answers before playback. doInBackground records error
     * and error_type, and onPostExecute, on the main thread, either calls runSong or shows the
     * matching toast.
     */
    class ConnectionCheck extends AsyncTask {

        private boolean error = false;
        private int error_type = 0;
        private String url;
        public ConnectionCheck(String link) {
            url = link;

        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {

                // SoundCloud links get a GET request with redirects off, and a Location header
                // becomes the new songLink; a response without one keeps the old link. Other links
                // only get a HEAD request to check that the connection succeeds.
                if (url.contains("soundcloud")) {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url.replace(" ","%20")).openConnection();
                    connection.setRequestProperty("User-Agent", Config.generateUserAgent());
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(7000);
                    connection.setInstanceFollowRedirects(false);
                    connection.connect();
                    String newLink=connection.getHeaderField("Location");
                    connection.disconnect();
                    if(newLink!=null) {
                        songLink=newLink;
                    }
                    Log.e("test", "SONGLINKE "+songLink);
                    // On API level 12 or lower, every "https" in the link becomes "http", since
                    // replace changes every occurrence and not only the scheme.
                    if(Build.VERSION.SDK_INT<=12) {
                        songLink=songLink.replace("https", "http");
                    }
                }else{
                    HttpURLConnection connection = (HttpURLConnection) new URL(url.replace(" ","%20")).openConnection();
                    connection.setRequestMethod("HEAD");
                    connection.setConnectTimeout(5*1000);
                    connection.connect();
                    connection.disconnect();
                }
            }catch (ArrayIndexOutOfBoundsException e){
                error=true;
                error_type=1;
            }catch (IndexOutOfBoundsException e){
                error=true;
                error_type=1;
            } catch(SocketTimeoutException e){
                // A timeout is not reported if the task was cancelled.
                if(!isCancelled()) {
                    error = true;
                    error_type=2;
                }
            }catch (MalformedURLException e) {
                error = true;
                error_type=1;
                e.printStackTrace();
            } catch (UnknownHostException e) {
                error = true;
                error_type=1;
                e.printStackTrace();
            } catch (ProtocolException e) {
                error = true;
                error_type=1;
                e.printStackTrace();
            } catch (IOException e) {
                error = true;
                error_type=1;
                e.printStackTrace();
            }


            return null;
        }
        @Override
        protected void onPostExecute(Object o) {

            // Because this runs on the main thread, runSong and the toasts touch the player and
            // the UI from there.
            if(!error){
                runSong();}
            else{
                if(error_type==2) {
                    toastmake("The song's server took too long to answer");
                }
                if(error_type==1) {
                    toastmake("The song can't be reached");
                }
            }


            super.onPostExecute(o);
        }
    }
}
