/*
 * Draws its string into a new bitmap each time the text, colour, size, padding, typeface or shader
 * changes. It hands that bitmap to setContent, so the item grows or shrinks around its centre.
 * Until setText gives it a string, the setters only store their values.
 */
package dallavan.com.photoblender.custom.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;

/**
 * One line of text laid over the photo, drawn into a bitmap with its padding around it. Size and
 * padding are in sp.
 */
public class TextItem extends CollageItem {

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private String text;
    private float textSize = 22;
    private float padding = 0;

    public TextItem(CollageView collageView) {
        super(collageView);
        // scaledDensity, so sizes follow the user's font scale.
        density = collageView.getResources().getDisplayMetrics().scaledDensity;
    }

    @Override
    public ItemType getType() {
        return ItemType.TEXT;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        render();
    }

    public void setColor(int color) {
        paint.setColor(color);
        render();
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(int size) {
        textSize = size;
        render();
    }

    public float getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
        render();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        render();
    }

    /**
     * A pattern to fill the letters with; null goes back to the plain colour.
     */
    public void setShader(Shader shader) {
        paint.setShader(shader);
        render();
    }

    public TextPaint getPaintSettings() {
        return paint;
    }

    private void render() {
        if (text == null) {
            return;
        }
        paint.setTextSize(textSize * density);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float space = padding * density;
        int width = (int) Math.ceil(paint.measureText(text) + 2 * space);
        // Example: size 22 and padding 5 at scaledDensity 2 give 44 px text and 10 px of space.
        // The bitmap is then the text's measured width plus 20, and its ascent-to-descent height
        // plus 20.
        int height = (int) Math.ceil(metrics.descent - metrics.ascent + 2 * space);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        // ascent is negative, so space - ascent puts the baseline low enough for the tallest
        // letters to clear the top padding.
        new Canvas(bitmap).drawText(text, space, space - metrics.ascent, paint);
        setContent(bitmap);
    }
}
