/*
 * Border version of PreviewMenu: taps reach BorderListener.Callback.onBorderPreview through the
 * inherited preview field, and OK and cancel map to onBorderConfirmed and onBorderCancel.
 * newInstance fills the inherited fields before the view exists, because PreviewMenu.initViews
 * reads them.
 */
package app.garlelix;

import android.os.Bundle;

import java.util.List;

import app.collage.freestyle.listener.BorderListener;

/**
 * The frame menu: a tap previews a border around each photo, OK keeps it and cancel goes back to
 * the kept one.
 */
public class FrameMenu extends PreviewMenu {

    private FrameMenuListener listener;

    public static FrameMenu newInstance(Bundle args, FrameMenuListener listener, BorderListener.Callback callback, List<String> thumbs, int selected) {
        FrameMenu menu = new FrameMenu();
        menu.setArguments(args);
        menu.thumbs = thumbs;
        menu.selected = selected;
        menu.listener = listener;
        // The method reference adapts the border callback to ThumbAdapter's click listener.
        menu.preview = callback::onBorderPreview;
        return menu;
    }

    @Override
    protected void confirm() {
        listener.onBorderConfirmed();
    }

    @Override
    protected void cancel() {
        listener.onBorderCancel();
    }

    public interface FrameMenuListener {
        void onBorderConfirmed();

        void onBorderCancel();
    }
}
