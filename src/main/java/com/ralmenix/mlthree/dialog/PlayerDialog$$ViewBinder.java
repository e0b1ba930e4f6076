/*
 * Wires the player dialog's layout to its fields and click handlers. bind finds each required view
 * in the source and casts it to the field's type. For the play button and the download button it
 * also sets a debouncing click listener that calls onButtonPressed or onDownloadClick on the
 * dialog. unbind clears the five fields.
 */
package com.ralmenix.mlthree.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenjuly.library.ArrowDownloadButton;
import com.ralmenix.mlthree.R;

public class PlayerDialog$$ViewBinder<T extends com.ralmenix.mlthree.dialog.PlayerDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dialog_song_title_view, "field '_titleView'");
    target._titleView = finder.castView(view, R.id.dialog_song_title_view, "field '_titleView'");
    view = finder.findRequiredView(source, R.id.dialog_song_artwork_view, "field '_artworkView'");
    target._artworkView = finder.castView(view, R.id.dialog_song_artwork_view, "field '_artworkView'");
    view = finder.findRequiredView(source, R.id.dialog_song_play_button, "field '_playPauseView' and method 'onButtonPressed'");
    target._playPauseView = finder.castView(view, R.id.dialog_song_play_button, "field '_playPauseView'");
    // The debouncing listener drops further clicks that arrive before the one being handled is
    // done, so a quick double tap toggles playback once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onButtonPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.dialog_song_seekbar, "field '_seekBar'");
    target._seekBar = finder.castView(view, R.id.dialog_song_seekbar, "field '_seekBar'");
    view = finder.findRequiredView(source, R.id.dialog_song_download, "field '_arrowDownloadButton' and method 'onDownloadClick'");
    target._arrowDownloadButton = finder.castView(view, R.id.dialog_song_download, "field '_arrowDownloadButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onDownloadClick();
        }
      });
  }

  /**
   * Only the fields are cleared here; the click listeners set in bind stay on the two button
   * views.
   */
  @Override public void unbind(T target) {
    target._titleView = null;
    target._artworkView = null;
    target._playPauseView = null;
    target._seekBar = null;
    target._arrowDownloadButton = null;
  }
}
