/*
 * Draws a drawable resource as a sticker, sizing it once when the resource is set so that
 * StickerView can scale and place it.
 */
package com.evbero.photocollege.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A sticker showing a drawable, first drawn about 120dp wide.
 */
public class ImageStickerView extends StickerView {
    private Drawable drawable;
    private float width, height;

    public ImageStickerView(Context context) {
        super(context);
    }

    public void setImageResource(int resId) {
        drawable = getResources().getDrawable(resId);
        // The width is 120dp in pixels, and the height keeps the drawable's aspect ratio: at
        // density 2, a 300x200 drawable gives 240 by 160.
        width = 120 * getResources().getDisplayMetrics().density;
        height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        drawable.setBounds(0, 0, (int) width, (int) height);
        invalidate();
    }

    @Override
    protected float getContentWidth() {
        return width;
    }

    @Override
    protected float getContentHeight() {
        return height;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // setImageResource must run before the first draw, because drawable is unset until then.
        drawable.draw(canvas);
    }
}
