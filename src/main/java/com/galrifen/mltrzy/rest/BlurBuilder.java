/*
 * Shrinks the bitmap to 40% of each side, box-blurs the small copy with two passes of one row
 * routine, and returns a new ARGB_8888 bitmap at the small size, so a 1000×500 input comes back as
 * 400×200.
 */
package com.galrifen.mltrzy.rest;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap with a box blur over a scaled-down copy, computed on the bitmap's pixels.
 */
public class BlurBuilder
{
    private static final float BITMAP_SCALE = 0.4f;
    private static final int   BLUR_RADIUS  = 8;

    public static Bitmap blur( final Context context, final Bitmap image )
    {
        // Math.max keeps each side at least one pixel: a 1-pixel side would round 0.4 down to 0,
        // which createScaledBitmap cannot take.
        final int width = Math.max( 1, Math.round( image.getWidth() * BITMAP_SCALE ) );
        final int height = Math.max( 1, Math.round( image.getHeight() * BITMAP_SCALE ) );
        final Bitmap small = Bitmap.createScaledBitmap( image, width, height, true );

        final int[] pixels = new int[ width * height ];
        final int[] transposed = new int[ width * height ];
        small.getPixels( pixels, 0, width, 0, 0, width, height );
        // Each pass blurs along rows and writes the result transposed, so two passes blur both ways.
        blurRowsTransposed( pixels, transposed, width, height );
        blurRowsTransposed( transposed, pixels, height, width );

        final Bitmap blurred = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
        blurred.setPixels( pixels, 0, width, 0, 0, width, height );
        return blurred;
    }

    private static void blurRowsTransposed( final int[] in, final int[] out, final int width, final int height )
    {
        for( int y = 0; y < height; y++ )
        {
            for( int x = 0; x < width; x++ )
            {
                // The window reaches up to 8 pixels on each side and is clipped at the row ends:
                // at x = 3 in a 400-wide row it covers 0 to 11, so count is 12 instead of 17.
                final int from = Math.max( 0, x - BLUR_RADIUS );
                final int to = Math.min( width - 1, x + BLUR_RADIUS );
                final int count = to - from + 1;
                int a = 0, r = 0, g = 0, b = 0;
                for( int k = from; k <= to; k++ )
                {
                    final int pixel = in[ y * width + k ];
                    a += pixel >>> 24;
                    r += ( pixel >> 16 ) & 0xFF;
                    g += ( pixel >> 8 ) & 0xFF;
                    b += pixel & 0xFF;
                }
                // Each channel is a truncated mean. The sums cannot overflow, since at most 17 ×
                // 255 is added per channel. Writing to x * height + y stores column x as a row of
                // the output grid.
                out[ x * height + y ] = ( a / count ) << 24 | ( r / count ) << 16 | ( g / count ) << 8 | b / count;
            }
        }
    }
}
