/*
 * Draws a single line of text as a sticker. Its content box follows the paint and the text, so a
 * new text or family changes the box that StickerView scales and hit-tests.
 */
package com.evbero.photocollege.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A sticker showing one line of text, in a colour and a font family.
 */
public class TextStickerView extends StickerView {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public TextStickerView(Context context) {
        super(context);
        textPaint.setColor(Color.BLACK);
        // The text starts black at 32sp, converted with the scaled density so that it follows the
        // user's font size setting.
        textPaint.setTextSize(32 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /** Uses the typeface of a font family name such as "serif". */
    public void setTextFamily(String family) {
        textPaint.setTypeface(Typeface.create(family, Typeface.NORMAL));
        invalidate();
    }

    @Override
    protected float getContentWidth() {
        // The width is the measured advance of the whole string, so an empty string gives zero
        // width.
        return textPaint.measureText(text);
    }

    @Override
    protected float getContentHeight() {
        return textPaint.descent() - textPaint.ascent();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // ascent is negative, so drawing the baseline at -ascent puts the top of the text at y =
        // 0, as drawContent requires.
        canvas.drawText(text, 0, -textPaint.ascent(), textPaint);
    }
}
