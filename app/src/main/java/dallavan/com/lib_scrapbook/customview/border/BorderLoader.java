/*
 * Maps a zero-based index to the ResourceMap key border_(index+1) and wraps the first path of that
 * list in a StickerBorderRes; it returns null for an index outside 0..count-1 or for a key with no
 * list.
 */
package dallavan.com.lib_scrapbook.customview.border;

import android.content.Context;

import java.util.List;

import dallavan.com.lib_scrapbook.customview.layout.StickerBorderRes;
import dallavan.com.lib_scrapbook.customview.layout.StickerRes;
import editor.lib.common.ResourceMap;

/**
 * The photo borders border_1..border_count: entry 0 is the border image (entry 1 its thumbnail).
 */
public class BorderLoader {

    private final int count;

    public BorderLoader(Context context, int count) {
        this.count = count;
    }

    /**
     * The border at index (0 = border_1), or null when there is none.
     */
    public StickerRes getRes(int index) {
        // For example, index 2 reads the key border_3.
        List<String> paths = index < 0 || index >= count ? null : ResourceMap.get("border_" + (index + 1));
        if (paths == null) {
            return null;
        }
        return new StickerBorderRes(paths.get(0));
    }
}
