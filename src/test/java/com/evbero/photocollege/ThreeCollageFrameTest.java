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
import com.evbero.photocollege.collage.ThreeCollageFrame;
import com.evbero.photocollege.edit.FilterActivity;
import com.evbero.photocollege.sticker.ImageStickerView;
import com.evbero.photocollege.sticker.TextStickerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ThreeCollageFrameTest extends EditorTestBase {
    private static final int[] COLORS = {Color.RED, Color.BLUE, Color.GREEN};
    private static final int[] SLOTS = {R.id.img_main1, R.id.img_main2, R.id.img_main3};

    private ThreeCollageFrame openFrame(int frame) throws Exception {
        return open(ThreeCollageFrame.class, "Position", frame,
                new String[]{photo("red", Color.RED), photo("blue", Color.BLUE), photo("green", Color.GREEN)});
    }

    private static String copy(int slot) {
        return new File(storage(), ".pipcollagetemp/IMG" + slot + ".jpeg").getPath();
    }

    private static int centre(View view) {
        return draw(view).getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    public void opensFrameWithItsPhotos() throws Exception {
        ThreeCollageFrame editor = openFrame(4);
        int[] placeholders = {R.id.img_main_select1, R.id.img_main_select2, R.id.img_main_select3};
        for (int k = 0; k < 3; k++) {
            assertColor(COLORS[k], centreColor(copy(k + 1)));
            View slot = editor.findViewById(SLOTS[k]);
            assertEquals(View.VISIBLE, slot.getVisibility());
            assertColor(COLORS[k], centre(slot));
            assertEquals(View.GONE, editor.findViewById(placeholders[k]).getVisibility());
        }
        assertEquals(View.GONE, editor.findViewById(R.id.processLout).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rlout_background).getVisibility());
    }

    @Test
    public void framesWithoutBackgroundHideItAndOfferNoBlur() throws Exception {
        ThreeCollageFrame editor = openFrame(0);
        assertEquals(View.GONE, editor.findViewById(R.id.rlout_background).getVisibility());
        longPress(editor.findViewById(R.id.img_main3));
        assertEquals(4, ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
    }

    @Test
    public void deleteThenTapFillsTheSlotFromThePicker() throws Exception {
        ThreeCollageFrame editor = openFrame(4);
        String yellow = photo("yellow", Color.YELLOW);
        longPress(editor.findViewById(R.id.img_main2));
        chooseInDialog(3);
        assertEquals(View.GONE, editor.findViewById(R.id.img_main2).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.img_main_select2).getVisibility());

        editor.findViewById(R.id.img_main_select2).performClick();
        pick(editor, yellow);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.img_main2).getVisibility());
        assertColor(Color.YELLOW, centreColor(copy(2)));
        assertColor(Color.RED, centreColor(copy(1)));
        assertColor(Color.GREEN, centreColor(copy(3)));
    }

    @Test
    public void deleteInTheMenuWithoutBlurShowsThePlaceholder() throws Exception {
        ThreeCollageFrame editor = openFrame(0);
        longPress(editor.findViewById(R.id.img_main3));
        chooseInDialog(2);
        assertEquals(View.GONE, editor.findViewById(R.id.img_main3).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.img_main_select3).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.img_main1).getVisibility());
    }

    @Test
    public void changeReplacesThePhotoOfItsOwnSlot() throws Exception {
        ThreeCollageFrame editor = openFrame(0);
        String yellow = photo("yellow", Color.YELLOW);
        for (int k = 0; k < 3; k++) {
            longPress(editor.findViewById(SLOTS[k]));
            chooseInDialog(1);
            pick(editor, yellow);
            for (int j = 0; j < 3; j++) {
                assertColor(j <= k ? Color.YELLOW : COLORS[j], centreColor(copy(j + 1)));
            }
        }
    }

    @Test
    public void editAppliesTheFilterToItsOwnSlot() throws Exception {
        ThreeCollageFrame editor = openFrame(4);
        int[] inverted = {Color.CYAN, Color.YELLOW, Color.MAGENTA};
        for (int k = 0; k < 3; k++) {
            longPress(editor.findViewById(SLOTS[k]));
            chooseInDialog(0);
            runForResult(editor, FilterActivity.class, filter -> {
                ((RadioGroup) filter.findViewById(R.id.filter_group)).check(R.id.filter_invert);
                filter.findViewById(R.id.filter_done).performClick();
            });
            for (int j = 0; j < 3; j++) {
                assertColor(j <= k ? inverted[j] : COLORS[j], centreColor(copy(j + 1)));
            }
        }
    }

    @Test
    public void aCancelledFilterChangesNothing() throws Exception {
        ThreeCollageFrame editor = openFrame(4);
        longPress(editor.findViewById(R.id.img_main1));
        chooseInDialog(0);
        runForResult(editor, FilterActivity.class, FilterActivity::onBackPressed);
        assertColor(Color.RED, centreColor(copy(1)));
    }

    @Test
    public void setAsBlurBackgroundBlursThatPhoto() throws Exception {
        ThreeCollageFrame editor = openFrame(4);
        longPress(editor.findViewById(R.id.img_main3));
        chooseInDialog(2);
        assertColor(Color.GREEN, centre(editor.findViewById(R.id.img_blur)));
    }

    @Test
    public void rotateTurnsOnlyThatSlotInEitherMenu() throws Exception {
        ThreeCollageFrame editor = openFrame(4);
        longPress(editor.findViewById(R.id.img_main3));
        chooseInDialog(4);
        assertEquals(90, turn(editor, R.id.img_main3));
        assertEquals(0, turn(editor, R.id.img_main1));

        editor = openFrame(0);
        longPress(editor.findViewById(R.id.img_main2));
        chooseInDialog(3);
        assertEquals(90, turn(editor, R.id.img_main2));
        assertEquals(0, turn(editor, R.id.img_main3));
    }

    private static int turn(ThreeCollageFrame editor, int slot) {
        return ((SubsamplingScaleImageView) editor.findViewById(slot)).getOrientation();
    }

    @Test
    public void backgroundCardSetsGalleryPhotoColourAndSets() throws Exception {
        ThreeCollageFrame editor = openFrame(4);
        ImageView blur = editor.findViewById(R.id.img_blur);
        String yellow = photo("yellow", Color.YELLOW);
        editor.findViewById(R.id.card_view_unselect1).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.gridviewForBOSTCatagory).getVisibility());

        tapRow(editor, R.id.gridviewForBOSTCatagory, 0);
        pick(editor, yellow);
        assertColor(Color.YELLOW, centre(blur));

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
        ThreeCollageFrame editor = openFrame(4);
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
        ThreeCollageFrame editor = openFrame(4);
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
        ThreeCollageFrame editor = openFrame(4);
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
        ThreeCollageFrame editor = openFrame(0);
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
        ThreeCollageFrame editor = openFrame(0);
        editor.onBackPressed();
        tapDialogButton("Save");
        assertEquals(1, saved().length);
        assertTrue(holds(saved()[0].getPath(), Color.GREEN));
        tapDialogButton("Share");
        assertEquals(saved()[0].getPath(), shadowOf(editor).getNextStartedActivity().getStringExtra("ImagePath"));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backSaveThenNotNowCloses() throws Exception {
        ThreeCollageFrame editor = openFrame(0);
        editor.onBackPressed();
        tapDialogButton("Save");
        tapDialogButton("Not now");
        assertTrue(editor.isFinishing());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void backExitClosesWithoutSaving() throws Exception {
        ThreeCollageFrame editor = openFrame(0);
        editor.onBackPressed();
        tapDialogButton("Exit");
        assertTrue(editor.isFinishing());
        assertEquals(0, saved().length);
    }
}
