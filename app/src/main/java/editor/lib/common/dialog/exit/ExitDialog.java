/*
 * Builds an exit confirmation alert: the exit button calls the listener's onCancel, and the
 * keep-editing button just closes the dialog.
 */
package editor.lib.common.dialog.exit;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.app.editor.photoeditor.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Asks before an editor is left and its edit dropped. Confirming calls the listener's onCancel.
 */
public class ExitDialog extends DialogFragment {

    protected ExitListener listener;

    /**
     * The listener is kept in a field, not in the arguments, so it lives only on this instance.
     */
    public static ExitDialog newInstance(ExitListener listener, UnifiedNativeAd nativeAd) {
        ExitDialog dialog = new ExitDialog();
        dialog.listener = listener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both buttons dismiss the dialog after their click; only the positive one also reaches
        // the listener.
        return new AlertDialog.Builder(requireActivity(), R.style.MyDialogThemeWhite)
                .setMessage(R.string.exit_editor)
                .setPositiveButton(R.string.exit, (dialog, which) -> listener.onCancel())
                .setNegativeButton(R.string.keep_editing, null)
                .create();
    }

    public interface ExitListener {
        void onCancel();
    }
}
