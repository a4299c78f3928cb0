/*
 * A text size and alignment tab: two seek bars for size and padding plus three alignment buttons,
 * all reported to a TextSizeListener. Size progress is offset by 14, so the bar's 0 to 55 stands
 * for sizes 14 to 69, and each change reports progress + 14, while padding progress 0 to 100 is
 * reported as is. Starting values come from the arguments under TEXT_SIZE_EXTRA and
 * TEXT_PADDING_EXTRA. With no arguments the seek bars are never set up. The tab reports TAB_SIZE
 * on expand and offsets itself after layout like the other tabs.
 */
package dallavan.com.photoblender.template.text;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.app.editor.photoeditor.R;
import com.lib.collageview.stickers.text.TextSizeConstants;
import com.lib.collageview.utils.Logger;

public class TextSizeFragment extends TabBaseFragment
    implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
  /**
   * Argument keys for the starting text size and the starting padding progress read in
   * onViewCreated.
   */
  public static final String TEXT_SIZE_EXTRA = "EXTRA_TEXT_SIZE_KEY";
  public static final String TEXT_PADDING_EXTRA = "EXTRA_TEXT_SIZE_PADDING";

  private static final String TAG = TextSizeFragment.class.getSimpleName();

  /**
   * variables
   */
  private AppCompatSeekBar sizeSeekBar;
  private AppCompatSeekBar paddingSeekBar;

  /**
   * While null, alignment taps and seek bar changes are not reported.
   */
  private TextSizeListener listener;

  public interface TextSizeListener {
    void onAlignLeft();

    void onAlignCenter();

    void onAlignRight();

    void onSizeChanged(int size);

    void onPaddingChanged(int padding);
  }

  /**
   * setter
   */

  public TextSizeFragment setListener(TextSizeListener listener) {
    this.listener = listener;
    return this;
  }

  /**
   * Both setters need onViewCreated to have run with non-null getArguments(), or the seek bars are still
   * null. They take raw progress, so size = progress + 14.
   */
  public void setPaddingProgress(int progress) {
    paddingSeekBar.setProgress(progress);
  }

  public void setSizeProgress(int progress) {
    sizeSeekBar.setProgress(progress);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_tab_size_text, container, false);
  }

  @Override public void onViewCreated(final View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (getArguments() == null) {
      return;
    }

    sizeSeekBar = getView().findViewById(R.id.sb_size_text);
    paddingSeekBar = getView().findViewById(R.id.sb_padding_text);
    sizeSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval_black));
    sizeSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
    paddingSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval_black));
    paddingSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
    // This value is only logged. The bar uses textSizeSp below, whose default of 22 gives a
    // starting progress of 8 when the key is absent.
    int curProgressSize = getArguments().getInt(TextSizeFragment.TEXT_SIZE_EXTRA, TextSizeConstants.DEFAULT_TEXT_SIZE);
    Logger.log(TAG, "curProgressSize2=" + curProgressSize);
    final int textSizeSp = getArguments().getInt(TextSizeFragment.TEXT_SIZE_EXTRA, 22);
    // The max is set before the progress, so out-of-range sizes are clamped by the seek bar: size
    // 80 gives 66 and is clamped to 55 (reported as 69), and size 10 gives -4 and is clamped to 0
    // (reported as 14).
    sizeSeekBar.setMax(55);
    sizeSeekBar.setProgress(textSizeSp - 14);
    // Attached after the initial setProgress, so setting the starting value does not call
    // onSizeChanged.
    sizeSeekBar.setOnSeekBarChangeListener(this);

    int curProgressPadding = getArguments().getInt(TextSizeFragment.TEXT_PADDING_EXTRA, 0);
    Logger.log(TAG, "curProgressPadding2=" + curProgressPadding);
    paddingSeekBar.setMax(100);
    paddingSeekBar.setProgress(curProgressPadding);
    // As with size, the listener is attached after the starting padding is set, so no padding
    // callback fires then.
    paddingSeekBar.setOnSeekBarChangeListener(this);

    view.findViewById(R.id.ic_left_alignment).setOnClickListener(this);
    view.findViewById(R.id.ic_center_alignment).setOnClickListener(this);
    view.findViewById(R.id.ic_right_alignment).setOnClickListener(this);
    view.findViewById(R.id.ivExpand).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (tabListener != null)
          tabListener.onTabExpand(TAB_SIZE);
      }
    });

    /**
     * get chien cao tab layout + toolbar
     * uphang tab len tren do
     */
    view.post(new Runnable() {
      @Override public void run() {
        View contentMain = requireActivity().findViewById(R.id.content_main);
        // Places the tab so that its bottom sits the tab-layout height above the bottom of
        // content_main.
        float contentMainHeight = contentMain.getHeight() - view.getHeight() - getArguments().getFloat("EXTRA_TAB_LAYOUT_HEIGHT");
        view.setTranslationY(contentMainHeight);
      }
    });

    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        /**
         *  no ve de ko click vao xuyen tau qua, lam dinh out khi dang ve textSticker title
         */
      }
    });
  }

  @Override
  public void onClick(View view) {
    // Each alignment button reports to the listener only when one is set.
    switch (view.getId()) {
      case R.id.ic_left_alignment:
        if (listener != null) {
          listener.onAlignLeft();
        }
        break;

      case R.id.ic_center_alignment:
        if (listener != null) {
          listener.onAlignCenter();
        }
        break;

      case R.id.ic_right_alignment:
        if (listener != null) {
          listener.onAlignRight();
        }
        break;
    }
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    int progressBar;
    switch (seekBar.getId()) {
      case R.id.sb_size_text:
        if (listener != null) {
          progressBar = progress + 14;
          listener.onSizeChanged(progressBar);
        }
        break;

      case R.id.sb_padding_text:
        if (listener != null) {
          listener.onPaddingChanged(progress);
        }
        break;
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {

  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {

  }
}
