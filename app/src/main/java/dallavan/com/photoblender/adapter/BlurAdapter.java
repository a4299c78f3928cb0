/*
 * The selection field is inherited from ThumbnailAdapter. A tap only reports its position, and the
 * owner moves the frame by calling setSelected.
 */
package dallavan.com.photoblender.adapter;

import android.content.Context;

import java.util.List;

/**
 * The blur shapes as a row of thumbnails; the selected one is framed.
 */
public class BlurAdapter extends ThumbnailAdapter {

    private BlurSelectListener listener;

    public BlurAdapter(Context context, List<String> thumbs) {
        super(context, thumbs);
    }

    public BlurAdapter setListener(BlurSelectListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Rebinds the old and the new cells: moving from 2 to 5 redraws cells 2 and 5.
     */
    public void setSelected(int index) {
        int old = selected;
        selected = index;
        notifyItemChanged(old);
        notifyItemChanged(index);
    }

    @Override
    protected void onThumbClick(int position) {
        if (listener != null) {
            listener.onBlurSelected(position);
        }
    }

    public interface BlurSelectListener {
        void onBlurSelected(int index);
    }
}
