/*
 * State lives only in the fields set by the setters; each setter calls invalidate, and onDraw
 * rebuilds the ring and centred text from the current view size.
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
 * Ring progress: a grey ring filled clockwise from the top by progress/max, with an optional text
 * in its centre.
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;
    private String showText = "";
    private boolean showTextEn;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setShowText(String text) {
        this.showText = text;
        invalidate();
    }

    public void setShowTextEn(boolean enable) {
        this.showTextEn = enable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // Stroke is a tenth of the smaller side, and the radius leaves a full stroke of margin.
        float stroke = size / 10;
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = size / 2 - stroke;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(getResources().getColor(R.color.lightgray));
        canvas.drawCircle(cx, cy, r, paint);
        // Skipping the arc when max or progress is not positive also avoids dividing by zero.
        if (max > 0 && progress > 0) {
            paint.setColor(getResources().getColor(R.color.limegreen));
            oval.set(cx - r, cy - r, cx + r, cy + r);
            // Starting at -90 degrees puts the start at 12 o'clock; progress is capped at max, so
            // 25 of 100 sweeps 90 degrees and 150 of 100 a full circle.
            canvas.drawArc(oval, -90, 360f * Math.min(progress, max) / max, false, paint);
        }
        if (showTextEn && showText != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getResources().getColor(R.color.red));
            // A single character gets a larger font (0.9 of the radius) than longer text (0.6).
            paint.setTextSize(r * (showText.length() > 1 ? 0.6f : 0.9f));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(showText, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
