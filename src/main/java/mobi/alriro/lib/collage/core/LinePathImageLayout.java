/*
 * Turns a rect plus tilted lines into a polygon cell. addLine stores the cell's own copy of a line
 * and the side the rect's centre lies on. clip cuts the show rect by every line into a tagged
 * polygon, buildPath turns that polygon into the mask path, and changeLineData reports the
 * polygon's line corners back to the lines. locationChanged runs clip and then buildPath, so any
 * move or resize reshapes the cell.
 */
package mobi.alriro.lib.collage.core;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.collage.CrossPoint;
import mobi.alriro.lib.collage.PathMaskDrawExecutor;

/**
 * A cell cut by tilted lines: its shape is its rect (minus padding) with, for each line, the part
 * on the far side of the line (plus padding) taken off. It draws through a path mask.
 */
public class LinePathImageLayout extends ImageLayout {
    /**
     * lines, edges and sides are parallel lists filled together in addLine, so index i names the
     * same line in each; a polygon corner's third value is such an index.
     */
    private final List<LayoutLine> lines = new ArrayList<>();
    private final List<PointF[]> edges = new ArrayList<>();
    private final List<Float> sides = new ArrayList<>();
    /**
     * Corners in collage pixels, each {x, y, index of the line it lies on or -1}.
     */
    private List<float[]> polygon = new ArrayList<>();
    private final Path path = new Path();
    private float layoutRound;

    public LinePathImageLayout(Context context) {
        super(context);
        setLayoutDraw(new PathMaskDrawExecutor(this, path));
    }

    /**
     * Bounds the cell by the line, keeping the side that holds the centre of the cell's rect (so
     * the rect is set first).
     */
    public void addLine(LayoutLine line) {
        PointF[] edge = line.newEdge();
        lines.add(line);
        edges.add(edge);
        // The side is +1 or -1 depending on where the centre lies; clip multiplies distances by it
        // so that the kept side always scores positive.
        sides.add(Math.signum(distance(edge, locationRect.centerX(), locationRect.centerY())));
        locationChanged();
    }

    /**
     * Signed distance of (x, y) from the edge's line.
     */
    private static float distance(PointF[] edge, float x, float y) {
        // Example: edge (0,0) to (10,0) and point (5,3) give (10·3 − 0·5)/10 = 3, the
        // perpendicular distance, positive below the line in screen coordinates.
        float dx = edge[1].x - edge[0].x;
        float dy = edge[1].y - edge[0].y;
        return (dx * (y - edge[0].y) - dy * (x - edge[0].x)) / (float) Math.hypot(dx, dy);
    }

    /**
     * Clips the show rect by each line (Sutherland–Hodgman), keeping the padding off the line.
     */
    private void clip() {
        RectF rect = new RectF();
        getShowLocationRect(rect);
        List<float[]> points = new ArrayList<>();
        points.add(new float[]{rect.left, rect.top, -1});
        points.add(new float[]{rect.right, rect.top, -1});
        points.add(new float[]{rect.right, rect.bottom, -1});
        points.add(new float[]{rect.left, rect.bottom, -1});
        for (int i = 0; i < edges.size(); i++) {
            List<float[]> out = new ArrayList<>();
            for (int j = 0; j < points.size(); j++) {
                float[] previous = points.get((j + points.size() - 1) % points.size());
                float[] current = points.get(j);
                // A vertex scores its distance into the kept side minus paddingLayout; a score of
                // 0 or more keeps it, so the shape stays paddingLayout away from the line.
                float dp = sides.get(i) * distance(edges.get(i), previous[0], previous[1]) - paddingLayout;
                float dc = sides.get(i) * distance(edges.get(i), current[0], current[1]) - paddingLayout;
                // A new corner is made only where the side from previous to current crosses score
                // 0, at fraction t along it: dp 2 and dc −6 give t = 0.25. The corner is tagged
                // with line i, and surviving corners keep their earlier tags.
                if ((dp >= 0) != (dc >= 0)) {
                    float t = dp / (dp - dc);
                    out.add(new float[]{previous[0] + t * (current[0] - previous[0]), previous[1] + t * (current[1] - previous[1]), i});
                }
                if (dc >= 0) {
                    out.add(current);
                }
            }
            points = out;
        }
        polygon = points;
    }

    /**
     * Recomputes the shape from the lines and reports where it meets each line.
     */
    public void changeLineData() {
        // Lines only collect points, so clear their crossover points before a round of these calls
        // and run countSEPoint after every cell has reported. The path is not rebuilt here.
        clip();
        for (float[] point : polygon) {
            if (point[2] >= 0) {
                lines.get((int) point[2]).addCrossoverPoint(new CrossPoint(point[0], point[1]));
            }
        }
    }

    /**
     * The shape as a path in the cell's own coordinates, corners rounded by the layout round.
     */
    public void buildPath() {
        RectF rect = new RectF();
        getShowLocationRect(rect);
        path.reset();
        for (float[] point : polygon) {
            if (path.isEmpty()) {
                path.moveTo(point[0] - rect.left, point[1] - rect.top);
            } else {
                path.lineTo(point[0] - rect.left, point[1] - rect.top);
            }
        }
        path.close();
        roundPath(path, layoutRound);
        invalidate();
    }

    @Override
    protected void locationChanged() {
        // The super call comes first so that the show rect read by clip and buildPath is already
        // updated.
        super.locationChanged();
        clip();
        buildPath();
    }

    public void scalingToX(float xScaling) {
        // Scales only this cell's edge copies, about x = 0 of the collage: an x of 300 with factor
        // 1.5 becomes 450.
        for (PointF[] edge : edges) {
            edge[0].x *= xScaling;
            edge[1].x *= xScaling;
        }
        locationChanged();
    }

    public void scalingToY(float yScaling) {
        for (PointF[] edge : edges) {
            edge[0].y *= yScaling;
            edge[1].y *= yScaling;
        }
        locationChanged();
    }

    public void setLayoutRound(float layoutRound) {
        this.layoutRound = layoutRound;
        buildPath();
    }

    public Path getPath() {
        return path;
    }

    /**
     * Inside the shape, not just its bounding rect (ray casting).
     */
    @Override
    public boolean contains(float x, float y) {
        boolean inside = false;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            float[] a = polygon.get(i);
            float[] b = polygon.get(j);
            // The half-open test on y counts a shared corner once and skips horizontal sides, so
            // the division never meets b[1] equal to a[1]. Each side crossed to the right of the
            // point flips the result, and an empty polygon gives false.
            if ((a[1] > y) != (b[1] > y) && x < (b[0] - a[0]) * (y - a[1]) / (b[1] - a[1]) + a[0]) {
                inside = !inside;
            }
        }
        return inside;
    }
}
