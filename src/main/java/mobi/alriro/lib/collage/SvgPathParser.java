package mobi.alriro.lib.collage;

import android.graphics.Path;

import java.text.ParseException;

/**
 * SVG path data ("d") to an android.graphics.Path, coordinates as given: M L H V C S Q T A Z in
 * both absolute and relative forms, repeated parameters (after M they are lines), and numbers
 * such as "-.5e-3" or "1.5.5" (two numbers).
 */
public class SvgPathParser {
    private String data;
    private int index;

    public Path parsePath(String d) throws ParseException {
        if (d == null) {
            throw new ParseException("no path data", 0);
        }
        data = d;
        index = 0;
        Path path = new Path();
        float x = 0, y = 0, startX = 0, startY = 0, controlX = 0, controlY = 0;
        char command = 0;
        char previous = 0;
        while (skipSeparators()) {
            char c = data.charAt(index);
            if (Character.isLetter(c)) {
                command = c;
                index++;
            } else if (command == 0 || command == 'Z' || command == 'z') {
                throw new ParseException("number without a command", index);
            } else if (command == 'M') {
                command = 'L';
            } else if (command == 'm') {
                command = 'l';
            }
            boolean relative = Character.isLowerCase(command);
            float originX = relative ? x : 0;
            float originY = relative ? y : 0;
            char upper = Character.toUpperCase(command);
            switch (upper) {
                case 'M':
                    x = originX + number();
                    y = originY + number();
                    path.moveTo(x, y);
                    startX = x;
                    startY = y;
                    break;
                case 'L':
                    x = originX + number();
                    y = originY + number();
                    path.lineTo(x, y);
                    break;
                case 'H':
                    x = originX + number();
                    path.lineTo(x, y);
                    break;
                case 'V':
                    y = originY + number();
                    path.lineTo(x, y);
                    break;
                case 'C':
                case 'S': {
                    // S mirrors the previous curve's second control point, or starts at the point.
                    float x1 = x, y1 = y;
                    if (upper == 'C') {
                        x1 = originX + number();
                        y1 = originY + number();
                    } else if (previous == 'C' || previous == 'S') {
                        x1 = 2 * x - controlX;
                        y1 = 2 * y - controlY;
                    }
                    controlX = originX + number();
                    controlY = originY + number();
                    x = originX + number();
                    y = originY + number();
                    path.cubicTo(x1, y1, controlX, controlY, x, y);
                    break;
                }
                case 'Q':
                case 'T':
                    if (upper == 'Q') {
                        controlX = originX + number();
                        controlY = originY + number();
                    } else if (previous == 'Q' || previous == 'T') {
                        controlX = 2 * x - controlX;
                        controlY = 2 * y - controlY;
                    } else {
                        controlX = x;
                        controlY = y;
                    }
                    x = originX + number();
                    y = originY + number();
                    path.quadTo(controlX, controlY, x, y);
                    break;
                case 'A': {
                    float rx = number(), ry = number(), rotation = number();
                    boolean largeArc = flag(), sweep = flag();
                    float endX = originX + number(), endY = originY + number();
                    arcTo(path, x, y, rx, ry, rotation, largeArc, sweep, endX, endY);
                    x = endX;
                    y = endY;
                    break;
                }
                case 'Z':
                    path.close();
                    x = startX;
                    y = startY;
                    break;
                default:
                    throw new ParseException("unknown command " + command, index - 1);
            }
            previous = upper;
        }
        return path;
    }

    /**
     * Skips white space and commas; false at the end of the data.
     */
    private boolean skipSeparators() {
        while (index < data.length() && (Character.isWhitespace(data.charAt(index)) || data.charAt(index) == ',')) {
            index++;
        }
        return index < data.length();
    }

