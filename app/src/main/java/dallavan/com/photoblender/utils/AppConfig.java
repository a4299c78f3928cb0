package dallavan.com.photoblender.utils;

import java.util.Arrays;
import java.util.List;

/**
 * The app's static configuration and the asset catalogues of its editors.
 */
public class AppConfig {

    /**
     * The folder under Pictures where edited photos are saved.
     */
    public static final String FOLDER_NAME = "PhotoEditor";

    /**
     * The collage ratios (width:height), in the order of RatioEditorFragment's indices.
     */
    public static List<String> getRatioList() {
        return Arrays.asList("1:2", "9:16", "2:3", "3:4", "4:5", "1:1", "5:4", "4:3", "3:2", "16:9", "2:1");
    }
}
