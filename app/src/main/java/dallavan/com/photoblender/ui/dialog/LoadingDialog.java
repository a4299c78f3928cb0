/*
 * Progress dialog that draws its own layout, with a text line and a loading indicator, over a
 * transparent window background. Both factory methods return it indeterminate and not cancelable,
 * so the user cannot dismiss it and code must close it.
 */
package dallavan.com.photoblender.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import dallavan.com.photoblender.custom.indicators.AVLoadingIndicatorView;

import com.app.editor.photoeditor.R;

public class LoadingDialog extends ProgressDialog {

    /**
     * Set only by the constructor that takes a message; the other constructors leave it null, so
     * the text line shows empty.
     */
    private String message;

    public LoadingDialog(Context context) {
        super(context);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public LoadingDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    public static ProgressDialog create(Context context) {
        ProgressDialog dialog = new LoadingDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }

    public static ProgressDialog createWithMessage(Context context, String message) {
        ProgressDialog dialog = new LoadingDialog(context, message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent background lets only the custom layout show, without the default dialog
        // frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.custom_progress_dialog);
        TextView textMessage = findViewById(R.id.text_message);
        textMessage.setText(message);
        AVLoadingIndicatorView avLoadingIndicatorView = findViewById(R.id.avloading_indicators);
    }
}
