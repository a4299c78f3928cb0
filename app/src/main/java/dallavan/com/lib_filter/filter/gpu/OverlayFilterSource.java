/*
 * Turns each asset path that AppConfig lists into an OverlayItem with the path, a display name and
 * a blend mode read from the file name, kept in list order for getItem; any type other than
 * TYPE_NOISE reads the textures.
 */
package dallavan.com.lib_filter.filter.gpu;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import dallavan.com.photoblender.utils.AppConfig;

/**
 * The overlay textures (type 5) or noise images (type 6) that AppConfig.prepare found in the
 * assets. A file is named "<blend mode>_<name>.png", e.g. "screen_light.png".
 */
public class OverlayFilterSource implements FilterSource {

    public static final int TYPE_TEXTURE = 5;
    public static final int TYPE_NOISE = 6;
    private final List<OverlayItem> items = new ArrayList<>();

    public OverlayFilterSource(Context context, int type) {
        for (String path : type == TYPE_NOISE ? AppConfig.overlayNoises : AppConfig.overlayTextures) {
            String file = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
            OverlayItem item = new OverlayItem();
            item.setContext(context);
            item.setPath(path);
            // The mode is the text before the first underscore and the name is the rest:
            // "soft_light_x.png" gives BLEND_SOFT and "light_x". A name with no underscore, or a
            // mode that BlendMode lacks, throws during construction.
            item.setName(file.substring(file.indexOf('_') + 1));
            item.setBlendMode(BlendMode.valueOf("BLEND_" + file.substring(0, file.indexOf('_')).toUpperCase()));
            items.add(item);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FilterItem getItem(int position) {
        return items.get(position);
    }
}
