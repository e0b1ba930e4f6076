/*
 * Shows a list of songs in a RecyclerView and drives each row's download button. Each row shows
 * its title, cut to 100 characters, and artwork loaded with Picasso. Tapping the arrow sets the
 * song's progress to 0, starts a download through the app's DownloadManager and shows the
 * activity's wall. Progress reports come back through the listener. The listener rebinds the
 * song's row, which then draws the progress or resets the button when the progress is negative.
 */
package com.galrifen.mltrzy.recyclerview.adapters;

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
import com.galrifen.mltrzy.R;
import com.galrifen.mltrzy.activities.SongListActivity;
import com.galrifen.mltrzy.download.DownloadManager;
import com.galrifen.mltrzy.model.Song;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.SongHolder>
{
	private static final String TAG = "SongListAdapter";
	private Context               _context;
	private List<Song>            _songList;
	private View.OnClickListener  _onClickListener;
	private DownloadManager       _downloadManager;

	/**
	 * The context must be a SongListActivity, because a download click casts it to one.
	 */
	public SongListAdapter( final Context context, final List<Song> songList, final View.OnClickListener onClickListener)
	{
		super();

		_context = context;
		_songList = songList;
		_onClickListener = onClickListener;

		_downloadManager = new DownloadManager( _context, new DownloadManager.DownloadProgressListener()
		{
			@Override
			public void onDownloadProgress( final Song song )
			{
				// Progress reports arrive on the download manager's timer thread, and RecyclerView
				// updates must run on the main thread, so the update is posted to the main looper.
				new Handler(Looper.getMainLooper()).post( new Runnable()
				{
					@Override
					public void run()
					{
						// Song does not override equals, so indexOf finds the row holding this
						// same object even if the song's position has changed.
						notifyItemChanged( _songList.indexOf( song ) );
					}
				} );
			}
		} );
	}

	@Override
	public SongHolder onCreateViewHolder( final ViewGroup parent, final int viewType )
	{
		final View view = LayoutInflater.from( _context ).inflate( R.layout.layout_list_item_song, parent, false );
		return new SongHolder(view);
	}

	@Override
	public void onBindViewHolder( final SongHolder holder, final int position )
	{
		final Song song = _songList.get( position );

		holder._parentLayout.setOnClickListener( _onClickListener );

		String title = song.getTitle();

		// For example, a 130-character title is shown as its first 100 characters, indexes 0 to
		// 99.
		if(title.length() > 100)
		{
			title = title.substring( 0, 100 );
		}

		holder._titleView.setText(title );

		if(song.getArtworkUrl() != null)
		{
			Log.e("test", song.getArtworkUrl() + " ART");
			// The stable key makes the cache key the artwork URL, which DownloadManager also uses
			// when it loads the same image for tagging.
			Picasso.with( _context ).load( song.getArtworkUrl() ).stableKey( song.getArtworkUrl() ).into(holder._imageView);
		}
		else
		{
			Log.e("test", song.getArtworkUrl() + " NIE MA");
			Picasso.with( _context ).load( R.drawable.note_icon ).into(holder._imageView);
		}

		// The listener is set again on each bind because a recycled holder may now show a
		// different song.
		holder._arrowDownloadButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( final View v )
			{
				// Setting progress to 0 makes any rebind before the first poll, which comes after
				// 500 ms, show progress instead of resetting the button.
				song.setDownloadProgress( 0 );
				holder._arrowDownloadButton.startAnimating();
				_downloadManager.startDownload( song );
				((SongListActivity)_context).showSmartWall();
			}
		} );

		// A negative value means the song has no download or its download failed, and in that case
		// DownloadManager sets it to -1. Otherwise the value is a 0 to 100 percentage.
		if(song.getDownloadProgress() < 0)
		{
			holder._arrowDownloadButton.reset();
		}
		else
		{
			Log.d(TAG, "onBindViewHolder() called with: " + "progress = [" + song.getDownloadProgress() + "], position = [" + position + "]");
			holder._arrowDownloadButton.setProgress(song.getDownloadProgress());
		}
	}

	@Override
	public int getItemCount()
	{
		return _songList.size();
	}

	public class SongHolder extends RecyclerView.ViewHolder
	{
		@Bind( R.id.layout_list_item_song_image_view )
		public ImageView _imageView;

		@Bind( R.id.layout_list_item_song_title_view )
		public TextView _titleView;

		@Bind( R.id.layout_list_item_song_parent )
		public RelativeLayout _parentLayout;

		@Bind( R.id.layout_list_item_song_download )
		public ArrowDownloadButton _arrowDownloadButton;

		public SongHolder( final View itemView )
		{
			super( itemView );

			ButterKnife.bind(this, itemView );
		}
	}
}
