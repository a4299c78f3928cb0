/*
 * A background-color tab that offers a horizontal palette and a color picker and passes each
 * choice to a ColorTabListener. Palette clicks arrive through onBackgroundColorClick and picker
 * changes through onColorChanged, and both end in onBackgroundColorSelected. Hybrid picks go to
 * onHybridBackgroundSelected. The views are built only when getArguments() is non-null, and the
 * picker opens on the color stored under "KEY_BG_COLOR_TEXT", or black. After layout the tab moves
 * itself down by translation, measured against content_main and the tab layout height passed in
 * the arguments.
 */
package dallavan.com.photoblender.template.text;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.photoblender.adapter.text.ColorPaletteAdapter;
import dallavan.com.photoblender.listener.BackgroundColorListener;
import dallavan.com.photoblender.listener.ColorChangeListener;
import dallavan.com.photoblender.listener.HybridBackgroundListener;
import dallavan.com.photoblender.utils.AppPreferences;

import com.app.editor.photoeditor.R;
import com.lib.collageview.utils.Logger;

import library.colorpicker.view.ColorPicker;
import library.colorpicker.view.ColorPickerListener;

public class ColorTabFragment extends TabBaseFragment
    implements ColorChangeListener, HybridBackgroundListener, BackgroundColorListener,
    ColorPickerListener {
  private static final String TAG = ColorTabFragment.class.getSimpleName();

  /**
   * variables
   */
  private ColorPaletteAdapter colorAdapter;
  /**
   * When null, every color and hybrid-background callback is dropped.
   */
  private ColorTabListener listener;
  private ColorPicker colorPicker;
  private RecyclerView colorRecyclerView;

  public interface ColorTabListener {
    void onBackgroundColorSelected(int color);

    void onHybridBackgroundSelected(String assetPath);
  }

  /**
   * colorPicker exists only after onViewCreated ran with non-null getArguments(). Calling this earlier
   * dereferences null.
   */
  public void setPickerColor(int color) {
    colorPicker.setColor(color);
  }

  /**
   * setter
   */

  public ColorTabFragment setListener(ColorTabListener listener) {
    // Returns this so the call can be chained right after construction.
    this.listener = listener;
    return this;
  }

  /*
   * listener
   * */
  @Override
  public void onColorChanged(int colorValue) {
    Logger.log(TAG, "onColorChanged=" + colorValue);
    if (listener != null) {
      listener.onBackgroundColorSelected(colorValue);
    }
  }

  /**
   * Called from the palette adapter, which receives this fragment through setListener.
   */
  @Override public void onBackgroundColorClick(@ColorInt int color) {
    Logger.log("onMenuColorBackgroundClickListener=" + color);

    if (listener != null) {
      listener.onBackgroundColorSelected(color);
    }
  }

  /**
   * Forwards the template path unchanged; it is not checked here for null or empty values.
   */
  @Override
  public void onHybridBackgroundClick(String pathOfTemplate) {
    Logger.log("onMenuHybridBackgroundClickListener=" + pathOfTemplate);

    if (listener != null) {
      listener.onHybridBackgroundSelected(pathOfTemplate);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_tab_bg_tint_text, container, false);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (getArguments() == null) {
      return;
    }
    getArguments().getInt("EXTRA_TEXT_COLOR_1");

    AppPreferences appPrefs = AppPreferences.getInstance();
    int mTextPaletteBar = appPrefs.getInt("KEY_BG_COLOR_TEXT", Color.BLACK);
    // A stored 0, which equals Color.TRANSPARENT, is treated like a missing value, so the picker
    // never opens on 0.
    if (mTextPaletteBar == 0) {
      mTextPaletteBar = Color.BLACK;
    }

    // The adapter gets this fragment as its listener, which routes palette taps back to the
    // callbacks above.
    colorAdapter = new ColorPaletteAdapter(getActivity());
    colorAdapter.setListener(this);

    // The list is looked up through getView(), not the view passed in.
    colorRecyclerView = getView().findViewById(R.id.recycle_view_backgound);
    colorRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
    colorRecyclerView.setAdapter(colorAdapter);

    Logger.log(TAG, "onColorSelected mTextPaletteBar=" + mTextPaletteBar + "_|_NO_COLOR_VALUE=30212");
    colorPicker = new ColorPicker().setColorListener(this);
    // The picker is placed in container_color_picker and starts on mTextPaletteBar.
    ColorPicker.show(colorPicker, getActivity(), R.id.container_color_picker, mTextPaletteBar, false);

    // Reports TAB_BACKGROUND, which is 1, to the tab listener if one is set.
    view.findViewById(R.id.ivExpand).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (tabListener != null)
          tabListener.onTabExpand(TAB_BACKGROUND);
      }
    });

    /**
     * get chien cao tab layout + toolbar
     * uphang tab len tren do
     */
    view.post(new Runnable() {
      // Posted so that it runs after layout, when getHeight returns measured sizes.
      @Override public void run() {
        View contentMain = requireActivity().findViewById(R.id.content_main);
        // With content_main 1800 px, this view 400 px and a tab layout of 120 px, translationY is
        // 1280, leaving the view's bottom edge 120 px above the bottom of content_main.
        float contentMainHeight = contentMain.getHeight() - view.getHeight() - getArguments().getFloat("EXTRA_TAB_LAYOUT_HEIGHT");
        view.setTranslationY(contentMainHeight);
      }
    });

    // A clickable view consumes touches, so taps on the tab's empty area do not reach the views
    // under it.
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        /**
         *  no ve de ko click vao xuyen tau qua, lam dinh out khi dang ve textSticker title
         */
      }
    });
  }
}
