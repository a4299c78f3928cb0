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

/**
 * Base for fragments that ask for runtime permissions. Subclasses supply onPermissionGranted.
 */
public abstract class BasePermissionFragment extends Fragment {
    protected ImageHelper helper;
    private AlertDialog dialog;

    /**
     * When a rationale is due, the request is sent only after the positive button. Cancel has no
     * listener, so it just closes without requesting. Otherwise the request goes out at once,
     * tagged with requestCode.
     */
    protected void requestPermission(final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(w2(),
                permission)) {

            showRationaleDialog(Z2(R.string.permission_title_rationale), rationale,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(w2(),
                                    new String[]{permission},
                                    requestCode);
                        }
                    }, Z2(R.string.label_ok), null, Z2(R.string.label_cancel));

        } else {
            ActivityCompat.requestPermissions(w2(),
                    new String[]{permission},
                    requestCode);
        }
    }

    /**
     * The built dialog is kept in a field so a later lifecycle call can dismiss it if it is still
     * showing.
     */
    protected void showRationaleDialog(@Nullable String title, @Nullable String message,
                                       @Nullable DialogInterface.OnClickListener positiveListener, @NonNull String positiveText,
                                       @Nullable DialogInterface.OnClickListener negativeListener, @NonNull String negativeText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(M4(), R.style.MyDialogThemeWhite);
        builder.K(title);
        builder.n(message);
        builder.C(positiveText, positiveListener);
        builder.s(negativeText, negativeListener);
        dialog = builder.O();
    }

    @Override
    public void J3(Bundle savedInstanceState) {
        super.J3(savedInstanceState);
        f5(true);
        helper = new ImageHelper().init(D2());
    }


    @Override
    public void i4() {
        super.i4();
        // The field stays null until a rationale dialog has been built, hence the check.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public abstract void onPermissionGranted();
}
