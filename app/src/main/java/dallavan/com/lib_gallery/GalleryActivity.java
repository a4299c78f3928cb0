/*
 * Reads the slot count, any earlier picks and a starting slot from the intent, loads image ids and
 * paths from MediaStore on a pool thread, and shows them in a three-column grid above a horizontal
 * slot strip. Taps on either list change the shared slots list and currentIndex, and updateCount
 * then redraws the strip and its counter. The list handed back always has exactly the clamped
 * number of entries.
 */
package dallavan.com.lib_gallery;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dallavan.com.lib_gallery.model.PhotoModel;

/**
 * Photo picker: the device's images, newest first, over a strip of slots. A tap on a photo fills
 * the current slot and moves on to the next empty one; a tap on a filled slot clears it. Done
 * returns the slots in EXTRA_CHANGED_PHOTOS, the same size as given and empty slots as null. With
 * one slot a tap returns at once. Back returns RESULT_CANCELED.
 */
public class GalleryActivity extends AppCompatActivity {
    public static final String EXTRA_NUM_OF_PHOTOS = "EXTRA_NUM_OF_PHOTOS";
    public static final String EXTRA_CURRENT_INDEX_SELECTED = "EXTRA_CURRENT_INDEX_SELECTED";
    public static final String EXTRA_PHOTO_MODEL_LIST = "EXTRA_PHOTO_MODEL_LIST";
    public static final String EXTRA_CHANGED_PHOTOS = "EXTRA_CHANGED_PHOTOS";

    /**
     * Filled once, by loadPhotos on the UI thread; the grid adapter reads it by position.
     */
    private final List<PhotoModel> photos = new ArrayList<>();
    /**
     * One entry per slot, null when empty; its size is fixed in onCreate and only its entries
     * change afterwards.
     */
    private ArrayList<PhotoModel> slots;
    /**
     * The slot that the next picked photo goes to; it always lies within 0..slots.size()-1.
     */
    private int currentIndex;
    private PhotoAdapter photoAdapter;
    private SlotAdapter slotAdapter;
    private TextView tvCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        Intent intent = getIntent();
        int count = Math.max(1, intent.getIntExtra(EXTRA_NUM_OF_PHOTOS, 1));
        slots = intent.getParcelableArrayListExtra(EXTRA_PHOTO_MODEL_LIST);
        // Earlier picks are kept only when their number matches the count exactly: a count of 3
        // with a two-entry list starts with three empty slots.
        if (slots == null || slots.size() != count) {
            slots = new ArrayList<>(Collections.nCopies(count, (PhotoModel) null));
        }
        // Clamped into range: index 5 with three slots becomes 2, and -1 becomes 0.
        currentIndex = Math.min(Math.max(intent.getIntExtra(EXTRA_CURRENT_INDEX_SELECTED, 0), 0), count - 1);

        tvCount = findViewById(R.id.tv_count);
        findViewById(R.id.btn_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btn_done).setOnClickListener(v -> returnSlots());
        RecyclerView rvGallery = findViewById(R.id.rv_gallery);
        rvGallery.setLayoutManager(new GridLayoutManager(this, 3));
        photoAdapter = new PhotoAdapter();
        rvGallery.setAdapter(photoAdapter);
        RecyclerView rvSlots = findViewById(R.id.rv_slots);
        rvSlots.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        slotAdapter = new SlotAdapter();
        rvSlots.setAdapter(slotAdapter);
        updateCount();
        loadPhotos();
    }

    /**
     * Queries MediaStore off the UI thread and shows the result when it is back.
     */
    private void loadPhotos() {
        // The query runs on a pool thread; only the UI-thread callback touches photos and the
        // adapter.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            List<PhotoModel> found = new ArrayList<>();
            String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
            try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
                // A null cursor gives an empty list, and the try block closes a cursor that is not
                // null. Columns 0 and 1 follow the projection order: id, then path.
                while (cursor != null && cursor.moveToNext()) {
                    found.add(new PhotoModel(cursor.getLong(0), cursor.getString(1)));
                }
            }
            runOnUiThread(() -> {
                photos.addAll(found);
                photoAdapter.notifyDataSetChanged();
            });
        });
    }

    private void onPhotoPicked(PhotoModel photo) {
        // The pick overwrites whatever the slot held, and nothing stops the same photo from
        // filling several slots.
        slots.set(currentIndex, photo);
        if (slots.size() == 1) {
            returnSlots();
            return;
        }
        // The next empty slot after this one, wrapping round; with none left the slot stays.
        for (int i = 1; i < slots.size(); i++) {
            // Example with slots [A, null, C] and currentIndex 2: i = 1 gives slot 0, which is
            // filled; i = 2 gives slot 1, which is empty, so slot 1 becomes current.
            int next = (currentIndex + i) % slots.size();
            if (slots.get(next) == null) {
                currentIndex = next;
                break;
            }
        }
        updateCount();
    }

    private void onSlotClicked(int position) {
        // Clearing a slot also makes it current, so the next pick refills it; tapping an empty
        // slot just selects it.
        slots.set(position, null);
        currentIndex = position;
        updateCount();
    }

    private void updateCount() {
        // The filled count is the size minus the nulls: two picks out of three show "2/3".
        int filled = slots.size() - Collections.frequency(slots, null);
        tvCount.setText(filled + "/" + slots.size());
        // The whole strip is refreshed, since both a changed slot and the current-slot marker may
        // have moved.
        slotAdapter.notifyDataSetChanged();
    }

    private void returnSlots() {
        Intent data = new Intent();
        // The list keeps its null entries, so positions stay aligned with the caller's slots.
        data.putParcelableArrayListExtra(EXTRA_CHANGED_PHOTOS, slots);
        setResult(RESULT_OK, data);
        finish();
    }

    private void loadThumbnail(PhotoModel photo, ImageView target) {
        // Thumbnails load through the content URI built from the id, not through the file path.
        Glide.with(this).load(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo.id))
                .centerCrop().into(target);
    }

    /**
     * Shared by both adapters; each adapter passes the id of its own image view.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View itemView, int imageId) {
            super(itemView);
            image = itemView.findViewById(imageId);
        }
    }

    class PhotoAdapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_photo, parent, false);
            return new ViewHolder(view, R.id.iv_photo);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            loadThumbnail(photos.get(position), holder.image);
            // The position is read at tap time, so a holder whose position has changed since
            // binding still picks the right photo.
            holder.itemView.setOnClickListener(v -> onPhotoPicked(photos.get(holder.getAdapterPosition())));
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }
    }

    /**
     * The current slot is marked; a filled slot shows its photo and the remove mark.
     */
    class SlotAdapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_slot, parent, false);
            return new ViewHolder(view, R.id.iv_slot);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            PhotoModel photo = slots.get(position);
            holder.itemView.setSelected(position == currentIndex);
            holder.itemView.findViewById(R.id.iv_remove).setVisibility(photo == null ? View.GONE : View.VISIBLE);
            if (photo == null) {
                // Clearing cancels any pending load and drops the image that a recycled holder
                // showed for another slot.
                Glide.with(GalleryActivity.this).clear(holder.image);
                holder.image.setImageDrawable(null);
            } else {
                loadThumbnail(photo, holder.image);
            }
            holder.itemView.setOnClickListener(v -> onSlotClicked(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return slots.size();
        }
    }
}
