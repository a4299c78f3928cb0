/*
 * Background version of PreviewMenu: taps reach SwatchListener.Callback.onBackgroundPreview
 * through the inherited preview field, and OK and cancel map to onBackgroundConfirmed and
 * onBackgroundCancelled. newInstance fills the inherited fields before the view exists, because
 * PreviewMenu.initViews reads them.
 */
package app.garlelix;

import android.os.Bundle;

import java.util.List;

import app.collage.freestyle.listener.SwatchListener;

/**
 * The background menu: a tap previews a background, OK keeps it and cancel goes back to the kept
 * one.
 */
public class PatternMenu extends PreviewMenu {

    private PatternMenuListener listener;

    public static PatternMenu newInstance(Bundle args, List<String> thumbs, int selected, PatternMenuListener listener, SwatchListener.Callback callback) {
        PatternMenu menu = new PatternMenu();
        menu.setArguments(args);
        menu.thumbs = thumbs;
        menu.selected = selected;
        menu.listener = listener;
        // The method reference adapts the background callback to ThumbAdapter's click listener.
        menu.preview = callback::onBackgroundPreview;
        return menu;
    }

    @Override
    protected void confirm() {
        listener.onBackgroundConfirmed();
    }

    @Override
    protected void cancel() {
        listener.onBackgroundCancelled();
    }

    public interface PatternMenuListener {
        void onBackgroundConfirmed();

        void onBackgroundCancelled();
    }
}
