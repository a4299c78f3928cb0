/*
 * Keeps the text and its look in one Paint and derives the content box from it: the widest line by
 * the number of lines, each side padded by a quarter of the text size. Every change that can alter
 * that box runs through keepCenter, which shifts the inherited matrix so the sticker keeps its
 * centre, and drawContent then lays the lines out in the box. Size and style live in fields and
 * are pushed into the paint by applySize and applyStyle. Underline, colour, alpha, shadow and
 * texture are set on the paint directly.
 */
package com.lib.collageview.sticker.text;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.TypedValue;

import com.lib.collageview.CollageView;
import com.lib.collageview.sticker.Sticker;
import com.lib.collageview.stickers.text.TextSizeConstants;

/**
 * A text sticker: one or more lines in a typeface, size, colour (or a texture fill), style and
 * shadow. It keeps its centre when its text or size changes.
 */
public class TextSticker extends Sticker {

    /**
     * Codes for setTextStyle; each call flips that style on or off.
     */
    public static final int STYLE_BOLD = 17;
    public static final int STYLE_ITALIC = 18;
    public static final int STYLE_UNDERLINE = 19;

    /**
     * Both measuring and drawing use this paint, so any change to it also changes the content
     * size.
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private int textSize = TextSizeConstants.DEFAULT_TEXT_SIZE;
    private int paddingProgress;
    /**
     * Kept so applySize can rescale the shadow on a size change; transparent means there is no
     * shadow to rescale.
     */
    private int shadowColor = Color.TRANSPARENT;
    /**
     * Held until applyBackground runs; setting it alone changes nothing on screen.
     */
    private Bitmap backgroundBitmap;
    private Typeface typeface = Typeface.DEFAULT;
    private boolean bold;
    private boolean italic;

