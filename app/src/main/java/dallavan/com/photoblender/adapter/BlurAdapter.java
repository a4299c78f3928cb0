package dallavan.com.photoblender.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import java.util.List;

import dallavan.com.photoblender.utils.BitmapUtils;

/**
 * The blur shapes as a row of thumbnails; the selected one is framed.
 */
public class BlurAdapter extends RecyclerView.Adapter<BlurAdapter.ViewHolder> {

    private final Context context;
    private final List<String> thumbs;
    private int selected = 0;
    private BlurSelectListener listener;

    public BlurAdapter(Context context, List<String> thumbs) {
        this.context = context;
        this.thumbs = thumbs;
    }

    public BlurAdapter setListener(BlurSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public void setSelected(int index) {
        int old = selected;
        selected = index;
        notifyItemChanged(old);
        notifyItemChanged(index);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_thumb, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.thumb.setImageBitmap(BitmapUtils.loadBitmap(context.getResources(), thumbs.get(position)));
        holder.itemView.setSelected(position == selected);
    }

    @Override
    public int getItemCount() {
        return thumbs.size();
    }

    public interface BlurSelectListener {
        void onBlurSelected(int index);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView thumb;

        ViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.img_thumb);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onBlurSelected(getAdapterPosition());
                    }
                }
            });
        }
    }
}
