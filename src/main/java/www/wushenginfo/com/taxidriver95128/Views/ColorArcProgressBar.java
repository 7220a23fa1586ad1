/*
 * Each setter stores one value and calls invalidate, and onDraw derives all geometry from the
 * current view size.
 */
package www.wushenginfo.com.taxidriver95128.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import www.wushenginfo.com.taxidriver95128.R;

/**
 * 270 degree arc gauge: a grey track, a coloured arc for current/max (red under half, green from
 * half) and the current value in the centre, with one decimal when float display is on.
 */
public class ColorArcProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float maxValues = 100;
    private float curValues;
    private boolean showFloat;

    public ColorArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowFloatEn(boolean enable) {
        this.showFloat = enable;
        invalidate();
    }

    public void setCurrentValues(float values) {
        this.curValues = values;
        invalidate();
    }

    public void setMaxValues(float values) {
        this.maxValues = values;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The radius is pulled in by a full stroke, leaving room for the half stroke and round
        // caps.
        float stroke = size / 12;
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = size / 2 - stroke;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke);
        paint.setColor(getResources().getColor(R.color.lightgray));
        // Canvas angles run clockwise from 3 o'clock, so sweeping from 135 leaves a 90 degree gap
        // at the bottom.
        canvas.drawArc(oval, 135, 270, false, paint);
        // Clamped to 0..1, and 0 when max is not positive; 30 of 100 gives a red 81 degree sweep,
        // 50 of 100 a green 135 degree one.
        float ratio = maxValues > 0 ? Math.max(0, Math.min(curValues / maxValues, 1)) : 0;
        if (ratio > 0) {
            paint.setColor(getResources().getColor(ratio < 0.5f ? R.color.red : R.color.limegreen));
            canvas.drawArc(oval, 135, 270 * ratio, false, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.titlebk));
        paint.setTextSize(r * 0.5f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Without float display the value is truncated, so 7.9 shows as 7.
        String text = showFloat ? String.format("%.1f", curValues) : String.valueOf((int) curValues);
        // Shifting the baseline by half of ascent plus descent centres the text on cy.
        canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
