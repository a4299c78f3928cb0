// CPU stand-in for the GPU renderer (no OpenGL here): an ImageView showing the filter rendered with android.graphics.
package dallavan.com.lib_filter.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import dallavan.com.lib_filter.filter.gpu.base.GPUFilter;

/**
 * Shows an image with a filter applied. The image is rendered from a copy at most PREVIEW_SIZE
 * pixels long; a change of the filter or of its values shows on the next requestRender.
 */
public class GPUImageView extends ImageView {

    /**
     * The longest side of the rendered copy: a 4000 × 3000 image renders from 1024 × 768.
     */
    private static final int PREVIEW_SIZE = 1024;
    private Bitmap preview;
    private GPUFilter filter;

    public GPUImageView(Context context) {
        super(context);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap image) {
        preview = image;
        // A null image clears the copy, and requestRender then leaves the old picture on screen.
        int size = image == null ? 0 : Math.max(image.getWidth(), image.getHeight());
        if (size > PREVIEW_SIZE) {
            // max(1, ...) keeps a very thin side at least one pixel.
            preview = Bitmap.createScaledBitmap(image, Math.max(1, image.getWidth() * PREVIEW_SIZE / size),
                    Math.max(1, image.getHeight() * PREVIEW_SIZE / size), true);
        }
        requestRender();
    }

    public void setFilter(GPUFilter filter) {
        // Takes effect only at the next requestRender.
        this.filter = filter;
    }

    public GPUFilter getFilter() {
        return filter;
    }

    public void requestRender() {
        if (preview != null) {
            // The filter runs here, synchronously, on the whole copy at every render; with no
            // filter the copy is shown as is.
            setImageBitmap(filter == null ? preview : filter.apply(preview));
        }
    }
}
