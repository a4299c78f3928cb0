/*
 * Renders a view into a PNG under target/screens, relative to the working directory, and returns
 * the file so a test keeps a picture of what it checked.
 */
package dallavan.com.photoblender;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Test helper: pictures of views.
 */
public class TestScreens {

    /**
     * Draws the view into a PNG under target/screens.
     */
    public static File screenshot(View view, String name) throws Exception {
        // Width zero means no layout has run, and createBitmap throws on a zero size, so the view
        // first gets exactly 1080 by 1920.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
