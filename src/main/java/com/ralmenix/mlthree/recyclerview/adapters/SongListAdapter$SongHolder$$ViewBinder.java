/*
 * Binds the four SongHolder view fields to views found by id in a song row, and clears them again.
 * bind looks up each id with findRequiredView, which fails with a message naming the field if the
 * view is missing, then casts the view to the field's type. unbind sets every field back to null
 * so the holder stops referencing the row's views.
 */
package com.ralmenix.mlthree.recyclerview.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.ralmenix.mlthree.R;

public class SongListAdapter$SongHolder$$ViewBinder<T extends SongListAdapter.SongHolder>implements ButterKnife.ViewBinder<T> {


    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.layout_list_item_song_image_view, "field '_imageView'");
        target._imageView = finder.castView(view, R.id.layout_list_item_song_image_view, "field '_imageView'");
        view = finder.findRequiredView(source, R.id.layout_list_item_song_title_view, "field '_titleView'");
        target._titleView = finder.castView(view, R.id.layout_list_item_song_title_view, "field '_titleView'");
        view = finder.findRequiredView(source, R.id.layout_list_item_song_parent, "field '_parentLayout'");
        target._parentLayout = finder.castView(view, R.id.layout_list_item_song_parent, "field '_parentLayout'");
        view = finder.findRequiredView(source, R.id.layout_list_item_song_download, "field '_arrowDownloadButton'");
        target._arrowDownloadButton = finder.castView(view, R.id.layout_list_item_song_download, "field '_arrowDownloadButton'");
    }

    @Override
    public void unbind(T target) {
        target._imageView = null;
        target._titleView = null;
        target._parentLayout = null;
        target._arrowDownloadButton = null;
    }
}
