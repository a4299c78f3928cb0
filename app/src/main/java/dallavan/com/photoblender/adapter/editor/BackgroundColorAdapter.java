/*
 * Lists the plain entry, then the sorted patterns, then the palette colours. Index 0 is the plain
 * file, indexes 1 to n are the patterns, and the rest are colours. A colour tap calls
 * onValueChanged with the colour; a file tap, including the plain one, calls onLabelSelected with
 * the file name.
 */
package dallavan.com.photoblender.adapter.editor;

import android.content.Context;

import dallavan.com.photoblender.listener.ColorPickerCallback;

/**
 * The collage backgrounds: ic_bag_0.jpg (plain white), the patterns under bg/, then the palette
 * colours.
 */
public class BackgroundColorAdapter extends SwatchAdapter {

    private ColorPickerCallback listener;

    public BackgroundColorAdapter(Context context) {
        super(context);
        items.add("ic_bag_0.jpg");
        items.addAll(patterns());
        items.addAll(colors());
    }

    public void setListener(ColorPickerCallback listener) {
        this.listener = listener;
    }

    @Override
    protected void onColorPicked(int color) {
        if (listener != null) {
            listener.onValueChanged(color);
        }
    }

    @Override
    protected void onPatternPicked(String name) {
        if (listener != null) {
            listener.onLabelSelected(name);
        }
    }
}
