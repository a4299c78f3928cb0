/*
 * Decodes every flare asset once and builds one FlareItem per asset, all sharing the decoded
 * bitmaps. Preset i uses asset i as its source and the rest, in rotating order, as ghosts.
 */
package dallavan.com.photoblender.custom.flares;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import dallavan.com.photoblender.utils.AppConfig;
import dallavan.com.photoblender.utils.BitmapUtils;

/**
 * The flare presets, in the order of AppConfig.flares: preset i has element i as its light
 * source, and the other elements as smaller ghosts along the axis.
 */
public class FlareAdapter {

    private final List<Flare> flares = new ArrayList<>();

    public FlareAdapter(Context context) {
        List<Bitmap> elements = new ArrayList<>();
        for (String path : AppConfig.flares) {
            elements.add(BitmapUtils.loadBitmap(context.getResources(), path));
        }
        for (int i = 0; i < elements.size(); i++) {
            FlareGroup group = new FlareGroup().add(elements.get(i), 0, 0.4f, 255);
            for (int j = 1; j < elements.size(); j++) {
                Bitmap ghost = elements.get((i + j) % elements.size());
                // Example with three assets, preset 0: asset 1 goes at position 1.0 with size 0.2,
                // and asset 2 at 1.6 with size 0.1, both at alpha 160.
                group.add(ghost, 0.6f * j + 0.4f, 0.2f / j, 160);
            }
            flares.add(new FlareItem("Flare " + (i + 1), AppConfig.flares.get(i), group));
        }
    }

    public int getCount() {
        return flares.size();
    }

    public Flare getItem(int position) {
        // Each item is a FlareItem, so callers can cast it to reach its group.
        return flares.get(position);
    }
}
