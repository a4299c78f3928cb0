/*
 * Binds each label by position and marks the chosen one with View.setSelected, so the item
 * layout's own state drawing shows the highlight. A tap moves the selection, rebinds the old and
 * new cells, then tells the optional listener.
 */
package dallavan.com.photoblender.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

/**
 * The mirror layouts as a row of labels; the picked one is highlighted.
 */
public class MirrorAdapter extends RecyclerView.Adapter<MirrorAdapter.ViewHolder> {

    private final Context context;
    private final String[] labels;
    /**
     * Starts from the constructor value with no range check. An index outside labels simply
     * highlights nothing.
     */
    private int selected;
    private MirrorSelectListener listener;

    public MirrorAdapter(Context context, String[] labels, int selected) {
        this.context = context;
        this.labels = labels;
        this.selected = selected;
    }

    public MirrorAdapter setListener(MirrorSelectListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_label, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.label.setText(labels[position]);
        // Set on every bind, so a recycled view drops a highlight left from its previous position.
        holder.itemView.setSelected(position == selected);
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }

    public interface MirrorSelectListener {
        void onLayoutSelected(int position);
    }

    /**
     * Not static, so the click handler can reach selected, listener and notifyItemChanged.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView label;

        ViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.txt_label);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION comes while the holder is being removed or before a pending
                    // layout. Going on would index with -1.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    int old = selected;
                    selected = position;
                    // Both cells are refreshed: from 0 to 3, cell 0 loses its highlight and cell 3
                    // gains it.
                    notifyItemChanged(old);
                    notifyItemChanged(position);
                    if (listener != null) {
                        listener.onLayoutSelected(position);
                    }
                }
            });
        }
    }
}
