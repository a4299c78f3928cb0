/*
 * Text entry screen for a text sticker, limited to 150 characters and prefilled from
 * "EXTRA_CURRENT_TEXT_STICKER". OK and cancel both hide the keyboard and call onBackPressed. OK
 * then trims the text and, depending on the arguments, adds a new sticker (state 2) or updates the
 * current one (state 1) on the CollageFragment found by its class-name tag. Resuming focuses the
 * field and shows the keyboard, and tapping the root view shows the keyboard again.
 */
package dallavan.com.photoblender.template.text;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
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
  public void onPause() {
    super.onPause();
  }

  @Override public void onResume() {
    super.onResume();
    // Runs only when the field exists and is not already focused; it requests focus and then shows
    // the keyboard.
    if (inputField != null && !inputField.isFocused()) {
      inputField.requestFocus();
      KeyboardUtils.showKeyboard(getActivity(), inputField);
    }
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    inputField = view.findViewById(R.id.ed_input);
    InputFilter[] inputFilters = { new InputFilter.LengthFilter(150) };
    inputField.setFilters(inputFilters);

    if (getArguments() != null) {
      String rslt = getArguments().getString("EXTRA_CURRENT_TEXT_STICKER", "");
      // A missing or empty extra leaves the field blank. Otherwise the cursor goes to the end, so
      // for "Hi" the selection is set to 2.
      if (!rslt.equals("")) {
        inputField.setText(rslt);
        inputField.setSelection(rslt.length());
      }
    }

    view.findViewById(R.id.btn_cancel).setOnClickListener(this);
    view.findViewById(R.id.btn_ok).setOnClickListener(this);
    view.findViewById(R.id.btn_clear_text).setOnClickListener(this);
    view.findViewById(R.id.root_text_input_view).setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_cancel:
        KeyboardUtils.hideKeyboard(getActivity(), inputField);
        getActivity().onBackPressed();
        break;

      case R.id.btn_ok:
        KeyboardUtils.hideKeyboard(getActivity(), inputField);
        getActivity().onBackPressed();
        // The text is trimmed, so input of only spaces counts as empty and ends in the next check
        // with nothing applied.
        final String rslt = inputField.getText().toString().trim();
        Logger.log(TAG, "auto newlines = " + inputField.getLineCount());
        Logger.log(TAG, "rslt=" + rslt);

        if (rslt.isEmpty()) {
          Logger.log(TAG, "dissmiss frag");
          break;
        }

        // Without arguments there is no collage type or input state, so nothing is applied.
        if (getArguments() == null) {
          break;
        }

        int collageType = getArguments().getInt("EXTRA_COLLAGE_TYPE");
        // For collage type 19 the text is not applied to any sticker.
        if (collageType == 19) {
          break;
        }

        int crtState = getArguments().getInt("EXTRA_TEXT_INPUT_STATE");
        // This lookup by container id is only logged; parentFrag is replaced by the tag lookup
        // further down.
        Fragment parentFrag = getActivity().getSupportFragmentManager().findFragmentById(R.id.content_main);
        Logger.log(TAG, "TextInput parentFrag 111111: " + parentFrag);
        // State 2 adds a new sticker to the CollageFragment looked up by tag, used without a null
        // check.
        if (crtState == 2) {
          Logger.log(TAG, "TextInput addStickerTextFragment: ");
          CollageFragment collageFragment = (CollageFragment) getActivity().getSupportFragmentManager()
              .findFragmentByTag(CollageFragment.class.getSimpleName());
          collageFragment.addTextSticker(rslt);
          break;
        }
        parentFrag = getActivity().getSupportFragmentManager().findFragmentByTag(CollageFragment.class.getSimpleName());
        Logger.log(TAG, "TextInput parentFrag 22222: " + parentFrag);
        // State 1 updates the text only when the tagged fragment is a CollageFragment; any other
        // state, or a missing fragment, ends with only a log line.
        if (parentFrag instanceof CollageFragment && crtState == 1) {
          ((CollageFragment) parentFrag).updateStickerText(rslt);
          break;
        }

        Logger.log(TAG, "parentFrag instanceof CollageFragment NOTTT");
        break;

      case R.id.btn_clear_text:
        // Clears the existing Editable in place, so the 150-character filter stays attached.
        inputField.getText().clear();
        break;

      case R.id.root_text_input_view:
        KeyboardUtils.showKeyboard(getActivity(), inputField);
        break;
    }
  }

  @Override
  public void onPermissionGranted() {

  }
}
