/*
 * Exercises the track dialog through Robolectric's MediaPlayer shadow. Audio URLs are registered
 * with a 3000 ms duration so the shadow can play them. Dialogs are opened either by tapping a row
 * or by constructing a dialog class reflectively with strict invalid-state checks. Tests press the
 * play button and move the seek bar, then advance the main looper with idleFor or waitUntil and
 * check the player's state, position and data source. They also check the blurred backdrop and how
 * the dialog behaves when the service stops.
 */
package com.galrifen.mltrzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galrifen.mltrzy.dialog.PlayerDialog;
import com.galrifen.mltrzy.model.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Open a track, then play, pause and seek it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerDialogTest extends AgainstTrackService {
    /**
     * Media duration in milliseconds. The 0 passed next to it in MediaInfo is the preparation
     * delay, so preparing completes at once.
     */
    private static final int DURATION = 3000;
    /**
     * The row tap must open the dialog synchronously, since the latest dialog is read straight
     * after the tap.
     */
    private static Dialog open(Activity activity, int position) throws Exception {
        RunningApp.row(RunningApp.showList(activity), position).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static MediaPlayer player(Dialog dialog) {
        // Reads the private player field by name. Every class in DIALOGS must declare
        // _mediaPlayer, or ReflectionHelpers throws.
        return ReflectionHelpers.getField(dialog, "_mediaPlayer");
    }

    /** The app's dialog and its copy packages' ones. */
    private static final String[] DIALOGS = {
        "com.galrifen.mltrzy.dialog.PlayerDialog", "com.landavo.smltrzy.dialog.PlayerDialog",
        "com.ralmenix.mlthree.dialog.PlayerDialog", "com.lannerex.musicloader43.dialog.PlayerDialog"
    };

    /**
     * The first track's URL is registered before launch so the player finds its media info
     * whenever a dialog sets that source.
     */
    private static Activity listWithFirstTrackPlayable() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(service.audioUrl(0)), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        Activity activity = RunningApp.launch();
        RunningApp.showList(activity);
        return activity;
    }

    /** Shows the dialog for the first track; as on a device, a player call in a wrong state fails. */
    private static Dialog showStrict(Activity activity, String dialogClass) throws Exception {
        // Builds the dialog through a (Context, Song) constructor. ASSERT is set before show, so
        // any player call made in a wrong state from showing onward fails the test.
        Song song = MusicLoaderApplication._songList.getSongList().get(0);
        Dialog dialog = (Dialog) Class.forName(dialogClass).getConstructor(Context.class, Song.class).newInstance(activity, song);
        shadowOf(player(dialog)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        dialog.show();
        return dialog;
    }

    /**
     * Playing goes through background work before the player starts, so a single idle is not
     * enough and the helper waits.
     */
    private static void playUntilPlaying(Dialog dialog) throws Exception {
        press(dialog, R.id.dialog_song_play_button);
        RunningApp.waitUntil("the track plays", player(dialog)::isPlaying);
    }

    /**
     * One millisecond of main-looper time runs whatever the click posted.
     */
    private static void press(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        RunningApp.idleFor(1);
    }

    @Test
    public void tapOpensTheTrackOverABlurredScreen() throws Exception {
        Activity activity = RunningApp.launch();
        RecyclerView list = RunningApp.showList(activity);
        int adsBefore = ShadowLog.getLogsForTag("AdStandIn").size();
        RunningApp.row(list, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        assertTrue(dialog instanceof PlayerDialog);
        assertTrue(dialog.isShowing());
        assertEquals("Morning Over The Loopback", ((TextView) dialog.findViewById(R.id.dialog_song_title_view)).getText().toString());
        ImageView artwork = dialog.findViewById(R.id.dialog_song_artwork_view);
        RunningApp.waitUntil("the artwork shows", () -> artwork.getDrawable() instanceof BitmapDrawable);
        // The artwork is checked at its corner pixel against the first track's colour.
        assertEquals(0xFF1E88E5, ((BitmapDrawable) artwork.getDrawable()).getBitmap().getPixel(0, 0));
        assertEquals("a smartwall ad is asked for", adsBefore + 1, ShadowLog.getLogsForTag("AdStandIn").size());

        ImageView blur = activity.findViewById(R.id.activity_song_list_blur);
        // 500 ms lets the backdrop's fade finish before its alpha is read.
        RunningApp.idleFor(500);
        assertEquals(1f, blur.getAlpha(), 0f);
        Bitmap blurred = ((BitmapDrawable) blur.getDrawable()).getBitmap();
        // An opaque centre pixel shows the blur holds a captured screen, not an empty bitmap.
        assertEquals("the blur shows the screen", 0xFF, Color.alpha(blurred.getPixel(blurred.getWidth() / 2, blurred.getHeight() / 2)));

        RunningApp.row(list, 1).performClick();
        // The second tap must leave the same dialog as the latest one.
        assertSame("a tap while the dialog shows is ignored", dialog, ShadowDialog.getLatestDialog());

        MediaPlayer player = player(dialog);
        dialog.dismiss();
        RunningApp.idleFor(500);
        assertEquals(0f, blur.getAlpha(), 0f);
        // After dismissal the player must be released, reaching the shadow's END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void playPauseSeekAndCompletion() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(service.audioUrl(0)), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        Dialog dialog = open(RunningApp.launch(), 0);
        MediaPlayer player = player(dialog);
        SeekBar seekBar = dialog.findViewById(R.id.dialog_song_seekbar);

        press(dialog, R.id.dialog_song_play_button);
        RunningApp.waitUntil("the track plays", player::isPlaying);
        assertEquals(DURATION, seekBar.getMax());

        press(dialog, R.id.dialog_song_play_button);
        assertFalse("a second press pauses", player.isPlaying());

        // setProgress alone does not end a drag. Calling the bar's own onStopTrackingTouch lets
        // the dialog's listener seek and play as after a touch.
        seekBar.setProgress(2000);
        ReflectionHelpers.callInstanceMethod(seekBar, "onStopTrackingTouch");
        RunningApp.idleFor(1);
        assertTrue(player.isPlaying());
        assertEquals(2000, player.getCurrentPosition(), 50);

        // From 2000 ms, 1100 ms passes the 1000 ms left in the track, so completion has run and
        // must have rewound the bar and player to 0.
        RunningApp.idleFor(1100);
        assertEquals("completion rewinds", 0, seekBar.getProgress());
        assertEquals(0, player.getCurrentPosition());
        assertFalse(player.isPlaying());
    }

    /**
     * The player's source must be the audio URL the service redirects to. The service must also
     * have logged a request for the track's stream path with a user agent starting with Mozilla/.
     */
    @Test
    public void soundcloudLinkPlaysFromTheRedirect() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(service.audioUrl(1)), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        Dialog dialog = open(RunningApp.launch(), 1);

        press(dialog, R.id.dialog_song_play_button);
        RunningApp.waitUntil("the track plays", player(dialog)::isPlaying);
        assertEquals(DataSource.toDataSource(service.audioUrl(1)), shadowOf(player(dialog)).getDataSource());
        assertTrue(service.requests().stream().anyMatch(r -> r.startsWith("GET /soundcloud/stream/1 Mozilla/")));
    }

    @Test
    public void unreachableLinkPlaysNothing() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(service.audioUrl(0)), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        Dialog dialog = open(RunningApp.launch(), 0);
        // Stopping the service makes the link check fail. The dialog must then stay open without
        // playing or starting to prepare.
        service.stop();
        try {
            press(dialog, R.id.dialog_song_play_button);
            AsyncTask<?, ?, ?> check = ReflectionHelpers.getField(dialog, "connectionCheck");
            RunningApp.waitUntil("the link check ends", () -> check.getStatus() == AsyncTask.Status.FINISHED);
            assertFalse(player(dialog).isPlaying());
            assertNotEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player(dialog)).getState());
            assertTrue(dialog.isShowing());
        } finally {
            // Runs even when an assertion fails. It starts a new service on a fresh port, points
            // the property at it and stores it, so later tests and stopService use the running
            // one.
            service = RunningApp.startService(RunningApp.CATALOGUE);
        }
    }

    /**
     * For each dialog class, after about one second of play and a pause, a second press must pass
     * the link check again and play on from the paused position or later, not from zero.
     */
    @Test
    public void playAfterPauseResumesWhereItPaused() throws Exception {
        Activity activity = listWithFirstTrackPlayable();
        for (String dialogClass : DIALOGS) {
            Dialog dialog = showStrict(activity, dialogClass);
            MediaPlayer player = player(dialog);
            playUntilPlaying(dialog);
            RunningApp.idleFor(1000);
            press(dialog, R.id.dialog_song_play_button);
            // Read right after the pause, while the position is fixed, so it can serve as the
            // lower bound after resuming.
            int pausedAt = player.getCurrentPosition();

            press(dialog, R.id.dialog_song_play_button);
            AsyncTask<?, ?, ?> check = ReflectionHelpers.getField(dialog, "connectionCheck");
            RunningApp.waitUntil("the link check ends", () -> check.getStatus() == AsyncTask.Status.FINISHED);
            RunningApp.idleFor(1);
            assertTrue(dialogClass, player.isPlaying());
            assertTrue(dialogClass + " resumes at " + pausedAt, player.getCurrentPosition() >= pausedAt);
            dialog.dismiss();
        }
    }

    /**
     * Under strict state checks, each dialog class must survive being dismissed without playing.
     * After playing to the end it must also take a seek to 1000 ms and play again.
     */
    @Test
    public void unplayedAndEndedTracksLeaveThePlayerInAValidState() throws Exception {
        Activity activity = listWithFirstTrackPlayable();
        for (String dialogClass : DIALOGS) {
            showStrict(activity, dialogClass).dismiss();

            Dialog dialog = showStrict(activity, dialogClass);
            playUntilPlaying(dialog);
            // 100 ms past the full duration ensures completion has fired.
            RunningApp.idleFor(DURATION + 100);
            assertFalse(dialogClass, player(dialog).isPlaying());
            SeekBar seekBar = dialog.findViewById(R.id.dialog_song_seekbar);
            seekBar.setProgress(1000);
            ReflectionHelpers.callInstanceMethod(seekBar, "onStopTrackingTouch");
            playUntilPlaying(dialog);
            dialog.dismiss();
        }
    }
}
