/*
 * Builds and shows an alert in the MyDialogThemeWhite style with the given message and one OK
 * button, which calls the given listener; the dialog closes on OK either way.
 */
package dallavan.com.photoblender.custom.collage;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.app.editor.photoeditor.R;

/**
 * A message dialog with an OK button.
 */
public class DialogUtils {

    public static void show(Activity activity, String message, DialogInterface.OnClickListener ok) {
        new AlertDialog.Builder(activity, R.style.MyDialogThemeWhite)
                .setMessage(message)
                .setPositiveButton(R.string.ok, ok)
                .show();
    }
}
