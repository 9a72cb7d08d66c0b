/*
 * Parsing runs on one cursor (data, index) that parsePath, skipSeparators and number all advance,
 * so one instance must not parse two strings at once. The main loop reads an optional command
 * letter, then one parameter set for it, and appends to the Path. Along the way it tracks the
 * current point, the subpath start and the last control point that relative, closing and smooth
 * commands need. A malformed number or an unknown letter stops parsing with a ParseException that
 * carries the offset.
 */
package mobi.alriro.lib.collage;

import android.graphics.Path;

import java.text.ParseException;

/**
 * SVG path data ("d") to an android.graphics.Path, coordinates as given: M L H V C S Q T Z in
 * both absolute and relative forms, repeated parameters (after M they are lines), and numbers
 * such as "-.5e-3" or "1.5.5" (two numbers).
 */
public class SvgPathParser {
    /**
     * Cursor state shared by the three methods; parsePath resets it at the start of each parse.
     */
    private String data;
    private int index;

    public Path parsePath(String d) throws ParseException {
        if (d == null) {
            throw new ParseException("no path data", 0);
        }
        data = d;
        index = 0;
        Path path = new Path();
        // Current point, subpath start used by Z, and the last control point reused by S and T.
        // All of them start at the origin.
        float x = 0, y = 0, startX = 0, startY = 0, controlX = 0, controlY = 0;
        char command = 0;
        char previous = 0;
        // Each pass consumes one parameter set. A set that follows without a letter reuses the
        // current command.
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
            // The origin is captured once per segment, so every point of a relative curve is
            // offset from the same start. At (10, 10), "l5 0" ends at (15, 10).
            float originX = relative ? x : 0;
            float originY = relative ? y : 0;
            char upper = Character.toUpperCase(command);
            switch (upper) {
                case 'M':
                    x = originX + number();
                    y = originY + number();
                    path.moveTo(x, y);
                    // Remembered as the point that Z returns to.
                    startX = x;
                    startY = y;
                    break;
                case 'L':
                    x = originX + number();
                    y = originY + number();
                    path.lineTo(x, y);
                    break;
                case 'H':
                    // H and V change one coordinate and keep the other from the current point.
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
                        // Reflects the stored control point about the current point. At (50, 50)
                        // with control (40, 30), the first control becomes (60, 70).
                        x1 = 2 * x - controlX;
                        y1 = 2 * y - controlY;
                    }
                    // The second control point is stored for a following S to mirror.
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
                        // Same reflection for T after a quadratic curve. Otherwise the control is
                        // the current point, which makes the curve a straight line.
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
                case 'Z':
                    // Closing moves the current point back to the subpath start, so a following
                    // relative command is measured from there.
                    path.close();
                    x = startX;
                    y = startY;
                    break;
                default:
                    // Arc commands (A) and any other letter end up here. Since an unknown letter
                    // is never kept as the command, index - 1 points at the letter just read.
                    throw new ParseException("unknown command " + command, index - 1);
            }
            // Records the previous command so that S and T know whether a matching curve came
            // before them. After any other command they start their control at the current point.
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

    /**
     * Reads one number: an optional sign, digits with at most one dot, then an exponent only when
     * digits follow it. A second dot ends the number, so "1.5.5" yields 1.5 and then .5.
     */
    private float number() throws ParseException {
        skipSeparators();
        int start = index;
        // A sign is accepted only at the start, so "10-5" reads as 10 and then -5.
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
        // A lone sign or dot has no digit and is rejected with the number's start offset. At the
        // end of the data, the same error reports a missing parameter.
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
            // An e with no digits after it is not an exponent, so the cursor goes back. For "2e"
            // the result is 2, and the e is then read as a command and rejected as unknown.
            if (index == exponentStart) {
                index = mark;
            }
        }
        // The scanned text is always a valid float literal, for example "-.5e-3", "5." or "+7".
        return Float.parseFloat(data.substring(start, index));
    }
}
