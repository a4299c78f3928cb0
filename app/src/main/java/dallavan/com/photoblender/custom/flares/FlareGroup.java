/*
 * Collects flare elements in a list through a chainable add. The list is public and is drawn in
 * insertion order, so later elements paint over earlier ones.
 */
package dallavan.com.photoblender.custom.flares;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The elements of one flare, each placed on the line from the light source through the centre of
 * the image.
 */
public class FlareGroup {

    public final List<Element> elements = new ArrayList<>();

    /**
     * Returns this so several elements can be added in one chained expression.
     */
    public FlareGroup add(Bitmap bitmap, float position, float size, int alpha) {
        elements.add(new Element(bitmap, position, size, alpha));
        return this;
    }

    public static class Element {
        public final Bitmap bitmap;
        /**
         * 0 at the light source, 1 at the centre, 2 as far beyond the centre as the source is
         * before it.
         */
        public final float position;
        /**
         * Width as a part of the shorter side of the view.
         */
        public final float size;
        /**
         * Per-element opacity on the 0 to 255 paint scale, scaled again by the view's group
         * strength.
         */
        public final int alpha;

        Element(Bitmap bitmap, float position, float size, int alpha) {
            this.bitmap = bitmap;
            this.position = position;
            this.size = size;
            this.alpha = alpha;
        }
    }
}
