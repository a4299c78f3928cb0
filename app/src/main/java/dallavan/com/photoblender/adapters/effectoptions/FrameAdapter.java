/*
 * Composites each frame asset over a private copy of one shared thumbnail at bind time and marks
 * the cell whose position equals the selected field. A click moves the selection and rebinds only
 * the old and new cells so their highlight flips. It then reports the new position.
 */
package dallavan.com.photoblender.adapters.effectoptions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import java.util.List;

import dallavan.com.photoblender.utils.BitmapUtils;

/**
 * The square frames, each shown stretched over a thumbnail of the photo; the selected one is
 * highlighted. A tap selects the frame and reports its index in the frame list.
 */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.ViewHolder> {
    private final Context context;
    private final List<String> frames;
    /**
     * Never drawn on directly; every bind copies it, so it must stay valid for as long as the
     * adapter binds cells.
     */
    private final Bitmap thumb;
    /**
     * Adapter position of the highlighted frame, set by the constructor and by clicks.
     */
    private int selected;
    private FrameItemListener listener;

    public FrameAdapter(Context context, List<String> frames, Bitmap thumb, int selected) {
        this.context = context;
        this.frames = frames;
        this.thumb = thumb;
        this.selected = selected;
    }

    public FrameAdapter setItemListener(FrameItemListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_square_frame, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A mutable copy is needed because a Canvas draws only into a mutable bitmap, and the copy
        // keeps the frame off the shared thumbnail.
        Bitmap preview = thumb.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap frame = BitmapUtils.loadBitmap(context.getResources(), frames.get(position));
        if (frame != null) {
            // A null source rect takes the whole frame and stretches it to the thumbnail's size;
            // if the frame failed to load, the plain thumbnail is shown.
            new Canvas(preview).drawBitmap(frame, null, new Rect(0, 0, preview.getWidth(), preview.getHeight()), null);
        }
        ((ImageView) holder.itemView).setImageBitmap(preview);
        // The selected state lets the item's drawable show the highlight.
        holder.itemView.setSelected(position == selected);
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int previous = selected;
            selected = getAdapterPosition();
            // Example: with frame 2 selected, tapping 5 rebinds items 2 and 5 only; tapping 2
            // again rebinds item 2 twice.
            notifyItemChanged(previous);
            notifyItemChanged(selected);
            if (listener != null) listener.onFrameSelected(selected);
        }
    }

    public interface FrameItemListener {
        void onFrameSelected(int position);
    }
}
