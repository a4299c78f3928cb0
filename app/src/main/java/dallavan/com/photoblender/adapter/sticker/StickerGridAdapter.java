/*
 * Shows one grid cell per asset path, decoding each path into its cell's image when the cell is
 * bound, and passes the tapped path to the StickerItemListener given to setListener. The list is
 * the caller's own, kept by reference, so later edits to it show only after the caller notifies
 * the adapter.
 */
package dallavan.com.photoblender.adapter.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import java.util.ArrayList;

import dallavan.com.photoblender.utils.BitmapUtils;

/**
 * The stickers of one category; a tap hands the sticker's asset path to the listener.
 */
public class StickerGridAdapter extends RecyclerView.Adapter<StickerGridAdapter.StickerHolder> {

    private final Context context;
    private final ArrayList<String> paths;
    /**
     * May stay null; taps then do nothing.
     */
    private StickerItemListener listener;

    public StickerGridAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    /**
     * Returns this so it can be chained onto the constructor; it may be called at any time, as
     * clicks read the field when they happen.
     */
    public StickerGridAdapter setListener(StickerItemListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public StickerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StickerHolder(LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final StickerHolder holder, int position) {
        // Decodes on every bind, so a recycled cell reloads its bitmap each time it scrolls back
        // into view.
        holder.image.setImageBitmap(BitmapUtils.loadBitmap(context.getResources(), paths.get(position)));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time rather than captured at bind time, so it
                    // still matches the path after items move without a rebind.
                    listener.onStickerPicked(paths.get(holder.getAdapterPosition()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public interface StickerItemListener {
        void onStickerPicked(String assetPath);
    }

    static class StickerHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        StickerHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_sticker);
        }
    }
}
