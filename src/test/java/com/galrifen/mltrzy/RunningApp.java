package com.galrifen.mltrzy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galrifen.mltrzy.rest.RestClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import trackservice.TrackService;

/** Starts the app as Android does, against the track stand-in, and waits on it as a user would. */
public final class RunningApp {
    public static final String CATALOGUE = "stubs/server/catalogue.json";

    private RunningApp() {
    }

    /** Starts the stand-in and points the app's service address at it (before the app starts). */
    public static TrackService startService(String catalogue) throws Exception {
        TrackService service = new TrackService(catalogue, 0);
        System.setProperty(RestClient.SERVICE_PROPERTY, service.tracksUrl());
        return service;
    }

    /** Mounts external storage as a device does: one volume that holds the public directories. */
    public static void mountStorage() throws Exception {
        Path volume = RuntimeEnvironment.getTempDirectory().create("sdcard");
        ShadowEnvironment.setExternalStorageDirectory(volume);
        ShadowEnvironment.setExternalStoragePublicDirectory(volume);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The manifest's launcher activity, started by its launch intent. */
    public static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, letting background threads work. */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting until " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Waits for the tracks and lets the list fade in (2 s delay, 1 s fade). */
    public static RecyclerView showList(Activity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.activity_song_list_recyclerview);
        waitUntil("the tracks arrive", () -> !MusicLoaderApplication._songList.getSongList().isEmpty());
        idleFor(3100);
        return list;
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    public static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
