/*
 * Sticker menu with two rows. The category row starts with position 0 highlighted, and each tap on
 * it swaps the sticker row's list for the ResourceMap entry named sticker plus the 1-based
 * position. A tap on a sticker turns its position into a path through the shown list and reports
 * it via StickerListener.Callback. Cancel asks the host to close.
 */
package app.garlelix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import java.util.List;

import app.collage.freestyle.listener.StickerListener;
import editor.lib.common.ResourceMap;

/**
 * The sticker menu: a row of categories (sticker1, sticker2, ...) and the stickers of the chosen
 * one; a tap on a sticker adds it. The host closes the menu.
 */
public class StickerMenu extends BaseFragment {

    private List<String> categories;
    private StickerListener.Callback callback;
    private StickerMenuListener listener;
    private ThumbAdapter stickers;
    /**
     * The list now in the sticker row; the sticker tap reads it to turn a position into a path, so
     * it must change together with the adapter's list.
     */
    private List<String> shown;

    public static StickerMenu newInstance(Bundle args, List<String> categories, StickerListener.Callback callback, StickerMenuListener listener) {
        StickerMenu menu = new StickerMenu();
        menu.setArguments(args);
        menu.categories = categories;
        menu.callback = callback;
        menu.listener = listener;
        return menu;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.free_menu_sticker, container, false);
    }

    @Override
    protected void initViews() {
        ThumbAdapter.show((RecyclerView) findView(R.id.free_menu_thumbs), categories, 0, this::showCategory);
        // Created with no paths; the showCategory call below fills it.
        stickers = ThumbAdapter.show((RecyclerView) findView(R.id.free_menu_stickers), null, -1,
                position -> callback.onStickerSelected(shown.get(position)));
        // Needed because ThumbAdapter.show does not report the category highlighted at start;
        // without this call the sticker row would stay empty.
        showCategory(0);
        findView(R.id.free_menu_cancel).setOnClickListener(this);
    }

    private void showCategory(int position) {
        // The position is 0-based and the names 1-based: position 0 loads sticker1 and position 2
        // loads sticker3.
        shown = ResourceMap.get("sticker" + (position + 1));
        stickers.setPaths(shown, -1);
    }

    @Override
    public void onClick(View v) {
        listener.onMenuClosed();
    }

    public interface StickerMenuListener {
        void onMenuClosed();
    }
}
