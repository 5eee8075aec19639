package com.evbero.photocollege;

import android.graphics.Color;

import com.appstarworld.pip.collage.R;
import com.evbero.photocollege.collage.TwoCollageFrame;

import org.junit.Test;

public class TwoCollageFrameTest extends EditorTestBase {
    private static final int[] COLORS = {Color.RED, Color.BLUE};

    private TwoCollageFrame openFrame(int frame) throws Exception {
        return open(TwoCollageFrame.class, "Position", frame, photos(COLORS));
    }

    @Test
    public void opensFrameWithItsPhotos() throws Exception {
        assertOpened(openFrame(4), COLORS);
    }

    @Test
    public void framesWithoutBackgroundHideItAndOfferNoBlur() throws Exception {
        assertNoBackground(openFrame(0), R.id.img_main1);
    }

    @Test
    public void deleteThenTapFillsTheSlotFromThePicker() throws Exception {
        refillSlot(openFrame(4), COLORS.clone(), 1, photo("green", Color.GREEN), Color.GREEN);
    }

    @Test
    public void changeReplacesThePhoto() throws Exception {
        changeSlot(openFrame(0), COLORS.clone(), 0, photo("green", Color.GREEN), Color.GREEN);
    }

    @Test
    public void editAppliesTheFilterToItsOwnSlot() throws Exception {
        invertSlot(openFrame(4), COLORS.clone(), 1);
    }

    @Test
    public void aCancelledFilterChangesNothing() throws Exception {
        TwoCollageFrame editor = openFrame(4);
        cancelFilter(editor, R.id.img_main1);
        assertSlots(editor, COLORS);
    }

    @Test
    public void setAsBlurBackgroundBlursThatPhoto() throws Exception {
        setAsBlur(openFrame(4), R.id.img_main2, Color.BLUE);
    }

    @Test
    public void rotateTurnsTheSlotByQuarterTurns() throws Exception {
        rotate(openFrame(0), R.id.img_main1, 3);
    }

    @Test
    public void backgroundCardSetsGalleryPhotoColourAndSets() throws Exception {
        backgroundCard(openFrame(4), photo("green", Color.GREEN), Color.GREEN);
    }

    @Test
    public void overlayCardSetsNoneOrAnOverlayOfEachSet() throws Exception {
        overlayCard(openFrame(4));
    }

    @Test
    public void stickerCardAddsStickersAndATapSelectsOne() throws Exception {
        stickerCard(openFrame(4), 3);
    }

    @Test
    public void textCardAddsTheChosenTextOnlyWhenDone() throws Exception {
        textCard(openFrame(4), 4);
    }

    @Test
    public void menuSaveWritesTheCollageAndOpensTheShareScreen() throws Exception {
        menuSave(openFrame(0), COLORS);
    }

    @Test
    public void backOffersSaveThenShare() throws Exception {
        backSaveShare(openFrame(0));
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
        paths[1] = unreadable();
        assertOverlayGone(open(TwoCollageFrame.class, "Position", 0, paths));
        changeFails(openFrame(0), R.id.img_main1, 1, Color.RED);
    }

    @Test
    public void saveIntoAnUnwritableFolderIsReported() throws Exception {
        saveRefused(openFrame(0));
    }
}
