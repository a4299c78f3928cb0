/*
 * Binds each name string as the text of its cell. It reports the tapped position, not the name, to
 * PopularItemListener, so the receiver has to map it back to its own list.
 */
package dallavan.com.photoblender.adapters.effectoptions;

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
 * The square editor's presets by name; a tap reports the preset's position.
 */
public class PopularAdapter extends RecyclerView.Adapter<PopularAdapter.ViewHolder> {
    private final Context context;
    /**
     * Kept by reference; the order here defines the positions that listeners receive.
     */
    private final List<String> items;
    private PopularItemListener listener;

    public PopularAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    public PopularAdapter setItemListener(PopularItemListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_square_popular, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time; with no listener set, the tap is ignored.
            if (listener != null) listener.onPopularSelected(getAdapterPosition());
        }
    }

    public interface PopularItemListener {
        void onPopularSelected(int position);
    }
}
