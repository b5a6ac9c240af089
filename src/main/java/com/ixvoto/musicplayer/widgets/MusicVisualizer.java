package com.ixvoto.musicplayer.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * The "now playing" mark of a song row: a few bars that jump to new heights several times a
 * second. Each drawn frame asks for the next one, so the animation runs only while the view is
 * shown and attached; hiding or detaching it stops it.
 */
public class MusicVisualizer extends View {

    private static final int BARS = 3;
    private static final long FRAME_MS = 150;

    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Runnable animator = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    public MusicVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Bars and the gaps between them are equally wide.
        float barWidth = width / (float) (BARS * 2 - 1);
        float bottom = getHeight() - getPaddingBottom();
        for (int i = 0; i < BARS; i++) {
            float left = getPaddingLeft() + i * 2 * barWidth;
            float barHeight = height * (0.2f + 0.8f * random.nextFloat());
            canvas.drawRect(left, bottom - barHeight, left + barWidth, bottom, paint);
        }
        removeCallbacks(animator);
        if (isShown()) {
            postDelayed(animator, FRAME_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(animator);
        super.onDetachedFromWindow();
    }
}
