/*
 * Shows songs in a RecyclerView, each row with a title, artwork and an animated download button
 * that starts a download. The adapter owns one DownloadManager whose listener posts to the main
 * thread and refreshes the reported song's row. Each bind reads the song's progress, so the button
 * shows whatever the last poll stored: reset when below zero, otherwise the percentage.
 */
package com.ralmenix.mlthree.recyclerview.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fenjuly.library.ArrowDownloadButton;
import com.ralmenix.mlthree.R;
import com.ralmenix.mlthree.activities.SongListActivity;
import com.ralmenix.mlthree.download.DownloadManager;
import com.galrifen.mltrzy.model.Song;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.SongHolder> {

    private static final String       TAG = "SongListAdapter";
    /**
     * Held by reference; rows are found with indexOf, so a song must still be in this list for its
     * progress updates to reach a row.
     */
    private          List<Song>       _songList;
    private          Context          _context;
    private          DownloadManager  _downloadManager;
    private          View.OnClickListener _onClickListener;

    public SongListAdapter(Context context, List<Song> songList, View.OnClickListener onClickListener) {
        _context = context;
        _songList = songList;
        _onClickListener = onClickListener;
        // Created once per adapter, so all rows share it and its cached system service.
        _downloadManager = new DownloadManager(_context, new DownloadManager.DownloadProgressListener() {
            @Override
            public void onDownloadProgress(final Song song) {
                // Progress arrives on a timer thread; refresh the row on the main thread
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Looks up the position when the update runs instead of capturing one, so
                        // a row that has moved is still refreshed.
                        notifyItemChanged(_songList.indexOf(song));
                    }
                });
            }
        });
    }

    @Override
    public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(_context).inflate(R.layout.layout_list_item_song,
                parent, false);
        return new SongHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SongHolder holder, int position) {
        final Song song = _songList.get(position);

        // Every row shares the one click listener given to the constructor.
        holder._parentLayout.setOnClickListener(_onClickListener);
        String title = song.getTitle();
        // Titles longer than 100 characters keep only characters 0–99; a 130-character title loses
        // its last 30.
        if(title.length() > 100) {
            title = title.substring(0, 100);
        }
        holder._titleView.setText(title);

        // Without an artwork URL the note icon is shown, the same image setProperTags embeds in
        // that case.
        if(song.getArtworkUrl() != null)  {
            Log.e("test", song.getArtworkUrl() + " ART");
            Picasso.with(_context).load(song.getArtworkUrl()).stableKey(song.getArtworkUrl()).into(holder._imageView);
        } else {
            Log.e("test", song.getArtworkUrl() + " NIE MA");
            Picasso.with(_context).load(R.drawable.note_icon).into(holder._imageView);
        }

        // Set on every bind so the listener captures this position's song and holder.
        holder._arrowDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set to 0 first so a rebind before the first poll shows progress rather than a
                // reset. If storage is not writable, startDownload does nothing and it stays 0.
                song.setDownloadProgress(0);
                holder._arrowDownloadButton.startAnimating();
                _downloadManager.startDownload(song);
                ((SongListActivity)_context).showSmartWall();
            }
        });
        // Negative means idle or failed, so the button is reset.
        if(song.getDownloadProgress() < 0) {
            holder._arrowDownloadButton.reset();
        } else {
            Log.d(TAG, "onBindViewHolder() called with: " +
                            "progress = [" + song.getDownloadProgress() + "], " +
                            "position = [" + position + "]"
            );
            holder._arrowDownloadButton.setProgress(song.getDownloadProgress());
        }
    }

    @Override
    public int getItemCount() {
        return _songList.size();
    }

    /**
     * The fields are public so the binder class can assign them; ButterKnife.bind fills them from
     * the row view in the constructor.
     */
    public class SongHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.layout_list_item_song_image_view) public ImageView               _imageView;
        @Bind(R.id.layout_list_item_song_title_view) public TextView                _titleView;
        @Bind(R.id.layout_list_item_song_parent)     public RelativeLayout          _parentLayout;
        @Bind(R.id.layout_list_item_song_download)   public ArrowDownloadButton    _arrowDownloadButton;

        public SongHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
