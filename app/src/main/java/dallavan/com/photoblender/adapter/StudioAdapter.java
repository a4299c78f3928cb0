/*
 * Shows photo thumbnails in square cells and keeps the selection as a flag on each PhotoItem. A
 * long press always toggles an item. A tap also toggles while any item is selected; otherwise it
 * reports the position to the click listener and the item to the selection listener. Each toggle
 * rebinds that cell so its check mark follows, tells the selection listener which item changed,
 * and asks it to refresh its select-all state.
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
import com.bumptech.glide.Glide;

import java.util.List;

import dallavan.com.photoblender.model.PhotoItem;
import dallavan.com.photoblender.utils.MediaUriUtils;

/**
 * Square thumbnails of the saved photos, three to a row. A long press toggles a photo's selection;
 * a tap does too while anything is selected, and otherwise opens the photo.
 */
public class StudioAdapter extends RecyclerView.Adapter<StudioAdapter.ViewHolder> {

    public interface SelectionListener {
        void resetSelection();

        void onSelectionChanged(PhotoItem item);

        void onItemClicked(PhotoItem item);

        void refreshSelectAll();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Set by the host while every item is selected.
     */
    public boolean selectAll;
    private final Context context;
    private final List<PhotoItem> items;
    private SelectionListener selectionListener;
    private OnItemClickListener itemClickListener;

    public StudioAdapter(Context context, List<PhotoItem> items) {
        this.context = context;
        this.items = items;
    }

    public StudioAdapter setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
        return this;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Scans every item on each tap. Once the last selected item is toggled off it returns false,
     * and taps open photos again.
     */
    private boolean hasSelection() {
        for (PhotoItem item : items) {
            if (item.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The flag flips before the rebind and the callbacks, so all of them see the new state.
     * selectionListener must be set before the first tap or long press.
     */
    private void toggle(int position) {
        PhotoItem item = items.get(position);
        item.setSelected(!item.isSelected());
        notifyItemChanged(position);
        selectionListener.onSelectionChanged(item);
        selectionListener.refreshSelectAll();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_studio, parent, false);
        // Sets the cell height to a third of the list's measured width, so the cells are square at
        // three per row; a 1080 px wide list gives 360 px tall cells. It relies on the parent
        // having already been measured.
        view.getLayoutParams().height = parent.getMeasuredWidth() / 3;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PhotoItem item = items.get(position);
        // Glide loads a URI built by MediaUriUtils.toUri from the item's mediaId and center-crops
        // it to fill the square cell.
        Glide.with(context).load(MediaUriUtils.toUri(item.mediaId, 1)).centerCrop().into(holder.thumb);
        // The check mark is shown or hidden on every bind, so a recycled cell never keeps the mark
        // of another item.
        holder.check.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnLongClickListener(v -> {
            toggle(holder.getAdapterPosition());
            return true;
        });
        // The click handler reads the adapter position at tap time, but onItemClicked receives the
        // item captured when the cell was bound.
        holder.itemView.setOnClickListener(v -> {
            if (hasSelection()) {
                toggle(holder.getAdapterPosition());
            } else {
                itemClickListener.onItemClick(holder.getAdapterPosition());
                selectionListener.onItemClicked(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final ImageView check;

        ViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.iv_studio_thumb);
            check = itemView.findViewById(R.id.iv_studio_check);
        }
    }
}
