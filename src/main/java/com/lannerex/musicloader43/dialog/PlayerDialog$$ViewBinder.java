/*
 * Connects a PlayerDialog to its layout: finds the title, artwork, play button, seek bar and
 * download button by id, casts them into the dialog's fields, and hooks the two buttons to
 * onButtonPressed and onDownloadClick. Every view is required, so a missing id fails binding and
 * names the field, and the method where one is bound, in the message. unbind clears the five
 * fields but leaves the click listeners on the views.
 */
package com.lannerex.musicloader43.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenjuly.library.ArrowDownloadButton;
import com.lannerex.musicloader43.R;

public class PlayerDialog$$ViewBinder<T extends com.lannerex.musicloader43.dialog.PlayerDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dialog_song_title_view, "field '_titleView'");
    target._titleView = finder.castView(view, R.id.dialog_song_title_view, "field '_titleView'");
    view = finder.findRequiredView(source, R.id.dialog_song_artwork_view, "field '_artworkView'");
    target._artworkView = finder.castView(view, R.id.dialog_song_artwork_view, "field '_artworkView'");
    // One lookup serves both the field and the click handler, which is why the description names
    // both.
    view = finder.findRequiredView(source, R.id.dialog_song_play_button, "field '_playPauseView' and method 'onButtonPressed'");
    target._playPauseView = finder.castView(view, R.id.dialog_song_play_button, "field '_playPauseView'");
    // DebouncingOnClickListener ignores a click that arrives before its posted re-enable has run
    // on the main thread, so two taps in quick succession reach onButtonPressed only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onButtonPressed();
      }
    });
    view = finder.findRequiredView(source, R.id.dialog_song_seekbar, "field '_seekBar'");
    target._seekBar = finder.castView(view, R.id.dialog_song_seekbar, "field '_seekBar'");
    view = finder.findRequiredView(source, R.id.dialog_song_download, "field '_arrowDownloadButton' and method 'onDownloadClick'");
    target._arrowDownloadButton = finder.castView(view, R.id.dialog_song_download, "field '_arrowDownloadButton'");
    // The same debounce applies to the download button; each accepted tap starts a new download in
    // onDownloadClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDownloadClick();
      }
    });
  }

  /**
   * Clears the view fields only; the listeners set in bind stay on the views and still refer to
   * the target.
   */
  @Override public void unbind(T target) {
    target._titleView = null;
    target._artworkView = null;
    target._playPauseView = null;
    target._seekBar = null;
    target._arrowDownloadButton = null;
  }
}
