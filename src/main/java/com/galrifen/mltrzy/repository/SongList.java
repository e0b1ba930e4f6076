package com.galrifen.mltrzy.repository;

import com.galrifen.mltrzy.MusicLoaderApplication;
import com.galrifen.mltrzy.model.Song;
import com.galrifen.mltrzy.rest.RestClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the service's tracks. The list is asked for once, at creation, and filled in place, so the
 * adapter that keeps getSongList() sees the tracks when they arrive. onUpdate runs on the main
 * thread.
 */
public class SongList
{
    public interface Listener
    {
        void onUpdate();
    }

    private final List<Song> _songList = new ArrayList<>();
    private Listener         _listener;

    public SongList()
    {
        MusicLoaderApplication._restClient.getSongs( new RestClient.Callback()
        {
            @Override
            public void onSongs( final List<Song> songs )
            {
                _songList.addAll( songs );
                if( _listener != null )
                {
                    _listener.onUpdate();
                }
            }
        } );
    }

    public List<Song> getSongList()
    {
        return _songList;
    }

    /**
     * A listener set after the tracks arrived is told at once; null clears it.
     */
    public void setListener( final Listener listener )
    {
        _listener = listener;
        if( _listener != null && !_songList.isEmpty() )
        {
            _listener.onUpdate();
        }
    }
}
