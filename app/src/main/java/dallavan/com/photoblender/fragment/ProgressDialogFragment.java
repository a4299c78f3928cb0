/*
 * Blocking loading dialog with no title bar and a transparent window background, showing
 * fragment_progress_dialog with the Please string and a loading indicator. The user cannot dismiss
 * it: cancel and outside touches are disabled, and Back and Search are consumed, so the caller
 * must dismiss it when its work ends. newInstance attaches an empty arguments Bundle.
 */
package dallavan.com.photoblender.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import dallavan.com.photoblender.custom.indicators.AVLoadingIndicatorView;

import com.app.editor.photoeditor.R;

public class ProgressDialogFragment extends DialogFragment {

    /**
     * A fixed tag built from the class's simple name.
     */
    public static final String TAG = ProgressDialogFragment.class.getSimpleName();

    public static ProgressDialogFragment newInstance() {

        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Done here, before the fragment's view becomes the dialog content, because window
        // features must be requested before any content is added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Returning true consumes Back and Search so they cannot close the dialog; every
                // other key is passed on.
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        || (keyCode == KeyEvent.KEYCODE_SEARCH)) {
                    return true;
                }
                return false;
            }
        });

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params on the layout's root are not applied.
        View view = inflater.inflate(R.layout.fragment_progress_dialog, null, false);
        TextView textView = view.findViewById(R.id.crop_tv);
        textView.setText(R.string.Please);
        AVLoadingIndicatorView progressBar = view.findViewById(R.id.crop_loading);

        return view;
    }

}
