// Stand-in for the maker's ad library (com.dallavan.core): its small dialogs; here only the one telling the user a permission was denied.
package com.dallavan.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

public class DialogHelper {

    private DialogHelper() {
    }

    // Settings opens this app's system settings page, its result coming back with requestCode;
    // Cancel calls cancelListener.
    public static void showPermissionDeniedDialog(final Activity activity, final int requestCode,
                                                  DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(activity)
                .setTitle("Permission needed")
                .setMessage("This app needs access to your storage to open and save photos. "
                        + "You can allow it in Settings.")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivityForResult(intent, requestCode);
                    }
                })
                .setNegativeButton("Cancel", cancelListener)
                .show();
    }
}
