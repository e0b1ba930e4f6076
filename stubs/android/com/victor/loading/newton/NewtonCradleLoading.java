/*
 * Stand-in for the NewtonCradleLoading widget library, which no registry serves: five dots that
 * swing while start() has run and stand still after stop().
 */
package com.victor.loading.newton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class NewtonCradleLoading extends View {
    private static final int DOTS = 5;
    private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NewtonCradleLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        _paint.setColor(0xFF3F51B5);
    }

    public void start() {
        RotateAnimation swing = new RotateAnimation(-15, 15, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f);
        swing.setDuration(400);
        swing.setRepeatCount(Animation.INFINITE);
        swing.setRepeatMode(Animation.REVERSE);
        startAnimation(swing);
    }

    public void stop() {
        clearAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / (float) DOTS;
        float radius = Math.min(step, getHeight()) / 3;
        for (int i = 0; i < DOTS; i++) {
            canvas.drawCircle(step * (i + 0.5f), getHeight() / 2f, radius, _paint);
        }
    }
}
