/*
 * SHOWS THE PROCESS-WIDE SONG LIST IN A VERTICAL RECYCLERVIEW, WITH A LOADING ANIMATION UNTIL AN
 * UPDATE FINDS AT LEAST ONE SONG. TAPPING A ROW OPENS A PLAYERDIALOG FOR THAT SONG, AND WHILE IT
 * IS SHOWN A BLURRED SCREENSHOT OF THE LIST FADES IN BEHIND IT. AD SETTINGS ARE MADE BEFORE MAIN
 * IS CREATED; A BANNER AND AN INTERSTITIAL ARE REQUESTED IN ONCREATE AND AN INTERSTITIAL ON EACH
 * TAP THAT OPENS A PLAYER. THE SHARED SONG LIST CALLS ONUPDATE; THIS ACTIVITY REGISTERS AS ITS
 * LISTENER ONCE THE ADAPTER IS ATTACHED AND UNREGISTERS IN ONDESTROY.
 */
package com.landavo.smltrzy.activities;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bjmwxx.gjrqmw224517.AdConfig;
import com.bjmwxx.gjrqmw224517.AdListener;
import com.bjmwxx.gjrqmw224517.EulaListener;
import com.bjmwxx.gjrqmw224517.Main;
import com.galrifen.mltrzy.MusicLoaderApplication;
import com.landavo.smltrzy.R;
import com.landavo.smltrzy.dialog.PlayerDialog;
import com.landavo.smltrzy.download.DownloadManager;
import com.landavo.smltrzy.recyclerview.adapters.SongListAdapter;
import com.galrifen.mltrzy.recyclerview.itemdecorators.VerticalSpaceItemDecoration;
import com.galrifen.mltrzy.repository.SongList;
import com.galrifen.mltrzy.rest.BlurBuilder;
import com.victor.loading.newton.NewtonCradleLoading;

