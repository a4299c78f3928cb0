/*
 * Turns an int array of colours into a row of colour swatches and reports the tapped colour to a
 * ColorPickListener. Each item paints its swatch with colors[position] and its inner layout white.
 * Positions 0 and 1 are drawn instead with plain white and the item_color_white drawable, yet
 * tapping them still reports colors[0] or colors[1]. The item count is the array length, so the
 * array has to be non-null.
 */
package dallavan.com.photoblender.editormenu;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.photoblender.custom.collage.RoundedCornerLayout;

import com.app.editor.photoeditor.R;

public class FrameColorAdapter extends RecyclerView.Adapter<FrameColorAdapter.ColorViewHolder> {

    private Context context = null;
    private int[] colors = null;
    private ColorPickListener listener;


    public FrameColorAdapter(Context context, int[] colors) {
        this.context = context;
        this.colors = colors;
    }

    /**
     * The click handler captures position at bind time, so the reported colour always matches the
     * index the view was bound for.
     */
    @Override
    public void onBindViewHolder(final ColorViewHolder holder, final int position) {

        if (position == 0) {
            holder.colorButton.setBackgroundColor(Color.WHITE);
        } else if (position == 1) {
            holder.colorButton.setBackgroundResource(R.drawable.item_color_white);
        } else {
            holder.colorButton.setBackgroundColor(colors[position]);
        }

        holder.insideButton.setBackgroundColor(Color.WHITE);
        holder.colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onColorPicked(colors[position]);
                }
            }
        });
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root layout params from item_frame_color are not
        // applied to the item.
        View v = LayoutInflater.from(context).inflate(R.layout.item_frame_color, null, false);
        return new ColorViewHolder(v);
    }

    /**
     * Can be set after items are bound, because each click handler reads the field when the tap
     * happens.
     */
    public void setListener(ColorPickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public interface ColorPickListener {
        void onColorPicked(int color);
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {

        private RoundedCornerLayout colorButton, insideButton;

        public ColorViewHolder(View itemView) {
            super(itemView);
            colorButton = itemView.findViewById(R.id.btn_color);
            insideButton = itemView.findViewById(R.id.btn_inside);
        }
    }
}
