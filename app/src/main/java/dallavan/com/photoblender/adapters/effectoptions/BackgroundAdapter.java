/*
 * Lists one extra cell ahead of the backgrounds, so list index i appears at adapter position i +
 * 1. Each holder registers its own click handler once. That handler reads the position at click
 * time and sends it unchanged to BackgroundCallback. For any position past 0 it also sends the
 * matching path to BackgroundItemListener.
 */
package dallavan.com.photoblender.adapters.effectoptions;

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
 * The square backgrounds: position 0 adds a photo, position p shows background p - 1. Every tap
 * goes to the callback, and a background tap also hands its asset path to the item listener.
 */
public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<String> backgrounds;
    private BackgroundCallback callback;
    private BackgroundItemListener listener;

    public BackgroundAdapter(Context context, ArrayList<String> backgrounds) {
        this.context = context;
        this.backgrounds = backgrounds;
    }

    /**
     * Either listener may be null; each call is guarded on its own, so one can be set without the
     * other.
     */
    public BackgroundAdapter setListeners(BackgroundCallback callback, BackgroundItemListener listener) {
        this.callback = callback;
        this.listener = listener;
        return this;
    }

    /**
     * Rebinds every cell, for use after the backgrounds list has been changed in place.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_square_background, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The item layout's root must be an ImageView for this cast to succeed.
        ImageView image = (ImageView) holder.itemView;
        if (position == 0) {
            image.setImageResource(R.drawable.ic_add_photo);
        } else {
            image.setImageBitmap(BitmapUtils.loadBitmap(context.getResources(), backgrounds.get(position - 1)));
        }
    }

    @Override
    public int getItemCount() {
        // The +1 is the add-photo cell: three backgrounds give four items, and position 3 shows
        // backgrounds.get(2).
        return backgrounds.size() + 1;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // The callback sees the raw position, including 0 for the add-photo cell, so it must
            // subtract one itself to index the backgrounds.
            if (callback != null) callback.onItemClick(position);
            if (position > 0 && listener != null) listener.onAssetSelected(backgrounds.get(position - 1));
        }
    }

    public interface BackgroundCallback {
        void onItemClick(int position);
    }

    public interface BackgroundItemListener {
        void onAssetSelected(String assetPath);

        void onSizeSelected(int value);
    }
}
