// Stand-in for ChartView: draws its series as lines, all scaled together into the view's bounds.
package com.fima.chartview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ChartView extends View {

    private final List<LinearSeries> series = new ArrayList<LinearSeries>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ChartView(Context context) {
        super(context);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSeries(LinearSeries linearSeries) {
        series.add(linearSeries);
        invalidate();
    }

    public void clearSeries() {
        series.clear();
        invalidate();
    }

    /**
     * The lowest x and y of all points go to the left and bottom edge, the highest to the right
     * and top edge.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (LinearSeries s : series) {
            for (LinearSeries.LinearPoint p : s.getPoints()) {
                minX = Math.min(minX, p.getX());
                maxX = Math.max(maxX, p.getX());
                minY = Math.min(minY, p.getY());
                maxY = Math.max(maxY, p.getY());
            }
        }
        float left = getPaddingLeft();
        float bottom = getHeight() - getPaddingBottom();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = bottom - getPaddingTop();
        // A range of 0 (one point, or all equal) is drawn as 1 so nothing is divided by zero.
        double rangeX = maxX > minX ? maxX - minX : 1;
        double rangeY = maxY > minY ? maxY - minY : 1;

        paint.setStyle(Paint.Style.STROKE);
        for (LinearSeries s : series) {
            paint.setColor(s.getLineColor());
            paint.setStrokeWidth(s.getLineWidth());
            List<LinearSeries.LinearPoint> points = s.getPoints();
            for (int i = 1; i < points.size(); i++) {
                LinearSeries.LinearPoint a = points.get(i - 1);
                LinearSeries.LinearPoint b = points.get(i);
                canvas.drawLine(left + (float) ((a.getX() - minX) / rangeX * width),
                        bottom - (float) ((a.getY() - minY) / rangeY * height),
                        left + (float) ((b.getX() - minX) / rangeX * width),
                        bottom - (float) ((b.getY() - minY) / rangeY * height), paint);
            }
        }
    }
}
