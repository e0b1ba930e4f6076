/*
 * Shows each Song as a row with its title, artwork and a download button, and starts downloads
 * through one DownloadManager shared by all rows. Progress reports arrive on the download timer's
 * thread; the adapter posts them to the main thread and redraws that song's row, where
 * onBindViewHolder turns the stored progress into the button's state.
 */
package com.landavo.smltrzy.recyclerview.adapters;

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
import com.landavo.smltrzy.R;
import com.landavo.smltrzy.activities.SongListActivity;
import com.landavo.smltrzy.download.DownloadManager;
import com.galrifen.mltrzy.model.Song;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.SongHolder> {

  private static final String TAG = "SongListAdapter";

  private List<Song> _songList;
  private Context _context;
  private View.OnClickListener _onClickListener;
  private DownloadManager _downloadManager;

  public SongListAdapter(Context context, List<Song> songList, View.OnClickListener listener) {
    _context = context;
    _songList = songList;
    _onClickListener = listener;
    // The listener runs on a Timer thread, so the redraw is posted to the main looper. indexOf
    // finds the row by identity, because Song does not override equals.
    _downloadManager = new DownloadManager(_context, new DownloadManager.DownloadProgressListener() {
      @Override
      public void onDownloadProgress(final Song song) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            notifyItemChanged(_songList.indexOf(song));
          }
        });
      }
    });
  }

  @Override
  public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // The parent is passed only for layout parameters; false leaves attaching the row to the
    // RecyclerView.
    View itemView = LayoutInflater.from(_context).inflate(R.layout.layout_list_item_song, parent, false);
    return new SongHolder(itemView);
  }

  @Override
  public void onBindViewHolder(final SongHolder holder, int position) {
    final Song song = _songList.get(position);
    // Every row gets the same listener, which is not told which position was clicked.
    holder._parentLayout.setOnClickListener(_onClickListener);
    String name = song.getTitle();
    // A title longer than 100 characters is cut to its first 100.
    if (name.length() > 100) {
      name = name.substring(0, 100);
    }
    holder._titleView.setText(name);
    if (song.getArtworkUrl() != null) {
      Log.e("test", song.getArtworkUrl() + " ART");
      Picasso.with(_context).load(song.getArtworkUrl()).
          stableKey(song.getArtworkUrl()).into(holder._imageView);
    } else {
      Log.e("test", song.getArtworkUrl() + " NIE MA");
      Picasso.with(_context).load(R.drawable.note_icon).into(holder._imageView);
    }

    // Progress is set to 0 before the download starts, so a rebind before the first poll shows the
    // button at 0 rather than reset. The context must be a SongListActivity, or the cast throws.
    holder._arrowDownloadButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        song.setDownloadProgress(0);
        holder._arrowDownloadButton.startAnimating();
        _downloadManager.startDownload(song);
        ((SongListActivity) _context).showSmartWall();
      }
    });

    // A negative value, which is both the initial value and the failure mark, resets the button;
    // otherwise the stored percentage is drawn, so a recycled row shows its own song's state.
    if (song.getDownloadProgress() < 0) {
      holder._arrowDownloadButton.reset();
    } else {
      Log.d(TAG, "onBindViewHolder() called with: progress = [" + song.getDownloadProgress() + "], position = [" + position + "]");
      holder._arrowDownloadButton.setProgress(song.getDownloadProgress());
    }
  }

  @Override
  public int getItemCount() {
    return _songList.size();
  }

  /**
   * Holds one row's views; ButterKnife fills the Bind fields in the constructor.
   */
  public class SongHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.layout_list_item_song_image_view)
    public ImageView _imageView;

    @Bind(R.id.layout_list_item_song_title_view)
    public TextView _titleView;

    @Bind(R.id.layout_list_item_song_parent)
    public RelativeLayout _parentLayout;

    @Bind(R.id.layout_list_item_song_download)
    public ArrowDownloadButton _arrowDownloadButton;


    public SongHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);

    }

  }
}
