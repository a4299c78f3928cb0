/*
 * Holds static lists and constants that the editors read, filled by separate load methods that the
 * callers invoke. prepare lists the overlay asset folders, and reset empties the decoded-overlay
 * cache between sessions. init, prepareSplash and loadConfig generate numbered asset paths. The
 * load*List methods clear and refill from ResourceMap. Most loaders can be called repeatedly
 * without duplicating entries.
 */
package dallavan.com.photoblender.utils;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dallavan.com.photoblender.MyApplication;
import dallavan.com.photoblender.model.RatioItem;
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
     * Asset paths of the overlay textures and noise images, listed by prepare().
     */
    public static List<String> overlayTextures = new ArrayList<>();
    public static List<String> overlayNoises = new ArrayList<>();
    /**
     * Overlay bitmaps decoded since the last reset(), by asset path.
     */
    public static final Map<String, Bitmap> overlayCache = new HashMap<>();

    /**
     * Lists the overlay assets, once.
     */
    public static void prepare() {
        // The listing runs only while a list is empty, so a folder that failed or had no files is
        // listed again on the next call.
        if (overlayTextures.isEmpty()) {
            // The list object is replaced, not refilled, so a reference taken before the first
            // prepare keeps the old empty list.
            overlayTextures = listAssets("overlay/texture");
        }
        if (overlayNoises.isEmpty()) {
            overlayNoises = listAssets("overlay/noise");
        }
    }

    /**
     * Starts a new overlay session: drops the overlays decoded for the last one.
     */
    public static void reset() {
        // Only the map entries are dropped; the bitmaps themselves are not recycled here.
        overlayCache.clear();
    }

    private static List<String> listAssets(String folder) {
        List<String> paths = new ArrayList<>();
        try {
            // Each entry becomes a full asset path, for example "overlay/texture/" plus the file
            // name. If listing throws, the paths collected so far are returned.
            for (String name : MyApplication.getInstance().getAssets().list(folder)) {
                paths.add(folder + "/" + name);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return paths;
    }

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
        // Fills both lists once; patternIcons gets the same path strings as patterns.
        if (patterns.isEmpty()) {
            patterns.addAll(ResourceMap.get("text_pattern"));
            patternIcons.addAll(patterns);
        }
    }

    /**
     * The collage ratios (width:height), in the order of RatioEditorFragment's indices.
     */
    public static List<String> getRatioList() {
        // A new fixed-size list is built on each call, so callers cannot add to or change the
        // shared order.
        return Arrays.asList("1:2", "9:16", "2:3", "3:4", "4:5", "1:1", "5:4", "4:3", "3:2", "16:9", "2:1");
    }

    /**
     * Thumbnails of the blur shapes of the blur editor: entry i is BlurShapeView's shape type
     * i + 1, whose mask and shadow are "blur/blur_frame/<type>_mask.png" and "_shadow.png".
     */
    public static List<String> blurTypes = new ArrayList<>();

    /**
     * The splash shapes: entry n - 1 is the mask of SplashShapeView's shape n, shown as its
     * thumbnail too.
     */
    public static List<String> splashItems = new ArrayList<>();

    /**
     * The flare elements; FlareAdapter builds one flare preset around each, in this order.
     */
    public static List<String> flares = new ArrayList<>();

    /**
     * These counts bound the numbered asset paths that init, prepareSplash and loadConfig
     * generate.
     */
    private static final int BLUR_TYPES = 3;
    private static final int SPLASH_SHAPES = 3;
    private static final int FLARES = 3;

    /**
     * The crop ratios. ratioX 1000 is free, 0 the image's own ratio, 100 a circle.
     */
    private static final List<RatioItem> ratioItems = Arrays.asList(
            new RatioItem("Free", 1000, 0), new RatioItem("Fit", 0, 0),
            new RatioItem("1:1", 1, 1), new RatioItem("4:3", 4, 3), new RatioItem("3:4", 3, 4),
            new RatioItem("16:9", 16, 9), new RatioItem("9:16", 9, 16), new RatioItem("3:2", 3, 2),
            new RatioItem("2:3", 2, 3), new RatioItem("Circle", 100, 100));

    public static void init() {
        // The loop starts after the entries already present, so repeat calls add nothing. On an
        // empty list it adds types 1 to 3, and entry 0 is "blur/blur_frame/1_mask.png".
        for (int type = blurTypes.size() + 1; type <= BLUR_TYPES; type++) {
            blurTypes.add("blur/blur_frame/" + type + "_mask.png");
        }
    }

    public static void prepareSplash() {
        // As in init, entry n − 1 is "splash/n_mask.png", and a second call adds nothing.
        for (int shape = splashItems.size() + 1; shape <= SPLASH_SHAPES; shape++) {
            splashItems.add("splash/" + shape + "_mask.png");
        }
    }

    public static void loadConfig() {
        // Entry n − 1 is "flare/n.png"; a second call adds nothing.
        for (int flare = flares.size() + 1; flare <= FLARES; flare++) {
            flares.add("flare/" + flare + ".png");
        }
    }

    /**
     * Returns the one shared Arrays.asList list: set changes it for every caller, and add or
     * remove throws.
     */
    public static List<RatioItem> getRatioItems() {
        return ratioItems;
    }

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
        // Clearing first keeps repeated calls from duplicating entries, and the same holds for the
        // frame and background lists.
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
