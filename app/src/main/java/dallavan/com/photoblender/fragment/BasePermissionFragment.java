/*
 * Base for fragments that ask for one runtime permission. requestPermission either asks the system
 * at once or first shows a rationale dialog whose OK button makes the request. The dialog is kept
 * in a field so onStop can dismiss it when the screen stops. Subclasses implement
 * onPermissionGranted; this class itself never calls it.
 */
package dallavan.com.photoblender.fragment;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import dallavan.com.photoblender.utils.ImageHelper;

import com.app.editor.photoeditor.R;

public abstract class BasePermissionFragment extends Fragment {
    protected ImageHelper adHelper;
    /**
     * Only the latest dialog from showRationaleDialog is tracked, so onStop does not dismiss an
     * earlier one that is still showing.
     */
    private AlertDialog dialog;

    protected void requestPermission(final String permission, String rationale, final int requestCode) {
        // True when the user has denied this permission before without choosing not to be asked
        // again, so an explanation comes first.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                permission)) {

            // Cancel has a null listener, so it only closes the dialog and no request is made.
            showRationaleDialog(getString(R.string.permission_title_rationale), rationale,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{permission},
                                    requestCode);
                        }
                    }, getString(R.string.label_ok), null, getString(R.string.label_cancel));

        } else {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{permission},
                    requestCode);
        }
    }

    protected void showRationaleDialog(@Nullable String title, @Nullable String message,
                                       @Nullable DialogInterface.OnClickListener positiveListener, @NonNull String positiveText,
                                       @Nullable DialogInterface.OnClickListener negativeListener, @NonNull String negativeText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.MyDialogThemeWhite);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, positiveListener);
        builder.setNegativeButton(negativeText, negativeListener);
        dialog = builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Each fragment builds its own adHelper from the context at creation.
        adHelper = new ImageHelper().init(getContext());
    }


    @Override
    public void onStop() {
        super.onStop();
        // Dismissing here keeps the dialog from outliving the stopped screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public abstract void onPermissionGranted();
}
