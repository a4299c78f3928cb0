package app.garlelix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import java.util.List;

import app.collage.freestyle.listener.SwatchListener;

/**
 * The background menu: a tap previews a background, OK keeps it and cancel goes back to the kept
 * one. The host closes the menu.
 */
public class PatternMenu extends BaseFragment {

    private List<String> thumbs;
    private int selected;
    private PatternMenuListener listener;
    private SwatchListener.Callback callback;

    public static PatternMenu newInstance(Bundle args, List<String> thumbs, int selected, PatternMenuListener listener, SwatchListener.Callback callback) {
        PatternMenu menu = new PatternMenu();
        menu.setArguments(args);
        menu.thumbs = thumbs;
        menu.selected = selected;
        menu.listener = listener;
        menu.callback = callback;
        return menu;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.free_menu_list, container, false);
    }

    @Override
    protected void initViews() {
        ThumbAdapter.show((RecyclerView) findView(R.id.free_menu_thumbs), thumbs, selected, callback::onBackgroundPreview);
        findView(R.id.free_menu_ok).setOnClickListener(this);
        findView(R.id.free_menu_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.free_menu_ok) {
            listener.onBackgroundConfirmed();
        } else {
            listener.onBackgroundCancelled();
        }
    }

    /**
     * Drops the preview, as cancel does.
     */
    public void hideMenu() {
        listener.onBackgroundCancelled();
    }

    public interface PatternMenuListener {
        void onBackgroundConfirmed();

        void onBackgroundCancelled();
    }
}
