/*
 * Custom View that lays out a collage. setLayoutStyle or setChangedLayout supplies an SVGItem,
 * layoutSlots maps its polygons into PhotoView shapes for the current size, gap and corner
 * settings, and updatePhotos decodes bitmaps into those slots on a background task. drawCollage
 * paints the layers for both onDraw and saveCollage, leaving out selection marks when saving.
 * Touches run through findTouchTarget on down, onDrag once the finger leaves the touch slop, and
 * onRelease on up, which reports focus, swaps and edits through CollageListener. photoViewList and
 * stickerViewList each keep a current index that drawing and the menu actions read.
 */
package com.lib.collageview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.lib.collageview.helpers.svg.SVGItem;
import com.lib.collageview.listener.CollageListener;
import com.lib.collageview.sticker.Sticker;
import com.lib.collageview.sticker.photo.PhotoSticker;
import com.lib.collageview.sticker.text.TextSticker;
import com.lib.collageview.utils.bitmap.BitmapUtils;
import com.lib.collageview.views.list.PhotoViewList;
import com.lib.collageview.views.list.StickerViewList;
import com.lib.collageview.views.photo.PhotoView;

import java.util.ArrayList;
import java.util.List;

import dallavan.com.photoblender.utils.BitmapSaveTask;

/**
 * A collage: photo slots shaped by the paths of an SVG template over a background and a frame,
 * with stickers on top. Drawing order: background (colour, tiled pattern or gallery picture),
 * frame (colour or tiled pattern, none by default), the slots with their borders, the magazine
 * picture, the stickers. Touch selects slots and stickers, pans and zooms a slot's photo, drags a
 * photo onto another slot to swap them, and moves, scales and turns stickers by their handles.
 */
public class CollageView extends View {

    /**
     * Sentinel for frameColor meaning no frame colour; drawCollage skips the frame layer when
     * frameColor holds it and framePattern is null.
     */
    public static final int NO_COLOR = 30212;
    /**
     * Focus codes passed to CollageListener.onFocusedView, chosen in onRelease, addSticker and
     * refreshLayout.
     */
    public static final int FOCUS_NONE = -1;
    public static final int FOCUS_PHOTO_STICKER = 258;
    public static final int FOCUS_TEXT_STICKER = 274;
    public static final int FOCUS_PHOTO = 290;
    public static final int FOCUS_EMPTY_PHOTO = 306;

    private static final int SELECTION_COLOR = 0xFF2196F3;
    private static final int DELETE_COLOR = 0xFFF44336;
    /**
     * The largest gap as a fraction of the view's shorter side; setFrameBorder scales it down from
     * the slider.
     */
    private static final float MAX_GAP = 0.06f;
    /**
     * The corner radius at a full corner slider, as a fraction of each slot's shorter side.
     */
    private static final float MAX_CORNER = 0.25f;
    /**
     * The step of moveUpPhoto and moveDownPhoto, in the same units onDrag passes to PhotoView.move
     * (drag distance over slot size), so one nudge is 5 % of the slot's height.
     */
    private static final float NUDGE = 0.05f;

