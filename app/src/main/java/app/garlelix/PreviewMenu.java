/*
 * Shared base for confirm-or-cancel thumbnail menus: subclasses fill thumbs, selected and preview,
 * and initViews hands them to ThumbAdapter so that each tap previews at once. A click on OK calls
 * confirm, and any other click calls cancel.
 */
package app.garlelix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import java.util.List;

/**
 * A menu of thumbnails where a tap previews the choice, OK keeps it and cancel goes back to the
 * kept one. The host closes the menu.
 */
abstract class PreviewMenu extends BaseFragment {

    protected List<String> thumbs;
    /**
     * The thumbnail highlighted at start; -1 highlights none.
     */
    protected int selected;
    protected ThumbAdapter.OnThumbClickListener preview;

    protected abstract void confirm();

    protected abstract void cancel();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.free_menu_list, container, false);
    }

    @Override
    protected void initViews() {
        ThumbAdapter.show((RecyclerView) findView(R.id.free_menu_thumbs), thumbs, selected, preview);
        findView(R.id.free_menu_ok).setOnClickListener(this);
        findView(R.id.free_menu_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only OK and cancel get this listener, so anything other than OK is treated as cancel.
        if (v.getId() == R.id.free_menu_ok) {
            confirm();
        } else {
            cancel();
        }
    }

    /**
     * Drops the preview, as cancel does.
     */
    public void hideMenu() {
        cancel();
    }
}
