/*
 * Starts a TrackService on the catalogue in the "catalogue" system property, or on
 * RunningApp.CATALOGUE when that property is unset. It then launches the app under Robolectric on
 * a 360×640 dp xhdpi screen and waits until every laid-out row shows artwork. Finally it draws the
 * whole window to target/start/window.png and prints each row's title. The service starts once
 * before the single test and stops after it, so every request in the run goes to the same URL.
 */
package com.galrifen.mltrzy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import trackservice.TrackService;

/**
 * The start command (README): starts the track stand-in with the catalogue given as the system
 * property "catalogue", then the app as Android starts it, under Robolectric; prints each row's
 * title as the row shows it and writes a PNG of the window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private static TrackService service;

    @BeforeClass
    public static void startService() throws Exception {
        service = RunningApp.startService(System.getProperty("catalogue", RunningApp.CATALOGUE));
        System.out.println("Track stand-in: " + service.tracksUrl());
    }

    @AfterClass
    public static void stopService() {
        service.stop();
    }

    @Test
    public void start() throws Exception {
        Activity activity = RunningApp.launch();
        RecyclerView list = RunningApp.showList(activity);
        // Only the rows laid out now (getChildCount) are checked. Rows further down have no views
        // until they are scrolled to.
        RunningApp.waitUntil("the artwork shows", () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (((ImageView) list.getChildAt(i).findViewById(R.id.layout_list_item_song_image_view)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });

        View window = activity.getWindow().getDecorView();
        // The bitmap is the decor view's size, so the PNG takes in the whole window, not just the
        // list.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        File png = new File("target/start/window.png").getAbsoluteFile();
        // mkdirs creates target/start when it is missing. Without it, FileOutputStream would throw
        // because the parent folder does not exist.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println(list.getAdapter().getItemCount() + " rows:");
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position is scrolled into view and the app is idled briefly, so that row i has
            // a bound view before its title is read.
            list.scrollToPosition(i);
            RunningApp.idleFor(100);
            TextView title = RunningApp.row(list, i).findViewById(R.id.layout_list_item_song_title_view);
            System.out.println("  " + (i + 1) + ". " + title.getText());
        }
        System.out.println("Window: " + png);
    }
}
