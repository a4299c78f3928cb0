/*
 * Turns a tap on the sticker action menu into one positional EventActionListener call. The label
 * array fixes the positions, so reordering the labels changes which call each label triggers. The
 * labels and the cases must be edited together.
 */
package dallavan.com.photoblender.adapter.editor;

import android.content.Context;

import com.app.editor.photoeditor.R;

import dallavan.com.photoblender.listener.EventActionListener;

/**
 * The nine sticker actions: rotate left, rotate right, flip, mirror, centre, copy, duplicate,
 * reset size, opacity. A tap on the n-th calls the n-th positional method.
 */
public class MenuAdapter extends MenuItemAdapter {

    private EventActionListener listener;

    public MenuAdapter(Context context) {
        super(context,
                new int[]{R.string.sticker_rotate_left, R.string.sticker_rotate_right, R.string.sticker_flip,
                        R.string.sticker_mirror, R.string.sticker_center, R.string.sticker_copy,
                        R.string.sticker_duplicate, R.string.sticker_reset, R.string.sticker_opacity});
    }

    public void setListener(EventActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onItemClick(int position) {
        // Without a listener the tap is dropped, and nothing else in the adapter changes.
        if (listener == null) {
            return;
        }
        // Positions 0 to 8 match the nine labels in order. An index outside that range, such as -1
        // from a holder with no position, falls through without a call.
        switch (position) {
            case 0:
                listener.onFirstItemClick();
                break;
            case 1:
                listener.onSecondItemClick();
                break;
            case 2:
                listener.onThirdItemClick();
                break;
            case 3:
                listener.onFourthItemClick();
                break;
            case 4:
                listener.onFifthItemClick();
                break;
            case 5:
                listener.onSixthItemClick();
                break;
            case 6:
                listener.onSeventhItemClick();
                break;
            case 7:
                listener.onEighthItemClick();
                break;
            case 8:
                listener.onNinthItemClick();
                break;
        }
    }
}
