/*
 * Binds the song list screen's three views to the activity's fields and clears them again. bind
 * looks up each id in the given source and fails if a view is missing, then casts it to the
 * field's type. unbind nulls the same three fields so the activity no longer holds the views.
 */
package com.ralmenix.mlthree.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.ralmenix.mlthree.R;
import com.victor.loading.newton.NewtonCradleLoading;

public class SongListActivity$$ViewBinder<T extends com.ralmenix.mlthree.activities.SongListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_song_list_recyclerview, "field '_recyclerView'");
    target._recyclerView = finder.castView(view, R.id.activity_song_list_recyclerview, "field '_recyclerView'");
    view = finder.findRequiredView(source, R.id.activity_song_list_loading, "field '_loading'");
    target._loading = finder.castView(view, R.id.activity_song_list_loading, "field '_loading'");
    view = finder.findRequiredView(source, R.id.activity_song_list_blur, "field '_blurView'");
    target._blurView = finder.castView(view, R.id.activity_song_list_blur, "field '_blurView'");
  }

  @Override public void unbind(T target) {
    target._recyclerView = null;
    target._loading = null;
    target._blurView = null;
  }
}
