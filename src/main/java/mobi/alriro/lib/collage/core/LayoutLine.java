/*
 * Keeps one tilted boundary and every cell's copy of it in step. Cells take copies with newEdge,
 * and move shifts all the copies at once. After the cells clip themselves, they feed back
 * crossover points. countSEPoint then picks the visible span, and the middle of that span places
 * the handle.
 */
package mobi.alriro.lib.collage.core;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.collage.CrossPoint;

/**
 * A tilted line between line-path cells. Each cell bounded by it holds its own copy of the line
 * (an edge); moving the line moves every copy. The cells report where their shapes meet the line
 * (crossover points), and the outermost two are the line's visible start and end.
 */
public class LayoutLine {
    private final PointF[] origin;
    /**
     * Flat list of both points of every edge handed out, so move can shift them all without
     * knowing which cell owns which.
     */
    private final List<PointF> edgePoints = new ArrayList<>();
    private final List<CrossPoint> crossoverPoints = new ArrayList<>();
    private final PointF sPoint = new PointF();
    private final PointF ePoint = new PointF();

    /**
     * The line through two points, in collage pixels.
     */
    public LayoutLine(float x1, float y1, float x2, float y2) {
        origin = new PointF[]{new PointF(x1, y1), new PointF(x2, y2)};
        sPoint.set(x1, y1);
        ePoint.set(x2, y2);
    }

    /**
     * A copy of the line for one cell, moved along with the line.
     */
    public PointF[] newEdge() {
        // Each copy starts at the constructor's two points; move shifts only the copies already
        // handed out.
        PointF[] edge = {new PointF(origin[0].x, origin[0].y), new PointF(origin[1].x, origin[1].y)};
        edgePoints.add(edge[0]);
        edgePoints.add(edge[1]);
        return edge;
    }

    public void move(float dx, float dy) {
        for (PointF point : edgePoints) {
            point.offset(dx, dy);
        }
    }

    public void addCrossoverPoint(CrossPoint crossPoint) {
        crossoverPoints.add(crossPoint);
    }

    public void clearCrossoverPoints() {
        crossoverPoints.clear();
    }

    /**
     * Start and end become the two crossover points farthest apart.
     */
    public void countSEPoint() {
        // Below any real distance, so even a single crossover point (distance 0 to itself) sets
        // both ends; with no points the ends keep their last values. Only a strictly larger
        // distance replaces the pair, so of (a, b) and (b, a) the first one found wins.
        float max = -1;
        for (CrossPoint a : crossoverPoints) {
            for (CrossPoint b : crossoverPoints) {
                float distance = (float) Math.hypot(a.x - b.x, a.y - b.y);
                if (distance > max) {
                    max = distance;
                    sPoint.set(a);
                    ePoint.set(b);
                }
            }
        }
    }

    /**
     * The middle of the visible part, where the line's handle sits.
     */
    public PointF getCentre() {
        return new PointF((sPoint.x + ePoint.x) / 2, (sPoint.y + ePoint.y) / 2);
    }
}
