/*
 * Shows the sticker menu as two lists: a horizontal category row and a six-column grid that is
 * refilled from ResourceMap whenever a category is chosen. newInstance hands the fragment its
 * listeners and category thumbnails directly, and onViewCreated wires both lists and loads the
 * first category. The category adapter then calls back into onCategorySelected. Sticker taps go
 * straight from the grid adapter to the item listener, so this class handles only the category
 * switch and the done button.
 */
package editor.app.sticker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import java.util.ArrayList;

import dallavan.com.photoblender.adapter.StickerAdapter;
import dallavan.com.photoblender.adapter.sticker.StickerGridAdapter;
import editor.lib.common.ResourceMap;

/**
 * The collage's sticker menu: a row of categories (their first stickers) above a 6-column grid of
 * the chosen category ("sticker1".."sticker15"). A sticker tap goes to the item listener, the done
 * button to the picker listener.
 */
public class StickerPickerFragment extends Fragment implements StickerAdapter.StickerSelectListener {

    public interface StickerPickerListener {
        void onShowCollageMenu();
    }

    private ArrayList<String> categoryThumbs;
    private StickerGridAdapter.StickerItemListener itemListener;
    private StickerPickerListener pickerListener;
    /**
     * The grid adapter is given this same list, which onCategorySelected clears and refills in
     * place before notifying it.
     */
    private final ArrayList<String> stickers = new ArrayList<>();
    private StickerGridAdapter gridAdapter;

    public static StickerPickerFragment newInstance(Bundle args, ArrayList<String> categoryThumbs,
                                                    StickerGridAdapter.StickerItemListener itemListener,
                                                    StickerPickerListener pickerListener) {
        StickerPickerFragment fragment = new StickerPickerFragment();
        fragment.setArguments(args);
        // These are set as plain fields rather than put in the arguments Bundle, so they exist
        // only on the instance built here.
        fragment.categoryThumbs = categoryThumbs;
        fragment.itemListener = itemListener;
        fragment.pickerListener = pickerListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sticker_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView categories = view.findViewById(R.id.list_sticker_category);
        categories.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        categories.setAdapter(new StickerAdapter(getContext(), categoryThumbs).setListener(this));
        RecyclerView grid = view.findViewById(R.id.list_sticker_grid);
        grid.setLayoutManager(new GridLayoutManager(getContext(), 6));
        // gridAdapter has to exist before onCategorySelected runs below, since that method calls
        // notifyDataSetChanged on it.
        gridAdapter = new StickerGridAdapter(getContext(), stickers).setListener(itemListener);
        grid.setAdapter(gridAdapter);
        // Fills the grid with the first category, key "sticker1", so the menu never opens on an
        // empty grid.
        onCategorySelected(0);
        view.findViewById(R.id.btn_sticker_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null picker listener makes the done button do nothing.
                if (pickerListener != null) {
                    pickerListener.onShowCollageMenu();
                }
            }
        });
    }

    @Override
    public void onCategorySelected(int position) {
        stickers.clear();
        // Positions are zero-based and keys one-based, so position 2 loads "sticker3".
        stickers.addAll(ResourceMap.get("sticker" + (position + 1)));
        gridAdapter.notifyDataSetChanged();
    }
}
