/*
 * Parses a small SVG through SVGItem and checks that each drawable element becomes one photo slot,
 * in document order. A slot is a list of float arrays. SVGItem.bounds checks each slot's extent
 * and SVGItem.contains hit-tests the curved shapes. The first test reads the SVG from a stream;
 * the second passes path data straight to parsePathData.
 */
package com.lib.collageview.helpers.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SVGItemTest {

    @Test
    public void parsesEachShapeAsOneSlotInOrder() throws Exception {
        // The second path starts with a relative m from (0,0), so it lands at (400,0). The bare
        // pairs after l are further relative lines, reaching (800,0), (800,500) and (400,500).
        String svg = "<svg viewBox=\"0 0 800 1000\">"
                + "<path d=\"M0 0H400V500h-400z\"/>"                      // absolute and relative lines
                + "<path d=\"m400,0 l400-0 0 500 -400 0 z\"/>"            // implicit lines after a move
                + "<path d=\"M0 500 Q400 500 400 1000 T0 1000 Z\"/>"       // quadratic curves
                + "<rect x=\"400\" y=\"500\" width=\"400\" height=\"250\"/>"
                + "<circle cx=\"600\" cy=\"875\" r=\"100\"/>"
                + "<polygon points=\"0,0 10,0 10,10\"/>"
                + "</svg>";
        SVGItem item = SVGItem.parse(new ByteArrayInputStream(svg.getBytes(StandardCharsets.UTF_8)));

        assertEquals(800, item.getWidth(), 0);
        assertEquals(1000, item.getHeight(), 0);
        assertEquals(6, item.getPhotoCount());
        List<List<float[]>> slots = item.getPolygons();
        assertEquals(new RectF(0, 0, 400, 500), SVGItem.bounds(slots.get(0)));
        assertEquals(new RectF(400, 0, 800, 500), SVGItem.bounds(slots.get(1)));
        // The first quadratic runs from (0,500) to (400,1000) and passes (300,625) at t = 0.5.
        // Where x = 390 the curve is at y ≈ 854, so (390,600) lies outside, above it, while
        // (300,900) lies inside.
        assertTrue(SVGItem.contains(slots.get(2), 300, 900));
        assertFalse(SVGItem.contains(slots.get(2), 390, 600));
        assertEquals(new RectF(400, 500, 800, 750), SVGItem.bounds(slots.get(3)));
        RectF circle = SVGItem.bounds(slots.get(4));
        assertEquals(500, circle.left, 0.5);
        assertEquals(975, circle.bottom, 0.5);
        assertTrue(SVGItem.contains(slots.get(4), 600, 875));
        // (510,785) is inside the circle's bounding box but about 127 from its centre, beyond the
        // radius of 100.
        assertFalse(SVGItem.contains(slots.get(4), 510, 785));
        assertTrue(SVGItem.contains(slots.get(5), 9, 1));
    }

    @Test
    public void smoothCubicMirrorsThePreviousControlPoint() {
        // The S curve's first control point is the reflection of (0,100): (0,-100) about (0,0)...
        List<float[]> heart = SVGItem.parsePathData("M0 0 C0 100 100 100 100 0 S200 -100 200 0 Z");
        RectF bounds = SVGItem.bounds(heart);
        assertEquals(75, bounds.bottom, 0.5);
        assertEquals(-75, bounds.top, 0.5);
    }
}
