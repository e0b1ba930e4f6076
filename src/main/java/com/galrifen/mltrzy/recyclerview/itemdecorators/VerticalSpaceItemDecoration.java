/*
 * Adds a gap of a fixed pixel height under each list row except the one at the adapter's last
 * position, and leaves the other three sides of every row at zero.
 */
package com.galrifen.mltrzy.recyclerview.itemdecorators;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the given number of pixels between rows (below every row but the last).
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration
{
    private final int _verticalSpaceHeight;

    public VerticalSpaceItemDecoration( final int verticalSpaceHeight )
    {
        _verticalSpaceHeight = verticalSpaceHeight;
    }

    @Override
    public void getItemOffsets( final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state )
    {
        // With five items, positions 0 to 3 get the gap and position 4 keeps a zero bottom offset.
        if( parent.getChildAdapterPosition( view ) != parent.getAdapter().getItemCount() - 1 )
        {
            outRect.bottom = _verticalSpaceHeight;
        }
    }
}
