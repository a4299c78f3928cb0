/*
 * Shows sticker category icons and highlights the selected one by painting its item background
 * with the accent colour. A tap moves the selection, rebinds the old and new cells, then reports
 * the new index to the listener. Position 0 starts selected.
 */
package dallavan.com.photoblender.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import java.util.ArrayList;

import dallavan.com.photoblender.utils.BitmapUtils;

/**
 * The row of sticker categories, one asset icon each; the chosen one is highlighted.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.IconHolder> {

    private final Context context;
    private final ArrayList<String> icons;
    private StickerSelectListener listener;
    private int selected = 0;

    public StickerAdapter(Context context, ArrayList<String> icons) {
        this.context = context;
        this.icons = icons;
    }

    public StickerAdapter setListener(StickerSelectListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public IconHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new IconHolder(LayoutInflater.from(context).inflate(R.layout.item_icon, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final IconHolder holder, int position) {
        holder.icon.setImageBitmap(BitmapUtils.loadBitmap(context.getResources(), icons.get(position)));
        // The background is set on every bind, transparent when not selected, so the accent is
        // cleared from recycled views that were selected before.
        holder.itemView.setBackgroundColor(position == selected ? ContextCompat.getColor(context, R.color.colorAccent) : Color.TRANSPARENT);
        // The click listener is set again on each bind. It reads the holder's position at tap
        // time, so it follows the item if the item moves.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: selected is 1 and icon 4 is tapped; selected becomes 4 and cells 1 and
                // 4 rebind, so only cell 4 shows the accent.
                int old = selected;
                selected = holder.getAdapterPosition();
                notifyItemChanged(old);
                notifyItemChanged(selected);
                if (listener != null) {
                    listener.onCategorySelected(selected);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    public interface StickerSelectListener {
        void onCategorySelected(int position);
    }

    static class IconHolder extends RecyclerView.ViewHolder {
        final ImageView icon;

        IconHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img_icon);
        }
    }
}
