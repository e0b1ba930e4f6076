/*
 * Launches the app against the local TrackService that AgainstTrackService provides, and checks
 * the list screen before and after the tracks arrive. At first the loading view animates and the
 * list is transparent. After RunningApp.showList there are three rows, the list is opaque, and the
 * loading view is hidden with no animation. A title longer than 100 characters shows only its
 * first 100, and rows 0 and 2 show artwork in the expected colours. The title and image helpers
 * read one row's views through RunningApp.row.
 */
package com.galrifen.mltrzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Start the app and list the service's tracks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SongListTest extends AgainstTrackService {
    @Test
    public void listsTheServiceTracksOnceTheyArrive() throws Exception {
        Activity activity = RunningApp.launch();
        View loading = activity.findViewById(R.id.activity_song_list_loading);
        RecyclerView list = activity.findViewById(R.id.activity_song_list_recyclerview);
        // These checks come before showList, so they see the screen while the tracks are still
        // pending.
        assertNotNull("loading animation runs", loading.getAnimation());
        assertEquals(0f, list.getAlpha(), 0f);

        RunningApp.showList(activity);

        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(1f, list.getAlpha(), 0f);
        assertEquals(0f, loading.getAlpha(), 0f);
        assertNull("loading animation stopped", loading.getAnimation());
        // The model keeps the whole title, so the row text is compared with its first 100
        // characters.
        String longTitle = MusicLoaderApplication._songList.getSongList().get(2).getTitle();
        assertTrue(longTitle.length() > 100);
        assertEquals("Morning Over The Loopback", title(list, 0));
        assertEquals(longTitle.substring(0, 100), title(list, 2));
        // The artwork is not there as soon as the rows are, so this polls until both rows'
        // ImageViews hold a bitmap before any pixel is read.
        RunningApp.waitUntil("the artwork shows", () -> image(list, 0) != null && image(list, 2) != null);
        assertEquals(0xFF1E88E5, image(list, 0).getPixel(0, 0));
        assertEquals("note_icon", 0xFFEF6C00, image(list, 2).getPixel(0, 0));
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) RunningApp.row(list, position).findViewById(R.id.layout_list_item_song_title_view)).getText().toString();
    }

    private static Bitmap image(RecyclerView list, int position) {
        ImageView view = RunningApp.row(list, position).findViewById(R.id.layout_list_item_song_image_view);
        // Gives null when the view has no drawable or one that is not a BitmapDrawable, which
        // keeps the waitUntil above polling.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }
}
