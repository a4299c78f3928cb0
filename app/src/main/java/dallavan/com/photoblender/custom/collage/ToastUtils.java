/*
 * Posts a short toast to the activity's UI thread, so it can be called from any thread; the given
 * context builds the toast.
 */
package dallavan.com.photoblender.custom.collage;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts, shown on the UI thread.
 */
public class ToastUtils {

    public static void show(Context context, Activity activity, String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
