/*
 * Shows ratio strings with one highlighted index. The constructor jumps the list to the starting
 * index. A tap on a label moves the selection, rebinds the old and new cells and reports the new
 * index to the listener.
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

import java.util.List;

/**
 * The collage ratios by label ("3:4"), the selected one highlighted and scrolled to.
 */
public class RatioAdapter extends RecyclerView.Adapter<RatioAdapter.RatioHolder> {

    private final Context context;
    private final List<String> ratios;
    private int selectedIndex;
    private RatioSelectionListener listener;

    public interface RatioSelectionListener {
        void onRatioClicked(int index);
    }

    public RatioAdapter(Context context, List<String> ratios, RecyclerView recyclerView, int selectedIndex) {
        this.context = context;
        this.ratios = ratios;
        this.selectedIndex = selectedIndex;
        // Jumps without animation, so the starting ratio is already in view when the list first
        // shows.
        recyclerView.scrollToPosition(selectedIndex);
    }

    public RatioAdapter setListener(RatioSelectionListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public RatioHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RatioHolder(LayoutInflater.from(context).inflate(R.layout.item_ratio, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RatioHolder holder, int position) {
        holder.label.setText(ratios.get(position));
        // The label, not the whole item view, carries the selected state and the click listener.
        holder.label.setSelected(position == selectedIndex);
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int old = selectedIndex;
                // Example: selectedIndex is 0 and "3:4" at index 2 is tapped; selectedIndex
                // becomes 2, cells 0 and 2 rebind, and onRatioClicked(2) is called.
                selectedIndex = holder.getAdapterPosition();
                notifyItemChanged(old);
                notifyItemChanged(selectedIndex);
                if (listener != null) {
                    listener.onRatioClicked(selectedIndex);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return ratios.size();
    }

    static class RatioHolder extends RecyclerView.ViewHolder {
        final TextView label;

        RatioHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.ratio_label);
        }
    }
}
