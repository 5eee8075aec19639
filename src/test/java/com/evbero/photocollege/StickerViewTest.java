/*
 * Tests how an image sticker answers touch: taps, drags and its corner handles. Each test adds the
 * sticker to a 480 by 480 layout with place, feeds it synthetic touch sequences through drag, and
 * reads pixels from a drawing of the layout to find where its handles ended up.
 */
package com.evbero.photocollege;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.appstarworld.pip.collage.R;
import com.evbero.photocollege.sticker.ImageStickerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A sticker 120 px wide in a 480 px layout: its handles sit at its corners, 60 px from its centre. */
public class StickerViewTest extends EditorTestBase {
    private final FrameLayout layout = new FrameLayout(RuntimeEnvironment.getApplication());
    private final ImageStickerView sticker = new ImageStickerView(RuntimeEnvironment.getApplication());
    private final List<View> clicked = new ArrayList<>();

    private void place() {
        sticker.setImageResource(R.drawable.sticker1_1);
        // Records every view the sticker reports as clicked, so tests can count selections.
        sticker.setOnStickerClickListener(clicked::add);
        layout.addView(sticker);
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 480);
    }

    /**
     * Sends down, two moves and up straight to the sticker, 10 ms apart; with equal start and end
     * points it is a press and release on one spot.
     */
    private void drag(float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        sticker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        sticker.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        sticker.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
        sticker.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void aTapSelectsButADragMovesWithoutSelecting() throws Exception {
        place();
        tap(sticker);
        assertEquals(List.of(sticker), clicked);
        // Moves the centre from (240, 240) to (340, 240), 100 px to the right.
        drag(240, 240, 340, 240);
        // Still one: the drag did not report a click.
        assertEquals(1, clicked.size());
        sticker.setControlItemsHidden(false);
        // With the centre at (340, 240), the red handle sits 60 px up and left at (280, 180) and
        // the blue one 60 px down and right at (400, 300).
        assertEquals(Color.RED, draw(layout).getPixel(280, 180));
        assertEquals(Color.BLUE, draw(layout).getPixel(400, 300));
    }

    @Test
    public void theCornerHandlesScaleAndRemove() throws Exception {
        place();
        sticker.setControlItemsHidden(false);
        // Pulls the blue handle at (300, 300) to (360, 360), doubling its distance from the centre
        // (240, 240) from 60 to 120 px on each axis.
        drag(300, 300, 360, 360);
        assertEquals(Color.BLUE, draw(layout).getPixel(360, 360));
        // The red handle follows to (120, 120), the opposite corner at the new size.
        assertEquals(Color.RED, draw(layout).getPixel(120, 120));
        // Pressing the red handle without moving removes the sticker from its layout.
        drag(120, 120, 120, 120);
        assertNull(sticker.getParent());
    }
}
