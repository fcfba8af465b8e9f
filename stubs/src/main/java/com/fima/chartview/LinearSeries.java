// Stand-in for ChartView: a series of points joined by straight lines.
package com.fima.chartview;

import java.util.ArrayList;
import java.util.List;

public class LinearSeries {

    private final List<LinearPoint> points = new ArrayList<LinearPoint>();
    private int lineColor;
    private float lineWidth = 1;

    public void addPoint(LinearPoint point) {
        points.add(point);
    }

    public List<LinearPoint> getPoints() {
        return points;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public static class LinearPoint {

        private final double x;
        private final double y;

        public LinearPoint(double x, double y) {
            this.x = x;
            this.y = y;
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }
    }
}
