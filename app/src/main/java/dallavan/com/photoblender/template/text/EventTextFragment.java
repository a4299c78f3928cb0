/*
 * A tab of sticker edit actions. It shows a horizontal MenuAdapter strip and registers itself as
 * that adapter's EventActionListener. Each action callback is passed on unchanged to the listener
 * given to setListener, or dropped while that listener is null. Like the other text tabs, it
 * reports TAB_EVENT when the expand control is tapped and shifts itself by translation after
 * layout.
 */
package dallavan.com.photoblender.template.text;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.photoblender.adapter.editor.MenuAdapter;
import dallavan.com.photoblender.adapter.editor.SpaceItemDecoration;
import dallavan.com.photoblender.listener.EventActionListener;

import com.app.editor.photoeditor.R;

public class EventTextFragment extends TabBaseFragment
    implements EventActionListener {
  /**
   * variables
   */
  private EventActionListener listener;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_tab_event_text, container, false);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The adapter reports its item clicks to this fragment, and the overrides below relay them.
    MenuAdapter editorAdapter = new MenuAdapter(getActivity());
    editorAdapter.setListener(this);

    RecyclerView recyclerView = getView().findViewById(R.id.listTextEditor);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
    recyclerView.setAdapter(editorAdapter);
    // Spaces the menu items with a SpaceItemDecoration of 35.
    recyclerView.addItemDecoration(new SpaceItemDecoration(35));

    // Reports TAB_EVENT, which is 3, to the tab listener if one is set.
    view.findViewById(R.id.ivExpand).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (tabListener != null)
          tabListener.onTabExpand(TAB_EVENT);
      }
    });

    /**
     * get chien cao tab layout + toolbar
     * uphang tab len tren do
     */
    view.post(new Runnable() {
      @Override public void run() {
        View contentMain = requireActivity().findViewById(R.id.content_main);
        // Same placement as the other tabs. Unlike them, this one reads getArguments() with no null check.
        float contentMainHeight = contentMain.getHeight() - view.getHeight() - getArguments().getFloat("EXTRA_TAB_LAYOUT_HEIGHT");
        view.setTranslationY(contentMainHeight);
      }
    });

    // The empty listener makes the root clickable, so taps on the tab do not pass through to views
    // underneath.
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        /**
         *  no ve de ko click vao xuyen tau qua, lam dinh out khi dang ve textSticker title
         */
      }
    });
  }

  /**
   * setter
   */

  public EventTextFragment setListener(EventActionListener listener) {
    // Returns this so it can be chained after construction.
    this.listener = listener;
    return this;
  }

  /**
   * Each action override below follows this pattern: it forwards the call only when a listener is
   * set.
   */
  @Override
  public void onStickerRotateLeft() {
    if (listener != null) {
      listener.onStickerRotateLeft();
    }
  }

  @Override
  public void onStickerRotateRight() {
    if (listener != null) {
      listener.onStickerRotateRight();
    }
  }

  @Override
  public void onStickerFlipVertical() {
    if (listener != null) {
      listener.onStickerFlipVertical();
    }
  }

  @Override
  public void onStickerFlipMirror() {
    if (listener != null) {
      listener.onStickerFlipMirror();
    }
  }

  @Override
  public void onStickerCenter() {
    if (listener != null) {
      listener.onStickerCenter();
    }
  }

  @Override
  public void onStickerCopy() {
    if (listener != null) {
      listener.onStickerCopy();
    }
  }

  @Override
  public void onStickerDuplicate() {
    if (listener != null) {
      listener.onStickerDuplicate();
    }
  }

  @Override
  public void onStickerSizeReset() {
    if (listener != null) {
      listener.onStickerSizeReset();
    }
  }

  @Override
  public void onOpacityMenu() {
    if (listener != null) {
      listener.onOpacityMenu();
    }
  }
}
