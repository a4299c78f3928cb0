/*
 * Colours each cell's swatch view with one int from the given array and, on a tap, passes that
 * same int to the TextStyleListener's onColorPicked.
 */
package dallavan.com.photoblender.adapter.text;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import dallavan.com.photoblender.listener.TextStyleListener;

/**
 * One swatch per text colour; a tap picks the colour.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.SwatchHolder> {

    private final Context context;
    /**
     * Colour ints, kept by reference; the item count is the array's length, so an empty array
     * shows no cells.
     */
    private final int[] colors;
    private TextStyleListener listener;

    public ColorAdapter(Context context, int[] colors) {
        this.context = context;
        this.colors = colors;
    }

    public ColorAdapter setListener(TextStyleListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public SwatchHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SwatchHolder(LayoutInflater.from(context).inflate(R.layout.item_text_color, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final SwatchHolder holder, int position) {
        // Sets the view's background rather than an image, so the whole swatch takes the colour.
        holder.swatch.setBackgroundColor(colors[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reads the holder's current adapter position at click time, so the colour
                    // picked matches what the cell shows even after it has been recycled.
                    listener.onColorPicked(colors[holder.getAdapterPosition()]);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    static class SwatchHolder extends RecyclerView.ViewHolder {
        final View swatch;

        SwatchHolder(View itemView) {
            super(itemView);
            swatch = itemView.findViewById(R.id.view_text_color);
        }
    }
}
