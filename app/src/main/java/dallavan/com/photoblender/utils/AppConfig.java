package dallavan.com.photoblender.utils;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dallavan.com.photoblender.MyApplication;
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
        if (overlayTextures.isEmpty()) {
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
        overlayCache.clear();
    }

    private static List<String> listAssets(String folder) {
        List<String> paths = new ArrayList<>();
        try {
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
        if (patterns.isEmpty()) {
            patterns.addAll(ResourceMap.get("text_pattern"));
            patternIcons.addAll(patterns);
        }
    }
}
