/*
 * Drives the filter panel of an editor that EditorHost opens on a solid photo. Choosing list item
 * 1 must turn the preview grey, and after save the photo as well. Choosing item 2 and then exiting
 * must leave the current photo object untouched.
 */
package dallavan.com.lib_filter.filter;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.app.editor.photoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import dallavan.com.photoblender.activity.FunctionActivity;
import dallavan.com.photoblender.fragment.EditorHost;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditFilterFragmentTest {

    private static final int PHOTO = Color.rgb(180, 100, 60);

    @Test
    public void monoPreviewsAndAppliesAndCancelLeavesThePhoto() throws Exception {
        FunctionActivity function = EditorHost.open(3, EditorHost.solid(PHOTO));
        EditorHost.click(function, R.id.btn_Filter);
        EditorHost.tap(function, R.id.filter_recycler, 1);
        ImageView preview = function.findViewById(R.id.img_filter_preview);
        // The expected grey equals 0.2126*180 + 0.7152*100 + 0.0722*60 ≈ 114.1, and near() accepts
        // 2 either way.
        int mono = Color.rgb(114, 114, 114);
        assertTrue(EditorHost.near(((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(80, 50), mono, 2));
        EditorHost.click(function, R.id.btn_filter_save);
        Bitmap filtered = EditorHost.photo(function);
        assertTrue(EditorHost.near(filtered.getPixel(80, 50), mono, 2));

        // Sepia, then cancel: the photo stays as it was.
        EditorHost.click(function, R.id.btn_Filter);
        EditorHost.tap(function, R.id.filter_recycler, 2);
        EditorHost.click(function, R.id.btn_filter_exit);
        // assertSame requires the very bitmap that was saved before, so exit must neither copy nor
        // replace the photo.
        assertSame(filtered, EditorHost.photo(function));
    }
}
