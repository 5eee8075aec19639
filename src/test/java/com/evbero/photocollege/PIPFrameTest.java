package com.evbero.photocollege;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.appstarworld.pip.collage.R;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.evbero.photocollege.edit.FilterActivity;
import com.evbero.photocollege.pip.PIPFrame;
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

public class PIPFrameTest extends EditorTestBase {
    private PIPFrame openFrame(int frame) throws Exception {
        return open(PIPFrame.class, "position", frame, photo("red", Color.RED));
    }

    private static String copy() {
        return new File(storage(), ".pipcollagetemp/IMG1.jpeg").getPath();
    }

    private static int shown(View view) {
        return draw(view).getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private static void assertPhoto(PIPFrame editor, int color) {
        assertColor(color, centreColor(copy()));
        assertColor(color, shown(editor.findViewById(R.id.img_main)));
    }

    @Test
    public void opensFrameWithItsPhotoAndBlursIt() throws Exception {
        PIPFrame editor = openFrame(9);
        assertPhoto(editor, Color.RED);
        assertEquals(View.GONE, editor.findViewById(R.id.processLout).getVisibility());
        assertColor(Color.RED, shown(editor.findViewById(R.id.img_blur)));
    }

    @Test
    public void changeReplacesThePhoto() throws Exception {
        PIPFrame editor = openFrame(0);
        String green = photo("green", Color.GREEN);
        longPress(editor.findViewById(R.id.img_main));
        chooseInDialog(1);
        pick(editor, green);
        assertPhoto(editor, Color.GREEN);
    }

    @Test
    public void editAppliesTheFilter() throws Exception {
        PIPFrame editor = openFrame(0);
        longPress(editor.findViewById(R.id.img_main));
        chooseInDialog(0);
        runForResult(editor, FilterActivity.class, filter -> {
            ((RadioGroup) filter.findViewById(R.id.filter_group)).check(R.id.filter_invert);
            filter.findViewById(R.id.filter_done).performClick();
        });
        assertPhoto(editor, Color.CYAN);
    }

    @Test
    public void aCancelledFilterChangesNothing() throws Exception {
        PIPFrame editor = openFrame(0);
        longPress(editor.findViewById(R.id.img_main));
        chooseInDialog(0);
        runForResult(editor, FilterActivity.class, FilterActivity::onBackPressed);
        assertPhoto(editor, Color.RED);
    }

    @Test
    public void setAsBlurBackgroundBlursThePhoto() throws Exception {
        PIPFrame editor = openFrame(0);
        ImageView blur = editor.findViewById(R.id.img_blur);
        blur.setImageDrawable(null);
        longPress(editor.findViewById(R.id.img_main));
        chooseInDialog(2);
        assertColor(Color.RED, shown(blur));
    }

    @Test
    public void rotateTurnsThePhotoByQuarterTurns() throws Exception {
        PIPFrame editor = openFrame(0);
        SubsamplingScaleImageView photo = editor.findViewById(R.id.img_main);
        longPress(photo);
        chooseInDialog(3);
        assertEquals(90, photo.getOrientation());
    }

    @Test
    public void stickerCardAddsStickersAndATapSelectsOne() throws Exception {
        PIPFrame editor = openFrame(0);
        FrameLayout stickers = editor.findViewById(R.id.StickerLayout);
        editor.findViewById(R.id.card_view_unselect1).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.gridviewForBOSTCatagory).getVisibility());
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
        PIPFrame editor = openFrame(0);
        FrameLayout texts = editor.findViewById(R.id.TextLayout);
        editor.findViewById(R.id.card_view_unselect2).performClick();
        finishAnimations();
        runForResult(editor, TextFormatActivity.class, TextFormatActivity::onBackPressed);
        assertEquals(0, texts.getChildCount());

        editor.findViewById(R.id.card_view_unselect2).performClick();
        finishAnimations();
        runForResult(editor, TextFormatActivity.class, EditorTestBase::chooseRedSerifHello);
        assertEquals(1, texts.getChildCount());
        assertTextSticker((TextStickerView) texts.getChildAt(0));
    }

    @Test
    public void menuSaveWritesThePictureOpensTheShareScreenAndBackThenAsksNothing() throws Exception {
        PIPFrame editor = openFrame(0);
        shadowOf(editor).clickMenuItem(R.id.save);
        File[] saved = saved();
        assertEquals(1, saved.length);
        assertTrue(holds(saved[0].getPath(), Color.RED));
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        assertEquals(saved[0].getPath(), share.getStringExtra("ImagePath"));
        assertEquals(saved[0].getName(), share.getStringExtra("FileName"));
        assertTrue(editor.isFinishing());

        editor.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backOffersSaveThenShare() throws Exception {
        PIPFrame editor = openFrame(0);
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
        PIPFrame editor = openFrame(0);
        editor.onBackPressed();
        tapDialogButton("Save");
        tapDialogButton("Not now");
        assertTrue(editor.isFinishing());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void backExitClosesWithoutSaving() throws Exception {
        PIPFrame editor = openFrame(0);
        editor.onBackPressed();
        tapDialogButton("Exit");
        assertTrue(editor.isFinishing());
        assertEquals(0, saved().length);
    }
}
