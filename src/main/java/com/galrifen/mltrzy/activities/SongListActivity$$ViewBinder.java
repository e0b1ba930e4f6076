/*
 * Connects SongListActivity to its layout. bind looks up the list, the loading animation and the
 * blur overlay by id in source and stores them in the activity's fields; unbind clears those
 * fields. findRequiredView throws when an id is absent from the layout, and the quoted text names
 * the field in that error.
 */
package com.galrifen.mltrzy.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.galrifen.mltrzy.R;
import com.victor.loading.newton.NewtonCradleLoading;

public class SongListActivity$$ViewBinder<T extends SongListActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.activity_song_list_recyclerview, "field '_recyclerView'");
        target._recyclerView = finder.<RecyclerView>castView(view, R.id.activity_song_list_recyclerview, "field '_recyclerView'");
        view = finder.findRequiredView(source, R.id.activity_song_list_loading, "field '_loading'");
        target._loading = finder.<NewtonCradleLoading>castView(view, R.id.activity_song_list_loading, "field '_loading'");
        view = finder.findRequiredView(source, R.id.activity_song_list_blur, "field '_blurView'");
        target._blurView = finder.<ImageView>castView(view, R.id.activity_song_list_blur, "field '_blurView'");
    }

    /**
     * Clearing the fields drops the activity's references to its views. bind set no listeners, so
     * there are none to remove.
     */
    @Override public void unbind(T target) {
        target._recyclerView = null;
        target._loading = null;
        target._blurView = null;
    }
}
