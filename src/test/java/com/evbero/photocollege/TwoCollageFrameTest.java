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
import com.evbero.photocollege.collage.TwoCollageFrame;
import com.evbero.photocollege.edit.FilterActivity;
import com.evbero.photocollege.sticker.ImageStickerView;
import com.evbero.photocollege.sticker.TextStickerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TwoCollageFrameTest extends EditorTestBase {
    private TwoCollageFrame openFrame(int frame) throws Exception {
        return open(TwoCollageFrame.class, "Position", frame, new String[]{photo("red", Color.RED), photo("blue", Color.BLUE)});
    }

    private static String copy(int slot) {
        return new File(storage(), ".pipcollagetemp/IMG" + slot + ".jpeg").getPath();
    }

    @Test
    public void opensFrameWithItsPhotos() throws Exception {
        TwoCollageFrame editor = openFrame(4);
        assertColor(Color.RED, centreColor(copy(1)));
        assertColor(Color.BLUE, centreColor(copy(2)));
        View slot1 = editor.findViewById(R.id.img_main1);
        assertEquals(View.VISIBLE, slot1.getVisibility());
        assertColor(Color.RED, draw(slot1).getPixel(slot1.getWidth() / 2, slot1.getHeight() / 2));
        assertEquals(View.GONE, editor.findViewById(R.id.img_main_select2).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.processLout).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rlout_background).getVisibility());
    }

    @Test
    public void framesWithoutBackgroundHideItAndOfferNoBlur() throws Exception {
        TwoCollageFrame editor = openFrame(0);
        assertEquals(View.GONE, editor.findViewById(R.id.rlout_background).getVisibility());
        longPress(editor.findViewById(R.id.img_main1));
        assertEquals(4, ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
    }

    @Test
    public void deleteThenTapFillsTheSlotFromThePicker() throws Exception {
        TwoCollageFrame editor = openFrame(4);
        String green = photo("green", Color.GREEN);
        longPress(editor.findViewById(R.id.img_main2));
        chooseInDialog(3);
        assertEquals(View.GONE, editor.findViewById(R.id.img_main2).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.img_main_select2).getVisibility());

        editor.findViewById(R.id.img_main_select2).performClick();
        pick(editor, green);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.img_main2).getVisibility());
        assertColor(Color.GREEN, centreColor(copy(2)));
        assertColor(Color.RED, centreColor(copy(1)));
    }

    @Test
    public void changeReplacesThePhoto() throws Exception {
        TwoCollageFrame editor = openFrame(0);
        String green = photo("green", Color.GREEN);
        longPress(editor.findViewById(R.id.img_main1));
        chooseInDialog(1);
        pick(editor, green);
        assertColor(Color.GREEN, centreColor(copy(1)));
    }

    @Test
    public void editAppliesTheFilterToItsOwnSlot() throws Exception {
        TwoCollageFrame editor = openFrame(4);
        longPress(editor.findViewById(R.id.img_main2));
        chooseInDialog(0);
        runForResult(editor, FilterActivity.class, filter -> {
            ((RadioGroup) filter.findViewById(R.id.filter_group)).check(R.id.filter_invert);
            filter.findViewById(R.id.filter_done).performClick();
        });
        assertColor(Color.YELLOW, centreColor(copy(2)));
        assertColor(Color.RED, centreColor(copy(1)));
    }

    @Test
    public void aCancelledFilterChangesNothing() throws Exception {
        TwoCollageFrame editor = openFrame(4);
        longPress(editor.findViewById(R.id.img_main1));
        chooseInDialog(0);
        runForResult(editor, FilterActivity.class, FilterActivity::onBackPressed);
        assertColor(Color.RED, centreColor(copy(1)));
    }

    @Test
    public void setAsBlurBackgroundBlursThatPhoto() throws Exception {
        TwoCollageFrame editor = openFrame(4);
        ImageView blur = editor.findViewById(R.id.img_blur);
        longPress(editor.findViewById(R.id.img_main2));
        chooseInDialog(2);
        assertColor(Color.BLUE, draw(blur).getPixel(blur.getWidth() / 2, blur.getHeight() / 2));
    }

    @Test
    public void rotateTurnsTheSlotByQuarterTurns() throws Exception {
        TwoCollageFrame editor = openFrame(0);
        SubsamplingScaleImageView slot = editor.findViewById(R.id.img_main1);
        longPress(slot);
        chooseInDialog(3);
        assertEquals(90, slot.getOrientation());
    }

    @Test
    public void backgroundCardSetsGalleryPhotoColourAndSets() throws Exception {
        TwoCollageFrame editor = openFrame(4);
        ImageView blur = editor.findViewById(R.id.img_blur);
        String green = photo("green", Color.GREEN);
        editor.findViewById(R.id.card_view_unselect1).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.gridviewForBOSTCatagory).getVisibility());

        tapRow(editor, R.id.gridviewForBOSTCatagory, 0);
        pick(editor, green);
        assertColor(Color.GREEN, draw(blur).getPixel(blur.getWidth() / 2, blur.getHeight() / 2));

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
        TwoCollageFrame editor = openFrame(4);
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
        TwoCollageFrame editor = openFrame(4);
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
        TwoCollageFrame editor = openFrame(4);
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
        TwoCollageFrame editor = openFrame(0);
        shadowOf(editor).clickMenuItem(R.id.save);
        File[] saved = saved();
        assertEquals(1, saved.length);
        assertTrue(holds(saved[0].getPath(), Color.RED));
        assertTrue(holds(saved[0].getPath(), Color.BLUE));
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        assertEquals(saved[0].getPath(), share.getStringExtra("ImagePath"));
    }

    @Test
    public void backOffersSaveThenShare() throws Exception {
        TwoCollageFrame editor = openFrame(0);
        editor.onBackPressed();
        tapDialogButton("Save");
        assertEquals(1, saved().length);
        tapDialogButton("Share");
        assertEquals(saved()[0].getPath(), shadowOf(editor).getNextStartedActivity().getStringExtra("ImagePath"));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backSaveThenNotNowCloses() throws Exception {
        TwoCollageFrame editor = openFrame(0);
        editor.onBackPressed();
        tapDialogButton("Save");
        tapDialogButton("Not now");
        assertTrue(editor.isFinishing());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void backExitClosesWithoutSaving() throws Exception {
        TwoCollageFrame editor = openFrame(0);
        editor.onBackPressed();
        tapDialogButton("Exit");
        assertTrue(editor.isFinishing());
        assertEquals(0, saved().length);
    }
}
