/*
 * Lists the asset folder ROOT, and for each entry it lists that folder and stores the sorted paths
 * under the folder's name in the shared ResourceMap.paths. Example: files b.png and a.png under
 * resources/stickers give stickers → [resources/stickers/a.png, resources/stickers/b.png].
 */
package dallavan.com.photoblender.common;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dallavan.com.photoblender.MyApplication;
import editor.lib.common.ResourceMap;

/**
 * Fills ResourceMap from the assets: each folder under "resources" is a key, and its files,
 * sorted by name, are that key's asset paths.
 */
public class ResourceLoader {

    private static final String ROOT = "resources";

    public static void load() throws IOException {
        AssetManager assets = MyApplication.getInstance().getAssets();
        for (String entry : assets.list(ROOT)) {
            // Some asset managers (Robolectric's) list the files under ROOT instead of its folders.
            String key = entry.split("/")[0];
            String[] files = assets.list(ROOT + "/" + key);
            // Sorting fixes the order by name, whatever order the asset manager returns.
            Arrays.sort(files);
            List<String> paths = new ArrayList<>();
            for (String file : files) {
                paths.add(ROOT + "/" + key + "/" + file);
            }
            // A key met twice is replaced with the same paths; an IOException stops the loop and
            // leaves the keys already put in place.
            ResourceMap.paths.put(key, paths);
        }
    }
}
