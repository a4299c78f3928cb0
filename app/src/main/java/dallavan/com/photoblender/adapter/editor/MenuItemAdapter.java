/*
 * Base adapter for a text menu built from string resource ids. It binds each label and forwards
 * the tapped position to onItemClick, leaving what a position means to the subclass. The item
 * count is the length of the label array, so a subclass fixes its whole menu when it calls the
 * constructor.
 */
package dallavan.com.photoblender.adapter.editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

/**
 * A horizontal menu of labelled icons (one icon for all); a tap reports the item's position.
 */
public abstract class MenuItemAdapter extends RecyclerView.Adapter<MenuItemAdapter.ItemHolder> {

    private final Context context;
    /**
     * String resource ids, not text; they are bound with setText(int).
     */
    private final int[] labels;

    public MenuItemAdapter(Context context, int[] labels) {
        this.context = context;
        this.labels = labels;
    }

    protected abstract void onItemClick(int position);

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.item_menu_icon, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        holder.label.setText(labels[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at tap time, not at bind time, so it stays right if items
                // move. It can be NO_POSITION (-1), which the switches in MenuAdapter and
                // EffectAdapter pass over without a call.
                onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView label;

        ItemHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.menu_label);
        }
    }
}