    private final float density;
    private CollageListener listener;
    private SVGItem svgItem;
    private final PhotoViewList photoViewList = new PhotoViewList();
    /**
     * Photos removed when a template with fewer slots is chosen, kept so that a later switch to
     * more slots can bring them back.
     */
    private final List<PhotoView> parkedPhotoViews = new ArrayList<>();
    private final StickerViewList stickerViewList = new StickerViewList();
    private int displayWidth;
    private int displayHeight;
    private int typeCollage;
    private float ratio;
    /**
     * A fraction of the shorter view side, from 0 to MAX_GAP.
     */
    private float gap;
    /**
     * From 0 to 1, set by the corner slider.
     */
    private float cornerFraction;
    private int backgroundColor = Color.WHITE;
    private Bitmap backgroundPattern;
    private Bitmap bgGallery;
    /**
     * Only held for callers through its getter and setter; drawing never reads it.
     */
    private Bitmap originBgGallery;
    private int frameColor = NO_COLOR;
    private Bitmap framePattern;
    private Bitmap magazine;
    /**
     * Lets refreshLayout report FOCUS_NONE only once for this view.
     */
    private boolean firstFocusSent;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // Touch state.
    private static final int TOUCH_NONE = 0, TOUCH_SLOT = 1, TOUCH_STICKER = 2, TOUCH_STICKER_HANDLE = 3,
            TOUCH_STICKER_DELETE = 4;
    private int touchMode;
    private int touchIndex = -1;
    /**
     * A snapshot of the touched slot's content at ACTION_DOWN; onRelease restores it to undo the
     * drag's pan before a swap.
     */
    private final PhotoView touchedBefore = new PhotoView(0);
    /**
     * downX and downY decide whether the touch slop was passed; lastX and lastY give the change
     * since the previous move event.
     */
    private float downX, downY, lastX, lastY;
    /**
     * The previous distance and angle, measured either between two fingers or from the sticker
     * centre to its handle.
     */
    private float lastSpan, lastAngle;
    private boolean moved;
    /**
     * Together with lastTappedSticker, detects a second tap on the same sticker within the
     * double-tap timeout.
     */
    private long lastStickerTapTime;
    private int lastTappedSticker = -1;

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Density is cached for the dp sizes: the 2 dp selection stroke, the 12 dp handles and the
        // value passed to each new PhotoView.
        density = getResources().getDisplayMetrics().density;
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(2 * density);
        selectionPaint.setColor(SELECTION_COLOR);
    }

    public void setCollageListener(CollageListener listener) {
        this.listener = listener;
    }

    /**
     * The screen size; photos are decoded no larger than needed for it.
     */
    public void setDisplaySize(int width, int height) {
        displayWidth = width;
        displayHeight = height;
    }

    public void setTypeCollage(int type) {
        typeCollage = type;
    }

    public PhotoViewList getPhotoViewList() {
        return photoViewList;
    }

    public StickerViewList getStickerViewList() {
        return stickerViewList;
    }

    // ---- Layout

    /**
     * Width over height; the view measures itself to the largest box of that ratio.
     */
    public void setCollageViewRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Shrinks one side to fit the ratio. At 1080 x 1500 with ratio 1.0, 1080 > 1500 is false,
        // so the height becomes 1080; with ratio 0.5, 1080 > 750, so the width becomes 750. A
        // ratio of 0 keeps the size the parent gave.
        if (ratio > 0) {
            int width = getMeasuredWidth(), height = getMeasuredHeight();
            if (width > height * ratio) {
                width = Math.round(height * ratio);
            } else {
                height = Math.round(width / ratio);
            }
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Slot shapes are in pixels, so they must be recomputed whenever the size changes.
        layoutSlots();
    }

    /**
     * Recomputes the slots from the template and the view size, and redraws. The first call also
     * reports "nothing selected", which shows the collage menu.
     */
    public void refreshLayout() {
        layoutSlots();
        invalidate();
        if (!firstFocusSent && listener != null) {
            firstFocusSent = true;
            // Posted so the listener runs after this call and the current layout pass have
            // finished.
            post(() -> listener.onFocusedView(FOCUS_NONE));
        }
    }

    /**
     * One empty slot per template path.
     */
    public void setLayoutStyle(SVGItem svgItem) {
        this.svgItem = svgItem;
        // Parked photos are dropped too, so a later switch to more slots only adds empty ones.
        photoViewList.clear();
        parkedPhotoViews.clear();
        for (int i = 0; i < svgItem.getPhotoCount(); i++) {
            photoViewList.add(new PhotoView(3 * density));
        }
        // No slot is selected in a fresh layout.
        photoViewList.setCurrentIndex(-1);
        layoutSlots();
        invalidate();
    }

    /**
     * Another template. The photos are kept in slot order. With fewer slots, empty slots go first
     * (highest index first), then photos from the end are parked; with more, parked photos come
     * back (last parked first) and empty slots fill the rest.
     */
    public void setChangedLayout(SVGItem svgItem) {
        this.svgItem = svgItem;
        int count = svgItem.getPhotoCount();
        int size = photoViewList.size();
        if (size > count) {
            int surplus = size - count;
            // Counting down keeps the lower indexes valid while removing. Example: slots [A,
            // empty, B, empty] to a 1-slot template: surplus 3, indexes 3 and 1 are removed
            // (surplus 1), then B is parked from the end, leaving [A].
            for (int i = size - 1; i >= 0 && surplus > 0; i--) {
                if (photoViewList.get(i).isEmpty()) {
                    photoViewList.remove(i);
                    surplus--;
                }
            }
            for (; surplus > 0; surplus--) {
                parkedPhotoViews.add(photoViewList.remove(photoViewList.size() - 1));
            }
        } else if (size < count) {
            int missing = count - size;
            // Continuing the example with 3 slots: missing 2, B returns from the end of the parked
            // list, one new empty slot follows, and [A, B, empty] results. Parked photos that did
            // not fit are dropped by the clear below; with an equal count the parked list is kept.
            for (int i = parkedPhotoViews.size() - 1; i >= 0 && missing > 0; i--, missing--) {
                photoViewList.add(parkedPhotoViews.get(i));
            }
            for (; missing > 0; missing--) {
                photoViewList.add(new PhotoView(3 * density));
            }
            parkedPhotoViews.clear();
        }
        // The selection is cleared because its index may now point at another slot or at none.
        photoViewList.setCurrentIndex(-1);
        layoutSlots();
        invalidate();
    }

    /**
     * The same slots in the shapes of a template made for another ratio, at that ratio.
     */
    public void setChangedRatioTemplate(SVGItem svgItem, float ratio) {
        // Unlike setChangedLayout, it never adds or parks slots, so the counts must match.
        if (svgItem.getPhotoCount() != photoViewList.size()) {
            throw new IllegalArgumentException("The ratio template has another slot count");
        }
        this.svgItem = svgItem;
        setChangedRatioLayout(ratio);
    }

    /**
     * The current shapes stretched to a ratio: they follow the view's new size.
     */
    public void setChangedRatioLayout(float ratio) {
        // Recomputes from the current view size; onSizeChanged redoes it once the view has been
        // resized to a new measure.
        layoutSlots();
        invalidate();
    }

    /**
     * Places each slot: the template's viewBox stretched over the view, each shape shrunk about
     * its centre by half the gap, inside an outer edge of half the gap.
     */
    private void layoutSlots() {
        if (svgItem == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // half is half the gap in pixels: a gap of 0.06 on a 1000 x 800 view gives 0.06 * 800 / 2
        // = 24.
        float half = gap * Math.min(getWidth(), getHeight()) / 2;
        // The viewBox is stretched over the view minus a margin of half on each side: width 1000
        // and viewBox width 100 give sx = (1000 - 48) / 100 = 9.52.
        float sx = (getWidth() - 2 * half) / svgItem.getWidth();
        float sy = (getHeight() - 2 * half) / svgItem.getHeight();
        List<List<float[]>> polygons = svgItem.getPolygons();
        // Stops at the shorter of slots and polygons, so extra slots keep their previous shapes.
        for (int i = 0; i < photoViewList.size() && i < polygons.size(); i++) {
            List<float[]> source = polygons.get(i);
            RectF box = SVGItem.bounds(source);
            float cx = half + box.centerX() * sx, cy = half + box.centerY() * sy;
            // Each shape loses half on every side about its centre, so neighbouring shapes end up
            // a full gap apart: a box 50 wide becomes 476 px, scaled by (476 - 48) / 476. A box
            // narrower than 2 * half collapses to zero width.
            float kx = Math.max(0, box.width() * sx - half * 2) / (box.width() * sx);
            float ky = Math.max(0, box.height() * sy - half * 2) / (box.height() * sy);
            List<float[]> placed = new ArrayList<>();
            for (float[] points : source) {
                float[] mapped = new float[points.length];
                for (int p = 0; p < points.length; p += 2) {
                    // Maps the template point to view pixels, then pulls it towards the box centre
                    // by kx and ky.
                    mapped[p] = cx + (half + points[p] * sx - cx) * kx;
                    mapped[p + 1] = cy + (half + points[p + 1] * sy - cy) * ky;
                }
                placed.add(mapped);
            }
            RectF bounds = SVGItem.bounds(placed);
            // The radius comes from the placed bounds: cornerFraction 1 on a 400 x 300 slot gives
            // 0.25 * 300 = 75 px.
            photoViewList.get(i).setShape(placed, cornerFraction * MAX_CORNER * Math.min(bounds.width(), bounds.height()));
        }
    }

    /**
     * From the margin slider, which sends max - progress: the gap is (max - value) / (max - min)
     * of the largest gap, 6 % of the shorter side.
     */
    public void setFrameBorder(int value, int min, int max) {
        // With min 0 and max 100, a value of 100 gives no gap and 50 gives 0.03; max == min gives
        // 0 instead of dividing by zero.
        gap = max == min ? 0 : MAX_GAP * (max - value) / (max - min);
        layoutSlots();
        invalidate();
    }

    /**
     * From the corner slider: the slots' corner radius is value / max of a quarter of each slot's
     * shorter side.
     */
    public void setBackgroundBorder(int value, int min, int max) {
        // A value of 50 out of 100 gives 0.5, half the largest radius; a max of 0 gives 0 instead
        // of dividing by zero, and min is not used.
        cornerFraction = max == 0 ? 0 : (float) value / max;
        layoutSlots();
        invalidate();
    }

    // ---- Photos

    /**
     * Loads each path into the slot of the same position in indexes (null empties the slot), off
     * the UI thread. A slot that runs out of memory is reported.
     */
    public void updatePhotos(ArrayList<Integer> indexes, ArrayList<String> paths) {
        // Decodes no larger than half the longer screen side: 1080 x 1920 gives 960. It is at
        // least 1 when setDisplaySize was never called. indexes must have an entry for each path.
        int maxSize = Math.max(1, Math.max(displayWidth, displayHeight) / 2);
        new AsyncTask<Void, Void, Bitmap[]>() {
            // Filled on the worker thread and read in onPostExecute, which runs only after
            // doInBackground has returned.
            private final List<Integer> failed = new ArrayList<>();

            @Override
            protected Bitmap[] doInBackground(Void... voids) {
                Bitmap[] bitmaps = new Bitmap[paths.size()];
                for (int i = 0; i < paths.size(); i++) {
                    try {
                        // Only OutOfMemoryError is caught; the entry then stays null, so
                        // onPostExecute passes null to that slot as well as reporting it.
                        bitmaps[i] = paths.get(i) == null ? null : BitmapUtils.decodeSampled(paths.get(i), maxSize);
                    } catch (OutOfMemoryError e) {
                        failed.add(indexes.get(i));
                    }
                }
                return bitmaps;
            }

            @Override
            protected void onPostExecute(Bitmap[] bitmaps) {
                for (int i = 0; i < bitmaps.length; i++) {
                    int index = indexes.get(i);
                    // Skips indexes that are gone, since the slot list may have shrunk while
                    // decoding.
                    if (index < photoViewList.size()) {
                        photoViewList.get(index).setBitmap(bitmaps[i]);
                        photoViewList.get(index).setChanged(false);
                    }
                }
                // One redraw for the whole batch, before the failures are reported.
                invalidate();
                for (int index : failed) {
                    if (listener != null) {
                        listener.onOutOfMemory(index);
                    }
                }
            }
        }.execute();
    }

    private PhotoView currentPhotoView() {
        int index = photoViewList.getCurrentIndex();
        // Returns null for no selection, a stale index or an empty slot, so the nudge, mirror and
        // turn actions do nothing then.
        if (index < 0 || index >= photoViewList.size() || photoViewList.get(index).isEmpty()) {
            return null;
        }
        return photoViewList.get(index);
    }

    public void moveUpPhoto() {
        PhotoView photoView = currentPhotoView();
        if (photoView != null) {
            photoView.move(0, -NUDGE);
            invalidate();
        }
    }

    public void moveDownPhoto() {
        PhotoView photoView = currentPhotoView();
        if (photoView != null) {
            photoView.move(0, NUDGE);
            invalidate();
        }
    }

    public void mirrorPhoto() {
        PhotoView photoView = currentPhotoView();
        if (photoView != null) {
            photoView.mirror();
            invalidate();
        }
    }

    public void rotatePhoto90() {
        PhotoView photoView = currentPhotoView();
        if (photoView != null) {
            photoView.rotate90();
            invalidate();
        }
    }

    /**
     * Swaps the photos (with their turn, zoom, move and border) of two slots.
     */
    public void swapPhotos(int first, int second) {
        // Both indexes must be valid slots; a fresh PhotoView holds the first slot's content while
        // the second slot's content moves in.
        PhotoView temp = new PhotoView(3 * density);
        temp.takeContent(photoViewList.get(first));
        photoViewList.get(first).takeContent(photoViewList.get(second));
        photoViewList.get(second).takeContent(temp);
        invalidate();
    }

    // ---- Frame, background, magazine

    public void setFrameColor(int color) {
        // A colour and a pattern exclude each other: setting one clears the other, so drawCollage
        // knows which to fill.
        frameColor = color;
        framePattern = null;
        invalidate();
    }

    public void setFramePattern(Bitmap pattern) {
        framePattern = pattern;
        frameColor = NO_COLOR;
        invalidate();
    }

    public int getFrameBorderColor() {
        return frameColor;
    }

    /**
     * The collage's own background colour (drawn by the view, not a background drawable).
     */
    @Override
    public void setBackgroundColor(int color) {
        // Clears the pattern, but setBackgroundPattern leaves the colour in place, so clearing the
        // pattern brings this colour back.
        backgroundColor = color;
        backgroundPattern = null;
        invalidate();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundPattern(Bitmap pattern) {
        backgroundPattern = pattern;
        invalidate();
    }

    public void setBgGallery(Bitmap bitmap) {
        // While set and not recycled, this picture replaces the background colour and pattern
        // entirely; passing null returns to them.
        bgGallery = bitmap;
        invalidate();
    }

    public Bitmap getBgGalleryBmp() {
        return bgGallery;
    }

    public void setOriginBgGalleryBmp(Bitmap bitmap) {
        // Only stored for callers; drawing uses bgGallery.
        originBgGallery = bitmap;
    }

    public Bitmap getOriginBgGalleryBmp() {
        return originBgGallery;
    }

    public void setMagazine(Bitmap bitmap) {
        // Drawn stretched over the whole view, above the slots and below the stickers.
        magazine = bitmap;
        invalidate();
    }

    // ---- Stickers

    public Sticker getCurrentSticker() {
        int index = stickerViewList.getCurrentIndex();
        return index < 0 || index >= stickerViewList.size() ? null : stickerViewList.get(index);
    }

    /**
     * Adds a sticker on top and selects it. A new picture sticker starts at the centre, a third of
     * the view wide, and is reported (258) once the current event is over; a text sticker starts
     * centred and its caller opens the text menu.
     */
    public void addSticker(Sticker sticker) {
        // An identity matrix marks a sticker that was never placed, so it is centred; a sticker
        // that already has a matrix keeps its place.
        if (sticker.getMatrix().isIdentity()) {
            sticker.placeAtCenter();
        }
        stickerViewList.add(sticker);
        stickerViewList.setCurrentIndex(stickerViewList.size() - 1);
        // Selecting the sticker clears the slot selection, so only one item is selected at a time.
        photoViewList.setCurrentIndex(-1);
        invalidate();
        if (sticker instanceof PhotoSticker && listener != null) {
            // Posted so the focus report comes after the current event; text stickers get no
            // report here.
            post(() -> listener.onFocusedView(FOCUS_PHOTO_STICKER));
        }
    }

    public void removeSticker() {
        int index = stickerViewList.getCurrentIndex();
        if (index >= 0 && index < stickerViewList.size()) {
            stickerViewList.remove(index);
        }
        // Cleared even when nothing was removed, so no stale index is left behind.
        stickerViewList.setCurrentIndex(-1);
        invalidate();
    }

    /**
     * Asks for new text for the selected text sticker.
     */
    public void editSticker() {
        if (getCurrentSticker() instanceof TextSticker && listener != null) {
            // Passes the sticker's index so the listener can find it in stickerViewList.
            listener.onInputTextSticker(stickerViewList.getCurrentIndex());
        }
    }

    public void flipHorizontal() {
        Sticker sticker = getCurrentSticker();
        if (sticker != null) {
            sticker.mirrorHorizontal();
        }
    }

    public void flipAllHorizontal() {
        for (Sticker sticker : stickerViewList) {
            sticker.mirrorHorizontal();
        }
    }

    public void flipAllVertical() {
        for (Sticker sticker : stickerViewList) {
            sticker.flipVertical();
        }
    }

    public void clearSelection() {
        photoViewList.setCurrentIndex(-1);
        // Nothing is redrawn here; onRelease invalidates after calling it.
        stickerViewList.setCurrentIndex(-1);
    }

    // ---- Drawing

    @Override
    protected void onDraw(Canvas canvas) {
        drawCollage(canvas, true);
    }

    private void drawCollage(Canvas canvas, boolean withSelection) {
        int width = getWidth(), height = getHeight();
        // Clears any shader left on the shared paint before the background picture is drawn with
        // it.
        fillPaint.setShader(null);
        if (bgGallery != null && !bgGallery.isRecycled()) {
            // Centre-crop: the larger scale covers the whole view. A 1000 x 1000 view with a 2000
            // x 1000 picture gives max(0.5, 1.0) = 1.0 and shifts x by (1000 - 2000) / 2 = -500.
            float scale = Math.max((float) width / bgGallery.getWidth(), (float) height / bgGallery.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate((width - bgGallery.getWidth() * scale) / 2, (height - bgGallery.getHeight() * scale) / 2);
            canvas.drawBitmap(bgGallery, matrix, fillPaint);
        } else {
            fill(canvas, backgroundPattern, backgroundColor);
        }
        // A frame fills the whole view over the background, so only the frame shows around and
        // between the slots.
        if (framePattern != null || frameColor != NO_COLOR) {
            fill(canvas, framePattern, frameColor);
        }
        for (int i = 0; i < photoViewList.size(); i++) {
            // Only the selected slot is marked, and never when saving.
            photoViewList.get(i).draw(canvas, withSelection && i == photoViewList.getCurrentIndex(), SELECTION_COLOR);
        }
        if (magazine != null && !magazine.isRecycled()) {
            canvas.drawBitmap(magazine, null, new RectF(0, 0, width, height), fillPaint);
        }
        for (Sticker sticker : stickerViewList) {
            sticker.draw(canvas);
        }
        Sticker current = getCurrentSticker();
        if (withSelection && current != null) {
            // The corners come as four x,y pairs in order; the modulo closes the outline from the
            // last corner back to the first.
            float[] c = current.getCorners();
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], selectionPaint);
            }
            float radius = handleRadius();
            handlePaint.setColor(DELETE_COLOR);
            // Corner 0 carries the delete handle and the third corner (c[4], c[5]) the
            // scale-and-turn handle; findTouchTarget tests the same two points.
            canvas.drawCircle(c[0], c[1], radius, handlePaint);
            handlePaint.setColor(SELECTION_COLOR);
            canvas.drawCircle(c[4], c[5], radius, handlePaint);
        }
    }

    private void fill(Canvas canvas, Bitmap pattern, int color) {
        if (pattern != null && !pattern.isRecycled()) {
            fillPaint.setShader(new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
            // The shader is cleared so that later drawing with fillPaint does not tile this
            // pattern.
            fillPaint.setShader(null);
        } else {
            canvas.drawColor(color);
        }
    }

    private float handleRadius() {
        return 12 * density;
    }

    // ---- Touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down and last positions are reset together, so the first move is measured
                // from the touch point.
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                findTouchTarget(x, y);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a two-finger gesture; span and angle always use
                // pointers 0 and 1.
                if (event.getPointerCount() == 2) {
                    lastSpan = span(event);
                    lastAngle = angle(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // moved latches once the finger leaves the touch slop around the down point, so a
                // small wobble still counts as a tap, and coming back inside the slop keeps
                // dragging.
                if (Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    moved = true;
                }
                if (moved) {
                    onDrag(event, x, y);
                }
                // These update even before moved is set, so the first drag step is only the
                // distance since the previous event, not the whole slop.
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                onRelease(x, y);
                // Reset after onRelease so that the next gesture starts from no target.
                touchMode = TOUCH_NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                touchMode = TOUCH_NONE;
                return true;
        }
        return true;
    }

    private void findTouchTarget(float x, float y) {
        touchMode = TOUCH_NONE;
        touchIndex = -1;
        // Handles are tested first and only on the selected sticker, with 1.5 times the drawn
        // radius as the hit area, so a handle over another sticker or a slot still wins.
        Sticker current = getCurrentSticker();
        if (current != null) {
            float[] c = current.getCorners();
            float radius = handleRadius() * 1.5f;
            if (Math.hypot(x - c[0], y - c[1]) <= radius) {
                touchMode = TOUCH_STICKER_DELETE;
                return;
            }
            if (Math.hypot(x - c[4], y - c[5]) <= radius) {
                touchMode = TOUCH_STICKER_HANDLE;
                float[] center = current.getCenter();
                // The handle gesture measures from the sticker centre, so pulling the handle away
                // from the centre scales up and moving it around the centre turns.
                lastSpan = (float) Math.hypot(x - center[0], y - center[1]);
                lastAngle = (float) Math.toDegrees(Math.atan2(y - center[1], x - center[0]));
                return;
            }
        }
        // The topmost sticker is tested first, since later stickers are drawn over earlier ones.
        for (int i = stickerViewList.size() - 1; i >= 0; i--) {
            if (stickerViewList.get(i).contains(x, y)) {
                touchMode = TOUCH_STICKER;
                touchIndex = i;
                return;
            }
        }
        touchIndex = slotAt(x, y);
        if (touchIndex >= 0) {
            touchMode = TOUCH_SLOT;
            // A snapshot taken before any pan, so a drag that ends in a swap can restore the photo
            // as it was placed.
            touchedBefore.takeContent(photoViewList.get(touchIndex));
        }
    }

    private int slotAt(float x, float y) {
        for (int i = photoViewList.size() - 1; i >= 0; i--) {
            if (photoViewList.get(i).contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    private void onDrag(MotionEvent event, float x, float y) {
        if (touchMode == TOUCH_STICKER) {
            Sticker sticker = stickerViewList.get(touchIndex);
            if (event.getPointerCount() >= 2) {
                float span = span(event), angle = angle(event);
                // The ratio of spans scales and the difference of angles turns: fingers going from
                // 100 to 150 px apart scale by 1.5.
                sticker.scaleAndRotate(span / lastSpan, angle - lastAngle);
                lastSpan = span;
                lastAngle = angle;
            } else {
                // Moves by the change since the previous event, not since the down point.
                sticker.translate(x - lastX, y - lastY);
            }
        } else if (touchMode == TOUCH_STICKER_HANDLE) {
            Sticker sticker = getCurrentSticker();
            float[] center = sticker.getCenter();
            float span = (float) Math.hypot(x - center[0], y - center[1]);
            float angle = (float) Math.toDegrees(Math.atan2(y - center[1], x - center[0]));
            // A handle going from 100 to 120 px from the centre and from 0 to 30 degrees scales by
            // 1.2 and turns by 30 degrees.
            sticker.scaleAndRotate(span / lastSpan, angle - lastAngle);
            lastSpan = span;
            lastAngle = angle;
        } else if (touchMode == TOUCH_SLOT && touchIndex == photoViewList.getCurrentIndex()
                && !photoViewList.get(touchIndex).isEmpty()) {
            // Pan or zoom the photo of the selected slot.
            PhotoView photoView = photoViewList.get(touchIndex);
            // Only an already selected, non-empty slot pans or zooms; dragging any other slot only
            // matters on release, as a possible swap.
            if (event.getPointerCount() >= 2) {
                float span = span(event);
                photoView.zoom(span / lastSpan);
                lastSpan = span;
            } else {
                RectF bounds = photoView.getBounds();
                // Moves in fractions of the slot: 20 px right in a 400 px wide slot is 0.05.
                photoView.move((x - lastX) / bounds.width(), (y - lastY) / bounds.height());
            }
            invalidate();
        }
    }

    private void onRelease(float x, float y) {
        // The delete handle acts on release, whether or not the finger moved.
        if (touchMode == TOUCH_STICKER_DELETE) {
            removeSticker();
            notifyFocus(FOCUS_NONE);
        } else if (touchMode == TOUCH_STICKER && !moved) {
            long now = System.currentTimeMillis();
            // A double tap needs the same sticker both times; each tap records the index and time
            // for the next one.
            boolean doubleTap = touchIndex == lastTappedSticker
                    && now - lastStickerTapTime < ViewConfiguration.getDoubleTapTimeout();
            lastTappedSticker = touchIndex;
            lastStickerTapTime = now;
            stickerViewList.setCurrentIndex(touchIndex);
            photoViewList.setCurrentIndex(-1);
            invalidate();
            Sticker sticker = stickerViewList.get(touchIndex);
            // A double tap on a text sticker asks for new text instead of reporting focus.
            if (doubleTap && sticker instanceof TextSticker) {
                listener.onInputTextSticker(touchIndex);
            } else {
                notifyFocus(sticker instanceof TextSticker ? FOCUS_TEXT_STICKER : FOCUS_PHOTO_STICKER);
            }
        } else if (touchMode == TOUCH_SLOT) {
            int target = slotAt(x, y);
            PhotoView photoView = photoViewList.get(touchIndex);
            // A swap needs a drag that ends over another slot and a photo in the touched slot; the
            // target may be empty, so a photo can also move into an empty slot.
            if (moved && target >= 0 && target != touchIndex && !photoView.isEmpty()) {
                // Swapped as placed before the drag, without the pan the drag made.
                photoView.takeContent(touchedBefore);
                swapPhotos(touchIndex, target);
                // The selection follows the photo to its new slot.
                photoViewList.setCurrentIndex(target);
                if (listener != null) {
                    // The listener gets the same two indexes the view swapped.
                    listener.swapPhotos(touchIndex, target);
                    listener.onPhotoViewEditor();
                }
            } else if (!moved) {
                stickerViewList.setCurrentIndex(-1);
                photoViewList.setCurrentIndex(touchIndex);
                invalidate();
                if (photoView.isEmpty()) {
                    notifyFocus(FOCUS_EMPTY_PHOTO);
                } else {
                    notifyFocus(FOCUS_PHOTO);
                    if (listener != null) {
                        // Only slots with a photo open the photo editor; an empty slot just
                        // reports its focus.
                        listener.onOpenPhotoEditor(touchIndex);
                    }
                }
            }
        } else if (touchMode == TOUCH_NONE && !moved) {
            clearSelection();
            invalidate();
            notifyFocus(FOCUS_NONE);
        }
    }

    private void notifyFocus(int type) {
        if (listener != null) {
            listener.onFocusedView(type);
        }
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        // In degrees, from pointer 0 to pointer 1, as atan2 gives it, between -180 and 180.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    // ---- Saving and release

    /**
     * Draws the collage without selection marks at the largest size of its ratio that fits in
     * width x height, saves it into MediaStore as the other editors do (BitmapSaveTask), and
     * reports its content URI.
     */
    public void saveCollage(int width, int height) {
        // The largest uniform scale that fits: a 1000 x 800 view into 2000 x 2000 gives min(2,
        // 2.5) = 2, so the bitmap is 2000 x 1600.
        float scale = Math.min((float) width / getWidth(), (float) height / getHeight());
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(Math.round(getWidth() * scale), Math.round(getHeight() * scale),
                    Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            // Only a failed allocation is reported here, and without a bitmap nothing is drawn or
            // saved.
            listener.onSaveFailed();
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas lets drawCollage work in view pixels while it fills the larger
        // bitmap.
        canvas.scale(scale, scale);
        drawCollage(canvas, false);
        // The view's context must be an Activity, since it is cast for BitmapSaveTask; the saved
        // URI reaches the listener as a string.
        new BitmapSaveTask((Activity) getContext(), bitmap, uri -> listener.onSaveImage(uri.toString())).execute();
    }

    /**
     * Recycles the photos and stickers' pictures and empties the lists.
     */
    public void releaseResources() {
        for (PhotoView photoView : photoViewList) {
            if (photoView.getBitmap() != null) {
                photoView.getBitmap().recycle();
            }
        }
        for (Sticker sticker : stickerViewList) {
            if (sticker instanceof PhotoSticker && ((PhotoSticker) sticker).getBitmap() != null) {
                ((PhotoSticker) sticker).getBitmap().recycle();
            }
        }
        // Once the lists are empty the view has no slots, so updatePhotos skips every index until
        // a new setLayoutStyle call.
        photoViewList.clear();
        parkedPhotoViews.clear();
        stickerViewList.clear();
    }
}
