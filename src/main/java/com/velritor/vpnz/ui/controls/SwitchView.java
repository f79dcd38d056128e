package com.velritor.vpnz.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velritor.vpnz.R;

/**
 * An on/off switch. A tap does not change it: it asks the listener (toggleToOn when off,
 * toggleToOff when on), and the listener decides by calling toggleSwitch. On is a coloured track
 * with the knob at the right, off a grey track with the knob at the left.
 */
public class SwitchView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();
    private boolean isOpened = false;
    private OnStateChangedListener listener;

    public interface OnStateChangedListener {
        void toggleToOn(View view);

        void toggleToOff(View view);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    // Sets the state without asking the listener.
    public void setState(boolean isOpened) {
        this.isOpened = isOpened;
        invalidate();
    }

    public void toggleSwitch(boolean isOpened) {
        this.isOpened = isOpened;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (listener != null) {
            if (isOpened) {
                listener.toggleToOff(this);
            } else {
                listener.toggleToOn(this);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        float radius = height / 2f;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(isOpened ? R.color.switch_view_on : R.color.switch_view_off));
        rect.set(0, 0, width, height);
        canvas.drawRoundRect(rect, radius, radius, paint);

        float knobRadius = radius * 0.8f;
        float knobX = isOpened ? width - radius : radius;
        paint.setColor(getResources().getColor(R.color.switch_view_knob));
        canvas.drawCircle(knobX, radius, knobRadius, paint);
    }
}
