/*
 * A tap updates the inherited selection and passes both old and new positions to the listener.
 */
package dallavan.com.photoblender.adapter;

import android.content.Context;

import java.util.List;

/**
 * The flare presets as a row of thumbnails. It keeps the selected position; the listener
 * refreshes the two cells.
 */
public class FlareListAdapter extends ThumbnailAdapter {

    private FlareSelectListener listener;

    public FlareListAdapter(Context context, List<String> thumbs) {
        super(context, thumbs);
    }

    public FlareListAdapter setListener(FlareSelectListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onThumbClick(int position) {
        // The old value is kept before it is overwritten: tapping 4 while 1 is selected calls
        // onFlareSelected(1, 4). No notifyItemChanged happens here.
        int old = selected;
        selected = position;
        if (listener != null) {
            listener.onFlareSelected(old, selected);
        }
    }

    public interface FlareSelectListener {
        void onFlareSelected(int oldPos, int newPos);
    }
}
