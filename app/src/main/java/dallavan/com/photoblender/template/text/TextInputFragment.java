package dallavan.com.photoblender.template.text;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.i0;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import dallavan.com.photoblender.fragment.BasePermissionFragment;
import dallavan.com.photoblender.fragment.CollageFragment;

import com.app.editor.photoeditor.R;
import com.lib.collageview.utils.KeyboardUtils;
import com.lib.collageview.utils.Logger;

public class TextInputFragment extends BasePermissionFragment implements View.OnClickListener {
  private static final String TAG = TextInputFragment.class.getSimpleName();

  private AppCompatEditText inputField;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_text_input, container, false);

  }

  @Override
  public void a4() {
    super.a4();
  }

  /**
   * Focus is requested and the keyboard shown only once the field exists and isn't already
   * focused.
   */
  @Override public void f4() {
    super.f4();
    if (inputField != null && !inputField.isFocused()) {
      inputField.requestFocus();
      KeyboardUtils.showKeyboard(w2(), inputField);
    }
  }

  @Override
  public void onViewCreated(View view, @i0 Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    inputField = view.findViewById(R.id.ed_input);
    // The 150-character cap applies to typed and pasted text alike.
    InputFilter[] inputFilters = { new InputFilter.LengthFilter(150) };
    inputField.setFilters(inputFilters);

    if (B2() != null) {
      // An empty string means no prefill. The field then starts blank with no selection set.
      String rslt = B2().getString("EXTRA_CURRENT_TEXT_STICKER", "");
      if (!rslt.equals("")) {
        inputField.setText(rslt);
        inputField.setSelection(rslt.length());
      }
    }

    view.findViewById(R.id.btn_cancel).setOnClickListener(this);
    view.findViewById(R.id.btn_ok).setOnClickListener(this);
    view.findViewById(R.id.btn_clear_text).setOnClickListener(this);
    // Tapping anywhere on the root view brings the keyboard back.
    view.findViewById(R.id.root_text_input_view).setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_cancel:
        KeyboardUtils.hideKeyboard(w2(), inputField);
        w2().onBackPressed();
        break;

      case R.id.btn_ok:
        // The keyboard is hidden and back is pressed before the text is read. inputField is still
        // read afterwards, so it must outlive that call.
        KeyboardUtils.hideKeyboard(w2(), inputField);
        w2().onBackPressed();
        final String rslt = inputField.getText().toString().trim();
        Logger.log(TAG, "auto newlines = " + inputField.getLineCount());
        Logger.log(TAG, "rslt=" + rslt);

        // Text is trimmed, so whitespace-only input closes without touching any sticker.
        if (rslt.isEmpty()) {
          Logger.log(TAG, "dissmiss frag");
          break;
        }

        if (B2() == null) {
          break;
        }

        int collageType = B2().getInt("EXTRA_COLLAGE_TYPE");
        // Collage type 19 stops here without adding or updating a sticker.
        if (collageType == 19) {
          break;
        }

        int crtState = B2().getInt("EXTRA_TEXT_INPUT_STATE");
        Fragment parentFrag = w2().getSupportFragmentManager().findFragmentById(R.id.content_main);
        Logger.log(TAG, "TextInput parentFrag 111111: " + parentFrag);
        // State 2 adds a new sticker, but only when the fragment in content_main is a
        // TextInputFragment. The CollageFragment looked up by tag is used without a null check.
        if (parentFrag instanceof TextInputFragment && crtState == 2) {
          Logger.log(TAG, "TextInput addStickerTextFragment: ");
          CollageFragment collageFragment = (CollageFragment) w2().getSupportFragmentManager()
              .findFragmentByTag(CollageFragment.class.getSimpleName());
          collageFragment.addTextSticker(rslt);
          break;
        }
        // State 1 updates the existing sticker text on the CollageFragment found by tag. Any other
        // state falls through and does nothing.
        parentFrag = w2().getSupportFragmentManager().findFragmentByTag(CollageFragment.class.getSimpleName());
        Logger.log(TAG, "TextInput parentFrag 22222: " + parentFrag);
        if (parentFrag instanceof CollageFragment && crtState == 1) {
          ((CollageFragment) parentFrag).updateStickerText(rslt);
          break;
        }

        Logger.log(TAG, "parentFrag instanceof CollageFragment NOTTT");
        break;

      case R.id.btn_clear_text:
        inputField.getText().clear();
        break;

      case R.id.root_text_input_view:
        KeyboardUtils.showKeyboard(w2(), inputField);
        break;
    }
  }

  @Override
  public void onPermissionGranted() {

  }
}
