/*
 * Hosts a four-tab menu for text stickers and opens one panel fragment at a time in the activity's
 * content_main container. Selecting or reselecting a tab removes any current panel and adds a new
 * one. The new panel's arguments carry this menu's height and the size, padding and colour that
 * were passed to this fragment. The Font panel calls the host listener directly, the Colour and
 * Size panels call back here and are forwarded, and the Action panel uses the event listener.
 * Panels are removed when their expand button fires and when this view is destroyed.
 */
package dallavan.com.photoblender.fragment.editormenu.text;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.app.editor.photoeditor.R;
import com.google.android.material.tabs.TabLayout;

import dallavan.com.photoblender.fragment.BasePermissionFragment;
import dallavan.com.photoblender.listener.EventActionListener;
import dallavan.com.photoblender.template.text.ColorTabFragment;
import dallavan.com.photoblender.template.text.EventTextFragment;
import dallavan.com.photoblender.template.text.TabBaseFragment;
import dallavan.com.photoblender.template.text.TextSizeFragment;

/**
 * The text sticker menu: tabs Font, Colour, Size and Action. A tab opens its panel in
 * content_main, placed just above this menu; the panel's expand button closes it, and the done
 * button goes back to the collage menu.
 */
public class TextEditorFragment extends BasePermissionFragment implements TabLayout.OnTabSelectedListener,
        TabBaseFragment.TabListener, ColorTabFragment.ColorTabListener, TextSizeFragment.TextSizeListener {

    /**
     * FontTabFragment calls onTypefaceChanged itself; the colour, texture, size and padding calls
     * come from this fragment forwarding panel callbacks.
     */
    public interface Listener {
        void onTypefaceChanged(Typeface typeface);

        void onStickerColorChanged(int color);

        /**
         * The text colour.
         */
        void onStickerTextColor(int color);

        /**
         * The text size in sp.
         */
        void onStickerTextSize(int size);

        void onStickerAlpha(float alpha);

        void onStickerShadowColor(int color);

        void onTextStyleBold();

        void onTextStyleItalic();

        void onTextStyleUnderline();

        void onStickerBackgroundPicked(String assetName);

        void onProgressChanged(int padding);

        void onShowHomeMenu();
    }

    private Listener listener;
    private EventActionListener eventListener;

    public TextEditorFragment setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public TextEditorFragment setEventListener(EventActionListener eventListener) {
        this.eventListener = eventListener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_editor, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TabLayout tabLayout = view.findViewById(R.id.tab_layout_text);
        for (int label : new int[]{R.string.text_font, R.string.text_color, R.string.text_size, R.string.text_action}) {
            tabLayout.addTab(tabLayout.newTab().setText(label));
        }
        tabLayout.addOnTabSelectedListener(this);
        view.findViewById(R.id.btn_text_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Only the host decides what happens next; this button closes no panel itself.
                    listener.onShowHomeMenu();
                }
            }
        });
    }

    /**
     * The panel leaves with this menu.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the activity's fragment manager because panels live in the activity's content_main,
        // outside this fragment's own view.
        removePanel();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        showPanel(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // A tab stays selected after the expand button closes its panel, so a second tap arrives
        // here rather than at onTabSelected and must reopen the panel.
        showPanel(tab.getPosition());
    }

    private void showPanel(int tabIndex) {
        // Keeps at most one panel in content_main.
        removePanel();
        Bundle args = new Bundle();
        // Requires this fragment's view and arguments to exist. The height is this menu's own
        // height in pixels, which the panel uses to place itself above it.
        args.putFloat("EXTRA_TAB_LAYOUT_HEIGHT", getView().getHeight());
        // The size is the progress plus 14, so progress 6 opens the Size panel at 20.
        args.putInt(TextSizeFragment.TEXT_SIZE_EXTRA, getArguments().getInt("EXTRA_SIZE_PROGRESS") + 14);
        args.putInt(TextSizeFragment.TEXT_PADDING_EXTRA, getArguments().getInt("EXTRA_PADDING_PROGRESS"));
        // The incoming EXTRA_TEXT_COLOR_2 is passed on under the key EXTRA_TEXT_COLOR_1.
        args.putInt("EXTRA_TEXT_COLOR_1", getArguments().getInt("EXTRA_TEXT_COLOR_2"));
        TabBaseFragment panel;
        // The position is compared with the TabBaseFragment constants; a position matching none of
        // TAB_INPUT, TAB_BACKGROUND or TAB_SIZE opens EventTextFragment.
        if (tabIndex == TabBaseFragment.TAB_INPUT) {
            panel = new FontTabFragment().setListener(listener);
        } else if (tabIndex == TabBaseFragment.TAB_BACKGROUND) {
            panel = new ColorTabFragment().setListener(this);
        } else if (tabIndex == TabBaseFragment.TAB_SIZE) {
            panel = new TextSizeFragment().setListener(this);
        } else {
            panel = new EventTextFragment().setListener(eventListener);
        }
        panel.setTabListener(this);
        panel.setArguments(args);
        // commit runs the transaction asynchronously, so the new panel can't be found by the
        // manager right after this call.
        requireActivity().getSupportFragmentManager().beginTransaction().add(R.id.content_main, panel).commit();
    }

    private void removePanel() {
        FragmentManager manager = requireActivity().getSupportFragmentManager();
        Fragment panel = manager.findFragmentById(R.id.content_main);
        // Only a TabBaseFragment panel is removed; any other fragment in content_main is left
        // alone.
        if (panel instanceof TabBaseFragment) {
            // State loss is allowed because this also runs from onDestroyView, which can come
            // after the activity's state is saved; a plain commit would then throw
            // IllegalStateException.
            manager.beginTransaction().remove(panel).commitAllowingStateLoss();
        }
    }

    @Override
    public void onTabExpand(int tabIndex) {
        removePanel();
    }

    @Override
    public void onBackgroundColorSelected(int color) {
        // A plain colour from the Colour tab sets the sticker's text colour. listener is used here
        // without a null check, so setListener must be called before any panel opens.
        listener.onStickerTextColor(color);
    }

    @Override
    public void onHybridBackgroundSelected(String assetPath) {
        // A texture from the Colour tab reaches the host by its asset path.
        listener.onStickerBackgroundPicked(assetPath);
    }

    @Override
    public void onSizeChanged(int size) {
        listener.onStickerTextSize(size);
    }

    @Override
    public void onPaddingChanged(int padding) {
        // Padding is forwarded unchanged through onProgressChanged.
        listener.onProgressChanged(padding);
    }

    @Override
    public void onAlignLeft() {
    }

    @Override
    public void onAlignCenter() {
    }

    @Override
    public void onAlignRight() {
    }

    @Override
    public void onPermissionGranted() {
    }
}
