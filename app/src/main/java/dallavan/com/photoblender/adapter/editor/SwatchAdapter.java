/*
 * Base adapter for a mixed list of colours and pattern file names, which subclasses fill in their
 * constructors with patterns() and colors(). Binding checks each item's type: a colour fills the
 * cell background, and a name loads the asset image over a white background. A tap looks the item
 * up again by its current position and sends it to onColorPicked or onPatternPicked. Subclasses
 * route those calls to their own listeners.
 */
package dallavan.com.photoblender.adapter.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A horizontal list of colour swatches and pattern thumbnails (assets under bg/). A tap reports
 * the colour or the pattern's file name.
 */
public abstract class SwatchAdapter extends RecyclerView.Adapter<SwatchAdapter.SwatchHolder> {

    /**
     * Asset subfolder of the patterns, used both to list the files and to build the image loader
     * URI.
     */
    public static final String PATTERN_FOLDER = "bg";

    protected final Context context;
    /**
     * Each item is an Integer colour or a String file name under bg/.
     */
    protected final List<Object> items = new ArrayList<>();

    public SwatchAdapter(Context context) {
        this.context = context;
    }

    /**
     * The pattern files under bg/ except the ic_bag_0 ones, by name.
     */
    protected List<String> patterns() {
        // On an IOException the error is printed and the names gathered so far are returned, which
        // may be none.
        List<String> names = new ArrayList<>();
        try {
            for (String name : context.getAssets().list(PATTERN_FOLDER)) {
                // Skips the ic_bag_0 files, which the subclasses add themselves as the first
                // entry, so the plain entry appears only once.
                if (!name.startsWith("ic_bag_0")) {
                    names.add(name);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Sorted as strings, so the order is fixed but lexical: "p10.png" comes before "p2.png".
        Collections.sort(names);
        return names;
    }

    /**
     * The swatch colours of the palette.
     */
    protected List<Integer> colors() {
        List<Integer> colors = new ArrayList<>();
        TypedArray array = context.getResources().obtainTypedArray(R.array.collage_colors);
        for (int i = 0; i < array.length(); i++) {
            // An entry that is not a colour gives 0 here.
            colors.add(array.getColor(i, 0));
        }
        // The TypedArray is recycled only after every colour has been copied out into the list.
        array.recycle();
        return colors;
    }

    protected abstract void onColorPicked(int color);

    protected abstract void onPatternPicked(String name);

    @NonNull
    @Override
    public SwatchHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SwatchHolder(LayoutInflater.from(context).inflate(R.layout.item_swatch, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SwatchHolder holder, int position) {
        Object item = items.get(position);
        if (item instanceof Integer) {
            // Clears any pattern image left in a recycled view, which would otherwise cover the
            // colour.
            holder.swatch.setImageDrawable(null);
            holder.swatch.setBackgroundColor((Integer) item);
        } else {
            // The white background shows behind the pattern while it loads and through any
            // transparent parts.
            holder.swatch.setBackgroundResource(R.color.white);
            ImageLoader.getInstance().displayImage("assets://" + PATTERN_FOLDER + "/" + item, holder.swatch);
        }
        holder.swatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the item up by the holder's current position rather than the position it
                // was bound at.
                Object picked = items.get(holder.getAdapterPosition());
                if (picked instanceof Integer) {
                    onColorPicked((Integer) picked);
                } else {
                    onPatternPicked((String) picked);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class SwatchHolder extends RecyclerView.ViewHolder {
        final ImageView swatch;

        SwatchHolder(View itemView) {
            super(itemView);
            swatch = itemView.findViewById(R.id.swatch);
        }
    }
}
