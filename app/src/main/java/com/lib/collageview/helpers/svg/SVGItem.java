/*
 * Turns an SVG collage template into a width, a height and one path data string per slot, then
 * lazily converts each string into flattened closed polygons. parse walks the XML and rewrites
 * rect, circle, ellipse and polygon elements as path data, so parsePathData (fed by tokenize) is
 * the only geometry reader. Other code draws those polygons with toPath, measures them with bounds
 * and hit-tests them with contains, each taking one slot's sub-path list from getPolygons. Only
 * width, height and the strings travel through a Parcel; the polygon cache is rebuilt on the first
 * getPolygons call after unparcelling.
 */
package com.lib.collageview.helpers.svg;

import android.graphics.Path;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One collage template read from an SVG: the viewBox size and one path (in path data form) per
 * photo slot, in slot order. The shapes rect, circle, ellipse and polygon are kept as path data
 * too. Curves are flattened into polygons, which are used for drawing and for hit tests.
 */
public class SVGItem implements Parcelable {

    /**
     * Number of straight segments each C, S, Q or T curve becomes in parsePathData; t runs 1/24,
     * 2/24 ... 1, so the start point is not added twice.
     */
    private static final int CURVE_STEPS = 24;
    /**
     * A circle as four cubic curves: the control point distance for a unit radius.
     */
    private static final float KAPPA = 0.5522848f;

    /**
     * As set by parse: the viewBox width, else the svg width attribute, else 0.
     */
    private float width;
    private float height;
    /**
     * One path data string per slot, in slot order; its size is the photo count.
     */
    private final ArrayList<String> pathData = new ArrayList<>();
    /**
     * Built by getPolygons from pathData, one entry per slot; null until first asked for and never
     * written to a Parcel.
     */
    private List<List<float[]>> polygons;

    public SVGItem(float width, float height, List<String> pathData) {
        this.width = width;
        this.height = height;
        this.pathData.addAll(pathData);
    }

    /**
     * Reads in the same order writeToParcel writes: width, height, then the string list.
     */
    protected SVGItem(Parcel in) {
        width = in.readFloat();
        height = in.readFloat();
        in.readStringList(pathData);
    }

