/*
 * The click listener flips opened through setOpened, which redraws, then tells the listener the
 * new state. Calling setOpened from code changes the look without notifying anyone.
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
 * On/off switch: a rounded track (green when on, grey when off) with a white knob. A tap toggles
 * it and reports the new state to the listener.
 */
public class SwitchView extends View {

    public interface OnStateChangedListener {
        void toggleToOn(View view);

        void toggleToOff(View view);
    }

    private boolean opened;
    private OnStateChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipped before the callback, so the listener sees the new value.
                setOpened(!opened);
                if (listener != null) {
                    if (opened)
                        listener.toggleToOn(SwitchView.this);
                    else
                        listener.toggleToOff(SwitchView.this);
                }
            }
        });
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // Default size is 50 by 30 dp; resolveSize keeps an exact size from the layout and caps
        // the default by an at-most limit.
        setMeasuredDimension(resolveSize((int) (50 * d), widthMeasureSpec), resolveSize((int) (30 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A corner radius of half the height turns the track into a capsule.
        float h = getHeight(), w = getWidth(), r = h / 2;
        paint.setColor(getResources().getColor(opened ? R.color.limegreen : R.color.lightgray));
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(getResources().getColor(R.color.white));
        // The knob centre sits one radius from the left or right end, with radius 0.8 of that: at
        // 100 by 60 px, radius 24 and centre x 30 off or 70 on.
        canvas.drawCircle(opened ? w - r : r, r, r * 0.8f, paint);
    }
}
