/*
 * Drives downloads end to end through Robolectric's DownloadManager shadow. Each test mounts
 * storage, launches the app and waits for the track list. It then starts a download from a row,
 * from the dialog, or by calling a download manager class reflectively. Next it looks up the
 * queued request by the song's download id and moves its size, bytes and status by hand. Finally
 * it waits on the main looper until the row or dialog text, the song's progress, a media-scan
 * broadcast or the ID3 tag of the file written in its place shows the expected result.
 */
package com.galrifen.mltrzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.galrifen.mltrzy.model.Song;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Download a track from its row or from its dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SystemDownloads.class)
public class DownloadTest extends AgainstTrackService {
    /**
     * The shadow of the system service that the app enqueues to. Tests read the requests from it
     * and set their progress, because the shadow moves no bytes itself.
     */
    private static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** The system's download of the song, as it reports itself when half the bytes are in. */
    private static ShadowDownloadManager.ShadowRequest halfDone(Song song, byte[] audio) {
        // The request is found by the id the song holds after the app enqueued it. Bytes so far
        // are half the length by integer division, so a 1001-byte file reports 500 of 1001, which
        // the app's polling shows as 50%.
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(song.getDownloadManagerId()));
        request.setTotalSize(audio.length);
        request.setBytesSoFar(audio.length / 2);
        request.setStatus(DownloadManager.STATUS_RUNNING);
        return request;
    }

    /** Taps the row's arrow; the system's download of its song, half done. */
    private static ShadowDownloadManager.ShadowRequest downloadFromRow(RecyclerView list, int position, byte[] audio) {
        // The same position picks both the row that is tapped and the song whose request is read,
        // so the list order and the song list order must agree.
        RunningApp.row(list, position).findViewById(R.id.layout_list_item_song_download).performClick();
        return halfDone(MusicLoaderApplication._songList.getSongList().get(position), audio);
    }

    /** The app's download manager and its copy packages' ones. */
    private static final String[] MANAGERS = {
        "com.galrifen.mltrzy.download.DownloadManager", "com.landavo.smltrzy.download.DownloadManager",
        "com.ralmenix.mlthree.download.DownloadManager"
    };

    /**
     * Loads a manager class by name and builds it through its first public constructor with the
     * application and null. The class must be on the test classpath and its first constructor must
     * take two arguments that accept these values. Otherwise reflection throws and the test fails.
     */
    private static void startDownload(String managerClass, Song song) throws Exception {
        Class<?> manager = Class.forName(managerClass);
        Object instance = manager.getConstructors()[0].newInstance(RuntimeEnvironment.getApplication(), null);
        manager.getMethod("startDownload", Song.class).invoke(instance, song);
    }

    /**
     * Reads the whole audio from the service, so the test holds the same bytes it later writes as
     * the finished download.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * The row's download view shows "Download" when idle and a percent while a download runs.
     */
    private static String rowButton(RecyclerView list, int position) {
        return ((TextView) RunningApp.row(list, position).findViewById(R.id.layout_list_item_song_download)).getText().toString();
    }

    @Test
    public void rowArrowDownloadsAndTagsTheTrack() throws Exception {
        RunningApp.mountStorage();
        RecyclerView list = RunningApp.showList(RunningApp.launch());
        Song song = MusicLoaderApplication._songList.getSongList().get(0);
        byte[] audio = fetch(song.getStreamUrl());
        // Log lines are counted before the tap, so the later +1 check counts only the ad request
        // this tap causes.
        int adsBefore = ShadowLog.getLogsForTag("AdStandIn").size();

        ShadowDownloadManager.ShadowRequest request = downloadFromRow(list, 0, audio);

        assertEquals(song.getStreamUrl(), request.getUri().toString());
        assertEquals(song.getTitle(), request.getTitle().toString());
        assertEquals(song.getTitle(), request.getDescription().toString());
        // mountStorage makes the volume itself the public directory, so the expected file is
        // volume/Music/ followed by the title and .mp3.
        File file = new File(Environment.getExternalStoragePublicDirectory("Music"), "Morning Over The Loopback.mp3");
        assertEquals(file.getPath(), request.getDestination().getPath());
        assertEquals("a smartwall ad is asked for", adsBefore + 1, ShadowLog.getLogsForTag("AdStandIn").size());
        RunningApp.waitUntil("the row shows the percent", () -> rowButton(list, 0).equals("50%"));

        finishAndAssertTagged(request, file, audio, song, 0xFF1E88E5);
    }

    /** The system writes the whole file; the app clears the names and sets the artwork's colour as album image. */
    private static void finishAndAssertTagged(ShadowDownloadManager.ShadowRequest request, File file, byte[] audio, Song song, int colour) throws Exception {
        // Writes the finished file where the request points, as the system would, then marks the
        // request complete so the app's polling sees success and retags the file. The frame count
        // check confirms the file still parses as MP3 audio after retagging.
        Files.write(file.toPath(), audio);
        request.setBytesSoFar(audio.length);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Waits for a media-scan broadcast whose data is this exact file's Uri.
        RunningApp.waitUntil("a media scan of the file is asked for", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction()) && Uri.fromFile(file).equals(intent.getData())));

        ID3v2 tag = new Mp3File(file.getPath()).getId3v2Tag();
        assertNull(tag.getArtist());
        assertNull(tag.getAlbum());
        assertNull(tag.getAlbumArtist());
        assertEquals(song.getTitle(), tag.getTitle());
        byte[] image = tag.getAlbumImage();
        assertNotNull(image);
        Bitmap picture = BitmapFactory.decodeByteArray(image, 0, image.length);
        // Only the centre pixel is compared, so any artwork that is a flat colour passes as long
        // as it has the expected colour.
        assertEquals(colour, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
        assertTrue(new Mp3File(file.getPath()).getFrameCount() > 0);
    }

    /**
     * The third track has no artwork, so the tag's image must carry a different colour from the
     * first track's. The file path is taken from the request instead of being built.
     */
    @Test
    public void trackWithoutArtworkIsTaggedWithTheNoteIcon() throws Exception {
        RunningApp.mountStorage();
        RecyclerView list = RunningApp.showList(RunningApp.launch());
        Song song = MusicLoaderApplication._songList.getSongList().get(2);
        byte[] audio = fetch(song.getStreamUrl());
        ShadowDownloadManager.ShadowRequest request = downloadFromRow(list, 2, audio);

        finishAndAssertTagged(request, new File(request.getDestination().getPath()), audio, song, 0xFFEF6C00);
    }

    /**
     * Index 0 is the app's own manager and is covered through the row, so only the other two
     * managers run here.
     */
    @Test
    public void copyPackagesTagAndScanTheTrackWithoutArtwork() throws Exception {
        RunningApp.mountStorage();
        RunningApp.showList(RunningApp.launch());
        Song song = MusicLoaderApplication._songList.getSongList().get(2);
        byte[] audio = fetch(song.getStreamUrl());
        for (String manager : new String[] {MANAGERS[1], MANAGERS[2]}) {
            // Broadcasts are cleared on each round. Otherwise the previous round's scan of the
            // same file would satisfy the wait at once.
            shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
            startDownload(manager, song);
            ShadowDownloadManager.ShadowRequest request = halfDone(song, audio);
            finishAndAssertTagged(request, new File(request.getDestination().getPath()), audio, song, 0xFFEF6C00);
        }
    }

    /**
     * Runs once for every manager. A size of -1 must leave the song's progress at 0 rather than
     * the -1 that marks a failure. Removing the request must make the next poll, whose cursor is
     * empty, close that cursor and stop.
     */
    @Test
    public void unknownSizeShowsNoFailureAndARemovedDownloadEndsPolling() throws Exception {
        RunningApp.mountStorage();
        RunningApp.showList(RunningApp.launch());
        Song song = MusicLoaderApplication._songList.getSongList().get(0);
        for (String manager : MANAGERS) {
            // Cleared on each round, so cursor counts start fresh for each manager.
            SystemDownloads.CURSORS.clear();
            startDownload(manager, song);
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(song.getDownloadManagerId()));
            request.setTotalSize(-1);
            request.setBytesSoFar(1000);
            request.setStatus(DownloadManager.STATUS_RUNNING);
            // Each recorded cursor counts as one poll. Two polls prove the unknown size was read
            // more than once without ending the download.
            RunningApp.waitUntil("two polls", () -> SystemDownloads.CURSORS.size() >= 2);
            assertEquals(manager, 0, song.getDownloadProgress());

            int polls = SystemDownloads.CURSORS.size();
            ((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE)).remove(song.getDownloadManagerId());
            // The first cursor recorded after the removal, at index polls, must be closed.
            RunningApp.waitUntil(manager + " closes the removed download's empty cursor",
                    () -> SystemDownloads.CURSORS.size() > polls && SystemDownloads.CURSORS.get(polls).isClosed());
        }
    }

    /**
     * Tapping the second row opens its dialog. The download view inside the dialog starts the same
     * system download as the row arrow does.
     */
    @Test
    public void dialogArrowDownloadsItsTrack() throws Exception {
        RunningApp.mountStorage();
        RunningApp.row(RunningApp.showList(RunningApp.launch()), 1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Song song = MusicLoaderApplication._songList.getSongList().get(1);

        dialog.findViewById(R.id.dialog_song_download).performClick();
        byte[] audio = fetch(song.getStreamUrl());
        ShadowDownloadManager.ShadowRequest request = halfDone(song, audio);

        assertEquals(song.getStreamUrl(), request.getUri().toString());
        assertTrue(request.getDestination().getPath().endsWith("/Music/Redirected Rain.mp3"));
        TextView button = dialog.findViewById(R.id.dialog_song_download);
        RunningApp.waitUntil("the dialog shows the percent", () -> button.getText().toString().equals("50%"));
        // The status stays running while all bytes are in, so only the percent moves, to 100%.
        request.setBytesSoFar(audio.length);
        RunningApp.waitUntil("the dialog shows the end", () -> button.getText().toString().equals("100%"));
    }

    /**
     * A failed status with unknown size must turn the button back to "Download" and set progress
     * to -1. The asserted path also shows how the long title and its characters appear in the file
     * name.
     */
    @Test
    public void failedDownloadResetsTheRowButton() throws Exception {
        RunningApp.mountStorage();
        RecyclerView list = RunningApp.showList(RunningApp.launch());
        Song song = MusicLoaderApplication._songList.getSongList().get(2);

        RunningApp.row(list, 2).findViewById(R.id.layout_list_item_song_download).performClick();
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(song.getDownloadManagerId()));
        request.setTotalSize(-1);
        request.setStatus(DownloadManager.STATUS_FAILED);
        assertTrue(request.getDestination().getPath().endsWith("/Music/AC_DC Tribute Night: a very long live recording title that keeps going on and on past the hundredth character mark.mp3"));

        RunningApp.waitUntil("the button is reset", () -> rowButton(list, 2).equals("Download"));
        assertEquals(-1, song.getDownloadProgress());
    }

    /**
     * Storage is left unmounted. One second of main-looper time lets any queued work run before
     * the request count is checked.
     */
    @Test
    public void unmountedStorageQueuesNothing() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        RecyclerView list = RunningApp.showList(RunningApp.launch());

        RunningApp.row(list, 0).findViewById(R.id.layout_list_item_song_download).performClick();
        RunningApp.idleFor(1000);

        assertEquals(0, downloads().getRequestCount());
    }
}
