package dallavan.com.photoblender.text;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.app.editor.photoeditor.R;

import dallavan.com.photoblender.adapter.text.TextColorAdapter;

/**
 * The text style menu: a tab strip (font, colour and pattern, size and padding, close) over the
 * panel of the chosen tab. Its arguments: "EXPAND_KEY" opens it on the font panel, and
 * "TEXT_SIZE" and "PADDING_TEXT" start the size panel's sliders.
 */
public class BottomMenuFragment extends Fragment implements View.OnClickListener, TextSizeFragment.OnTextChangeListener {

    /**
     * The font families offered, shown by their names in their own faces.
     */
    private static final String[] FONTS = {"sans-serif", "serif", "monospace"};

    private BottomMenuListener menuListener;
    private TextSettingFragment.OnTextSettingListener settingListener;
    private TextSizeFragment.OnTextChangeListener changeListener;
    private int menuState = 0;

    /**
     * The colour listener is taken for the callers' sake: colours reach settingListener, which
     * has the same onColorSelected. The CollageView is restyled by the listeners, not here.
     */
    public static BottomMenuFragment newInstance(int collageViewId, BottomMenuListener menuListener,
                                                 TextColorAdapter.TextColorListener colorListener,
                                                 TextSettingFragment.OnTextSettingListener settingListener,
                                                 TextSizeFragment.OnTextChangeListener changeListener) {
        BottomMenuFragment fragment = new BottomMenuFragment();
        fragment.menuListener = menuListener;
        fragment.settingListener = settingListener;
        fragment.changeListener = changeListener;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_menu, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_text_font).setOnClickListener(this);
        view.findViewById(R.id.btn_text_color).setOnClickListener(this);
        view.findViewById(R.id.btn_text_size).setOnClickListener(this);
        view.findViewById(R.id.btn_text_close).setOnClickListener(this);
        LinearLayout fontList = view.findViewById(R.id.text_font_list);
        for (String font : FONTS) {
            final Typeface typeface = Typeface.create(font, Typeface.NORMAL);
            TextView item = (TextView) getLayoutInflater().inflate(R.layout.item_sticker_tool, fontList, false);
            item.setText(font);
            item.setTypeface(typeface);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuListener != null) {
                        menuListener.onFontChanged(typeface);
                    }
                }
            });
            fontList.addView(item);
        }
        setMenuState(getArguments() != null && getArguments().getBoolean("EXPAND_KEY") ? 1 : 0);
    }

    /**
     * 0 shows the tab strip only; 1, 2 and 3 show the font, colour and size panel.
     */
    public int getMenuState() {
        return menuState;
    }

    public void setMenuState(int state) {
        menuState = state;
        if (getView() == null) {
            return;
        }
        getView().findViewById(R.id.text_font_panel).setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.text_menu_panel).setVisibility(state > 1 ? View.VISIBLE : View.GONE);
        Fragment panel = null;
        if (state == 2) {
            panel = TextSettingFragment.newInstance(settingListener);
        } else if (state == 3) {
            // TextSizeFragment reads TEXT_SIZE and PADDING_TEXT from its arguments, which
            // onTextSizeChanged and onPaddingChanged keep up to date.
            panel = TextSizeFragment.newInstance(this);
            panel.setArguments(getArguments());
        }
        if (panel != null) {
            getChildFragmentManager().beginTransaction().replace(R.id.text_menu_panel, panel).commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_text_font:
                setMenuState(menuState == 1 ? 0 : 1);
                break;
            case R.id.btn_text_color:
                setMenuState(menuState == 2 ? 0 : 2);
                break;
            case R.id.btn_text_size:
                setMenuState(menuState == 3 ? 0 : 3);
                break;
            case R.id.btn_text_close:
                if (menuListener != null) {
                    menuListener.onCancel();
                }
                break;
        }
    }

    @Override
    public void onTextSizeChanged(int size) {
        getArguments().putFloat("TEXT_SIZE", size);
        changeListener.onTextSizeChanged(size);
    }

    @Override
    public void onPaddingChanged(int padding) {
        getArguments().putFloat("PADDING_TEXT", padding);
        changeListener.onPaddingChanged(padding);
    }

    public interface BottomMenuListener {
        /**
         * The menu's close button.
         */
        void onCancel();

        void onFontChanged(Typeface typeface);
    }
}
