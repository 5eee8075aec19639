/*
 * Tests the picture-in-picture editor through the EditorTestBase helpers, with one red photo
 * opened under the lowercase "position" extra. Unlike the collage tests it has no background or
 * overlay card test. Its save test also checks that a back press after saving shows no dialog.
 */
package com.evbero.photocollege;

import android.graphics.Color;
import android.widget.ImageView;

import com.appstarworld.pip.collage.R;
import com.evbero.photocollege.pip.PIPFrame;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PIPFrameTest extends EditorTestBase {
    private PIPFrame openFrame(int frame) throws Exception {
        return open(PIPFrame.class, "position", frame, photo("red", Color.RED));
    }

    @Test
    public void opensFrameWithItsPhotoAndBlursIt() throws Exception {
        // Frame 9 is the last of the ten frames the main screen offers for this editor.
        PIPFrame editor = openFrame(9);
        assertPhoto(editor, Color.RED);
        assertOverlayGone(editor);
        // A red centre in the blur image shows the background was blurred from the loaded photo.
        assertColor(Color.RED, centreOf(editor.findViewById(R.id.img_blur)));
    }

    @Test
    public void changeReplacesThePhoto() throws Exception {
        PIPFrame editor = openFrame(0);
        change(editor, R.id.img_main, photo("green", Color.GREEN));
        assertPhoto(editor, Color.GREEN);
    }

    @Test
    public void editAppliesTheFilter() throws Exception {
        PIPFrame editor = openFrame(0);
        invert(editor, R.id.img_main);
        assertPhoto(editor, Color.CYAN);
    }

    @Test
    public void aCancelledFilterChangesNothing() throws Exception {
        PIPFrame editor = openFrame(0);
        cancelFilter(editor, R.id.img_main);
        assertPhoto(editor, Color.RED);
    }

    @Test
    public void setAsBlurBackgroundBlursThePhoto() throws Exception {
        PIPFrame editor = openFrame(0);
        ((ImageView) editor.findViewById(R.id.img_blur)).setImageDrawable(null);
        setAsBlur(editor, R.id.img_main, Color.RED);
    }

    @Test
    public void rotateTurnsThePhotoByQuarterTurns() throws Exception {
        rotate(openFrame(0), R.id.img_main, 3);
    }

    @Test
    public void stickerCardAddsStickersAndATapSelectsOne() throws Exception {
        stickerCard(openFrame(0), 1);
    }

    @Test
    public void textCardAddsTheChosenTextOnlyWhenDone() throws Exception {
        textCard(openFrame(0), 2);
    }

    @Test
    public void menuSaveWritesThePictureOpensTheShareScreenAndBackThenAsksNothing() throws Exception {
        PIPFrame editor = openFrame(0);
        // The share screen's FileName extra must name the first file saved.
        String fileName = menuSave(editor, Color.RED).getStringExtra("FileName");
        assertEquals(saved()[0].getName(), fileName);
        editor.onBackPressed();
        // No dialog has been shown in this test, so neither the save nor the later back press
        // asked anything.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backOffersSaveThenShare() throws Exception {
        backSaveShare(openFrame(0), Color.RED);
    }

    @Test
    public void backSaveThenNotNowCloses() throws Exception {
        backSaveNotNow(openFrame(0));
    }

    @Test
    public void backExitClosesWithoutSaving() throws Exception {
        backExit(openFrame(0));
    }

    @Test
    public void anUnreadablePhotoIsReportedAndLeavesNoOverlay() throws Exception {
        assertOverlayGone(open(PIPFrame.class, "position", 0, unreadable()));
        // A failed change on img_main leaves the original red photo showing.
        changeFails(openFrame(0), R.id.img_main, 1, Color.RED);
    }

    @Test
    public void saveIntoAnUnwritableFolderIsReported() throws Exception {
        saveRefused(openFrame(0));
    }
}
