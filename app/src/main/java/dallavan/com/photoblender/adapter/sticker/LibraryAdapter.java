/*
 * Shows tool labels from the sticker_tools string array and turns a tap on positions 0 to 7 into
 * one LibraryItemListener call. The list length comes from the array, so a tap on any label past
 * position 7 calls nothing. The switch and the array must be edited together.
 */
package dallavan.com.photoblender.adapter.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

/**
 * The tool strip of the sticker editor: rotate, move and scale the current sticker, in the order
 * of the sticker_tools labels.
 */
public class LibraryAdapter extends RecyclerView.Adapter<LibraryAdapter.ToolHolder> {

    private final Context context;
    private final String[] labels;
    private LibraryItemListener listener;

    public LibraryAdapter(Context context) {
        this.context = context;
        // The labels are read once, when the adapter is constructed; the count and the text stay
        // fixed for its lifetime.
        labels = context.getResources().getStringArray(R.array.sticker_tools);
    }

    public LibraryAdapter setListener(LibraryItemListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public ToolHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ToolHolder(LayoutInflater.from(context).inflate(R.layout.item_sticker_tool, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ToolHolder holder, int position) {
        holder.label.setText(labels[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap is dropped.
                if (listener == null) {
                    return;
                }
                // Position to call: 0 rotate left, 1 rotate right, 2 to 5 nudge left, right, up
                // and down, 6 scale up, 7 scale down. The position is read at tap time, so -1 from
                // a holder with no position calls nothing.
                switch (holder.getAdapterPosition()) {
                    case 0:
                        listener.onRotateLeft();
                        break;
                    case 1:
                        listener.onRotateRight();
                        break;
                    case 2:
                        listener.onNudgeLeft();
                        break;
                    case 3:
                        listener.onNudgeRight();
                        break;
                    case 4:
                        listener.onNudgeUp();
                        break;
                    case 5:
                        listener.onNudgeDown();
                        break;
                    case 6:
                        listener.onScaleUp();
                        break;
                    case 7:
                        listener.onScaleDown();
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }

    public interface LibraryItemListener {
        void onRotateLeft();

        void onRotateRight();

        void onNudgeLeft();

        void onNudgeRight();

        void onNudgeUp();

        void onNudgeDown();

        void onScaleUp();

        void onScaleDown();

        /**
         * The opacity slider's value, 0..235 (the hosts add 20).
         */
        void onStickerOpacityChanged(int value);
    }

    static class ToolHolder extends RecyclerView.ViewHolder {
        final TextView label;

        ToolHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.txt_sticker_tool);
        }
    }
}
