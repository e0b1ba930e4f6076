/*
 * PLAYS ONE SONG'S STREAM IN A DIALOG WITH TITLE, ARTWORK, SEEKBAR, PLAY/PAUSE AND DOWNLOAD
 * BUTTONS. THE CONSTRUCTOR ONLY CONFIGURES THE MEDIAPLAYER; PLAYBACK BEGINS ON A PLAY PRESS, WHEN
 * CONNECTIONCHECK RESOLVES OR PROBES THE LINK OFF THE MAIN THREAD, RUNSONG RESETS AND PREPARES THE
 * PLAYER ASYNCHRONOUSLY, AND ONPREPARED STARTS PLAYBACK AND A ONCE-PER-SECOND SEEKBAR LOOP ON
 * _HANDLER. SONGLOADED IS THE SHARED FLAG THAT GATES RESUMING, SEEKING AND STOPPING; COMPLETION
 * CLEARS IT SO THE NEXT PRESS PREPARES AGAIN. DISMISS RELEASES THE PLAYER AND CANCELS PENDING
 * SEEKBAR UPDATES.
 */
package com.landavo.smltrzy.dialog;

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
import com.landavo.smltrzy.R;
import com.landavo.smltrzy.download.DownloadManager;
import com.galrifen.mltrzy.model.Song;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

public class PlayerDialog extends Dialog implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener{
    private static final String TAG = "PlayerDialog";

    /**
     * A NEW TASK IS CREATED FOR EACH PLAY PRESS WHILE NO SONG IS LOADED, SINCE AN ASYNCTASK CAN BE
     * EXECUTED ONLY ONCE.
     */
    private ConnectionCheck connectionCheck;
    private Song _song;

    @Bind(R.id.dialog_song_title_view)
    protected TextView _titleView;
    Context context;
    @Bind(R.id.dialog_song_artwork_view)
    protected ImageView _artworkView;

    @Bind(R.id.dialog_song_play_button)
    protected ImageView _playPauseView;

    @Bind(R.id.dialog_song_seekbar)
    protected SeekBar _seekBar;

    @Bind(R.id.dialog_song_download)
    protected ArrowDownloadButton _arrowDownloadButton;

    /**
     * CREATED ONCE PER DIALOG, REUSED THROUGH RESET IN RUNSONG AND RELEASED IN DISMISS.
     */
    private MediaPlayer _mediaPlayer;

    /**
     * TIED TO THE THREAD THAT BUILDS THE DIALOG AND CARRIES ONLY THE SEEKBAR LOOP, SO CLEARING ALL
     * ITS MESSAGES STOPS THAT LOOP.
     */
    private Handler _handler;
    /**
     * STARTS AS THE STREAM URL AND MAY BE REPLACED BY A REDIRECT TARGET FROM CONNECTIONCHECK;
     * RUNSONG PLAYS WHATEVER IT HOLDS THEN.
     */
    private String songLink;

    /**
     * TRUE FROM ONPREPARED UNTIL ONCOMPLETION; WHILE FALSE, RESUME AND SEEK ARE SKIPPED AND
     * DISMISS DOES NOT CALL STOP.
     */
    private boolean songLoaded = false;
    /**
     * ONE TOAST REUSED BY TOASTMAKE, SO A NEW MESSAGE REPLACES THE TEXT OF THE CURRENT ONE INSTEAD
     * OF STACKING ANOTHER TOAST.
     */
    private Toast toast;


    public PlayerDialog(Context context,final Song song) {
        super(context, R.style.Dialog);
        // THE LAYOUT MUST BE SET BEFORE BUTTERKNIFE.BIND, AND BIND MUST RUN BEFORE INITVIEWS AND
        // PLAYMP3, WHICH BOTH USE THE BOUND VIEWS.
        setContentView(R.layout.dialog_song);
        Log.e("test",song.getStreamUrl()+" 1");
        //ButterKnife BINDS VIEWS FOR YOU
        ButterKnife.bind(this);
        toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
        //HANDLER RUNNNABLE INSTANCE FOR SEEKBAR UPDATE
        _handler = new Handler();

        //INIT SONG FOR VIEWS
        _song = song;

        //INIT MEDIA PLAYER
        _mediaPlayer = new MediaPlayer();


        //FINALLY CALL INITVIEWS
        songLink = song.getStreamUrl();
        Log.e("test",song.getStreamUrl()+" 2");
        initViews();

        // PLAYMP3 ONLY SETS LISTENERS AND AUDIO OPTIONS; NO DATA SOURCE IS SET HERE, SO NOTHING
        // PLAYS UNTIL THE PLAY BUTTON IS PRESSED.
        playMp3(song.getStreamUrl());

    }

