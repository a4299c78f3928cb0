/*
 * Text entry screen that optionally pre-fills an EditText, opens the keyboard on start and returns
 * the typed text through TextInputListener. newInstance stores the listener, the starting text and
 * a flag saying whether that text applies. onActivityCreated then finds the field, fills it, makes
 * it single-line, focuses it and shows the keyboard. Save pops the screen and reports the text
 * along with the unchanged flag; close only pops. The keyboard is hidden after every click and
 * again on stop.
 */
package dallavan.com.photoblender.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.app.editor.photoeditor.R;

public class InputTextFragment extends BasePermissionFragment implements View.OnClickListener {

    /**
     * These three fields are set only through newInstance and are not saved to a Bundle, so a
     * recreated instance has a null listener and text and a false flag.
     */
    private TextInputListener textListener;
    private String initialText;
    private boolean hasInitialText;
    private EditText inputEditText;

    private void findViews() {
        inputEditText = getView().findViewById(R.id.txt_input);
    }

    private void setClickListeners() {
        getView().findViewById(R.id.btn_close_input).setOnClickListener(this);
        getView().findViewById(R.id.btn_save_input).setOnClickListener(this);
    }

    /**
     * Clears focus first, then asks the input method manager to hide the keyboard for the field's
     * window; a null field is ignored.
     */
    private void hideKeyboard(EditText editText) {
        if (editText == null)
            return;

        if (editText.isFocused()) {
            editText.clearFocus();
        }

        InputMethodManager inputMethodManager =
                (InputMethodManager) requireContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static InputTextFragment newInstance(TextInputListener listener, String text, boolean hasText) {

        InputTextFragment fragment = new InputTextFragment();
        fragment.textListener = listener;
        fragment.initialText = text;
        fragment.hasInitialText = hasText;
        return fragment;
    }

    private void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) requireContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ADJUST_NOTHING keeps the window from resizing or panning when the keyboard opens. It is
        // set on the activity's window, so it stays in effect after this screen closes.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        findViews();
        setClickListeners();
        // Text is applied only when the flag is true; without the flag, even a non-null
        // initialText is ignored.
        if (hasInitialText)
            inputEditText.setText(initialText);
        inputEditText.setSingleLine();
        // Focus comes before showSoftInput, because the keyboard request targets the focused
        // field.
        inputEditText.requestFocus();
        showKeyboard();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_input_text_sticker, container, false);
    }

    @Override
    public void onDestroy() {
        inputEditText.clearFocus();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Runs on every stop, including when the user leaves the app, not only when the screen is
        // closed.
        hideKeyboard(inputEditText);
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // popBackStack is queued, not run at once, so the listener receives the text while
            // this fragment is still attached. Nothing is reported when no listener was given.
            case R.id.btn_save_input:
                if (textListener != null) {
                    requireActivity().getSupportFragmentManager().popBackStack();
                    inputEditText.clearFocus();
                    textListener.onTextEntered(inputEditText.getText().toString(), hasInitialText);
                }
                break;
            case R.id.btn_close_input:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
        // Runs after either button, whichever branch was taken.
        hideKeyboard(inputEditText);
    }

    @Override
    public void onPermissionGranted() {

    }

    public interface TextInputListener {
        public void onTextEntered(String text, boolean hasInitialText);
    }
}
