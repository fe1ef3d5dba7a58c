/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which the registries here do not
 * serve. Only the members the hourly charts call; the LineChart draws its data sets as lines.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    /**
     * These touch, zoom, grid and border setters are ignored; the stub never drags or zooms.
     */
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
    }

    public void setDragDecelerationEnabled(boolean enabled) {
    }

    public void setDragDecelerationFrictionCoef(float coefficient) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    /** Each data set is a polyline over the view, x from the first to the last entry, y on the left axis. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, where the library shows its no-data text.
        if (data == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : set.getValues()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (minX > maxX) {
            return;
        }
        // Every set is scaled on the left axis here; the library places each on the axis of its
        // dependency.
        minY = axisLeft.getAxisMinimum(minY);
        maxY = axisLeft.getAxisMaximum(maxY);
        float spanX = maxX > minX ? maxX - minX : 1f, spanY = maxY > minY ? maxY - minY : 1f;
        float pad = getHeight() * 0.1f;
        float w = getWidth() - 2 * pad, h = getHeight() - 2 * pad;
        for (int index = 0; index < data.getDataSetCount(); index++) {
            LineDataSet set = (LineDataSet) data.getDataSetByIndex(index);
            List<Entry> values = set.getValues();
            Path path = new Path();
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
            textPaint.setColor(set.getValueTextColor() != null ? set.getValueTextColor() : data.getValueTextColor());
            textPaint.setTextSize(set.getValueTextSize() != null ? set.getValueTextSize() : data.getValueTextSize());
            for (int i = 0; i < values.size(); i++) {
                Entry e = values.get(i);
                float px = pad + (e.getX() - minX) / spanX * w;
                float py = pad + h - (e.getY() - minY) / spanY * h;
                if (i == 0) path.moveTo(px, py);
                else path.lineTo(px, py);
                // Values are drawn only when a formatter is set here; the library falls back to a
                // default formatter. Axes, labels, legend and description are never drawn by this
                // stub.
                if (set.getValueFormatter() != null && textPaint.getTextSize() > 0) {
                    canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY(), e, index, null), px, py - pad / 2, textPaint);
                }
            }
            canvas.drawPath(path, linePaint);
        }
    }
}