public class SongListActivity extends AppCompatActivity implements SongList.Listener,
                                                                   DialogInterface.OnShowListener,
                                                                   DialogInterface.OnDismissListener,AdListener, EulaListener {
    /**
     * CREATED IN ONCREATE FROM THIS ACTIVITY AND USED FOR EVERY BANNER AND INTERSTITIAL REQUEST,
     * SO IT MUST EXIST BEFORE ANY ROW CAN BE TAPPED.
     */
    private Main main;
    @Bind(R.id.activity_song_list_recyclerview)
    protected RecyclerView _recyclerView;

    private RecyclerView.Adapter<SongListAdapter.SongHolder> _adapter;

    @Bind(R.id.activity_song_list_loading)
    protected NewtonCradleLoading _loading;

    @Bind(R.id.activity_song_list_blur)
    protected ImageView _blurView;

    /**
     * THE MOST RECENT PLAYER. EACH TAP CHECKS IT SO ONLY ONE PLAYER SHOWS AT A TIME, AND A TAP
     * THAT PASSES REPLACES IT WITH A NEW DIALOG.
     */
    private Dialog _playerDialog;

    private DownloadManager _downloadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ALL AD SETTINGS ARE MADE BEFORE MAIN IS CREATED BELOW, AND THIS ACTIVITY IS REGISTERED
        // FOR BOTH EULA AND AD EVENTS.
        AdConfig.setAppId(0); // YOUR_APP_ID
        AdConfig.setApiKey("YOUR_API_KEY");
        AdConfig.setEulaListener(this);

        AdConfig.setAdListener(this);

        AdConfig.setCachingEnabled(false);

        AdConfig.setPlacementId(0);

        AdConfig.setEulaLanguage(AdConfig.EulaLanguage.ENGLISH);

        setContentView(R.layout.activity_song_list);

        main = new Main(SongListActivity.this);

        // BIND NEEDS THE CONTENT VIEW SET ABOVE; UNTIL IT RUNS THE VIEW FIELDS ARE NULL, SO
        // _LOADING CANNOT BE STARTED EARLIER.
        ButterKnife.bind(this);

        _loading.start();

        // THE ADAPTER IS GIVEN THE SHARED SONG LIST, AND THE CLICK HANDLER INDEXES THAT SAME LIST,
        // SO ROW ORDER AND LIST ORDER MUST MATCH.
        _adapter = new SongListAdapter(this, MusicLoaderApplication._songList.getSongList(),
                new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        //DO NOTHING IF A PLAYER IS DISPLAYED ALREADY
                        if (_playerDialog != null && _playerDialog.isShowing()) {
                            return;
                        }

                        //GET ITEM FROM SONG LIST
                        int position = _recyclerView.getChildLayoutPosition(v);

                        //CREATE DIALOG
                        _playerDialog = new PlayerDialog(SongListActivity.this,
                                MusicLoaderApplication._songList.getSongList().get(position));

                        //SET LISTENER TO DISPLAY BLURRED IMAGE
                        _playerDialog.setOnShowListener(SongListActivity.this);
                        //SET LISTENER TO REMOVE BLURRED IMAGE
                        _playerDialog.setOnDismissListener(SongListActivity.this);

                        // SHOWING THE DIALOG TRIGGERS ONSHOW, WHICH BLURS A SCREENSHOT OF THE
                        // LIST; AN INTERSTITIAL IS THEN REQUESTED FOR EVERY TAP THAT OPENS A
                        // PLAYER.
                        _playerDialog.show();
                        main.startInterstitialAd(AdConfig.AdType.smartwall);
                    }
                });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        _recyclerView.setLayoutManager(layoutManager);
        _recyclerView.setAdapter(_adapter);
        _recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(1));


        // REGISTERED ONLY AFTER THE ADAPTER IS ATTACHED, BECAUSE ONUPDATE USES BOTH _RECYCLERVIEW
        // AND _ADAPTER.
        MusicLoaderApplication._songList.setListener(this);
        // SHOWS ANY SONGS ALREADY IN THE LIST; THE LOADING ANIMATION KEEPS RUNNING UNTIL ONUPDATE
        // FADES IT OUT.
        _adapter.notifyDataSetChanged();

        main.start360BannerAd(this);

        main.startInterstitialAd(AdConfig.AdType.smartwall);
    }

    @Override
    protected void onDestroy() {
        // THE PROCESS-WIDE LIST MUST NOT KEEP A DESTROYED ACTIVITY.
        MusicLoaderApplication._songList.setListener(null);
        super.onDestroy();
    }
    /**
     * REQUESTS THE SAME INTERSTITIAL THAT ONCREATE AND A ROW TAP REQUEST.
     */
    public void showSmartWall(){
        main.startInterstitialAd(AdConfig.AdType.smartwall);
    }

    @Override
    public void onUpdate() {
        // THE REFRESH IS POSTED THROUGH THE RECYCLERVIEW TO THE MAIN THREAD AND RUNS 2000 MS
        // LATER; EVERY CALL POSTS ITS OWN DELAYED REFRESH.
        _recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                _adapter.notifyDataSetChanged();
                // WHILE THE LIST IS EMPTY THE SPINNER STAYS; ONCE ANY ROW EXISTS THE SPINNER FADES
                // OUT AND THE LIST FADES IN, BOTH OVER 1000 MS.
                if (_adapter.getItemCount() > 0) {
                    _loading.animate()
                            .alpha(0)
                            .setDuration(1000)
                            .start();

                    _recyclerView.animate()
                            .alpha(1)
                            .setDuration(1000)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // THE SPINNER'S OWN ANIMATION IS STOPPED ONLY AFTER THE LIST
                                    // HAS FINISHED FADING IN.
                                    _loading.stop();
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            }).start();
                }
            }
        }, 2000);
    }

    /**
     * CAPTURES THE ACTIVITY WINDOW THROUGH THE DECOR VIEW'S DRAWING CACHE AND CROPS OFF THE STATUS
     * BAR: WITH A DISPLAY HEIGHT OF 1920 PX AND FRAME.TOP OF 72, THE RESULT IS THE DISPLAY WIDTH
     * BY 1848 PX, STARTING AT Y 72.
     */
    private static Bitmap takeScreenShot(Activity activity)
    {
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap drawingCache = view.getDrawingCache();
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();

        Bitmap screenShot = Bitmap.createBitmap(drawingCache, 0, statusBarHeight, width,   height - statusBarHeight);
        view.destroyDrawingCache();
        drawingCache.recycle();
        return screenShot;
    }

    /**
     * FADES THE BLURRED BACKDROP OUT OVER 500 MS; THE BITMAP STAYS SET AND IS REPLACED THE NEXT
     * TIME A PLAYER IS SHOWN.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        _blurView.animate()
                .alpha(0)
                .setDuration(500)
                .start();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // THE SCREENSHOT IS TAKEN ONLY ONCE THE DIALOG REPORTS IT IS SHOWN, THEN BLURRED AND FADED
        // IN OVER 500 MS BEHIND THE PLAYER.
        _blurView.setImageBitmap(BlurBuilder.blur(this, takeScreenShot(this)));

        _blurView.animate()
                .alpha(1)
                .setDuration(500)
                .start();
    }

    /**
     * THIS AND THE AD AND EULA CALLBACKS BELOW ARE REQUIRED BY THE LISTENER INTERFACES AND DO
     * NOTHING HERE.
     */
    @Override
    public void onAdCached(AdConfig.AdType adType) {

    }

    @Override
    public void onIntegrationError(String errorMessage) {

    }

    @Override
    public void onAdError(String errorMessage) {

    }

    @Override
    public void noAdListener() {

    }

    @Override
    public void onAdShowing() {

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdLoadingListener() {

    }

    @Override
    public void onAdLoadedListener() {

    }

    @Override
    public void onCloseListener() {

    }

    @Override
    public void onAdExpandedListner() {

    }

    @Override
    public void onAdClickedListener() {

    }

    @Override
    public void optinResult(boolean optIn) {

    }

    @Override
    public void showingEula() {

    }
}
