// Stand-in for the maker's ad library (com.dallavan.core): the exit dialog, without its ad, rating and more-apps parts.
package com.dallavan.core;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class ExitDialog {

    private final Context context;
    private final OnExitListener listener;

    private ExitDialog(Context context, OnExitListener listener) {
        this.context = context;
        this.listener = listener;
    }

    // Asks "Exit?"; Yes calls the listener, No just closes. Returns true: the dialog was shown.
    public boolean show() {
        new AlertDialog.Builder(context)
                .setTitle("Exit?")
                .setMessage("Do you want to leave the app?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onExit();
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
        return true;
    }

    public static class Builder {

        private final Context context;
        private final OnExitListener listener;

        public Builder(Context context, String adUnitId, OnExitListener listener) {
            this.context = context;
            this.listener = listener;
        }

        // This stand-in has no rating part.
        public Builder setShowRating(boolean showRating) {
            return this;
        }

        // This stand-in has no more-apps part.
        public Builder setShowMoreApps(boolean showMoreApps) {
            return this;
        }

        public ExitDialog build() {
            return new ExitDialog(context, listener);
        }
    }
}
