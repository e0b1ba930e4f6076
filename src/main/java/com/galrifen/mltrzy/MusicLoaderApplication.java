/*
 * Creates one RestClient and one SongList when the process starts and keeps them in public static
 * fields, which stay null until onCreate runs.
 */
package com.galrifen.mltrzy;

import android.app.Application;

import com.galrifen.mltrzy.repository.SongList;
import com.galrifen.mltrzy.rest.RestClient;

public class MusicLoaderApplication extends Application {
    public static RestClient _restClient;
    public static SongList _songList;


    @Override
    public void onCreate() {
        super.onCreate();
        _restClient = new RestClient(this);
        _songList = new SongList();
    }
}
