/*
 * Shows the shared song list in a RecyclerView and opens a PlayerDialog for the tapped song,
 * requesting ads at start and for each opened song. onCreate sets up the ad library, binds the
 * views and registers the activity as the list's listener. Each onUpdate then refreshes the
 * adapter and, once items exist, swaps the loading animation for the list. While a player dialog
 * shows, a blurred screenshot of the activity fades in behind it, and it fades out on dismiss.
 */
package com.galrifen.mltrzy.activities;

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
import com.galrifen.mltrzy.R;
import com.galrifen.mltrzy.dialog.PlayerDialog;
import com.galrifen.mltrzy.download.DownloadManager;
import com.galrifen.mltrzy.recyclerview.adapters.SongListAdapter;
import com.galrifen.mltrzy.recyclerview.itemdecorators.VerticalSpaceItemDecoration;
import com.galrifen.mltrzy.repository.SongList;
import com.galrifen.mltrzy.rest.BlurBuilder;
import com.victor.loading.newton.NewtonCradleLoading;

public class SongListActivity extends AppCompatActivity implements SongList.Listener, DialogInterface.OnShowListener, DialogInterface.OnDismissListener, AdListener, EulaListener {
        @Bind(R.id.activity_song_list_recyclerview)
    protected RecyclerView _recyclerView;
    @Bind(R.id.activity_song_list_loading)
    protected NewtonCradleLoading _loading;
    @Bind(R.id.activity_song_list_blur)
    protected ImageView _blurView;
    private RecyclerView.Adapter<SongListAdapter.SongHolder> _adapter;
    private Dialog _playerDialog;
    private DownloadManager _downloadManager;
    private Main main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // placeholder ad network credentials
        AdConfig.setAppId(0);
        AdConfig.setApiKey("YOUR_API_KEY");
        // The activity itself receives the EULA and ad callbacks; every one of those methods below
        // has an empty body.
        AdConfig.setEulaListener(this);
        AdConfig.setAdListener(this);
        AdConfig.setCachingEnabled(false);
        AdConfig.setPlacementId(0);
        AdConfig.setEulaLanguage(AdConfig.EulaLanguage.ENGLISH);
        // The layout must be set before ButterKnife.bind, which looks the views up in it; binding
        // first would fail on the first required view.
        setContentView(R.layout.activity_song_list);
        main = new Main(this);
        ButterKnife.bind(this);

        // The loading animation keeps running until onUpdate sees a non-empty list.
        _loading.start();
        _adapter = new SongListAdapter(this, MusicLoaderApplication._songList.getSongList(), new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A tap while a dialog is still showing is ignored, so only one player dialog is
                // open at a time.
                if (_playerDialog == null || !_playerDialog.isShowing()) {
                    // The layout position indexes the same list the adapter was built from.
                    int position = _recyclerView.getChildLayoutPosition(v);
                    _playerDialog = new PlayerDialog(SongListActivity.this, MusicLoaderApplication._songList.getSongList().get(position));
                    _playerDialog.setOnShowListener(SongListActivity.this);
                    _playerDialog.setOnDismissListener(SongListActivity.this);
                    _playerDialog.show();
                    // Each opened song also requests a smartwall interstitial, the same request
                    // showSmartWall makes.
                    main.startInterstitialAd(AdConfig.AdType.smartwall);
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        _recyclerView.setLayoutManager(layoutManager);
        _recyclerView.setAdapter(_adapter);
        _recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(1));
        // Registering the listener makes later list changes reach onUpdate; the direct notify
        // shows whatever the list already holds.
        MusicLoaderApplication._songList.setListener(this);
        _adapter.notifyDataSetChanged();
        main.start360BannerAd(this);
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
        // The refresh waits 2000 ms and is posted through the RecyclerView, so it runs on the main
        // thread whichever thread called onUpdate. With an empty list only the adapter is
        // notified, and the loading animation keeps running.
        _recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                _adapter.notifyDataSetChanged();
                if (_adapter.getItemCount() > 0) {
                    _loading.animate().alpha(0f).setDuration(1000).start();
                    _recyclerView.animate().alpha(1f).setDuration(1000).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The loading view is stopped only after the list's 1000 ms fade-in
                            // ends, so its own fade-out of the same length can finish first.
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
     * Captures the window through the decor view's drawing cache and crops off the status bar,
     * whose height is the top of the visible frame. For a 1080 x 1920 display with frame.top 63,
     * the result is 1080 x 1857, starting at row 63.
     */
    private static Bitmap takeScreenShot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap drawingCache = view.getDrawingCache();
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        Bitmap screenShot = Bitmap.createBitmap(drawingCache, 0, statusBarHeight, width, activity.getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight);
        view.destroyDrawingCache();
        drawingCache.recycle();
        return screenShot;
    }

    @Override
    public void optinResult(boolean optIn) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        _blurView.animate().alpha(0).setDuration(500).start();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The screenshot is taken when the dialog appears, blurred by BlurBuilder and faded in
        // over 500 ms; onDismiss fades the same image out.
        _blurView.setImageBitmap(BlurBuilder.blur(this, takeScreenShot(this)));
        _blurView.animate().alpha(1).setDuration(500).start();
    }

    @Override
    public void onAdCached(AdConfig.AdType resultType) {

    }

    @Override
    public void showingEula() {

    }

    @Override
    public void onAdLoadingListener() {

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


}
