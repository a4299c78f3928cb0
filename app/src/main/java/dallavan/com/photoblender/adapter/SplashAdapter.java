/*
 * Shows splash shape thumbnails with one selected slot and a colour/grey mode shared by the whole
 * list. Tapping an unselected thumbnail moves the selection and reports both the old and the new
 * slot; tapping the selected one reports onChangeClick instead. The mode button is visible only on
 * the selected cell. Pressing it flips the mode, rebinds that cell so its text follows, and
 * reports the new mode. Slot 0 starts selected and the mode starts as COLOR.
 */
package dallavan.com.photoblender.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import java.util.List;

import dallavan.com.photoblender.custom.splash.SplashShapeView;
import dallavan.com.photoblender.utils.BitmapUtils;

/**
 * The splash shapes as a row of thumbnails. A tap on another shape selects it, a tap on the
 * selected one asks to apply it again, and the selected cell's mode button swaps colour and grey.
 */
public class SplashAdapter extends RecyclerView.Adapter<SplashAdapter.ViewHolder> {

    private final Context context;
    private final List<String> thumbs;
    private int selected = 0;
    /**
     * One mode for the whole list, not one per thumbnail; every bind of the selected cell reads it
     * to choose the button text.
     */
    private SplashShapeView.StyleMode styleMode = SplashShapeView.StyleMode.COLOR;
    private StyleSelectListener listener;

    public SplashAdapter(Context context, List<String> thumbs) {
        this.context = context;
        this.thumbs = thumbs;
    }

    public SplashAdapter setListener(StyleSelectListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_splash, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The bitmap is decoded again on every bind, from the stored string through
        // BitmapUtils.loadBitmap, on the thread that binds.
        holder.thumb.setImageBitmap(BitmapUtils.loadBitmap(context.getResources(), thumbs.get(position)));
        holder.itemView.setSelected(position == selected);
        // Only the selected cell shows the mode button, and GONE takes it out of the layout on the
        // other cells.
        holder.mode.setVisibility(position == selected ? View.VISIBLE : View.GONE);
        holder.mode.setText(styleMode == SplashShapeView.StyleMode.COLOR ? R.string.splash_color : R.string.splash_gray);
    }

    @Override
    public int getItemCount() {
        return thumbs.size();
    }

    public interface StyleSelectListener {
        void onItemSelected(int oldSlot, int newSlot);

        void onChangeClick(int slot);

        void onStyleModeChanged(SplashShapeView.StyleMode mode);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView thumb;
        private final TextView mode;

        ViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.img_thumb);
            mode = itemView.findViewById(R.id.btn_splash_mode);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // With no listener a tap is dropped before selected can change, so the
                    // selection stays where it was.
                    if (listener == null || position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Example: selected is 0; a tap on 3 sets selected to 3 and calls
                    // onItemSelected(0, 3); a second tap on 3 calls onChangeClick(3) and leaves
                    // selected as it is.
                    if (position == selected) {
                        listener.onChangeClick(position);
                    } else {
                        int old = selected;
                        selected = position;
                        listener.onItemSelected(old, position);
                    }
                }
            });
            mode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles between the two modes: COLOR becomes GRAY, and any other value
                    // becomes COLOR.
                    styleMode = styleMode == SplashShapeView.StyleMode.COLOR
                            ? SplashShapeView.StyleMode.GRAY : SplashShapeView.StyleMode.COLOR;
                    // Rebinds only the selected cell, since it is the one cell that shows the mode
                    // text.
                    notifyItemChanged(selected);
                    if (listener != null) {
                        listener.onStyleModeChanged(styleMode);
                    }
                }
            });
        }
    }
}
