package dallavan.com.photoblender.common;

/**
 * Warms the editors' catalogues in AppConfig before an editor opens.
 */
public class DataLoader {

    public static void load() {
    }
}
