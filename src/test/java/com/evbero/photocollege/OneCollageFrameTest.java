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
import com.evbero.photocollege.collage.OneCollageFrame;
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

public class OneCollageFrameTest extends EditorTestBase {
    private OneCollageFrame openFrame(int frame) throws Exception {
        return open(OneCollageFrame.class, "Position", frame, photo("red", Color.RED));
    }

    private static String copy() {
        return new File(storage(), ".pipcollagetemp/IMG1.jpeg").getPath();
    }

    private static int centre(View view) {
        return draw(view).getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private static int menuSize() {
        return ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount();
    }

    @Test
    public void opensFrameWithItsPhotoAndBlursIt() throws Exception {
        OneCollageFrame editor = openFrame(0);
        assertColor(Color.RED, centreColor(copy()));
        View slot = editor.findViewById(R.id.img_main);
        assertEquals(View.VISIBLE, slot.getVisibility());
        assertColor(Color.RED, centre(slot));
        assertEquals(View.GONE, editor.findViewById(R.id.img_main_select).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.processLout).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rlout_background).getVisibility());
        assertColor(Color.RED, centre(editor.findViewById(R.id.img_blur)));
    }

    @Test
    public void blurDefaultsGiveThePaddedFramesABackgroundAndTheBlurMenu() throws Exception {
        boolean[] padded = {true, true, false, false, true, false, false, true};
        for (int frame = 0; frame < padded.length; frame++) {
            OneCollageFrame editor = openFrame(frame);
            ImageView blur = editor.findViewById(R.id.img_blur);
            assertEquals("frame " + frame, padded[frame] ? View.VISIBLE : View.GONE,
                    editor.findViewById(R.id.rlout_background).getVisibility());
            assertEquals("frame " + frame, padded[frame], blur.getDrawable() != null);
            longPress(editor.findViewById(R.id.img_main));
            assertEquals("frame " + frame, padded[frame] ? 5 : 4, menuSize());
        }
    }

    @Test
    public void deleteThenTapFillsTheSlotFromThePicker() throws Exception {
        OneCollageFrame editor = openFrame(0);
        String green = photo("green", Color.GREEN);
        longPress(editor.findViewById(R.id.img_main));
        chooseInDialog(3);
        assertEquals(View.GONE, editor.findViewById(R.id.img_main).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.img_main_select).getVisibility());

        editor.findViewById(R.id.img_main_select).performClick();
        pick(editor, green);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.img_main).getVisibility());
        assertColor(Color.GREEN, centreColor(copy()));
    }

    @Test
    public void deleteInTheMenuWithoutBlurShowsThePlaceholder() throws Exception {
        OneCollageFrame editor = openFrame(2);
        longPress(editor.findViewById(R.id.img_main));
        chooseInDialog(2);
        assertEquals(View.GONE, editor.findViewById(R.id.img_main).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.img_main_select).getVisibility());
    }

    @Test
    public void changeReplacesThePhoto() throws Exception {
        OneCollageFrame editor = openFrame(2);
        String green = photo("green", Color.GREEN);
        longPress(editor.findViewById(R.id.img_main));
        chooseInDialog(1);
        pick(editor, green);
        assertColor(Color.GREEN, centreColor(copy()));
        assertColor(Color.GREEN, centre(editor.findViewById(R.id.img_main)));
    }

    @Test
    public void editAppliesTheFilter() throws Exception {
        OneCollageFrame editor = openFrame(0);
        longPress(editor.findViewById(R.id.img_main));
        chooseInDialog(0);
        runForResult(editor, FilterActivity.class, filter -> {
            ((RadioGroup) filter.findViewById(R.id.filter_group)).check(R.id.filter_invert);
            filter.findViewById(R.id.filter_done).performClick();
        });
        assertColor(Color.CYAN, centreColor(copy()));
    }

    @Test
    public void aCancelledFilterChangesNothing() throws Exception {
        OneCollageFrame editor = openFrame(0);
        longPress(editor.findViewById(R.id.img_main));
        chooseInDialog(0);
        runForResult(editor, FilterActivity.class, FilterActivity::onBackPressed);
        assertColor(Color.RED, centreColor(copy()));
    }

    @Test
    public void setAsBlurBackgroundBlursThePhotoOverAColour() throws Exception {
        OneCollageFrame editor = openFrame(0);
        editor.findViewById(R.id.card_view_unselect1).performClick();
        tapRow(editor, R.id.gridviewForBOSTCatagory, 1);
        pickGreen(editor);
        longPress(editor.findViewById(R.id.img_main));
        chooseInDialog(2);
        assertColor(Color.RED, centre(editor.findViewById(R.id.img_blur)));
    }

    @Test
    public void rotateTurnsThePhotoInEitherMenu() throws Exception {
        SubsamplingScaleImageView slot = openFrame(0).findViewById(R.id.img_main);
        longPress(slot);
        chooseInDialog(4);
        assertEquals(90, slot.getOrientation());

        slot = openFrame(2).findViewById(R.id.img_main);
        longPress(slot);
        chooseInDialog(3);
        assertEquals(90, slot.getOrientation());
    }

    @Test
    public void backgroundCardSetsGalleryPhotoColourAndSets() throws Exception {
        OneCollageFrame editor = openFrame(0);
        ImageView blur = editor.findViewById(R.id.img_blur);
        String green = photo("green", Color.GREEN);
        editor.findViewById(R.id.card_view_unselect1).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.gridviewForBOSTCatagory).getVisibility());

        tapRow(editor, R.id.gridviewForBOSTCatagory, 0);
        pick(editor, green);
        assertColor(Color.GREEN, centre(blur));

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
        OneCollageFrame editor = openFrame(0);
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
        OneCollageFrame editor = openFrame(0);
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
        OneCollageFrame editor = openFrame(0);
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
        OneCollageFrame editor = openFrame(2);
        shadowOf(editor).clickMenuItem(R.id.save);
        File[] saved = saved();
        assertEquals(1, saved.length);
        assertTrue(holds(saved[0].getPath(), Color.RED));
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        assertEquals(saved[0].getPath(), share.getStringExtra("ImagePath"));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backOffersSaveThenShare() throws Exception {
        OneCollageFrame editor = openFrame(2);
        editor.onBackPressed();
        tapDialogButton("Save");
        assertEquals(1, saved().length);
        assertTrue(holds(saved()[0].getPath(), Color.RED));
        tapDialogButton("Share");
        assertEquals(saved()[0].getPath(), shadowOf(editor).getNextStartedActivity().getStringExtra("ImagePath"));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backSaveThenNotNowCloses() throws Exception {
        OneCollageFrame editor = openFrame(2);
        editor.onBackPressed();
        tapDialogButton("Save");
        tapDialogButton("Not now");
        assertTrue(editor.isFinishing());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void backExitClosesWithoutSaving() throws Exception {
        OneCollageFrame editor = openFrame(2);
        editor.onBackPressed();
        tapDialogButton("Exit");
        assertTrue(editor.isFinishing());
        assertEquals(0, saved().length);
    }
}
