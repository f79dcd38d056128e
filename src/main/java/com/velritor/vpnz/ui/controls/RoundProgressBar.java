package com.velritor.vpnz.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velritor.vpnz.R;

/**
 * A ring showing progress of max, with the used amount and its unit in the middle.
 */
public class RoundProgressBar extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    private int max = 100;
    private int progress = 0;
    private String used_data = "0";
    private String data_unit = "";

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setUsed_data(String used_data) {
        this.used_data = used_data;
    }

    public void setData_unit(String data_unit) {
        this.data_unit = data_unit;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centreX = getWidth() / 2f;
        float centreY = getHeight() / 2f;
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 14f;
        float radius = size / 2f - stroke;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(getResources().getColor(R.color.round_progress_ring));
        canvas.drawCircle(centreX, centreY, radius, paint);

        oval.set(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
        paint.setColor(getResources().getColor(R.color.round_progress_done));
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(getResources().getColor(R.color.round_progress_text));
        paint.setTextSize(size / 5f);
        canvas.drawText(used_data, centreX, centreY, paint);
        paint.setTextSize(size / 10f);
        canvas.drawText(data_unit, centreX, centreY + size / 6f, paint);
    }
}
