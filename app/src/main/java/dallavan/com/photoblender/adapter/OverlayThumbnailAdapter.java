/*
 * Shows a strip of filter items. Each bind sets the image, the name and a blue or transparent
 * background from selectedIndex, and attaches a click handler. A click reads the holder's current
 * position, refreshes the previously framed and the new tile, then reports the index with a layer
 * position of 0.
 */
package dallavan.com.photoblender.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import dallavan.com.lib_filter.filter.gpu.FilterItem;

import com.app.editor.photoeditor.R;

/**
 * A strip of filter thumbnails with their names. A null item is shown as the "None" tile. The
 * selected tile is framed in blue; a tap moves the frame and reports the position.
 */
public class OverlayThumbnailAdapter extends RecyclerView.Adapter<OverlayThumbnailAdapter.ThumbnailViewHolder> {

    private final Context context;
    /**
     * The caller's list is stored, not copied, so its later changes show once the adapter is
     * notified.
     */
    private final ArrayList<FilterItem> items;
    private int selectedIndex;
    private ThumbnailClickListener listener;

    public OverlayThumbnailAdapter(Context context, ArrayList<FilterItem> items, int selectedIndex) {
        this.context = context;
        this.items = items;
        this.selectedIndex = selectedIndex;
    }

    public OverlayThumbnailAdapter setListener(ThumbnailClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_overlay_thumbnail, parent, false);
        return new ThumbnailViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ThumbnailViewHolder holder, int position) {
        FilterItem item = items.get(position);
        // A null item clears the image, so a recycled view does not keep an earlier thumbnail.
        holder.thumbnail.setImageBitmap(item == null ? null : item.getThumbnail());
        holder.name.setText(item == null ? context.getString(R.string.none) : item.getName());
        // Both branches set the background, so a recycled tile loses a frame it had before.
        holder.itemView.setBackgroundColor(position == selectedIndex
                ? ContextCompat.getColor(context, R.color.color_blue) : Color.TRANSPARENT);
        // The handler is attached again on every bind. It reads the position at click time, so it
        // stays right after items shift.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int previous = selectedIndex;
                selectedIndex = holder.getAdapterPosition();
                // Moving from tile 0 to tile 3 rebinds 0 without a frame and 3 with one.
                notifyItemChanged(previous);
                notifyItemChanged(selectedIndex);
                if (listener != null) {
                    // The layer position is always 0 here; only the index varies.
                    listener.onThumbnailSelected(0, selectedIndex);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ThumbnailClickListener {
        void onThumbnailSelected(int layerPosition, int index);
    }

    static class ThumbnailViewHolder extends RecyclerView.ViewHolder {

        private final ImageView thumbnail;
        private final TextView name;

        ThumbnailViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.img_thumbnail);
            name = itemView.findViewById(R.id.txt_thumbnail_name);
        }
    }
}