    /**
     * Reads an SVG document: its viewBox (or width and height) and each path, rect, circle,
     * ellipse and polygon element in document order.
     */
    public static SVGItem parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(in, "UTF-8");
        float w = 0, h = 0;
        List<String> paths = new ArrayList<>();
        // Only start tags matter, and attributes are read while the parser sits on the tag. Other
        // elements, such as groups, are passed over but their children are still visited, so
        // nested shapes keep document order.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "svg":
                    // viewBox is min-x min-y width height; only the last two are kept. Example: "0
                    // 0 300 200" gives w 300 and h 200.
                    String viewBox = parser.getAttributeValue(null, "viewBox");
                    if (viewBox != null) {
                        float[] box = numbers(viewBox);
                        w = box[2];
                        h = box[3];
                    } else {
                        w = attr(parser, "width");
                        h = attr(parser, "height");
                    }
                    break;
                case "path":
                    // Stored as is; the d string is only parsed later, by getPolygons.
                    paths.add(parser.getAttributeValue(null, "d"));
                    break;
                case "rect": {
                    // Missing attributes count as 0. Example: x 10, y 20, width 30, height 40
                    // gives "M10.0 20.0 H40.0 V60.0 H10.0 Z".
                    float x = attr(parser, "x"), y = attr(parser, "y");
                    paths.add("M" + x + " " + y + " H" + (x + attr(parser, "width"))
                            + " V" + (y + attr(parser, "height")) + " H" + x + " Z");
                    break;
                }
                case "circle":
                    // A circle is an ellipse with both radii set to r.
                    paths.add(ellipse(attr(parser, "cx"), attr(parser, "cy"), attr(parser, "r"), attr(parser, "r")));
                    break;
                case "ellipse":
                    paths.add(ellipse(attr(parser, "cx"), attr(parser, "cy"), attr(parser, "rx"), attr(parser, "ry")));
                    break;
                case "polygon":
                    // points is already a list of x y pairs, so the M prefix makes the first pair
                    // a move and, by parsePathData's rule, the rest lines; Z closes it.
                    paths.add("M" + parser.getAttributeValue(null, "points").trim() + " Z");
                    break;
            }
        }
        return new SVGItem(w, h, paths);
    }

    /**
     * Reads a numeric attribute, 0 when absent; trailing lower-case letters or percent signs are
     * stripped, so "100px" gives 100 and "50%" gives 50.
     */
    private static float attr(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? 0 : Float.parseFloat(value.replaceAll("[a-z%]+$", ""));
    }

    /**
     * Four cubic quarter curves, starting at the rightmost point and passing the bottom, left and
     * top points (y grows down), each control point offset from its end point by radius times
     * KAPPA along the tangent. Example: radius 10 gives offsets of about 5.52.
     */
    private static String ellipse(float cx, float cy, float rx, float ry) {
        float kx = rx * KAPPA, ky = ry * KAPPA;
        return "M" + (cx + rx) + " " + cy
                + " C" + (cx + rx) + " " + (cy + ky) + " " + (cx + kx) + " " + (cy + ry) + " " + cx + " " + (cy + ry)
                + " C" + (cx - kx) + " " + (cy + ry) + " " + (cx - rx) + " " + (cy + ky) + " " + (cx - rx) + " " + cy
                + " C" + (cx - rx) + " " + (cy - ky) + " " + (cx - kx) + " " + (cy - ry) + " " + cx + " " + (cy - ry)
                + " C" + (cx + kx) + " " + (cy - ry) + " " + (cx + rx) + " " + (cy - ky) + " " + (cx + rx) + " " + cy + " Z";
    }

    /**
     * Splits on runs of whitespace and commas after trimming, so no empty first part appears.
     * Example: "0, 0 300 200" gives {0, 0, 300, 200}; a non-number throws NumberFormatException.
     */
    private static float[] numbers(String text) {
        String[] parts = text.trim().split("[\\s,]+");
        float[] result = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = Float.parseFloat(parts[i]);
        }
        return result;
    }

    public int getPhotoCount() {
        return pathData.size();
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public List<String> getPathData() {
        return pathData;
    }

    /**
     * Each slot as its closed sub-paths, each a flat array x0, y0, x1, y1, ... in viewBox units.
     */
    public List<List<float[]>> getPolygons() {
        // Computed on the first call and reused afterwards, so every caller shares the same
        // arrays.
        if (polygons == null) {
            polygons = new ArrayList<>();
            for (String d : pathData) {
                polygons.add(parsePathData(d));
            }
        }
        return polygons;
    }

    /**
     * The slots as Paths in viewBox units.
     */
    public List<Path> getPaths() {
        // Unlike getPolygons, this builds new Path objects on every call.
        List<Path> paths = new ArrayList<>();
        for (List<float[]> polygon : getPolygons()) {
            paths.add(toPath(polygon, 1, 1));
        }
        return paths;
    }

    /**
     * Builds a path from the sub-paths, each coordinate scaled by sx and sy.
     */
    public static Path toPath(List<float[]> polygon, float sx, float sy) {
        Path path = new Path();
        // Even-odd filling makes an inner sub-path, such as a ring's hole, cut out of the outer
        // one, the same rule contains uses.
        path.setFillType(Path.FillType.EVEN_ODD);
        for (float[] points : polygon) {
            // close in parsePathData keeps only arrays of three or more points, so the first pair
            // always exists; path.close draws the last edge back to it.
            path.moveTo(points[0] * sx, points[1] * sy);
            for (int i = 2; i < points.length; i += 2) {
                path.lineTo(points[i] * sx, points[i + 1] * sy);
            }
            path.close();
        }
        return path;
    }

    public static RectF bounds(List<float[]> polygon) {
        // Starts inverted so the first union sets both corners; an empty list returns this
        // inverted rectangle.
        RectF rect = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
        for (float[] points : polygon) {
            for (int i = 0; i < points.length; i += 2) {
                rect.union(points[i], points[i + 1]);
            }
        }
        return rect;
    }

    /**
     * Even-odd test of a point against the sub-paths.
     */
    public static boolean contains(List<float[]> polygon, float x, float y) {
        // Ray casting: for each edge, including the wrap from the last point (j) to the first (i),
        // the flag flips when the edge straddles the horizontal line through y and crosses it
        // right of x. Crossings from all sub-paths share one flag, which gives even-odd. Example:
        // square (0,0) (10,0) (10,10) (0,10) and point (5,5): the right and left edges straddle y
        // 5, only x 10 is right of 5, so one flip gives true.
        boolean inside = false;
        for (float[] p : polygon) {
            int n = p.length / 2;
            for (int i = 0, j = n - 1; i < n; j = i++) {
                float xi = p[2 * i], yi = p[2 * i + 1], xj = p[2 * j], yj = p[2 * j + 1];
                // The straddle test runs first, so yj - yi is never zero when the division is
                // reached; the strict > on both ends makes a vertex at height y count for only one
                // of its edges.
                if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }

    /**
     * Parses SVG path data with the commands M L H V C S Q T Z, absolute (upper case) and relative
     * (lower case), into closed polygons. Curves are flattened.
     */
    public static List<float[]> parsePathData(String d) {
        // current collects the x, y values of the sub-path being built until close moves them into
        // result. x, y is the pen, startX, startY the last move point that Z returns to, and
        // ctrlX, ctrlY the last curve's final control point for S and T to mirror.
        List<float[]> result = new ArrayList<>();
        List<Float> current = new ArrayList<>();
        List<Object> tokens = tokenize(d);
        float x = 0, y = 0, startX = 0, startY = 0;
        float ctrlX = 0, ctrlY = 0;
        char command = 'M', previous = ' ';
        int i = 0;
        while (i < tokens.size()) {
            // A number with no letter before it repeats the last command, so "L 1 2 3 4" draws two
            // lines.
            if (tokens.get(i) instanceof Character) {
                command = (Character) tokens.get(i++);
                // Z takes no numbers; the pen goes back to the sub-path start so later relative
                // commands start there.
                if (command == 'Z' || command == 'z') {
                    close(result, current);
                    x = startX;
                    y = startY;
                    previous = command;
                    continue;
                }
            }
            boolean relative = Character.isLowerCase(command);
            // Relative commands add the pen position; absolute ones add 0.
            float ox = relative ? x : 0, oy = relative ? y : 0;
            switch (Character.toUpperCase(command)) {
                case 'M':
                    // A move ends any open sub-path first.
                    close(result, current);
                    x = ox + num(tokens, i++);
                    y = oy + num(tokens, i++);
                    // This is where a later Z returns the pen.
                    startX = x;
                    startY = y;
                    add(current, x, y);
                    // Further pairs after a move are lines.
                    command = relative ? 'l' : 'L';
                    break;
                case 'L':
                    x = ox + num(tokens, i++);
                    y = oy + num(tokens, i++);
                    add(current, x, y);
                    break;
                case 'H':
                    x = ox + num(tokens, i++);
                    add(current, x, y);
                    break;
                case 'V':
                    y = oy + num(tokens, i++);
                    add(current, x, y);
                    break;
                case 'C':
                case 'S': {
                    float x1, y1;
                    if (Character.toUpperCase(command) == 'C') {
                        x1 = ox + num(tokens, i++);
                        y1 = oy + num(tokens, i++);
                    } else if ("CcSs".indexOf(previous) >= 0) {
                        x1 = 2 * x - ctrlX;
                        y1 = 2 * y - ctrlY;
                    } else {
                        x1 = x;
                        y1 = y;
                    }
                    float x2 = ox + num(tokens, i++), y2 = oy + num(tokens, i++);
                    float ex = ox + num(tokens, i++), ey = oy + num(tokens, i++);
                    // Samples the cubic Bezier in Bernstein form at t = s/24; the last sample is
                    // exactly the end point.
                    for (int s = 1; s <= CURVE_STEPS; s++) {
                        float t = s / (float) CURVE_STEPS, u = 1 - t;
                        add(current, u * u * u * x + 3 * u * u * t * x1 + 3 * u * t * t * x2 + t * t * t * ex,
                                u * u * u * y + 3 * u * u * t * y1 + 3 * u * t * t * y2 + t * t * t * ey);
                    }
                    // Kept for a following S to mirror.
                    ctrlX = x2;
                    ctrlY = y2;
                    x = ex;
                    y = ey;
                    break;
                }
                case 'Q':
                case 'T': {
                    float x1, y1;
                    if (Character.toUpperCase(command) == 'Q') {
                        x1 = ox + num(tokens, i++);
                        y1 = oy + num(tokens, i++);
                    } else if ("QqTt".indexOf(previous) >= 0) {
                        x1 = 2 * x - ctrlX;
                        y1 = 2 * y - ctrlY;
                    } else {
                        x1 = x;
                        y1 = y;
                    }
                    float ex = ox + num(tokens, i++), ey = oy + num(tokens, i++);
                    for (int s = 1; s <= CURVE_STEPS; s++) {
                        float t = s / (float) CURVE_STEPS, u = 1 - t;
                        add(current, u * u * x + 2 * u * t * x1 + t * t * ex, u * u * y + 2 * u * t * y1 + t * t * ey);
                    }
                    // The single control point, given or mirrored, is kept for a following T.
                    ctrlX = x1;
                    ctrlY = y1;
                    x = ex;
                    y = ey;
                    break;
                }
                default:
                    // A (the arc command) and any other letter end up here and throw.
                    throw new IllegalArgumentException("Unsupported path command " + command);
            }
            // Recorded after a possible M-to-L switch, so an S right after a move uses the pen as
            // its first control point.
            previous = command;
        }
        // Ends the last sub-path whether or not it had Z, so every polygon is treated as closed.
        close(result, current);
        return result;
    }

    private static void add(List<Float> points, float x, float y) {
        points.add(x);
        points.add(y);
    }

    private static void close(List<float[]> result, List<Float> current) {
        // Six floats is three points; a bare move or a single line is dropped, which is why toPath
        // can always read a first point.
        if (current.size() >= 6) {
            float[] points = new float[current.size()];
            for (int i = 0; i < points.length; i++) {
                points[i] = current.get(i);
            }
            result.add(points);
        }
        current.clear();
    }

    /**
     * Throws ClassCastException if a letter stands where a number is expected, or
     * IndexOutOfBoundsException when the numbers run out.
     */
    private static float num(List<Object> tokens, int i) {
        return (Float) tokens.get(i);
    }

    /**
     * Splits path data into command letters and numbers ("10-5" and "1.5.5" are two numbers each).
     */
    private static List<Object> tokenize(String d) {
        List<Object> tokens = new ArrayList<>();
        int i = 0, n = d.length();
        while (i < n) {
            char c = d.charAt(i);
            // e and E are never treated as commands because they appear only as exponents.
            if (Character.isLetter(c) && c != 'e' && c != 'E') {
                tokens.add(c);
                i++;
            } else if (c == '-' || c == '+' || c == '.' || Character.isDigit(c)) {
                int start = i++;
                boolean dot = c == '.';
                while (i < n) {
                    char k = d.charAt(i);
                    if (Character.isDigit(k)) {
                        i++;
                    } else if (k == '.' && !dot) {
                        dot = true;
                        i++;
                    } else if ((k == 'e' || k == 'E') && i + 1 < n) {
                        i += (d.charAt(i + 1) == '-' || d.charAt(i + 1) == '+') ? 2 : 1;
                    } else {
                        break;
                    }
                }
                // A lone sign or dot here makes Float.parseFloat throw NumberFormatException.
                tokens.add(Float.parseFloat(d.substring(start, i)));
            } else {
                // Spaces, commas and any other characters are separators.
                i++;
            }
        }
        return tokens;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor.
        dest.writeFloat(width);
        dest.writeFloat(height);
        dest.writeStringList(pathData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SVGItem> CREATOR = new Creator<SVGItem>() {
        @Override
        public SVGItem createFromParcel(Parcel in) {
            return new SVGItem(in);
        }

        @Override
        public SVGItem[] newArray(int size) {
            return new SVGItem[size];
        }
    };
}
