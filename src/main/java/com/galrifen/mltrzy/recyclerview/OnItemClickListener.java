/*
 * Callback that reports the list position of a clicked item.
 */
package com.galrifen.mltrzy.recyclerview;

public interface OnItemClickListener
{
    public void onItemClick( int position );
}
