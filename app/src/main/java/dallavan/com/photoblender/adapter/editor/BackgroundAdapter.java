/*
 * Lists a plain entry first, then the sorted patterns from the bg folder, all as file names. Every
 * tap therefore reaches onPatternPicked and is passed on to the listener as the asset name;
 * position 0, for example, gives "ic_bag_0.png". With no listener a tap does nothing.
 */
package dallavan.com.photoblender.adapter.editor;

import android.content.Context;

/**
 * The border patterns of a slot: ic_bag_0.png (a plain white border) and the patterns under bg/.
 */
public class BackgroundAdapter extends SwatchAdapter {

    private OnPathSelectedListener listener;

    public interface OnPathSelectedListener {
        void onPathSelected(String assetName);
    }

    public BackgroundAdapter(Context context) {
        super(context);
        items.add("ic_bag_0.png");
        items.addAll(patterns());
    }

    public BackgroundAdapter setListener(OnPathSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onColorPicked(int color) {
    }

    @Override
    protected void onPatternPicked(String name) {
        if (listener != null) {
            listener.onPathSelected(name);
        }
    }
}
