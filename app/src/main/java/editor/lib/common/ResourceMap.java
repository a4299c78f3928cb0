/*
 * Holds asset path lists by group key in one static map shared across the app.
 */
package editor.lib.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The asset paths of each resource group (stickers, backgrounds, borders, layouts, frames), by
 * key. ResourceLoader fills it from the assets.
 */
public class ResourceMap {

    public static final Map<String, List<String>> paths = new HashMap<>();

    /**
     * Returns null for a key that has not been filled.
     */
    public static List<String> get(String key) {
        return paths.get(key);
    }
}
