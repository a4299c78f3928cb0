/*
 * Turns a tap on a collage slot's tool menu into one MenuListener call, chosen by the position in
 * the label array. The labels and the switch cases must stay in step: adding or reordering a label
 * needs the same change in the switch.
 */
package dallavan.com.photoblender.adapter.editor;

import android.content.Context;

import com.app.editor.photoeditor.R;

import dallavan.com.photoblender.listener.MenuListener;

/**
 * The tools of a collage slot: replace, filter, rotate, mirror, border, up, down, delete.
 */
public class EffectAdapter extends MenuItemAdapter {

    private MenuListener listener;

    public EffectAdapter(Context context) {
        super(context,
                new int[]{R.string.tool_replace, R.string.tool_filter, R.string.tool_rotate, R.string.tool_mirror,
                        R.string.tool_border, R.string.tool_up, R.string.tool_down, R.string.tool_delete});
    }

    public void setListener(MenuListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onItemClick(int position) {
        // Without a listener the tap is dropped.
        if (listener == null) {
            return;
        }
        // Position to call: 0 onCropSelected, 1 onFilterSelected, 2 onRotateSelected, 3
        // onMirrorSelected, 4 onFrameSelected, 5 onAdjustSelected, 6 onFlipSelected, 7
        // onBackgroundSelected. Any other index, such as -1 from a holder with no position, calls
        // nothing.
        switch (position) {
            case 0:
                listener.onCropSelected();
                break;
            case 1:
                listener.onFilterSelected();
                break;
            case 2:
                listener.onRotateSelected();
                break;
            case 3:
                listener.onMirrorSelected();
                break;
            case 4:
                listener.onFrameSelected();
                break;
            case 5:
                listener.onAdjustSelected();
                break;
            case 6:
                listener.onFlipSelected();
                break;
            case 7:
                listener.onBackgroundSelected();
                break;
        }
    }
}
