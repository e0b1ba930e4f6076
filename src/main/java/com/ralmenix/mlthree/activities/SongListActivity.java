/*
 * Shows the process-wide song list as a vertical list and opens a player dialog when a song is
 * tapped, with an ad SDK set up alongside. onCreate configures the SDK, binds the views, starts
 * the loading animation and registers itself as the list's listener. Each onUpdate from the list
 * refreshes the adapter two seconds later and fades the loading view out once there are items.
 * Showing a dialog triggers onShow, which places a blurred screenshot behind it; dismissing it
 * triggers onDismiss, which fades the blur out. The ad and EULA callbacks have empty bodies.
 */
package com.ralmenix.mlthree.activities;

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
import com.ralmenix.mlthree.R;
import com.ralmenix.mlthree.dialog.PlayerDialog;
import com.ralmenix.mlthree.recyclerview.adapters.SongListAdapter;
import com.galrifen.mltrzy.recyclerview.itemdecorators.VerticalSpaceItemDecoration;
import com.galrifen.mltrzy.repository.SongList;
import com.galrifen.mltrzy.rest.BlurBuilder;
import com.victor.loading.newton.NewtonCradleLoading;

public class SongListActivity extends AppCompatActivity implements SongList.Listener , Dialog.OnShowListener, Dialog.OnDismissListener,AdListener,EulaListener {
    @Bind(R.id.activity_song_list_recyclerview)
    protected RecyclerView _recyclerView;
    @Bind(R.id.activity_song_list_loading)
    protected NewtonCradleLoading _loading;
    @Bind(R.id.activity_song_list_blur)
    protected ImageView _blurView;

    /**
     * The dialog opened last; it is kept so that a tap while it is showing opens no second dialog.
     */
    private Dialog _playerDialog;
    private RecyclerView.Adapter<SongListAdapter.SongHolder> _adapter;
    /**
     * Ad SDK entry point built in onCreate; used for the banner and for every smartwall request.
     */
    private  Main main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Placeholders for the app id and API key issued by the ad network
        AdConfig.setAppId(0);
        AdConfig.setApiKey("YOUR_API_KEY");
        AdConfig.setEulaListener(this);
        AdConfig.setAdListener(this);
        AdConfig.setCachingEnabled(false);
        AdConfig.setPlacementId(0);
        AdConfig.setEulaLanguage(AdConfig.EulaLanguage.ENGLISH);
        setContentView(R.layout.activity_song_list);

        main = new Main(this);
        // Binding must come after setContentView, which supplies the views, and before _loading is
        // used, because the bound fields are null until then.
        ButterKnife.bind(this);
        _loading.start();
        // The click handler turns the tapped row's layout position into an index into the song
        // list, opens a dialog for that song and then requests a smartwall ad.
        _adapter = new SongListAdapter(this, MusicLoaderApplication._songList.getSongList(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while a dialog is showing. On the first tap the field is null,
                // and a dismissed dialog is replaced by a new one.
                if (_playerDialog == null || !_playerDialog.isShowing()) {
                    int position = _recyclerView.getChildLayoutPosition(v);
                    _playerDialog = new PlayerDialog(SongListActivity.this, MusicLoaderApplication._songList.getSongList().get(position));
                    _playerDialog.setOnShowListener(SongListActivity.this);
                    _playerDialog.setOnDismissListener(SongListActivity.this);
                    _playerDialog.show();
                    main.startInterstitialAd(AdConfig.AdType.smartwall);
                }
            }
        });


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        _recyclerView.setLayoutManager(linearLayoutManager);
        _recyclerView.setAdapter(_adapter);
        _recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(1));

        // Registering the listener lets later list changes reach onUpdate. The
        // notifyDataSetChanged call that follows shows whatever the list already held before
        // registration.
        MusicLoaderApplication._songList.setListener(this);
        _adapter.notifyDataSetChanged();

        main.start360BannerAd(SongListActivity.this);
        // Every creation of the activity requests two ads, a banner and a smartwall.
        main.startInterstitialAd(AdConfig.AdType.smartwall);
    }


    @Override
    protected void onDestroy() {
        // The process-wide list must not keep a destroyed activity.
        MusicLoaderApplication._songList.setListener(null);
        super.onDestroy();
    }

    public void showSmartWall() {
        main.startInterstitialAd(AdConfig.AdType.smartwall);
    }



    @Override
    public void onUpdate() {
        // Posting through the view runs the refresh on the UI thread, 2000 ms after onUpdate is
        // called.
        _recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                _adapter.notifyDataSetChanged();
                // With no items, the loading view stays visible and the list keeps its alpha. With
                // at least one item, both fade over 1000 ms: the loading view to 0 and the list to
                // 1.
                if(_adapter.getItemCount() > 0){
                    _loading.animate().alpha(0).setDuration(1000).start();
                    _recyclerView.animate().alpha(1).setDuration(1000).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The cradle animation is stopped only when the list's fade-in ends,
                            // so it keeps moving while it fades out.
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
     * Copies the decor view's drawing cache without the top status-bar band. For example, on a
     * 1920-pixel-high display with a frame top of 72, the copy starts at y 72 and is 1848 rows
     * tall.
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

        Bitmap screenShot = Bitmap.createBitmap(drawingCache, 0, statusBarHeight, width, height - statusBarHeight);
        view.destroyDrawingCache();
        drawingCache.recycle();
        return screenShot;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Fades the blur out over 500 ms. The bitmap stays set until the next onShow replaces it.
        _blurView.animate().alpha(0).setDuration(500).start();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The screenshot is taken at the moment the dialog shows, so the blur matches the list as
        // it looks behind the dialog.
        _blurView.setImageBitmap(BlurBuilder.blur(this, takeScreenShot(this)));
        //Blur animation
        _blurView.animate().alpha(1).setDuration(500).start();
    }
    /**
     * This and the ad callbacks below have empty bodies, so EULA and ad events cause no change on
     * this screen.
     */
    @Override
    public void optinResult(boolean optIn) {

    }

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
    public void showingEula() {

    }


}
