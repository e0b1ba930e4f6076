/*
 * BINDS THE PLAYER DIALOG'S FIVE VIEWS BY ID INTO ITS FIELDS AND WIRES THE PLAY BUTTON AND THE
 * DOWNLOAD BUTTON TO THE DIALOG'S CLICK HANDLERS. BIND RUNS FROM THE DIALOG CONSTRUCTOR AFTER
 * SETCONTENTVIEW; UNBIND CLEARS THE FIELDS BUT DOES NOT REMOVE THE CLICK LISTENERS FROM THE VIEWS.
 */
package com.landavo.smltrzy.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenjuly.library.ArrowDownloadButton;
import com.landavo.smltrzy.R;

public class PlayerDialog$$ViewBinder<T extends PlayerDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dialog_song_title_view, "field '_titleView'");
    target._titleView = finder.castView(view, R.id.dialog_song_title_view, "field '_titleView'");
    view = finder.findRequiredView(source, R.id.dialog_song_artwork_view, "field '_artworkView'");
    target._artworkView = finder.castView(view, R.id.dialog_song_artwork_view, "field '_artworkView'");
    // THE MESSAGE NAMES BOTH THE FIELD AND THE CLICK METHOD, SINCE A MISSING VIEW BREAKS BOTH.
    view = finder.findRequiredView(source, R.id.dialog_song_play_button, "field '_playPauseView' and method 'onButtonPressed'");
    target._playPauseView = finder.castView(view, R.id.dialog_song_play_button, "field '_playPauseView'");
    // DEBOUNCINGONCLICKLISTENER IGNORES A SECOND CLICK THAT ARRIVES BEFORE THE MAIN THREAD HAS
    // FINISHED THE FIRST, SO A RAPID DOUBLE TAP CALLS ONBUTTONPRESSED ONCE.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onButtonPressed();
      }
    });
    view = finder.findRequiredView(source, R.id.dialog_song_seekbar, "field '_seekBar'");
    target._seekBar = finder.castView(view, R.id.dialog_song_seekbar, "field '_seekBar'");
    view = finder.findRequiredView(source, R.id.dialog_song_download, "field '_arrowDownloadButton' and method 'onDownloadClick'");
    target._arrowDownloadButton = finder.castView(view, R.id.dialog_song_download, "field '_arrowDownloadButton'");
    // THE SAME DEBOUNCING APPLIES HERE, SO A DOUBLE TAP STARTS ONE DOWNLOAD RATHER THAN TWO.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onDownloadClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target._titleView = null;
    target._artworkView = null;
    target._playPauseView = null;
    target._seekBar = null;
    target._arrowDownloadButton = null;
  }
}
