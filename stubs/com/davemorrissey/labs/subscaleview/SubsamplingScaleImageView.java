// Stand-in for the zoomable photo view library: shows one photo centre-cropped, with drag to pan,
// pinch to zoom and a turn of 0, 90, 180 or 270 degrees.
package com.davemorrissey.labs.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SubsamplingScaleImageView extends View {

    /** Told, after setImage returns, whether the photo could be shown. */
    public interface e {
        /** The photo is ready to show. */
        void a();
        /** The photo has loaded. */
        void b();
        void a(Exception e);
        /** The photo could not be loaded. */
        void b(Exception e);
        void c(Exception e);
    }

    private static final int MAX_SIDE = 1024;
    private static final float MAX_ZOOM = 5f;

    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    private int orientation;
    private float zoom = 1f, panX, panY, lastX, lastY;
    private e listener;

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                float f = newZoom / zoom;
                // Keep the photo point under the fingers where it is.
                panX = detector.getFocusX() - (detector.getFocusX() - getWidth() / 2f - panX) * f - getWidth() / 2f;
                panY = detector.getFocusY() - (detector.getFocusY() - getHeight() / 2f - panY) * f - getHeight() / 2f;
                zoom = newZoom;
                invalidate();
                return true;
            }
        });
    }

    /** Loads the photo and resets pan and zoom; the listener hears about it once this returns. */
    public void setImage(a_2 source) {
        Bitmap decoded;
        try {
            decoded = decode(source.path);
        } catch (IOException e) {
            decoded = null;
        }
        a();
        bitmap = decoded;
        final boolean loaded = decoded != null;
        final String path = source.path;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (!loaded) {
                    listener.b(new Exception("Cannot decode " + path));
                } else {
                    listener.a();
                    listener.b();
                }
            }
        });
    }

    /** Decodes the file scaled down so its longer side is at most 1024 pixels. */
    private static Bitmap decode(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = new FileInputStream(path)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /** Clears the shown photo and its pan and zoom. */
    public void a() {
        bitmap = null;
        zoom = 1f;
        panX = 0;
        panY = 0;
        invalidate();
    }

    public void setOrientation(int degrees) {
        orientation = degrees;
        invalidate();
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOnImageEventListener(e listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Carry on from the finger that stays down.
                int kept = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(kept);
                lastY = event.getY(kept);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress()) {
                    panX += event.getX() - lastX;
                    panY += event.getY() - lastY;
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        boolean turned = orientation % 180 != 0;
        float shownWidth = turned ? bitmap.getHeight() : bitmap.getWidth();
        float shownHeight = turned ? bitmap.getWidth() : bitmap.getHeight();
        // Centre-crop, then the user's zoom; the pan keeps the photo covering the view.
        float scale = Math.max(getWidth() / shownWidth, getHeight() / shownHeight) * zoom;
        float maxPanX = Math.max(0, (shownWidth * scale - getWidth()) / 2);
        float maxPanY = Math.max(0, (shownHeight * scale - getHeight()) / 2);
        panX = Math.max(-maxPanX, Math.min(maxPanX, panX));
        panY = Math.max(-maxPanY, Math.min(maxPanY, panY));
        matrix.reset();
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postRotate(orientation);
        matrix.postScale(scale, scale);
        matrix.postTranslate(getWidth() / 2f + panX, getHeight() / 2f + panY);
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
