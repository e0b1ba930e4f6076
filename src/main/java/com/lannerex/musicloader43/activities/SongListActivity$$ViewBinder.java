/*
 * Fills the three view fields of a SongListActivity from the views found under a source, and
 * clears them again on unbind. Each lookup is required, so a layout missing one of the ids fails
 * binding with the quoted field name in the message instead of leaving a null field.
 */
package com.lannerex.musicloader43.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.lannerex.musicloader43.R;
import com.victor.loading.newton.NewtonCradleLoading;

public class SongListActivity$$ViewBinder<T extends com.lannerex.musicloader43.activities.SongListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_song_list_recyclerview, "field '_recyclerView'");
    target._recyclerView = finder.castView(view, R.id.activity_song_list_recyclerview, "field '_recyclerView'");
    view = finder.findRequiredView(source, R.id.activity_song_list_loading, "field '_loading'");
    target._loading = finder.castView(view, R.id.activity_song_list_loading, "field '_loading'");
    view = finder.findRequiredView(source, R.id.activity_song_list_blur, "field '_blurView'");
    target._blurView = finder.castView(view, R.id.activity_song_list_blur, "field '_blurView'");
  }

  /**
   * Nulls every bound field, so the target holds no views after unbinding and reading them gives
   * null.
   */
  @Override public void unbind(T target) {
    target._recyclerView = null;
    target._loading = null;
    target._blurView = null;
  }
}
