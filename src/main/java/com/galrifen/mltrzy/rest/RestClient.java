package com.galrifen.mltrzy.rest;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.galrifen.mltrzy.model.Song;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Reads the track list from the service. The address is the system property SERVICE_PROPERTY, the
 * real service when it is unset.
 */
public class RestClient
{
    public static final String SERVICE_PROPERTY = "musicloader.service";
    public static final String DEFAULT_SERVICE  = "https://api.soundcloud.com/tracks";
    private static final String TAG = "RestClient";

    public interface Callback
    {
        void onSongs( List<Song> songs );
    }

    // Songs are built through their constructor, so the fields it sets up keep their defaults
    // (no download running) where the JSON has no value.
    private final Gson _gson = new GsonBuilder().registerTypeAdapter( Song.class, new InstanceCreator<Song>()
    {
        @Override
        public Song createInstance( final Type type )
        {
            return new Song( null, null, null, null );
        }
    } ).create();
    private final Handler _mainHandler;

    public RestClient( final Context context )
    {
        _mainHandler = new Handler( context.getMainLooper() );
    }

    /**
     * Fetches the tracks off the main thread and hands them to the callback on the main thread.
     * A failed fetch is logged and hands nothing on.
     */
    public void getSongs( final Callback callback )
    {
        new Thread( new Runnable()
        {
            @Override
            public void run()
            {
                final String address = System.getProperty( SERVICE_PROPERTY, DEFAULT_SERVICE );
                try
                {
                    final HttpURLConnection connection = (HttpURLConnection) new URL( address ).openConnection();
                    try( Reader reader = new InputStreamReader( connection.getInputStream(), "UTF-8" ) )
                    {
                        final List<Song> songs = _gson.fromJson( reader, new TypeToken<List<Song>>() {}.getType() );
                        _mainHandler.post( new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                callback.onSongs( songs );
                            }
                        } );
                    }
                }
                catch( IOException | JsonParseException e )
                {
                    Log.e( TAG, "getSongs: " + address, e );
                }
            }
        }, TAG ).start();
    }
}
