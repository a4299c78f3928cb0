/*
 * Immutable value object: the constructor stores the label and both ratio values as given, marker
 * values included, and the getters return them unchanged.
 */
package dallavan.com.photoblender.model;

/**
 * One crop ratio of the crop screen's list: its label and its x:y values (or a marker in ratioX,
 * see AppConfig.getRatioItems).
 */
public class RatioItem {

    private final String label;
    private final float ratioX;
    private final float ratioY;

    public RatioItem(String label, float ratioX, float ratioY) {
        this.label = label;
        this.ratioX = ratioX;
        this.ratioY = ratioY;
    }

    public String getLabel() {
        return label;
    }

    public float getRatioX() {
        return ratioX;
    }

    public float getRatioY() {
        return ratioY;
    }
}
