/*
 * Base adapter that shows thumbnails decoded from the stored strings and marks one index as
 * selected through the item view's selected state. A tap only forwards its position to
 * onThumbClick. Moving selected and rebinding the cells is left to the subclass, which can read
 * and write the protected field. Index 0 starts selected.
 */
package dallavan.com.photoblender.adapter;

import android.content.Context;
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
 * A row of asset thumbnails; the selected one is framed. Subclasses say what a tap does.
 */
public abstract class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ViewHolder> {

    private final Context context;
    private final List<String> thumbs;
    /**
     * Read on every bind. A subclass that changes it must notify both the old and the new position
     * for the frame to move.
     */
    protected int selected = 0;

    protected ThumbnailAdapter(Context context, List<String> thumbs) {
        this.context = context;
        this.thumbs = thumbs;
    }

    /**
     * A tap on the thumbnail at position.
     */
    protected abstract void onThumbClick(int position);

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_thumb, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.thumb.setImageBitmap(BitmapUtils.loadBitmap(context.getResources(), thumbs.get(position)));
        // The selected state is set on every bind, including false, so a recycled view loses the
        // frame of the item it showed before.
        holder.itemView.setSelected(position == selected);
    }

    @Override
    public int getItemCount() {
        return thumbs.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView thumb;

        ViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.img_thumb);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skips taps on a holder that has no adapter position, so onThumbClick always
                    // gets a real index.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        onThumbClick(getAdapterPosition());
                    }
                }
            });
        }
    }
}
