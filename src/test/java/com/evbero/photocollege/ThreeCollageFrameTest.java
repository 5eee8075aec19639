/*
 * Runs the shared editor checks against the three-photo collage editor, with photos coloured red,
 * blue and green in slot order. Frame 0 has no background, so tests that need a blur or a
 * background open frame 4, while those about the plain layout and saving open frame 0. Each test
 * starts from a freshly opened editor and fresh photo files.
 */
package com.evbero.photocollege;

import android.graphics.Color;
import android.view.View;

import com.appstarworld.pip.collage.R;
import com.evbero.photocollege.collage.ThreeCollageFrame;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ThreeCollageFrameTest extends EditorTestBase {
    /**
     * Distinct per slot so a result landing in the wrong slot shows up as a wrong colour.
     */
    private static final int[] COLORS = {Color.RED, Color.BLUE, Color.GREEN};

    private ThreeCollageFrame openFrame(int frame) throws Exception {
        return open(ThreeCollageFrame.class, "Position", frame, photos(COLORS));
    }

    @Test
    public void opensFrameWithItsPhotos() throws Exception {
        assertOpened(openFrame(4), COLORS);
    }

    @Test
    public void framesWithoutBackgroundHideItAndOfferNoBlur() throws Exception {
        // In frame 0 the background is hidden and img_main3 offers no blur entry.
        assertNoBackground(openFrame(0), R.id.img_main3);
    }

    @Test
    public void deleteThenTapFillsTheSlotFromThePicker() throws Exception {
        // Passes a copy, so whatever refillSlot does with the array cannot alter the static COLORS
        // the other tests use.
        refillSlot(openFrame(4), COLORS.clone(), 1, photo("yellow", Color.YELLOW), Color.YELLOW);
    }

    @Test
    public void deleteInTheMenuWithoutBlurShowsThePlaceholder() throws Exception {
        ThreeCollageFrame editor = openFrame(0);
        deleteWithoutBlur(editor, R.id.img_main3, R.id.img_main_select3);
        // Deleting the third slot leaves the first one showing.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.img_main1).getVisibility());
    }

    @Test
    public void changeReplacesThePhotoOfItsOwnSlot() throws Exception {
        ThreeCollageFrame editor = openFrame(0);
        changeEachSlot(editor, COLORS, photo("yellow", Color.YELLOW), Color.YELLOW);
    }

    @Test
    public void editAppliesTheFilterToItsOwnSlot() throws Exception {
        ThreeCollageFrame editor = openFrame(4);
        invertEachSlot(editor, COLORS);
    }

    @Test
    public void aCancelledFilterChangesNothing() throws Exception {
        ThreeCollageFrame editor = openFrame(4);
        cancelFilter(editor, R.id.img_main1);
        assertSlots(editor, COLORS);
    }

    @Test
    public void setAsBlurBackgroundBlursThatPhoto() throws Exception {
        // Green is the third colour, matching the third slot being blurred.
        setAsBlur(openFrame(4), R.id.img_main3, Color.GREEN);
    }

    @Test
    public void rotateTurnsOnlyThatSlotInEitherMenu() throws Exception {
        rotate(openFrame(4), R.id.img_main3, 4, R.id.img_main1);
        // Frame 4 has a background and frame 0 does not, so the two calls cover both menus; as in
        // the one-photo test the number passed drops from 4 to 3, and each call also names a slot
        // that is not meant to turn.
        rotate(openFrame(0), R.id.img_main2, 3, R.id.img_main3);
    }

    @Test
    public void backgroundCardSetsGalleryPhotoColourAndSets() throws Exception {
        backgroundCard(openFrame(4), photo("yellow", Color.YELLOW), Color.YELLOW);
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
        backSaveShare(openFrame(0), Color.GREEN);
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
        paths[2] = unreadable();
        // Frame 4 opened with the third path unreadable.
        assertOverlayGone(open(ThreeCollageFrame.class, "Position", 4, paths));
        // A failed change to img_main1 keeps its red photo.
        changeFails(openFrame(4), R.id.img_main1, 1, Color.RED);
    }

    @Test
    public void saveIntoAnUnwritableFolderIsReported() throws Exception {
        saveRefused(openFrame(4));
    }
}
