/*
 * Redraws itself every 40 ms once start() is called; radii holds the rings oldest first, and each
 * onDraw draws, grows and drops them and seeds new ones.
 */
package www.wushenginfo.com.taxidriver95128.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import www.wushenginfo.com.taxidriver95128.R;

/**
 * Waiting ripple: once started, rings grow from the centre and fade out as they reach the edge.
 */
public class WhewView extends View {
    private static final int RING_GAP = 60;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<Integer> radii = new ArrayList<Integer>();
    private boolean isStarting;

    public WhewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.titlebk));
    }

    public void start() {
        if (!isStarting) {
            isStarting = true;
            radii.clear();
            radii.add(0);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isStarting)
            return;
        int max = Math.min(getWidth(), getHeight()) / 2;
        // Before layout the size is zero, so drawing waits and retries instead of dividing by
        // zero.
        if (max <= 0) {
            postInvalidateDelayed(40);
            return;
        }
        // Walking backwards lets rings be removed without skipping the next one.
        for (int i = radii.size() - 1; i >= 0; i--) {
            int r = radii.get(i);
            // Opacity falls linearly with radius; with max 200, a ring at 100 gets alpha 127.
            paint.setAlpha(255 * (max - r) / max);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
            if (r + 2 >= max)
                radii.remove(i);
            else
                radii.set(i, r + 2);
        }
        // Rings grow 2 px per frame, so one reaching 60 px spawns the next about every 30 frames,
        // roughly 1.2 s.
        if (radii.isEmpty() || radii.get(radii.size() - 1) >= RING_GAP)
            radii.add(0);
        postInvalidateDelayed(40);
    }
}
