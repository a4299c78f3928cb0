package dallavan.com.photoblender.utils;

import java.util.ArrayList;
import java.util.List;

import editor.lib.common.ResourceMap;

/**
 * The app's static configuration and the asset catalogues of its editors.
 */
public class AppConfig {

    /**
     * The folder under Pictures where edited photos are saved.
     */
    public static final String FOLDER_NAME = "PhotoEditor";

    /**
     * The opacity (20..255) of the last sticker added or changed.
     */
    public static int stickerOpacity = 255;

    /**
     * Text fill patterns (asset paths) and their icons, the same images.
     */
    public static List<String> patterns = new ArrayList<>();
    public static List<String> patternIcons = new ArrayList<>();

    public static void loadPatterns() {
        if (patterns.isEmpty()) {
            patterns.addAll(ResourceMap.get("text_pattern"));
            patternIcons.addAll(patterns);
        }
    }
}
