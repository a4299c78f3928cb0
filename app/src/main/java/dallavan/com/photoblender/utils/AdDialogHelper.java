/*
 * Builds the exit dialog so that it is tied to an AdDialogListener; from and newInstance give the
 * same result.
 */
package dallavan.com.photoblender.utils;

import editor.lib.common.dialog.exit.ExitDialog;

/**
 * The editors' exit dialog: confirming calls the listener's onExit.
 */
public class AdDialogHelper extends ExitDialog {

    public static AdDialogHelper newInstance(AdDialogListener listener) {
        AdDialogHelper dialog = new AdDialogHelper();
        // The method reference binds the given listener object, so ExitDialog's listener field
        // calls that object's onExit.
        dialog.listener = listener::onExit;
        return dialog;
    }

    public static AdDialogHelper from(AdDialogListener listener) {
        return newInstance(listener);
    }

    public interface AdDialogListener {
        void onExit();
    }
}