    public TextSticker(CollageView collageView) {
        super(collageView);
        textPaint.setColor(Color.BLACK);
        applySize();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        keepCenter(() -> this.text = text);
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    /**
     * A plain colour; it replaces a texture fill.
     */
    public void setTextColor(int color) {
        // setColor also replaces the alpha, so the opacity from setTextAlpha is saved and put
        // back. The shader is dropped because a shader fills the letters in place of the colour.
        int alpha = textPaint.getAlpha();
        textPaint.setShader(null);
        textPaint.setColor(color);
        textPaint.setAlpha(alpha);
        collageView.invalidate();
    }

    /**
     * The size in sp.
     */
    public void setTextSize(int size) {
        keepCenter(() -> {
            textSize = size;
            applySize();
        });
    }

    public int getSizeProgress() {
        // A position on a size bar whose 0 is MIN_TEXT_SIZE, so the default 22 sp gives 8.
        return textSize - TextSizeConstants.MIN_TEXT_SIZE;
    }

    public int getPaddingProgress() {
        return paddingProgress;
    }

    public void setTypeface(Typeface typeface) {
        keepCenter(() -> {
            this.typeface = typeface;
            applyStyle();
        });
    }

    /**
     * Toggles bold (17), italic (18) or underline (19).
     */
    public void setTextStyle(int style) {
        keepCenter(() -> {
            // Bold and italic are flags that applyStyle turns into a typeface. Underline is a
            // paint flag and is toggled directly. Any other code changes nothing but still
            // rebuilds the style.
            if (style == STYLE_BOLD) {
                bold = !bold;
            } else if (style == STYLE_ITALIC) {
                italic = !italic;
            } else if (style == STYLE_UNDERLINE) {
                textPaint.setUnderlineText(!textPaint.isUnderlineText());
            }
            applyStyle();
        });
    }

    public void setShadowColor(int color) {
        shadowColor = color;
        // The blur radius is a tenth of the pixel size, so 40 px text gets 4 px, with a fixed 2 px
        // offset right and down.
        textPaint.setShadowLayer(textPaint.getTextSize() / 10, 2, 2, color);
        collageView.invalidate();
    }

    /**
     * The text's own opacity, 0..1, under the sticker opacity.
     */
    public void setTextAlpha(float alpha) {
        // Maps 0..1 to 0..255, so 0.5 gives 128.
        textPaint.setAlpha(Math.round(alpha * 255));
        collageView.invalidate();
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        backgroundBitmap = bitmap;
    }

    /**
     * Fills the letters with the background texture set before.
     */
    public void applyBackground() {
        if (backgroundBitmap != null) {
            // Tiles the texture from the content origin in both directions; it stays until
            // setTextColor clears it.
            textPaint.setShader(new BitmapShader(backgroundBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            collageView.invalidate();
        }
    }

    private void applySize() {
        // Converts sp to pixels by the display's scaled density, so the size follows the user's
        // font scale.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                collageView.getResources().getDisplayMetrics()));
        // The shadow radius depends on the size, so it is recomputed here; a transparent shadow is
        // left alone.
        if (shadowColor != Color.TRANSPARENT) {
            textPaint.setShadowLayer(textPaint.getTextSize() / 10, 2, 2, shadowColor);
        }
    }

    private void applyStyle() {
        int style = (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0);
        textPaint.setTypeface(Typeface.create(typeface, style));
        // When the chosen face has no real bold or italic, the paint fakes it with extra stroke
        // weight or a -0.25 skew.
        textPaint.setFakeBoldText(bold && !textPaint.getTypeface().isBold());
        textPaint.setTextSkewX(italic && !textPaint.getTypeface().isItalic() ? -0.25f : 0);
    }

    /**
     * Runs a change of the content size and moves the sticker so that its centre stays.
     */
    private void keepCenter(Runnable change) {
        // Takes the centre before and after the change and moves the matrix by the difference, so
        // the sticker grows or shrinks around its centre. The change must touch only the content
        // size, never the matrix.
        float[] before = getCenter();
        change.run();
        float[] after = getCenter();
        matrix.postTranslate(before[0] - after[0], before[1] - after[1]);
        collageView.invalidate();
    }

    private String[] lines() {
        // A limit of -1 keeps trailing empty lines, so "a\n" is two lines and empty text is one
        // empty line.
        return text.split("\n", -1);
    }

    private float padding() {
        return textPaint.getTextSize() / 4;
    }

    @Override
    public float getContentWidth() {
        float width = 0;
        for (String line : lines()) {
            width = Math.max(width, textPaint.measureText(line));
        }
        // The width is at least half the text size, so empty text still has a box: at 40 px, 20 +
        // 2 × 10 = 40.
        return Math.max(width, textPaint.getTextSize() / 2) + 2 * padding();
    }

    @Override
    public float getContentHeight() {
        return lines().length * textPaint.getFontSpacing() + 2 * padding();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // ascent is negative, so the first baseline sits the padding plus the font's ascent below
        // the top.
        float y = padding() - metrics.ascent;
        float width = getContentWidth();
        for (String line : lines()) {
            // Each line is centred in the padded width: a width of 120 and a line of 80 give x =
            // 20.
            canvas.drawText(line, (width - textPaint.measureText(line)) / 2, y, textPaint);
            y += textPaint.getFontSpacing();
        }
    }

    /**
     * Centred at its own size.
     */
    @Override
    public void placeAtCenter() {
        // Sets rather than adds the translation, which drops any earlier move, turn or scale in
        // the matrix.
        matrix.setTranslate((collageView.getWidth() - getContentWidth()) / 2,
                (collageView.getHeight() - getContentHeight()) / 2);
    }

    @Override
    protected Sticker newCopy() {
        // The constructor's setup is overwritten. The fields are copied, and paint.set copies
        // colour, shader, shadow, typeface and flags in one step. The texture bitmap is shared,
        // not duplicated.
        TextSticker sticker = new TextSticker(collageView);
        sticker.text = text;
        sticker.textSize = textSize;
        sticker.paddingProgress = paddingProgress;
        sticker.shadowColor = shadowColor;
        sticker.backgroundBitmap = backgroundBitmap;
        sticker.typeface = typeface;
        sticker.bold = bold;
        sticker.italic = italic;
        sticker.textPaint.set(textPaint);
        return sticker;
    }
}
