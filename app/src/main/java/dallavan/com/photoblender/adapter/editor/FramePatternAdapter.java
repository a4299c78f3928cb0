/*
 * Lists a no-frame entry first, then the sorted patterns from the bg folder, all as file names. A
 * tap on any entry therefore passes its file name to onPatternTextChanged. With no listener, taps
 * are ignored.
 */
package dallavan.com.photoblender.adapter.editor;

import android.content.Context;

import dallavan.com.photoblender.listener.FrameCallback;

/**
 * The frame patterns: ic_bag_0.png (no frame) and the patterns under bg/.
 */
public class FramePatternAdapter extends SwatchAdapter {

    private FrameCallback listener;

    public FramePatternAdapter(Context context) {
        super(context);
        items.add("ic_bag_0.png");
        items.addAll(patterns());
    }

    public void setListener(FrameCallback listener) {
        this.listener = listener;
    }

    @Override
    protected void onColorPicked(int color) {
        if (listener != null) {
            listener.onPatternIndexChanged(color);
        }
    }

    @Override
    protected void onPatternPicked(String name) {
        if (listener != null) {
            listener.onPatternTextChanged(name);
        }
    }
}
