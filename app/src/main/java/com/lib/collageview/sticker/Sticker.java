/*
 * Base for overlays drawn above a collage: subclasses supply content size, drawing and a copy, and
 * this class keeps the shared placement matrix and opacity. Every transform posts a change onto
 * the matrix in view coordinates, with scaling, turning and flipping done about the current centre
 * so the sticker stays put, then asks the collage view to redraw. draw, getCorners, getCenter and
 * contains all go through the same matrix, so hit tests match what is drawn.
 */
package com.lib.collageview.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.lib.collageview.CollageView;

/**
 * A sticker over the collage: content of its own size, placed by a matrix (move, scale, turn,
 * flip), drawn with an opacity of 0..255.
 */
public abstract class Sticker {

    protected final CollageView collageView;
    protected final Matrix matrix = new Matrix();
    /**
     * 0 is invisible and 255 opaque; used as the alpha of the layer in draw.
     */
    private int opacity = 255;

    public Sticker(CollageView collageView) {
        this.collageView = collageView;
    }

    public abstract float getContentWidth();

    public abstract float getContentHeight();

    /**
     * Draws the content in its own coordinates, 0..width and 0..height.
     */
    protected abstract void drawContent(Canvas canvas);

    /**
     * A new sticker with the same content (not placement).
     */
    protected abstract Sticker newCopy();

    public Matrix getMatrix() {
        return matrix;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
        collageView.invalidate();
    }

    public void draw(Canvas canvas) {
        // The layer applies opacity to the content as a whole; restoring to its count also undoes
        // the concat, so the matrix does not affect later drawing.
        int layer = canvas.saveLayerAlpha(null, opacity);
        canvas.concat(matrix);
        drawContent(canvas);
        canvas.restoreToCount(layer);
    }

    /**
     * The four corners in view coordinates: top left, top right, bottom right, bottom left.
     */
    public float[] getCorners() {
        float w = getContentWidth(), h = getContentHeight();
        float[] corners = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(corners);
        return corners;
    }

    public float[] getCenter() {
        float[] center = {getContentWidth() / 2, getContentHeight() / 2};
        matrix.mapPoints(center);
        return center;
    }

    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // Maps the touch back into content coordinates, so a turned or flipped sticker is tested
        // against its own rectangle rather than an axis-aligned box.
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return new RectF(0, 0, getContentWidth(), getContentHeight()).contains(point[0], point[1]);
    }

    /**
     * Puts the content at the centre of the view, width a third of the view's.
     */
    public void placeAtCenter() {
        // Example: view 900 by 600 and content 150 by 100 give scale 2, size 300 by 200 and offset
        // (300, 200).
        float scale = collageView.getWidth() / 3f / getContentWidth();
        matrix.setScale(scale, scale);
        matrix.postTranslate((collageView.getWidth() - getContentWidth() * scale) / 2,
                (collageView.getHeight() - getContentHeight() * scale) / 2);
    }

    /**
     * Wraps change as move the centre to the origin, apply change, move back, then appends it
     * after the current matrix, so the centre maps to itself.
     */
    private void postAboutCenter(Matrix change) {
        float[] center = getCenter();
        Matrix about = new Matrix(change);
        about.preTranslate(-center[0], -center[1]);
        about.postTranslate(center[0], center[1]);
        matrix.postConcat(about);
        collageView.invalidate();
    }

    public void scaleAndRotate(float scale, float degrees) {
        Matrix change = new Matrix();
        change.setScale(scale, scale);
        change.postRotate(degrees);
        postAboutCenter(change);
    }

    public void translate(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        collageView.invalidate();
    }

    /**
     * Adds an identical sticker on top of this one.
     */
    public void copy() {
        // Placement and opacity are copied exactly, so the copy covers the original until it is
        // moved.
        Sticker sticker = newCopy();
        sticker.matrix.set(matrix);
        sticker.opacity = opacity;
        collageView.addSticker(sticker);
    }

    /**
     * Adds a copy moved 20 dp right and down.
     */
    public void duplicate() {
        Sticker sticker = newCopy();
        // 20 dp in pixels; density 3 gives a 60 px shift.
        float offset = 20 * collageView.getResources().getDisplayMetrics().density;
        sticker.matrix.set(matrix);
        sticker.matrix.postTranslate(offset, offset);
        sticker.opacity = opacity;
        collageView.addSticker(sticker);
    }

    public void flipVertical() {
        Matrix change = new Matrix();
        change.setScale(1, -1);
        postAboutCenter(change);
    }

    public void mirrorHorizontal() {
        Matrix change = new Matrix();
        change.setScale(-1, 1);
        postAboutCenter(change);
    }

    public void flipMirror() {
        mirrorHorizontal();
    }

    /**
     * Back to scale 1 at the same place and turn.
     */
    public void resetSize() {
        float[] values = new float[9];
        matrix.getValues(values);
        // The length of the matrix's first column is the uniform scale whatever the rotation;
        // scale 2 turned 30 degrees gives hypot 2, and scaling by 1/2 about the centre brings it
        // back to 1.
        float scale = (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
        scaleAndRotate(1 / scale, 0);
    }

    public void rotateLeft() {
        scaleAndRotate(1, -90);
    }

    public void rotateRight() {
        scaleAndRotate(1, 90);
    }
}
