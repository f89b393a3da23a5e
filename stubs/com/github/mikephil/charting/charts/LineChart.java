/*
 * Stand-in for MPAndroidChart's LineChart, written for this project: only the members the app
 * calls.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Draws the lines of a LineData with an X axis below, a Y axis on each side and a legend at the
 * bottom. The Y ranges come from the data; the X axis shows a window of the data that zooming,
 * dragging and moveViewToX change. A tap calls the View's click listener.
 */
public class LineChart extends View {

    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float density;
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaler;
    private LineData data;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean pinchZoom;
    private boolean doubleTapToZoomEnabled = true;
    private boolean drawBorders;
    private int maxVisibleValueCount = 100;
    private float visibleXRangeMinimum;
    private float zoomX = 1f;
    private float zoomY = 1f;
    /** Wanted left end of the shown X window; onDraw keeps the window inside the data. */
    private float viewLeft = Float.NEGATIVE_INFINITY;
    /** Shown X window and plot area of the last draw, used by the gestures. */
    private float shownLeft;
    private float shownRange = 1f;
    private final RectF content = new RectF(0, 0, 1, 1);

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(10 * density);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                viewLeft = shownLeft + dx * shownRange / content.width();
                invalidate();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapToZoomEnabled) {
                    zoom(1.4f, 1.4f, e.getX(), e.getY());
                }
                return true;
            }
        });
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float fx = d.getScaleFactor();
                float fy = fx;
                if (!pinchZoom) {
                    fx = Math.max(d.getCurrentSpanX(), 1f) / Math.max(d.getPreviousSpanX(), 1f);
                    fy = Math.max(d.getCurrentSpanY(), 1f) / Math.max(d.getPreviousSpanY(), 1f);
                }
                zoom(scaleXEnabled ? fx : 1f, scaleYEnabled ? fy : 1f, d.getFocusX(), d.getFocusY());
                return true;
            }
        });
    }

    /** Animates the X axis over the given milliseconds; here it just redraws. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    /** When true a pinch zooms both axes by the same factor. */
    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoomEnabled = enabled;
    }

    /** Point values are written only while fewer points than this are shown. */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    /** This chart draws no description, so there is nothing to keep. */
    public void setDescription(Description description) {
    }

    /** The X window is never narrower than this, however far it is zoomed in. */
    public void setVisibleXRangeMinimum(float range) {
        visibleXRangeMinimum = range;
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

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    /** Moves the shown X window so that it starts at x (or as near as the data allows). */
    public void moveViewToX(float x) {
        viewLeft = x;
        invalidate();
    }

    /**
     * Zooms in by the given factors, keeping the data under pixel (x, y) in place on the X axis.
     * Zooming out stops at the whole data.
     */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        float dataX = shownLeft + (x - content.left) / content.width() * shownRange;
        viewLeft = dataX - (dataX - shownLeft) / scaleX;
        zoomX = Math.max(1f, zoomX * scaleX);
        zoomY = Math.max(1f, zoomY * scaleY);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaler.onTouchEvent(event);
        gestures.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        float xMin = Float.MAX_VALUE;
        float xMax = -Float.MAX_VALUE;
        for (LineDataSet set : data.dataSets) {
            for (Entry e : set.entries) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
            }
        }
        if (xMin > xMax) {
            return;
        }
        shownRange = Math.max((xMax - xMin) / zoomX, visibleXRangeMinimum);
        if (shownRange <= 0) {
            shownRange = 1f;
        }
        shownLeft = Math.max(Math.min(viewLeft, xMax - shownRange), xMin);
        float[] left = yRange(axisLeft, YAxis.AxisDependency.LEFT);
        float[] right = yRange(axisRight, YAxis.AxisDependency.RIGHT);
        float[] xTicks = ticks(xAxis, shownLeft, shownLeft + shownRange);
        float[] leftTicks = ticks(axisLeft, left[0], left[1]);
        float[] rightTicks = ticks(axisRight, right[0], right[1]);

        // Plot area: room for the Y labels at the sides and the X labels and legend below.
        float pad = 4 * density;
        float line = paint.getFontSpacing();
        content.set(pad + labelWidth(axisLeft, leftTicks), pad + line / 2,
                getWidth() - pad - labelWidth(axisRight, rightTicks),
                getHeight() - pad - (xAxis.drawLabels ? line + pad : 0) - line - pad);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        if (drawBorders) {
            paint.setStrokeWidth(density);
            canvas.drawRect(content, paint);
        }
        for (float v : xTicks) {
            drawGrid(canvas, xAxis, xPx(v), content.top, xPx(v), content.bottom);
        }
        for (float v : leftTicks) {
            drawGrid(canvas, axisLeft, content.left, yPx(v, left), content.right, yPx(v, left));
        }
        for (float v : rightTicks) {
            drawGrid(canvas, axisRight, content.left, yPx(v, right), content.right, yPx(v, right));
        }
        drawAxisLine(canvas, xAxis, content.left, content.bottom, content.right, content.bottom);
        drawAxisLine(canvas, axisLeft, content.left, content.top, content.left, content.bottom);
        drawAxisLine(canvas, axisRight, content.right, content.top, content.right, content.bottom);

        paint.setStyle(Paint.Style.FILL);
        if (xAxis.drawLabels) {
            paint.setColor(xAxis.textColor);
            paint.setTextAlign(Paint.Align.CENTER);
            for (float v : xTicks) {
                canvas.drawText(label(xAxis, v), xPx(v), content.bottom + pad + line, paint);
            }
        }
        if (axisLeft.drawLabels) {
            paint.setColor(axisLeft.textColor);
            paint.setTextAlign(Paint.Align.RIGHT);
            for (float v : leftTicks) {
                canvas.drawText(label(axisLeft, v), content.left - pad, yPx(v, left) + line / 3, paint);
            }
        }
        if (axisRight.drawLabels) {
            paint.setColor(axisRight.textColor);
            paint.setTextAlign(Paint.Align.LEFT);
            for (float v : rightTicks) {
                canvas.drawText(label(axisRight, v), content.right + pad, yPx(v, right) + line / 3, paint);
            }
        }

        canvas.save();
        canvas.clipRect(content);
        for (LineDataSet set : data.dataSets) {
            drawSet(canvas, set, set.axisDependency == YAxis.AxisDependency.RIGHT ? right : left);
        }
        canvas.restore();

        // Legend: a colour box and the label of each line, left to right along the bottom.
        paint.setTextAlign(Paint.Align.LEFT);
        float x = content.left;
        float baseline = getHeight() - pad;
        for (LineDataSet set : data.dataSets) {
            paint.setColor(set.color);
            canvas.drawRect(x, baseline - line / 2, x + line / 2, baseline, paint);
            x += line / 2 + pad;
            String text = set.label == null ? "" : set.label;
            paint.setColor(legend.textColor);
            canvas.drawText(text, x, baseline, paint);
            x += paint.measureText(text) + 3 * pad;
        }
    }

    /** Draws one line, with its circles and values when they are turned on. */
    private void drawSet(Canvas canvas, LineDataSet set, float[] yRange) {
        int n = set.entries.size();
        float[] px = new float[n];
        float[] py = new float[n];
        int shown = 0;
        for (int i = 0; i < n; i++) {
            Entry e = set.entries.get(i);
            px[i] = xPx(e.getX());
            py[i] = yPx(e.getY(), yRange);
            if (e.getX() >= shownLeft && e.getX() <= shownLeft + shownRange) {
                shown++;
            }
        }
        path.reset();
        for (int i = 0; i < n; i++) {
            if (i == 0) {
                path.moveTo(px[0], py[0]);
            } else if (set.mode == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                float mid = (px[i - 1] + px[i]) / 2;
                path.cubicTo(mid, py[i - 1], mid, py[i], px[i], py[i]);
            } else if (set.mode == LineDataSet.Mode.CUBIC_BEZIER) {
                int before = Math.max(i - 2, 0);
                int after = Math.min(i + 1, n - 1);
                path.cubicTo(px[i - 1] + (px[i] - px[before]) * 0.2f, py[i - 1] + (py[i] - py[before]) * 0.2f,
                        px[i] - (px[after] - px[i - 1]) * 0.2f, py[i] - (py[after] - py[i - 1]) * 0.2f,
                        px[i], py[i]);
            } else {
                path.lineTo(px[i], py[i]);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setPathEffect(null);
        paint.setColor(set.color);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < n; i++) {
            if (set.drawCircles) {
                paint.setColor(set.circleColor);
                canvas.drawCircle(px[i], py[i], 3 * density, paint);
            }
            if (set.drawValues && shown < maxVisibleValueCount) {
                paint.setColor(set.color);
                canvas.drawText(String.valueOf(set.entries.get(i).getY()), px[i], py[i] - 5 * density, paint);
            }
        }
    }

    /** Lower and upper end of a Y axis from the lines on its side, 10% spare above. */
    private float[] yRange(YAxis axis, YAxis.AxisDependency side) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (LineDataSet set : data.dataSets) {
            if (set.axisDependency == side) {
                for (Entry e : set.entries) {
                    min = Math.min(min, e.getY());
                    max = Math.max(max, e.getY());
                }
            }
        }
        if (min > max) {
            min = 0f;
            max = 1f;
        }
        if (!Float.isNaN(axis.axisMinimum)) {
            min = axis.axisMinimum;
        }
        if (max <= min) {
            max = min + 1f;
        }
        return new float[] {min, min + (max - min) * 1.1f / zoomY};
    }

    /**
     * Label values between min and max: labelCount of them when forced, otherwise at whole
     * multiples of a step that is no finer than the axis granularity.
     */
    private static float[] ticks(AxisBase axis, float min, float max) {
        int count = Math.max(axis.labelCount, 2);
        float step = (max - min) / (count - 1);
        float first = min;
        if (!axis.forceLabelCount) {
            if (axis.granularity > 0) {
                step = (float) Math.ceil(step / axis.granularity) * axis.granularity;
            }
            first = (float) Math.ceil(min / step) * step;
            count = (int) Math.floor((max - first) / step + 1e-3f) + 1;
        }
        float[] values = new float[Math.max(count, 0)];
        for (int i = 0; i < values.length; i++) {
            values[i] = first + i * step;
        }
        return values;
    }

    private static String label(AxisBase axis, float value) {
        return axis.formatter == null ? String.valueOf(value) : axis.formatter.getFormattedValue(value, axis);
    }

    private float labelWidth(AxisBase axis, float[] values) {
        float width = 0;
        if (axis.drawLabels) {
            for (float v : values) {
                width = Math.max(width, paint.measureText(label(axis, v)) + 4 * density);
            }
        }
        return width;
    }

    private void drawGrid(Canvas canvas, AxisBase axis, float x0, float y0, float x1, float y1) {
        if (axis.drawGridLines) {
            paint.setStrokeWidth(axis.gridLineWidth * density);
            paint.setPathEffect(axis.gridDash);
            canvas.drawLine(x0, y0, x1, y1, paint);
            paint.setPathEffect(null);
        }
    }

    private void drawAxisLine(Canvas canvas, AxisBase axis, float x0, float y0, float x1, float y1) {
        if (axis.drawAxisLine) {
            paint.setStrokeWidth(axis.axisLineWidth * density);
            canvas.drawLine(x0, y0, x1, y1, paint);
        }
    }

    private float xPx(float x) {
        return content.left + (x - shownLeft) / shownRange * content.width();
    }

    private float yPx(float y, float[] range) {
        return content.bottom - (y - range[0]) / (range[1] - range[0]) * content.height();
    }
}
