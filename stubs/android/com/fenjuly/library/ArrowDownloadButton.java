/*
 * Stand-in for the ArrowDownloadButton widget library, which no registry serves: a button that
 * reads "Download" when idle and shows the percent on another colour while a download runs.
 * setProgress may be called from any thread.
 */
package com.fenjuly.library;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class ArrowDownloadButton extends TextView {
    private static final int IDLE_COLOR = 0xFF1565C0;
    private static final int PROGRESS_COLOR = 0xFFE65100;

    public ArrowDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        setClickable(true);
        reset();
    }

    public void startAnimating() {
        show("0%", PROGRESS_COLOR);
    }

    public void reset() {
        show("Download", IDLE_COLOR);
    }

    public void setProgress(float progress) {
        show(Math.round(progress) + "%", PROGRESS_COLOR);
    }

    private void show(final String text, final int color) {
        Runnable update = new Runnable() {
            @Override
            public void run() {
                setText(text);
                setBackgroundColor(color);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            update.run();
        } else {
            post(update);
        }
    }
}
