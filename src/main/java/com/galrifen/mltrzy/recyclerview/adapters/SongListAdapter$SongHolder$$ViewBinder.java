/*
 * Fills a SongHolder's four view fields from one inflated song row and clears them again. The
 * binder is reached through ButterKnife.bind in SongHolder's constructor. bind looks up each view
 * by id and casts it to the field's declared type. unbind sets the same four fields back to null.
 */
package com.galrifen.mltrzy.recyclerview.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenjuly.library.ArrowDownloadButton;
import com.galrifen.mltrzy.R;

public class SongListAdapter$SongHolder$$ViewBinder<T extends SongListAdapter.SongHolder> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws instead of returning null, and its message includes the field
    // description, so a row layout without this id fails at bind time.
    view = finder.findRequiredView(source, R.id.layout_list_item_song_image_view, "field '_imageView'");
    // castView converts the view to the field's type, so a layout view of a different class fails
    // here rather than later.
    target._imageView = finder.castView(view, R.id.layout_list_item_song_image_view, "field '_imageView'");
    view = finder.findRequiredView(source, R.id.layout_list_item_song_title_view, "field '_titleView'");
    target._titleView = finder.castView(view, R.id.layout_list_item_song_title_view, "field '_titleView'");
    view = finder.findRequiredView(source, R.id.layout_list_item_song_parent, "field '_parentLayout'");
    target._parentLayout = finder.castView(view, R.id.layout_list_item_song_parent, "field '_parentLayout'");
    view = finder.findRequiredView(source, R.id.layout_list_item_song_download, "field '_arrowDownloadButton'");
    target._arrowDownloadButton = finder.castView(view, R.id.layout_list_item_song_download, "field '_arrowDownloadButton'");
  }

  @Override
  public void unbind(final T target) {
    // Clearing the fields drops the holder's references to the row's views.
    target._imageView = null;
    target._titleView = null;
    target._parentLayout = null;
    target._arrowDownloadButton = null;
  }

}
