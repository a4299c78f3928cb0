/*
 * Displays a list of icons and, on a tap, reports the pattern path at the same index to the
 * TextStyleListener. The two lists are parallel: icons.get(i) is what the user sees for
 * patterns.get(i).
 */
package dallavan.com.photoblender.adapter.text;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import java.util.List;

import dallavan.com.photoblender.listener.TextStyleListener;
import dallavan.com.photoblender.utils.BitmapUtils;

/**
 * The text patterns, shown by their icons; a tap picks the pattern's asset path.
 */
public class PatternAdapter extends RecyclerView.Adapter<PatternAdapter.PatternHolder> {

    private final Context context;
    private final List<String> patterns;
    /**
     * Must be at least as long as patterns, since the count comes from patterns and binding reads
     * icons at every position.
     */
    private final List<String> icons;
    private TextStyleListener listener;

    public PatternAdapter(Context context, List<String> patterns, List<String> icons) {
        this.context = context;
        this.patterns = patterns;
        this.icons = icons;
    }

    /**
     * Chainable; with no listener set, taps are ignored.
     */
    public PatternAdapter setListener(TextStyleListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public PatternHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PatternHolder(LayoutInflater.from(context).inflate(R.layout.item_icon, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final PatternHolder holder, int position) {
        // Only the icon is decoded; the pattern asset itself is never loaded here.
        holder.icon.setImageBitmap(BitmapUtils.loadBitmap(context.getResources(), icons.get(position)));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The reported value comes from patterns, not icons, and the index is taken at
                    // click time so it tracks the cell's current position.
                    listener.onPatternPicked(patterns.get(holder.getAdapterPosition()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return patterns.size();
    }

    static class PatternHolder extends RecyclerView.ViewHolder {
        final ImageView icon;

        PatternHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img_icon);
        }
    }
}
