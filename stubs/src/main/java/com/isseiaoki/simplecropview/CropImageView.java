// Stand-in for SimpleCropView's CropImageView (not served): a bitmap with a movable crop frame of a chosen ratio, and the crop inside it.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Completable;
import io.reactivex.Single;

public class CropImageView extends AppCompatImageView {

    private static final int NONE = -1, MOVE = 4;
    /**
     * The frame cannot shrink below 16 bitmap px a side here, while SimpleCropView's default
     * minimum is 50 dp on screen.
     */
    private static final float MIN_FRAME = 16;

    private Bitmap bitmap;
    /**
     * The crop frame in bitmap px.
     */
    private final RectF frame = new RectF();
    private CropMode cropMode = CropMode.FREE;
    private float ratioX = 1, ratioY = 1;
    private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS;
    /**
     * What the finger holds: a corner (0 top left, 1 top right, 2 bottom left, 3 bottom right),
     * the whole frame, or nothing.
     */
    private int touched = NONE;
    private final float[] lastPoint = new float[2];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        resetFrame();
    }

    public RectF getActualCropRect() {
        return new RectF(frame);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        resetFrame();
    }

    public void setCustomRatio(int ratioX, int ratioY) {
        this.ratioX = ratioX;
        this.ratioY = ratioY;
        cropMode = CropMode.CUSTOM;
        resetFrame();
    }

    public void setHandleShowMode(ShowMode mode) {
        handleShowMode = mode;
        invalidate();
    }

    /**
     * Turns the image clockwise and frames it anew.
     */
    public void rotateImage(RotateDegrees degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees.getValue());
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    /**
     * The image inside the frame; in CIRCLE mode, what lies outside the circle is transparent.
     */
    public Bitmap getCroppedBitmap() {
        return bitmap == null ? null : crop(bitmap, 1);
    }

    public CropRequest crop(Uri sourceUri) {
        return new CropRequest(sourceUri);
    }

    public SaveRequest save(Bitmap image) {
        return new SaveRequest(image);
    }

    public LoadRequest load(Uri sourceUri) {
        return new LoadRequest(sourceUri);
    }

    /**
     * Crops image, which is this view's bitmap scaled by scale, at the frame.
     */
    private Bitmap crop(Bitmap image, float scale) {
        Rect rect = new Rect();
        new RectF(frame.left * scale, frame.top * scale, frame.right * scale, frame.bottom * scale).round(rect);
        if (!rect.intersect(0, 0, image.getWidth(), image.getHeight())) {
            return null;
        }
        Bitmap cropped = Bitmap.createBitmap(image, rect.left, rect.top, rect.width(), rect.height());
        if (cropMode != CropMode.CIRCLE) {
            return cropped;
        }
        Bitmap circle = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circle);
        Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, rect.width(), rect.height()), circlePaint);
        circlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(cropped, 0, 0, circlePaint);
        return circle;
    }

    /**
     * Width to height of the frame, or 0 when it is free.
     */
    private float getRatio() {
        switch (cropMode) {
            case FIT_IMAGE:
                return bitmap.getWidth() / (float) bitmap.getHeight();
            case CIRCLE:
                return 1;
            case CUSTOM:
                return ratioX / ratioY;
            default:
                return 0;
        }
    }

    /**
     * The largest frame of the ratio, centred on the image.
     */
    private void resetFrame() {
        if (bitmap == null) {
            frame.setEmpty();
            return;
        }
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float ratio = getRatio();
        float fw = w, fh = h;
        if (ratio > 0 && w / h > ratio) {
            fw = h * ratio;
        } else if (ratio > 0) {
            fh = w / ratio;
        }
        frame.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
        invalidate();
    }

    /**
     * Bitmap px to view px.
     */
    private Matrix getDrawMatrix() {
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        Matrix matrix = getDrawMatrix();
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF view = new RectF();
        matrix.mapRect(image);
        matrix.mapRect(view, frame);
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(image, Path.Direction.CW);
        if (cropMode == CropMode.CIRCLE) {
            outside.addOval(view, Path.Direction.CW);
        } else {
            outside.addRect(view, Path.Direction.CW);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xAA000000);
        canvas.drawPath(outside, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
        // No guide lines are drawn here, while SimpleCropView can draw a three-by-three grid
        // inside the frame.
        canvas.drawRect(view, paint);
        if (handleShowMode == ShowMode.SHOW_ALWAYS || (handleShowMode == ShowMode.SHOW_ON_TOUCH && touched != NONE)) {
            paint.setStyle(Paint.Style.FILL);
            float radius = getHandleSize() / 2;
            canvas.drawCircle(view.left, view.top, radius, paint);
            canvas.drawCircle(view.right, view.top, radius, paint);
            canvas.drawCircle(view.left, view.bottom, radius, paint);
            canvas.drawCircle(view.right, view.bottom, radius, paint);
        }
    }

    private float getHandleSize() {
        return 24 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        Matrix matrix = getDrawMatrix();
        RectF view = new RectF();
        matrix.mapRect(view, frame);
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touched = findTouched(view, event.getX(), event.getY());
                lastPoint[0] = point[0];
                lastPoint[1] = point[1];
                invalidate();
                return touched != NONE;
            case MotionEvent.ACTION_MOVE:
                if (touched == MOVE) {
                    float dx = Math.max(-frame.left, Math.min(bitmap.getWidth() - frame.right, point[0] - lastPoint[0]));
                    float dy = Math.max(-frame.top, Math.min(bitmap.getHeight() - frame.bottom, point[1] - lastPoint[1]));
                    frame.offset(dx, dy);
                } else if (touched != NONE) {
                    moveCorner(point[0], point[1]);
                }
                lastPoint[0] = point[0];
                lastPoint[1] = point[1];
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touched = NONE;
                invalidate();
                return true;
        }
        return false;
    }

    private int findTouched(RectF view, float x, float y) {
        float[][] corners = {{view.left, view.top}, {view.right, view.top}, {view.left, view.bottom}, {view.right, view.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.hypot(x - corners[i][0], y - corners[i][1]) <= getHandleSize()) {
                return i;
            }
        }
        return view.contains(x, y) ? MOVE : NONE;
    }

    /**
     * Moves the held corner to (x, y) in bitmap px; the opposite corner stays, and the frame keeps
     * its ratio and stays on the image.
     */
    private void moveCorner(float x, float y) {
        boolean left = touched == 0 || touched == 2;
        boolean top = touched < 2;
        float anchorX = left ? frame.right : frame.left;
        float anchorY = top ? frame.bottom : frame.top;
        float maxW = left ? anchorX : bitmap.getWidth() - anchorX;
        float maxH = top ? anchorY : bitmap.getHeight() - anchorY;
        float fw = Math.min(maxW, Math.max(MIN_FRAME, Math.abs(x - anchorX)));
        float fh = Math.min(maxH, Math.max(MIN_FRAME, Math.abs(y - anchorY)));
        float ratio = getRatio();
        if (ratio > 0 && fw / fh > ratio) {
            fw = fh * ratio;
        } else if (ratio > 0) {
            fh = fw / ratio;
        }
        frame.set(left ? anchorX - fw : anchorX, top ? anchorY - fh : anchorY,
                left ? anchorX : anchorX + fw, top ? anchorY : anchorY + fh);
    }

    /**
     * Decodes the image at uri, down-sampled to fit maxSize px on its longer side.
     */
    private Bitmap decode(Uri uri, int maxSize) throws Exception {
        // The EXIF orientation is not read here, while SimpleCropView turns the decoded image
        // upright by it.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    public class CropRequest {
        private final Uri sourceUri;

        CropRequest(Uri sourceUri) {
            this.sourceUri = sourceUri;
        }

        /**
         * Crops the full-size image at the uri where the frame lies on the shown image.
         */
        public Single<Bitmap> executeAsSingle() {
            return Single.fromCallable(() -> {
                Bitmap full = decode(sourceUri, Integer.MAX_VALUE);
                return crop(full, full.getWidth() / (float) bitmap.getWidth());
            });
        }
    }

    public class SaveRequest {
        private final Bitmap image;
        private Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;

        SaveRequest(Bitmap image) {
            this.image = image;
        }

        public SaveRequest compressFormat(Bitmap.CompressFormat format) {
            this.format = format;
            return this;
        }

        public Single<Uri> executeAsSingle(Uri saveUri) {
            return Single.fromCallable(() -> {
                try (OutputStream out = getContext().getContentResolver().openOutputStream(saveUri)) {
                    image.compress(format, 100, out);
                }
                return saveUri;
            });
        }
    }

    public class LoadRequest {
        private final Uri sourceUri;
        private boolean useThumbnail;
        private RectF initialFrameRect;

        LoadRequest(Uri sourceUri) {
            this.sourceUri = sourceUri;
        }

        /**
         * With true, the image is loaded at most at the view's size.
         */
        public LoadRequest useThumbnail(boolean useThumbnail) {
            this.useThumbnail = useThumbnail;
            return this;
        }

        /**
         * The frame to show, in bitmap px; null keeps the default frame.
         */
        public LoadRequest initialFrameRect(RectF initialFrameRect) {
            this.initialFrameRect = initialFrameRect;
            return this;
        }

        public Completable executeAsCompletable() {
            return Completable.fromAction(() -> {
                int viewSize = Math.max(getWidth(), getHeight());
                Bitmap image = decode(sourceUri, useThumbnail && viewSize > 0 ? viewSize : Integer.MAX_VALUE);
                post(() -> {
                    setImageBitmap(image);
                    if (initialFrameRect != null) {
                        frame.set(initialFrameRect);
                    }
                });
            });
        }
    }

    public enum CropMode {
        /**
         * There are fewer modes than in SimpleCropView, which also has fixed ratios such as
         * square, 4:3 and 16:9, and a circle frame that crops a square image.
         */
        FIT_IMAGE, FREE, CUSTOM, CIRCLE
    }

    public enum ShowMode {
        SHOW_ALWAYS, SHOW_ON_TOUCH, NOT_SHOW
    }

    public enum RotateDegrees {
        /**
         * Only a clockwise quarter turn exists here; SimpleCropView also offers 180 and 270
         * degrees and their counter-clockwise forms.
         */
        ROTATE_90D(90);

        private final int value;

        RotateDegrees(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
