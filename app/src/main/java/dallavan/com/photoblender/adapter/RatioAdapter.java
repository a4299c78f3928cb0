/*
 * Shows a list of RatioItem labels and keeps one index selected. A tap on a cell moves the
 * selection there and rebinds the old and new cells so their selected state changes. It then
 * smooth-scrolls the given RecyclerView to that cell and reports the index to the listener. The
 * selection starts at the value passed to the constructor; if that matches no position, no cell is
 * highlighted until the first tap.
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

import java.util.List;

import dallavan.com.photoblender.model.RatioItem;

/**
 * The crop ratios as a row of labels. The picked one is highlighted and scrolled into view.
 */
public class RatioAdapter extends RecyclerView.Adapter<RatioAdapter.ViewHolder> {

    private final Context context;
    private final List<RatioItem> items;
    /**
     * The RecyclerView showing this adapter, kept only so a tapped cell can be scrolled into view.
     */
    private final RecyclerView list;
    /**
     * Index of the highlighted cell. onBindViewHolder reads it, and only a tap moves it.
     */
    private int selected;
    private RatioListener listener;

    public RatioAdapter(Context context, List<RatioItem> items, RecyclerView list, int selected) {
        this.context = context;
        this.items = items;
        this.list = list;
        this.selected = selected;
    }

    public RatioAdapter setListener(RatioListener listener) {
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
        holder.label.setText(items.get(position).getLabel());
        // The item view's selected state drives the highlight. It is set on every bind, including
        // false, so a recycled view never keeps the highlight of the item it showed before.
        holder.itemView.setSelected(position == selected);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface RatioListener {
        void onRatioSelected(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView label;

        ViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.txt_label);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // A holder whose item is being removed or is not yet laid out has no position;
                    // ignoring the tap keeps selected a real index.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Example: selected is 2 and cell 5 is tapped; selected becomes 5 and cells 2
                    // and 5 are rebound, so only cell 5 stays highlighted. Tapping the selected
                    // cell rebinds it twice, scrolls to it and still reports it.
                    int old = selected;
                    selected = position;
                    notifyItemChanged(old);
                    notifyItemChanged(position);
                    list.smoothScrollToPosition(position);
                    if (listener != null) {
                        listener.onRatioSelected(position);
                    }
                }
            });
        }
    }
}