    @Override
    public void dismiss() {
        // A PREPARED PLAYER IS STOPPED AND THE PLAYER RELEASED HERE, SO A DISMISSED DIALOG CANNOT
        // PLAY AGAIN.
        super.dismiss();

        //RELEASE MEDIAPLAYER
        if (_mediaPlayer != null) {
            if (songLoaded) {
                _mediaPlayer.stop();
            }
            _mediaPlayer.release();
        }

        //REMOVE HANDLER CALLBACKS
        if (_handler != null) {
            // STOPS THE PENDING SEEKBAR LOOP, WHICH WOULD OTHERWISE KEEP CALLING
            // GETCURRENTPOSITION ON THE RELEASED PLAYER.
            _handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * SETS PROGRESS TO THE PLAYBACK POSITION IN MS, THE SAME UNIT AS THE MAX SET IN ONPREPARED,
     * AND POSTS ITSELF AGAIN EVERY 1000 MS UNTIL COMPLETION OR DISMISS CLEARS THE HANDLER; E.G.
     * 45000 MS INTO A 180000 MS SONG PUTS THE THUMB A QUARTER ALONG.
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
        //SET TITLE
        _titleView.setText(_song.getTitle());

        //LOAD ARTWORK IMAGE WITH PICASSO
        Picasso.with(getContext())
               .load(_song.getArtworkUrl())
               .stableKey(_song.getArtworkUrl())
               .into(_artworkView);

        _seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override public void onStopTrackingTouch(SeekBar seekBar) {
                // SEEKING IS IGNORED UNTIL ONPREPARED HAS SET SONGLOADED, AND AFTER COMPLETION.
                if(_mediaPlayer!=null&&songLoaded) {
                    // PROGRESS IS ALREADY IN MS BECAUSE MAX IS THE DURATION, SO IT GOES STRAIGHT
                    // TO SEEKTO; PLAYBACK RESUMES AFTER THE DRAG EVEN IF IT WAS PAUSED BEFORE.
                    _mediaPlayer.pause();
                    _mediaPlayer.seekTo(_seekBar.getProgress());
                    _mediaPlayer.start();
                }
            }
        });
    }

    /**
     * THE _LINK ARGUMENT IS ONLY LOGGED; THE LISTENERS REGISTERED HERE ROUTE PREPARE, BUFFERING
     * AND COMPLETION EVENTS BACK INTO THIS DIALOG.
     */
    public void playMp3(String _link) {
        Log.d(TAG, "playMp3() called with: _link = [" + _link + "]");

        _mediaPlayer.setOnCompletionListener(this);
        _mediaPlayer.setOnBufferingUpdateListener(this);
        _mediaPlayer.setOnPreparedListener(this);

        _mediaPlayer.setVolume(100f, 100f);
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
        // PERCENT IS SCALED TO THE SEEKBAR RANGE AS A LONG SO A LARGE MAX CANNOT OVERFLOW INT: 40
        // PERCENT OF A 180000 MAX GIVES 72000.
        _seekBar.setSecondaryProgress((int) ((long) percent * _seekBar.getMax() / 100));
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "onCompletion() called with: mp = [" + mp.getCurrentPosition() + "]");
        // AFTER STOP THE PLAYER NEEDS A NEW PREPARE. RUNSONG'S RESET ALLOWS THAT ON THE NEXT PLAY
        // PRESS, AND THAT PREPARE RESTARTS THE SEEKBAR UPDATES.
        _seekBar.setProgress(0);
        _mediaPlayer.seekTo(0);
        _mediaPlayer.stop();
        songLoaded = false;
        _handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // MAX BECOMES THE DURATION IN MS SO PROGRESS, SEEKTO AND GETCURRENTPOSITION SHARE ONE
        // UNIT; SECONDARY PROGRESS IS FILLED TO THE END UNTIL BUFFERING UPDATES ADJUST IT, AND
        // SONGLOADED IS SET ONLY AFTER START.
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
            Log.d(TAG, "onButtonPressed() called with: " + _mediaPlayer.isPlaying());
            // WHILE PLAYING, A PRESS PAUSES; A PREPARED BUT PAUSED SONG RESUMES WITHOUT ANY
            // NETWORK CHECK.
            if (_mediaPlayer.isPlaying()) {



                _mediaPlayer.pause();
            } else if (songLoaded) {
                _mediaPlayer.start();
            } else {

                // A PLAY PRESS WHILE NO SONG IS LOADED RESOLVES THE LINK AGAIN. PREPARATION HAPPENS
                // IN RUNSONG ONCE THE CHECK SUCCEEDS.
                connectionCheck = new ConnectionCheck(songLink);
                connectionCheck.execute();
            }
        }
    }

    @OnClick(R.id.dialog_song_download)
    protected void onDownloadClick() {
        _arrowDownloadButton.startAnimating();

        // A NEW DOWNLOADMANAGER IS MADE ON EACH CLICK. PROGRESS IS READ FROM _SONG, NOT FROM THE
        // SONG PASSED IN, AND SHOWN ON THE MAIN THREAD.
        new DownloadManager(getContext(), new DownloadManager.DownloadProgressListener() {
            @Override public void onDownloadProgress(Song song) {
                _arrowDownloadButton.post(new Runnable() {
                    @Override public void run() {
                        _arrowDownloadButton.setProgress(_song.getDownloadProgress());
                    }
                });
            }
        }).startDownload(_song);
    }
    /**
     * RESET RETURNS THE PLAYER TO IDLE SO SETDATASOURCE IS ALLOWED AGAIN AFTER A COMPLETED SONG;
     * SPACES ARE ENCODED, SO A B.MP3 BECOMES A%20B.MP3. PREPARATION FINISHES IN ONPREPARED, AND A
     * REJECTED SOURCE SHOWS A TOAST.
     */
    public void runSong() {

        if(songLink != null) {

            try {
                _mediaPlayer.reset();
                _mediaPlayer.setDataSource(songLink.replace(" ", "%20"));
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
    /**
     * PERFORMS THE NETWORK CHECK OFF THE MAIN THREAD AND RECORDS THE OUTCOME FOR ONPOSTEXECUTE IN
     * ERROR AND ERROR_TYPE: 0 WHILE NO ERROR, 1 FOR AN UNREACHABLE OR MALFORMED LINK, 2 FOR A
     * TIMEOUT.
     */
    class ConnectionCheck extends AsyncTask {
        private String url;
        private boolean error = false;
        private int error_type = 0;

        /**
         * THE LINK IS FIXED AT CONSTRUCTION; A REDIRECT TARGET IS WRITTEN BACK TO THE DIALOG'S
         * SONGLINK, NOT TO THIS FIELD.
         */
        public ConnectionCheck(String _url) {
            url = _url;

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // FOR SOUNDCLOUD LINKS A GET IS SENT WITH REDIRECTS TURNED OFF SO THE LOCATION
                // HEADER CAN BE READ AS THE STREAM URL; WITHOUT THAT HEADER SONGLINK IS KEPT.
                if (url.contains("soundcloud")) {
                    URL urlObj = new URL(url.replace(" ", "%20"));
                    HttpURLConnection httpUrlConnection = (HttpURLConnection) urlObj.openConnection();
                    String user_agent = Config.generateUserAgent();
                    httpUrlConnection.setRequestProperty("User-Agent", user_agent);
                    httpUrlConnection.setRequestMethod("GET");
                    httpUrlConnection.setConnectTimeout(7000);
                    httpUrlConnection.setInstanceFollowRedirects(false);
                    httpUrlConnection.connect();
                    String newLink = httpUrlConnection.getHeaderField("Location");
                    httpUrlConnection.disconnect();
                    if (newLink != null) {
                        PlayerDialog.this.songLink = newLink;
                    }
                    Log.e("test","SONGLINKE "+PlayerDialog.this.songLink);


                    // ON API LEVEL 12 AND BELOW EVERY OCCURRENCE OF HTTPS IN THE LINK IS REPLACED
                    // WITH HTTP.
                    if (Build.VERSION.SDK_INT <= 12) {
                        PlayerDialog.this.songLink = PlayerDialog.this.songLink.replace("https", "http");
                    }

                } else {
                    // OTHER LINKS ARE ONLY PROBED WITH A HEAD REQUEST; A FAILED CONNECT RECORDS AN
                    // ERROR, WHILE ANY HTTP STATUS, EVEN 404, COUNTS AS REACHABLE.
                    URL urlObj = new URL(url.replace(" ", "%20"));
                    HttpURLConnection httpUrlConnection = (HttpURLConnection) urlObj.openConnection();
                    httpUrlConnection.setRequestMethod("HEAD");
                    httpUrlConnection.setConnectTimeout(5000);
                    httpUrlConnection.connect();
                    httpUrlConnection.disconnect();
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                error = true;
                error_type = 1;
            } catch (IndexOutOfBoundsException e) {
                error = true;
                error_type = 1;
            } catch (SocketTimeoutException e) {
                // A TIMEOUT COUNTS ONLY WHEN THE TASK WAS NOT CANCELLED; A CANCELLED TASK LEAVES
                // ERROR FALSE.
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
            // RUNS ON THE MAIN THREAD. THE SONG IS PREPARED ONLY WHEN NO ERROR WAS RECORDED; AN
            // ERROR IS TOLD TO THE USER.
            if (!error) {
                runSong();
            } else {
                // TYPE 0 CANNOT OCCUR HERE, SINCE EVERY CATCH THAT SETS ERROR ALSO SETS TYPE 1 OR
                // 2.
                switch (error_type) {
                    case 0:
                    default:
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
     * CALLED FROM RUNSONG AND ONPOSTEXECUTE, BOTH ON THE MAIN THREAD, AND REUSES THE SINGLE TOAST
     * CREATED IN THE CONSTRUCTOR.
     */
    public void toastmake(String error){

        toast.setText(error);
        toast.show();

    }
}
