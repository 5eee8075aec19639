package com.evbero.photocollege.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A sticker the editors add to a FrameLayout over the collage. The view fills its layout and
 * draws its content around a centre point at a scale; touches outside the content pass through.
 * A drag moves the sticker, a tap calls the sticker click listener with this view. When the
 * controls are shown, a border and two corner handles are drawn: the top-left one removes the
 * sticker from its layout, dragging the bottom-right one scales it.
 */
public abstract class StickerView extends View {
    private static final int NONE = 0, MOVE = 1, SCALE = 2, DELETE = 3;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private final int touchSlop;
    private final RectF bounds = new RectF();
    private boolean controlsShown;
    private OnClickListener stickerClickListener;
    private float centerX = -1, centerY, scale = 1;
    private int mode = NONE;
    private float downX, downY, lastX, lastY;
    private boolean dragged;

    public StickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.GRAY);
    }

    /** Width of the unscaled content in pixels. */
    protected abstract float getContentWidth();

    /** Height of the unscaled content in pixels. */
    protected abstract float getContentHeight();

    /** Draws the unscaled content with its top-left corner at (0, 0). */
    protected abstract void drawContent(Canvas canvas);

    public void setControlItemsHidden(boolean hidden) {
        controlsShown = !hidden;
        invalidate();
    }

    public boolean isControlItemsShown() {
        return controlsShown;
    }

    public void setOnStickerClickListener(OnClickListener listener) {
        stickerClickListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new sticker starts in the middle of its layout.
        if (centerX < 0) {
            centerX = w / 2f;
            centerY = h / 2f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updateBounds();
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        canvas.scale(scale, scale);
        drawContent(canvas);
        canvas.restore();
        if (controlsShown) {
            canvas.drawRect(bounds, borderPaint);
            handlePaint.setColor(Color.RED);
            canvas.drawCircle(bounds.left, bounds.top, handleRadius, handlePaint);
            handlePaint.setColor(Color.BLUE);
            canvas.drawCircle(bounds.right, bounds.bottom, handleRadius, handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                updateBounds();
                if (controlsShown && near(x, y, bounds.left, bounds.top)) {
                    mode = DELETE;
                } else if (controlsShown && near(x, y, bounds.right, bounds.bottom)) {
                    mode = SCALE;
                } else if (bounds.contains(x, y)) {
                    mode = MOVE;
                } else {
                    return false;
                }
                downX = lastX = x;
                downY = lastY = y;
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(x - downX, y - downY) > touchSlop) {
                    dragged = true;
                }
                if (mode == MOVE) {
                    centerX += x - lastX;
                    centerY += y - lastY;
                } else if (mode == SCALE) {
                    double before = Math.hypot(lastX - centerX, lastY - centerY);
                    if (before > 0) {
                        scale = Math.max(0.2f, (float) (scale * Math.hypot(x - centerX, y - centerY) / before));
                    }
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (mode == DELETE && near(x, y, bounds.left, bounds.top)) {
                    ((ViewGroup) getParent()).removeView(this);
                } else if (mode == MOVE && !dragged && stickerClickListener != null) {
                    stickerClickListener.onClick(this);
                }
                mode = NONE;
                return true;
            default:
                mode = NONE;
                return true;
        }
    }

    private void updateBounds() {
        float halfWidth = getContentWidth() * scale / 2, halfHeight = getContentHeight() * scale / 2;
        bounds.set(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
    }

    private boolean near(float x, float y, float handleX, float handleY) {
        return Math.hypot(x - handleX, y - handleY) <= 2 * handleRadius;
    }
}
