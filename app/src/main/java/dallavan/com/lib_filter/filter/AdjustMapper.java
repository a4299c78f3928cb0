/*
 * Linear maps with no clamping; positions outside 0..100 give values beyond the stated ranges.
 */
package dallavan.com.lib_filter.filter;

/**
 * Maps the adjust bar positions to filter values. Each default position (50 for brightness,
 * contrast, hue, tone and warmth; 0 for fade and vignette) gives that filter's neutral value.
 */
public class AdjustMapper {

    /** 0..100 to -0.5..0.5. */
    public static float toBrightness(int seek) {
        return (seek - 50) / 100f;
    }

    /** 0..100 to 0.5..1.5. */
    public static float toContrast(int seek) {
        // The default 50 gives 1.0, which leaves contrast unchanged.
        return 0.5f + seek / 100f;
    }

    /** 0..100 to -180..180 degrees. */
    public static float toHue(int seek) {
        // 75 gives 90 degrees and 0 gives -180.
        return (seek - 50) * 3.6f;
    }

    /** 0..100 to -1..1. */
    public static float toTone(int seek) {
        return (seek - 50) / 50f;
    }

    /** 0..100 to -1..1. */
    public static float toWarmth(int seek) {
        return (seek - 50) / 50f;
    }

    /** 0..100 to 0..1. */
    public static float toFade(int seek) {
        return seek / 100f;
    }

    /** 0..100 to 0..1. */
    public static float toVignette(int seek) {
        return seek / 100f;
    }
}
