/*
 * Fills the inherited item list with the colours first and the patterns after them. It routes the
 * inherited pick callbacks to a ColorChangeListener: a colour goes to onBackgroundColorClick and a
 * pattern name to onHybridBackgroundClick.
 */
package dallavan.com.photoblender.adapter.text;

import android.content.Context;

import dallavan.com.photoblender.adapter.editor.SwatchAdapter;
import dallavan.com.photoblender.listener.ColorChangeListener;

/**
 * The text colours: the palette colours, then the textures under bg/.
 */
public class ColorPaletteAdapter extends SwatchAdapter {

    private ColorChangeListener listener;

    public ColorPaletteAdapter(Context context) {
        super(context);
        items.addAll(colors());
        items.addAll(patterns());
    }

    /**
     * Until this is set, picks are dropped.
     */
    public void setListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onColorPicked(int color) {
        if (listener != null) {
            listener.onBackgroundColorClick(color);
        }
    }

    @Override
    protected void onPatternPicked(String name) {
        if (listener != null) {
            listener.onHybridBackgroundClick(name);
        }
    }
}