    private float number() throws ParseException {
        skipSeparators();
        int start = index;
        if (index < data.length() && (data.charAt(index) == '+' || data.charAt(index) == '-')) {
            index++;
        }
        boolean digits = false, dot = false;
        while (index < data.length()) {
            char c = data.charAt(index);
            if (c >= '0' && c <= '9') {
                digits = true;
            } else if (c == '.' && !dot) {
                dot = true;
            } else {
                break;
            }
            index++;
        }
        if (!digits) {
            throw new ParseException("number expected", start);
        }
        if (index < data.length() && (data.charAt(index) == 'e' || data.charAt(index) == 'E')) {
            int mark = index++;
            if (index < data.length() && (data.charAt(index) == '+' || data.charAt(index) == '-')) {
                index++;
            }
            int exponentStart = index;
            while (index < data.length() && Character.isDigit(data.charAt(index))) {
                index++;
            }
            if (index == exponentStart) {
                index = mark;
            }
        }
        return Float.parseFloat(data.substring(start, index));
    }

    /**
     * An arc flag: a single 0 or 1, which may run into the next number ("a1 1 0 011 1").
     */
    private boolean flag() throws ParseException {
        skipSeparators();
        if (index >= data.length() || (data.charAt(index) != '0' && data.charAt(index) != '1')) {
            throw new ParseException("arc flag expected", index);
        }
        return data.charAt(index++) == '1';
    }

    /**
     * The elliptical arc as cubic curves of at most 90° each (SVG implementation notes, F.6.5).
     */
    private static void arcTo(Path path, float x1, float y1, float rx, float ry, float rotation, boolean largeArc, boolean sweep, float x2, float y2) {
        if (x1 == x2 && y1 == y2) {
            return;
        }
        if (rx == 0 || ry == 0) {
            path.lineTo(x2, y2);
            return;
        }
        double a = Math.abs(rx), b = Math.abs(ry);
        double phi = Math.toRadians(rotation), cos = Math.cos(phi), sin = Math.sin(phi);
        double dx = (x1 - x2) / 2.0, dy = (y1 - y2) / 2.0;
        double px = cos * dx + sin * dy, py = -sin * dx + cos * dy;
        double lambda = px * px / (a * a) + py * py / (b * b);
        if (lambda > 1) {
            a *= Math.sqrt(lambda);
            b *= Math.sqrt(lambda);
        }
        double numerator = a * a * b * b - a * a * py * py - b * b * px * px;
        double denominator = a * a * py * py + b * b * px * px;
        double coefficient = (largeArc == sweep ? -1 : 1) * Math.sqrt(Math.max(0, numerator / denominator));
        double cxp = coefficient * a * py / b, cyp = -coefficient * b * px / a;
        double cx = cos * cxp - sin * cyp + (x1 + x2) / 2.0, cy = sin * cxp + cos * cyp + (y1 + y2) / 2.0;
        double theta = Math.atan2((py - cyp) / b, (px - cxp) / a);
        double delta = Math.atan2((-py - cyp) / b, (-px - cxp) / a) - theta;
        if (sweep && delta < 0) {
            delta += 2 * Math.PI;
        } else if (!sweep && delta > 0) {
            delta -= 2 * Math.PI;
        }
        int segments = (int) Math.ceil(Math.abs(delta) / (Math.PI / 2) - 1e-9);
        double step = delta / segments, k = 4.0 / 3.0 * Math.tan(step / 4);
        for (int i = 0; i < segments; i++) {
            double c1 = Math.cos(theta + i * step), s1 = Math.sin(theta + i * step);
            double c2 = Math.cos(theta + (i + 1) * step), s2 = Math.sin(theta + (i + 1) * step);
            // Control points and end on the unrotated ellipse, then rotated and moved to the centre.
            double[] p = {a * (c1 - k * s1), b * (s1 + k * c1), a * (c2 + k * s2), b * (s2 - k * c2), a * c2, b * s2};
            float[] q = new float[6];
            for (int j = 0; j < 6; j += 2) {
                q[j] = (float) (cos * p[j] - sin * p[j + 1] + cx);
                q[j + 1] = (float) (sin * p[j] + cos * p[j + 1] + cy);
            }
            path.cubicTo(q[0], q[1], q[2], q[3], q[4], q[5]);
        }
    }
}
