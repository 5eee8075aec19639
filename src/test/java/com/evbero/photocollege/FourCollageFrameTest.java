package com.evbero.photocollege;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.appstarworld.pip.collage.R;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.evbero.photocollege.collage.FourCollageFrame;
import com.evbero.photocollege.edit.FilterActivity;
import com.evbero.photocollege.sticker.ImageStickerView;
import com.evbero.photocollege.sticker.TextStickerView;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FourCollageFrameTest extends EditorTestBase {
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, 0xFFFF8000};
    private static final int[] SLOTS = {R.id.img_main1, R.id.img_main2, R.id.img_main3, R.id.img_main4};
    private static final int[] EMPTY = {R.id.img_main_select1, R.id.img_main_select2, R.id.img_main_select3, R.id.img_main_select4};
    private final String[] paths = new String[COLORS.length];

    private FourCollageFrame openFrame(int frame) throws Exception {
        for (int k = 0; k < COLORS.length; k++) {
            paths[k] = photo("p" + k, COLORS[k]);
        }
        return open(FourCollageFrame.class, "Position", frame, paths);
    }

    private static String copy(int slot) {
        return new File(storage(), ".pipcollagetemp/IMG" + (slot + 1) + ".jpeg").getPath();
    }

    private static int inverse(int color) {
        return 0xFF000000 | ~color;
    }

    private static int centreOf(View view) {
        return draw(view).getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    public void opensFrameWithItsPhotos() throws Exception {
        FourCollageFrame editor = openFrame(5);
        for (int k = 0; k < SLOTS.length; k++) {
            assertColor(COLORS[k], centreColor(copy(k)));
            View slot = editor.findViewById(SLOTS[k]);
            assertEquals(View.VISIBLE, slot.getVisibility());
            assertColor(COLORS[k], centreOf(slot));
            assertEquals(View.GONE, editor.findViewById(EMPTY[k]).getVisibility());
        }
        assertEquals(View.GONE, editor.findViewById(R.id.processLout).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rlout_background).getVisibility());
        ImageView layer = editor.findViewById(R.id.BackgroundBlurLayer);
        assertEquals(R.drawable.blur_layer, shadowOf(layer.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void deleteThenTapFillsEachSlotFromThePicker() throws Exception {
        FourCollageFrame editor = openFrame(0);
        for (int k = 0; k < SLOTS.length; k++) {
            longPress(editor.findViewById(SLOTS[k]));
            chooseInDialog(3);
            assertEquals(View.GONE, editor.findViewById(SLOTS[k]).getVisibility());
            assertEquals(View.VISIBLE, editor.findViewById(EMPTY[k]).getVisibility());

            editor.findViewById(EMPTY[k]).performClick();
            pick(editor, paths[(k + 1) % SLOTS.length]);
            assertEquals(View.VISIBLE, editor.findViewById(SLOTS[k]).getVisibility());
            assertEquals(View.GONE, editor.findViewById(EMPTY[k]).getVisibility());
            assertColor(COLORS[(k + 1) % SLOTS.length], centreColor(copy(k)));
        }
    }

    @Test
    public void changeReplacesEachSlotsPhoto() throws Exception {
        FourCollageFrame editor = openFrame(0);
        for (int k = 0; k < SLOTS.length; k++) {
            longPress(editor.findViewById(SLOTS[k]));
            chooseInDialog(1);
            pick(editor, paths[(k + 1) % SLOTS.length]);
            assertColor(COLORS[(k + 1) % SLOTS.length], centreColor(copy(k)));
        }
    }

    @Test
    public void editAppliesTheFilterToItsOwnSlotOnly() throws Exception {
        FourCollageFrame editor = openFrame(0);
        for (int k = 0; k < SLOTS.length; k++) {
            longPress(editor.findViewById(SLOTS[k]));
            chooseInDialog(0);
            runForResult(editor, FilterActivity.class, filter -> {
                ((RadioGroup) filter.findViewById(R.id.filter_group)).check(R.id.filter_invert);
                filter.findViewById(R.id.filter_done).performClick();
            });
            for (int j = 0; j < SLOTS.length; j++) {
                assertColor(j <= k ? inverse(COLORS[j]) : COLORS[j], centreColor(copy(j)));
            }
        }
    }

    @Test
    public void aCancelledFilterChangesNothing() throws Exception {
        FourCollageFrame editor = openFrame(0);
        longPress(editor.findViewById(SLOTS[3]));
        chooseInDialog(0);
        runForResult(editor, FilterActivity.class, FilterActivity::onBackPressed);
        assertColor(COLORS[3], centreColor(copy(3)));
    }

    @Test
    public void setAsBlurBackgroundBlursThatPhoto() throws Exception {
        FourCollageFrame editor = openFrame(0);
        longPress(editor.findViewById(SLOTS[3]));
        chooseInDialog(2);
        assertColor(COLORS[3], centreOf(editor.findViewById(R.id.img_blur)));
    }

    @Test
    public void rotateTurnsOnlyThatSlotByQuarterTurns() throws Exception {
        FourCollageFrame editor = openFrame(0);
        SubsamplingScaleImageView slot = editor.findViewById(SLOTS[2]);
        longPress(slot);
        chooseInDialog(4);
        assertEquals(90, slot.getOrientation());
        assertEquals(0, ((SubsamplingScaleImageView) editor.findViewById(SLOTS[3])).getOrientation());
    }

    @Test
    public void backgroundCardSetsGalleryPhotoColourAndSets() throws Exception {
        FourCollageFrame editor = openFrame(0);
        ImageView blur = editor.findViewById(R.id.img_blur);
        editor.findViewById(R.id.card_view_unselect1).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.gridviewForBOSTCatagory).getVisibility());

        tapRow(editor, R.id.gridviewForBOSTCatagory, 0);
        pick(editor, paths[1]);
        assertColor(COLORS[1], centreOf(blur));

        tapRow(editor, R.id.gridviewForBOSTCatagory, 1);
        pickGreen(editor);
        assertNull(blur.getDrawable());
        assertEquals(Color.GREEN, ((ColorDrawable) blur.getBackground()).getColor());

        tapRow(editor, R.id.gridviewForBOSTCatagory, 2);
        tapRow(editor, R.id.gridviewForBOSTItem, 0);
        assertEquals(R.drawable.bg1_1, shadowOf(blur.getDrawable()).getCreatedFromResId());
        editor.findViewById(R.id.back).performClick();
        tapRow(editor, R.id.gridviewForBOSTCatagory, 3);
        tapRow(editor, R.id.gridviewForBOSTItem, 1);
        assertEquals(R.drawable.bg2_2, shadowOf(blur.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void overlayCardSetsNoneOrAnOverlayOfEachSet() throws Exception {
        FourCollageFrame editor = openFrame(0);
        ImageView overlay = editor.findViewById(R.id.Overlay);
        editor.findViewById(R.id.card_view_unselect2).performClick();
        tapRow(editor, R.id.gridviewForBOSTCatagory, 1);
        tapRow(editor, R.id.gridviewForBOSTItem, 0);
        assertEquals(R.drawable.overlay1_1, shadowOf(overlay.getDrawable()).getCreatedFromResId());
        editor.findViewById(R.id.back).performClick();
        tapRow(editor, R.id.gridviewForBOSTCatagory, 2);
        tapRow(editor, R.id.gridviewForBOSTItem, 2);
        assertEquals(R.drawable.overlay2_3, shadowOf(overlay.getDrawable()).getCreatedFromResId());
        editor.findViewById(R.id.back).performClick();
        tapRow(editor, R.id.gridviewForBOSTCatagory, 0);
        assertEquals(R.drawable.none, shadowOf(overlay.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void stickerCardAddsStickersAndATapSelectsOne() throws Exception {
        FourCollageFrame editor = openFrame(0);
        FrameLayout stickers = editor.findViewById(R.id.StickerLayout);
        editor.findViewById(R.id.card_view_unselect3).performClick();
        tapRow(editor, R.id.gridviewForBOSTCatagory, 0);
        tapRow(editor, R.id.gridviewForBOSTItem, 0);
        editor.findViewById(R.id.back).performClick();
        tapRow(editor, R.id.gridviewForBOSTCatagory, 1);
        tapRow(editor, R.id.gridviewForBOSTItem, 0);
        assertEquals(2, stickers.getChildCount());
        ImageStickerView first = (ImageStickerView) stickers.getChildAt(0);
        ImageStickerView second = (ImageStickerView) stickers.getChildAt(1);

        tap(first);
        assertTrue(first.isControlItemsShown());
        assertFalse(second.isControlItemsShown());
        tap(second);
        assertFalse(first.isControlItemsShown());
        assertTrue(second.isControlItemsShown());
    }

    @Test
    public void textCardAddsTheChosenTextOnlyWhenDone() throws Exception {
        FourCollageFrame editor = openFrame(0);
        FrameLayout texts = editor.findViewById(R.id.TextLayout);
        editor.findViewById(R.id.card_view_unselect4).performClick();
        finishAnimations();
        runForResult(editor, TextFormatActivity.class, TextFormatActivity::onBackPressed);
        assertEquals(0, texts.getChildCount());

        editor.findViewById(R.id.card_view_unselect4).performClick();
        finishAnimations();
        runForResult(editor, TextFormatActivity.class, EditorTestBase::chooseRedSerifHello);
        assertEquals(1, texts.getChildCount());
        assertTextSticker((TextStickerView) texts.getChildAt(0));
    }

    @Test
    public void menuSaveWritesTheCollageAndOpensTheShareScreen() throws Exception {
        FourCollageFrame editor = openFrame(0);
        shadowOf(editor).clickMenuItem(R.id.save);
        File[] saved = saved();
        assertEquals(1, saved.length);
        for (int color : COLORS) {
            assertTrue(holds(saved[0].getPath(), color));
        }
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        assertEquals(saved[0].getPath(), share.getStringExtra("ImagePath"));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backOffersSaveThenShare() throws Exception {
        FourCollageFrame editor = openFrame(0);
        editor.onBackPressed();
        tapDialogButton("Save");
        assertEquals(1, saved().length);
        assertTrue(holds(saved()[0].getPath(), COLORS[3]));
        tapDialogButton("Share");
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        assertEquals(saved()[0].getPath(), share.getStringExtra("ImagePath"));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backSaveThenNotNowCloses() throws Exception {
        FourCollageFrame editor = openFrame(0);
        editor.onBackPressed();
        tapDialogButton("Save");
        tapDialogButton("Not now");
        assertTrue(editor.isFinishing());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void backExitClosesWithoutSaving() throws Exception {
        FourCollageFrame editor = openFrame(0);
        editor.onBackPressed();
        tapDialogButton("Exit");
        assertTrue(editor.isFinishing());
        assertEquals(0, saved().length);
    }
}
