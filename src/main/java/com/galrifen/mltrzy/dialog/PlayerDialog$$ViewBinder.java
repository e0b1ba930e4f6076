/*
 * Connects PlayerDialog to its layout. bind finds the title, artwork, play button, seekbar and
 * download button by id, stores them in the dialog's fields and wires two clicks to the dialog's
 * methods. findRequiredView throws if an id is absent, naming the field and method from the quoted
 * text.
 */
package com.galrifen.mltrzy.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenjuly.library.ArrowDownloadButton;
import com.galrifen.mltrzy.R;

public class PlayerDialog$$ViewBinder<T extends PlayerDialog> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.dialog_song_title_view, "field '_titleView'");
        target._titleView = finder.<TextView>castView(view, R.id.dialog_song_title_view, "field '_titleView'");
        view = finder.findRequiredView(source, R.id.dialog_song_artwork_view, "field '_artworkView'");
        target._artworkView = finder.<ImageView>castView(view, R.id.dialog_song_artwork_view, "field '_artworkView'");
        view = finder.findRequiredView(source, R.id.dialog_song_play_button, "field '_playPauseView' and method 'onButtonPressed'");
        target._playPauseView = finder.<ImageView>castView(view, R.id.dialog_song_play_button, "field '_playPauseView'");
        // The play button calls onButtonPressed and the download button calls onDownloadClick.
        // DebouncingOnClickListener drops a click that follows another before the main thread's
        // next pass, so a double tap runs the method once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onButtonPressed();
            }
        });
        view = finder.findRequiredView(source, R.id.dialog_song_seekbar, "field '_seekBar'");
        target._seekBar = finder.<SeekBar>castView(view, R.id.dialog_song_seekbar, "field '_seekBar'");
        view = finder.findRequiredView(source, R.id.dialog_song_download, "field '_arrowDownloadButton' and method 'onDownloadClick'");
        target._arrowDownloadButton = finder.<ArrowDownloadButton>castView(view, R.id.dialog_song_download, "field '_arrowDownloadButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onDownloadClick();
            }
        });
    }

    /**
     * Only the fields are cleared; the click listeners stay on the views and keep their reference
     * to the dialog.
     */
    @Override public void unbind(T target) {
        target._titleView = null;
        target._artworkView = null;
        target._playPauseView = null;
        target._seekBar = null;
        target._arrowDownloadButton = null;
    }
}
