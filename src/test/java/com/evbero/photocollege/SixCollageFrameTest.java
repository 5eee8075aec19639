/*
 * Runs the shared editor checks against the six-photo collage editor, opening a fresh editor each
 * time on six generated photos, one per colour in COLORS. Because every colour differs, each of
 * the slots img_main1 to img_main6 can be told apart by colour.
 */
package com.evbero.photocollege;

import android.graphics.Color;

import com.appstarworld.pip.collage.R;
import com.evbero.photocollege.collage.SixCollageFrame;

import org.junit.Test;

public class SixCollageFrameTest extends EditorTestBase {
    private static final int[] COLORS = {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW, Color.CYAN, Color.MAGENTA};
    /**
     * Used both to paint the replacement photo and as the colour expected back, so the two always
     * agree.
     */
    private static final int GREY = 0xFF808080;

    private SixCollageFrame openFrame(int frame) throws Exception {
        return open(SixCollageFrame.class, "Position", frame, photos(COLORS));
    }

    @Test
    public void opensFrameWithItsPhotos() throws Exception {
        assertOpened(openFrame(3), COLORS);
    }

    @Test
    public void deleteThenTapRefillsEachSlotFromThePicker() throws Exception {
        SixCollageFrame editor = openFrame(0);
        refillEachSlot(editor, COLORS, photo("grey", GREY), GREY);
    }

    @Test
    public void changeReplacesEachSlotsPhoto() throws Exception {
        SixCollageFrame editor = openFrame(0);
        changeEachSlot(editor, COLORS, photo("grey", GREY), GREY);
    }

    @Test
    public void eachEditResultLandsInItsOwnSlot() throws Exception {
        SixCollageFrame editor = openFrame(0);
        invertEachSlot(editor, COLORS);
    }

    @Test
    public void aCancelledFilterChangesNothing() throws Exception {
        SixCollageFrame editor = openFrame(0);
        // Cancelling on the fourth slot, then checking all six, shows that no slot changed.
        cancelFilter(editor, R.id.img_main4);
        assertSlots(editor, COLORS);
    }

    @Test
    public void setAsBlurBackgroundBlursThatPhoto() throws Exception {
        // Cyan is the fifth colour, matching the fifth slot being blurred.
        setAsBlur(openFrame(0), R.id.img_main5, Color.CYAN);
    }

    @Test
    public void rotateTurnsTheSlotByQuarterTurns() throws Exception {
        // img_main1 is passed as the slot that is not meant to turn.
        rotate(openFrame(0), R.id.img_main6, 4, R.id.img_main1);
    }

    @Test
    public void backgroundCardSetsGalleryPhotoColourAndSets() throws Exception {
        backgroundCard(openFrame(0), photo("grey", GREY), GREY);
    }

    @Test
    public void overlayCardSetsNoneOrAnOverlayOfEachSet() throws Exception {
        overlayCard(openFrame(0));
    }

    @Test
    public void stickerCardAddsStickersAndATapSelectsOne() throws Exception {
        stickerCard(openFrame(0), 3);
    }

    @Test
    public void textCardAddsTheChosenTextOnlyWhenDone() throws Exception {
        textCard(openFrame(0), 4);
    }

    @Test
    public void menuSaveWritesTheCollageAndOpensTheShareScreen() throws Exception {
        menuSave(openFrame(0), COLORS);
    }

    @Test
    public void backOffersSaveThenShare() throws Exception {
        // Magenta is the colour of the sixth photo, in the last slot.
        backSaveShare(openFrame(0), Color.MAGENTA);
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
        String[] paths = photos(COLORS);
        // The last slot gets the unreadable file while the other five stay readable.
        paths[5] = unreadable();
        assertOverlayGone(open(SixCollageFrame.class, "Position", 0, paths));
        // A failed change to img_main1 must keep its red photo.
        changeFails(openFrame(0), R.id.img_main1, 1, Color.RED);
    }

    @Test
    public void saveIntoAnUnwritableFolderIsReported() throws Exception {
        saveRefused(openFrame(0));
    }
}
