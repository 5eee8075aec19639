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
import com.evbero.photocollege.collage.SixCollageFrame;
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

public class SixCollageFrameTest extends EditorTestBase {
    private static final int[] COLORS = {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW, Color.CYAN, Color.MAGENTA};
    private static final int[] SLOTS = {R.id.img_main1, R.id.img_main2, R.id.img_main3, R.id.img_main4, R.id.img_main5, R.id.img_main6};
    private static final int[] EMPTY = {R.id.img_main_select1, R.id.img_main_select2, R.id.img_main_select3,
            R.id.img_main_select4, R.id.img_main_select5, R.id.img_main_select6};
    private static final int GREY = 0xFF808080;

    private SixCollageFrame openFrame(int frame) throws Exception {
        String[] paths = new String[6];
        for (int k = 0; k < 6; k++) {
            paths[k] = photo("photo" + k, COLORS[k]);
        }
        return open(SixCollageFrame.class, "Position", frame, paths);
    }

    private static String copy(int k) {
        return new File(storage(), ".pipcollagetemp/IMG" + (k + 1) + ".jpeg").getPath();
    }

    private static int shown(View view) {
        return draw(view).getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private static void assertSlots(SixCollageFrame editor, int[] expected) {
        for (int k = 0; k < 6; k++) {
            View slot = editor.findViewById(SLOTS[k]);
            assertEquals(View.VISIBLE, slot.getVisibility());
            assertEquals(View.GONE, editor.findViewById(EMPTY[k]).getVisibility());
            assertColor(expected[k], centreColor(copy(k)));
            assertColor(expected[k], shown(slot));
        }
    }

    @Test
    public void opensFrameWithItsPhotos() throws Exception {
        SixCollageFrame editor = openFrame(3);
        assertSlots(editor, COLORS);
        assertEquals(View.GONE, editor.findViewById(R.id.processLout).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rlout_background).getVisibility());
    }

    @Test
    public void deleteThenTapRefillsEachSlotFromThePicker() throws Exception {
        SixCollageFrame editor = openFrame(0);
        String grey = photo("grey", GREY);
        int[] expected = COLORS.clone();
        for (int k = 0; k < 6; k++) {
            longPress(editor.findViewById(SLOTS[k]));
            chooseInDialog(3);
            assertEquals(View.GONE, editor.findViewById(SLOTS[k]).getVisibility());
            assertEquals(View.VISIBLE, editor.findViewById(EMPTY[k]).getVisibility());
            editor.findViewById(EMPTY[k]).performClick();
            pick(editor, grey);
            expected[k] = GREY;
            assertSlots(editor, expected);
        }
    }

    @Test
    public void changeReplacesEachSlotsPhoto() throws Exception {
        SixCollageFrame editor = openFrame(0);
        String grey = photo("grey", GREY);
        int[] expected = COLORS.clone();
        for (int k = 0; k < 6; k++) {
            longPress(editor.findViewById(SLOTS[k]));
            chooseInDialog(1);
            pick(editor, grey);
            expected[k] = GREY;
            assertSlots(editor, expected);
        }
    }

    @Test
    public void eachEditResultLandsInItsOwnSlot() throws Exception {
        SixCollageFrame editor = openFrame(0);
        int[] expected = COLORS.clone();
        for (int k = 0; k < 6; k++) {
            longPress(editor.findViewById(SLOTS[k]));
            chooseInDialog(0);
            runForResult(editor, FilterActivity.class, filter -> {
                ((RadioGroup) filter.findViewById(R.id.filter_group)).check(R.id.filter_invert);
                filter.findViewById(R.id.filter_done).performClick();
            });
            expected[k] ^= 0x00FFFFFF;
            assertSlots(editor, expected);
        }
    }

    @Test
    public void aCancelledFilterChangesNothing() throws Exception {
        SixCollageFrame editor = openFrame(0);
        longPress(editor.findViewById(R.id.img_main4));
        chooseInDialog(0);
        runForResult(editor, FilterActivity.class, FilterActivity::onBackPressed);
        assertSlots(editor, COLORS);
    }

    @Test
    public void setAsBlurBackgroundBlursThatPhoto() throws Exception {
        SixCollageFrame editor = openFrame(0);
        ImageView blur = editor.findViewById(R.id.img_blur);
        longPress(editor.findViewById(R.id.img_main5));
        chooseInDialog(2);
        assertColor(Color.CYAN, shown(blur));
    }

    @Test
    public void rotateTurnsTheSlotByQuarterTurns() throws Exception {
        SixCollageFrame editor = openFrame(0);
        SubsamplingScaleImageView slot = editor.findViewById(R.id.img_main6);
        longPress(slot);
        chooseInDialog(4);
        assertEquals(90, slot.getOrientation());
        assertEquals(0, ((SubsamplingScaleImageView) editor.findViewById(R.id.img_main1)).getOrientation());
    }

    @Test
    public void backgroundCardSetsGalleryPhotoColourAndSets() throws Exception {
        SixCollageFrame editor = openFrame(0);
        ImageView blur = editor.findViewById(R.id.img_blur);
        String grey = photo("grey", GREY);
        editor.findViewById(R.id.card_view_unselect1).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.gridviewForBOSTCatagory).getVisibility());

        tapRow(editor, R.id.gridviewForBOSTCatagory, 0);
        pick(editor, grey);
        assertColor(GREY, shown(blur));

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
        SixCollageFrame editor = openFrame(0);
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
        SixCollageFrame editor = openFrame(0);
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
        SixCollageFrame editor = openFrame(0);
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
        SixCollageFrame editor = openFrame(0);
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
        SixCollageFrame editor = openFrame(0);
        editor.onBackPressed();
        tapDialogButton("Save");
        assertEquals(1, saved().length);
        assertTrue(holds(saved()[0].getPath(), Color.MAGENTA));
        tapDialogButton("Share");
        assertEquals(saved()[0].getPath(), shadowOf(editor).getNextStartedActivity().getStringExtra("ImagePath"));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backSaveThenNotNowCloses() throws Exception {
        SixCollageFrame editor = openFrame(0);
        editor.onBackPressed();
        tapDialogButton("Save");
        tapDialogButton("Not now");
        assertTrue(editor.isFinishing());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void backExitClosesWithoutSaving() throws Exception {
        SixCollageFrame editor = openFrame(0);
        editor.onBackPressed();
        tapDialogButton("Exit");
        assertTrue(editor.isFinishing());
        assertEquals(0, saved().length);
    }
}
