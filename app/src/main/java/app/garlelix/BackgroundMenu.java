/*
 * Layout-picker menu: it fills a horizontal thumbnail row with the given layout images and
 * forwards each tapped position straight to LayoutListener.Callback. Nothing is held back for
 * confirmation, so the OK button is hidden and the cancel button only asks BackgroundMenuListener
 * to close the panel.
 */
package app.garlelix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import java.util.List;

import app.collage.freestyle.listener.LayoutListener;

/**
 * The layout menu: one thumbnail per arrangement of the photos; a tap applies it at once. The host
 * closes the menu.
 */
public class BackgroundMenu extends BaseFragment {

    private List<String> layouts;
    private BackgroundMenuListener listener;
    private LayoutListener.Callback callback;

    /**
     * The listener, callback and list go into fields rather than args; initViews reads them once
     * the view exists, so they must be set before the fragment is shown.
     */
    public static BackgroundMenu newInstance(Bundle args, BackgroundMenuListener listener, LayoutListener.Callback callback, List<String> layouts) {
        BackgroundMenu menu = new BackgroundMenu();
        menu.setArguments(args);
        menu.listener = listener;
        menu.callback = callback;
        menu.layouts = layouts;
        return menu;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.free_menu_list, container, false);
    }

    @Override
    protected void initViews() {
        // Starting at -1 highlights no thumbnail; every tap applies the arrangement at once, which
        // is why OK is hidden below.
        ThumbAdapter.show((RecyclerView) findView(R.id.free_menu_thumbs), layouts, -1, callback::onComposeIndexSelected);
        findView(R.id.free_menu_ok).setVisibility(View.GONE);
        findView(R.id.free_menu_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button has this click listener, so any click here means close.
        listener.onPanelDismissed();
    }

    public interface BackgroundMenuListener {
        void onPanelDismissed();
    }
}
