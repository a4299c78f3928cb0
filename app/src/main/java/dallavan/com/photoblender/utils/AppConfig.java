package dallavan.com.photoblender.utils;

import java.util.ArrayList;
import java.util.Arrays;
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
     * The square editor's presets, in the order of SquareFragment's applyEffectMode.
     */
    public static List<String> popularList = new ArrayList<>();
    /**
     * The square frames: the asset paths of ResourceMap's "square_frame", in the same order.
     */
    public static ArrayList<String> frameList = new ArrayList<>();
    /**
     * The square backgrounds: the asset paths of ResourceMap's "square_background".
     */
    public static ArrayList<String> backgroundList = new ArrayList<>();

    public static void loadPopularList() {
        popularList.clear();
        popularList.addAll(Arrays.asList("None", "Blur", "Border", "Cascade", "Fade"));
    }

    public static void loadFrameList() {
        frameList.clear();
        frameList.addAll(ResourceMap.get("square_frame"));
    }

    public static void loadBackgroundList() {
        backgroundList.clear();
        backgroundList.addAll(ResourceMap.get("square_background"));
    }
}
