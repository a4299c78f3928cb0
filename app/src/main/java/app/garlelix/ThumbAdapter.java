/*
 * Horizontal thumbnail adapter shared by the menus. show gives a RecyclerView a horizontal
 * LinearLayoutManager and this adapter, then setPaths sets the list and the highlighted position
 * and rebinds every row. Binding decodes each asset path, or shows the none icon for an empty
 * string. A click moves the highlight by refreshing the old and new rows, then reports the new
 * position to the listener.
 */
package app.garlelix;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import java.util.ArrayList;
import java.util.List;

import app.collage.freestyle.util.ImageUtils;

/**
 * A row of asset thumbnails for the free-style menus; the empty path is the "none" choice. A tap
 * highlights the thumbnail and reports its position.
 */
class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.Holder> {

    private List<String> paths;
    /**
     * The highlighted position; -1 or any other value outside the list highlights nothing.
     */
    private int selected;
    private final OnThumbClickListener listener;

    private ThumbAdapter(OnThumbClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the thumbnails in the list; a null list shows none.
     */
    static ThumbAdapter show(RecyclerView list, List<String> paths, int selected, OnThumbClickListener listener) {
        ThumbAdapter adapter = new ThumbAdapter(listener);
        list.setLayoutManager(new LinearLayoutManager(list.getContext(), LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        adapter.setPaths(paths, selected);
        return adapter;
    }

    void setPaths(List<String> paths, int selected) {
        // A null list becomes an empty one, so getItemCount and binding never meet null.
        this.paths = paths == null ? new ArrayList<>() : paths;
        this.selected = selected;
        // Every row is rebound, because both the list and the highlight may have changed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.free_item_thumb, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        ImageView image = (ImageView) holder.itemView;
        String path = paths.get(position);
        if ("".equals(path)) {
            image.setImageResource(R.drawable.ic_free_none);
        } else {
            // Decoded again each time a row is bound, on the thread that binds it.
            image.setImageBitmap(ImageUtils.getBitmapFromAsset(image.getResources(), path));
        }
        image.setSelected(position == selected);
        image.setOnClickListener(v -> {
            // The old row is refreshed first so that its highlight clears; getAdapterPosition is
            // read at click time rather than the bound position, because rows are reused.
            notifyItemChanged(selected);
            selected = holder.getAdapterPosition();
            notifyItemChanged(selected);
            // Reported after the highlight has moved, so the listener sees the new position.
            listener.onThumbClick(selected);
        });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    interface OnThumbClickListener {
        void onThumbClick(int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
