/*
 * Shows the process-wide song list in a vertical RecyclerView, with a loading animation until
 * songs arrive, and opens a PlayerDialog for a tapped song. onCreate configures the ad library,
 * sets the layout and binds views, then wires the adapter and registers itself as the list's
 * listener; onDestroy unregisters it. Each onUpdate from the list refreshes the adapter two
 * seconds later and, once it has items, fades the loader out and the list in. While a dialog
 * shows, a blurred screenshot of the activity is faded in behind it and faded out again on
 * dismiss. The remaining ad and EULA callbacks do nothing.
 */
package com.lannerex.musicloader43.activities;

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
import com.lannerex.musicloader43.R;
import com.lannerex.musicloader43.dialog.PlayerDialog;
import com.galrifen.mltrzy.download.DownloadManager;
import com.galrifen.mltrzy.recyclerview.adapters.SongListAdapter;
import com.galrifen.mltrzy.recyclerview.itemdecorators.VerticalSpaceItemDecoration;
import com.galrifen.mltrzy.repository.SongList;
import com.galrifen.mltrzy.rest.BlurBuilder;
import com.victor.loading.newton.NewtonCradleLoading;

/**
 * Serves as listener for song-list updates, for the player dialog's show and dismiss events, and
 * for the ad library's ad and EULA events.
 */
public class SongListActivity extends AppCompatActivity implements SongList.Listener, DialogInterface.OnShowListener,
        DialogInterface.OnDismissListener, AdListener,EulaListener {
    @Bind(R.id.activity_song_list_recyclerview)
    protected RecyclerView _recyclerView;
    @Bind(R.id.activity_song_list_loading)
    protected NewtonCradleLoading _loading;
    @Bind(R.id.activity_song_list_blur)
    protected ImageView _blurView;



    /**
     * Created once in onCreate; later updates only call notifyDataSetChanged on it and never
     * replace it.
     */
    private RecyclerView.Adapter<SongListAdapter.SongHolder> _adapter;

    /**
     * Holds the most recently opened dialog; a tap opens a new one only when this is null or no
     * longer showing, so this activity shows at most one player at a time.
     */
    private Dialog _playerDialog;
    private DownloadManager _downloadManager;
    // smartwall instance
    private Main main;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Ad settings are applied through static AdConfig calls, all before the Main instance is
        // built further down.
        AdConfig.setAppId(0);

        AdConfig.setApiKey("YOUR_API_KEY");

        // Set EULA listener
        AdConfig.setEulaListener(this);

        // Set Ad listener
        AdConfig.setAdListener(this);

        AdConfig.setCachingEnabled(false);

        AdConfig.setPlacementId(0);

        AdConfig.setEulaLanguage(AdConfig.EulaLanguage.ENGLISH);

        setContentView(R.layout.activity_song_list);

        // Smartwall Init
        main = new Main(this);

        // Binding needs the content view set above; it fills _recyclerView, _loading and
        // _blurView, which the following lines use.
        ButterKnife.bind(this);

        // The loader keeps running until onUpdate finds items and the list's fade-in ends.
        _loading.start();

        // The click handler reads the song list again at click time and uses the tapped row's
        // layout position as the index into it.
        _adapter = new SongListAdapter(this, MusicLoaderApplication._songList.getSongList(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that arrive while a dialog is showing are ignored.
                if (_playerDialog == null || !_playerDialog.isShowing()) {
                    // Maps the tapped row view to its position in the layout, e.g. the third row
                    // gives 2.
                    int position = _recyclerView.getChildLayoutPosition(view);
                    _playerDialog = new PlayerDialog(SongListActivity.this, MusicLoaderApplication._songList.getSongList().get(position));

                    // Both listeners are set before show(), so onShow runs for this dialog and
                    // draws the blur behind it.
                    _playerDialog.setOnShowListener(SongListActivity.this);
                    _playerDialog.setOnDismissListener(SongListActivity.this);

                    _playerDialog.show();
                    // show smartwall here
                    main.startInterstitialAd(AdConfig.AdType.smartwall);
                }

            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        _recyclerView.setLayoutManager(linearLayoutManager);
        _recyclerView.setAdapter(_adapter);
        _recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(1));

        // Registered only after the adapter is attached, because onUpdate uses _recyclerView and
        // _adapter.
        MusicLoaderApplication._songList.setListener(this);
        // Draws whatever the list already holds; the loader keeps spinning, since only onUpdate
        // fades it out.
        _adapter.notifyDataSetChanged();

        // Show 360 banner Ad
        main.start360BannerAd(SongListActivity.this);
        main.startInterstitialAd(AdConfig.AdType.smartwall);

    }

    @Override
    protected void onDestroy() {
        // The process-wide list must not keep a destroyed activity.
        MusicLoaderApplication._songList.setListener(null);
        super.onDestroy();
    }
    /**
     * Public way to request the same interstitial that a row tap requests.
     */
    public void showSmartWall() {
        main.startInterstitialAd(AdConfig.AdType.smartwall);
    }
    /**
     * Waits 2000 ms on the RecyclerView's message queue before refreshing, so the work runs on the
     * main thread. With zero items only the refresh happens and the loader keeps spinning until a
     * later update brings items. Both fades last 1000 ms, and the loader is stopped only when the
     * list's fade-in ends.
     */
    @Override
    public void onUpdate() {
        _recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                _adapter.notifyDataSetChanged();

                if (_adapter.getItemCount() > 0) {
                    _loading.animate().alpha(0).setDuration(1000).start();

                    _recyclerView.animate().alpha(1).setDuration(1000).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            _loading.stop();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).start();
                }
            }
        }, 2000);
    }

    /**
     * This and the other ad and EULA callbacks below are required by AdListener and EulaListener
     * and do nothing here.
     */
    @Override
    public void onAdCached(AdConfig.AdType adType) {

    }

    @Override
    public void onIntegrationError(String errorMessage) {

    }

    /**
     * Reads the decor view's drawing cache and crops off the rows above the visible frame's top,
     * which is taken as the status bar height. The result is display width by display height minus
     * that offset; e.g. a 1080x1920 display with frame.top 63 gives a 1080x1857 bitmap that starts
     * at row 63. The cache is destroyed before the cropped bitmap is returned.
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

    /**
     * Fades the blur out over 500 ms; the blurred image stays set until the next onShow replaces
     * it.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        _blurView.animate().alpha(0).setDuration(500).start();
    }
    @Override
    public void noAdListener() {

    }

    @Override
    public void onAdError(String errorMessage) {

    }

    /**
     * Captures the activity window as the dialog appears (the dialog has its own window, so it is
     * not in the capture), blurs the capture with BlurBuilder and fades it in over 500 ms,
     * matching the fade-out in onDismiss.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        _blurView.setImageBitmap(BlurBuilder.blur(this, takeScreenShot(this)));
        _blurView.animate().alpha(1).setDuration(500).start();
    }

    @Override
    public void optinResult(boolean optIn) {

    }

    @Override
    public void showingEula() {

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
}
