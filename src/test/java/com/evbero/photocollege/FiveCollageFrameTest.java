/*
 * Robolectric tests for the five-photo collage editor. Each test calls openFrame, which builds one
 * photo per colour in COLORS and opens FiveCollageFrame with those paths and a frame number under
 * the key "Position". The test then hands the editor to a shared check from EditorTestBase. The
 * paths field carries the latest photo paths from openFrame to tests that need a specific file.
 */
package com.evbero.photocollege;

import android.graphics.Color;
import android.widget.ImageView;

import com.appstarworld.pip.collage.R;
import com.evbero.photocollege.collage.FiveCollageFrame;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FiveCollageFrameTest extends EditorTestBase {
    /**
     * Five distinct opaque colours, one per photo. Index i of this array pairs with paths[i], so
     * the expected-colour arrays and slot checks rely on this order.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, 0xFFFF8000, 0xFF8000FF};
    /**
     * Each call to openFrame overwrites this field, so a test must read it after its own openFrame
     * call.
     */
    private String[] paths;

    private FiveCollageFrame openFrame(int frame) throws Exception {
        paths = photos(COLORS);
        return open(FiveCollageFrame.class, "Position", frame, paths);
    }

    @Test
    public void opensFrameWithItsPhotos() throws Exception {
        // Frame 5 is opened here while the other tests use 0. The shadow reports which resource id
        // the blur layer's drawable was created from.
        FiveCollageFrame editor = openFrame(5);
        assertOpened(editor, COLORS);
        ImageView layer = editor.findViewById(R.id.BackgroundBlurLayer);
        assertEquals(R.drawable.blur_layer, shadowOf(layer.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void deleteThenTapFillsEachSlotFromThePicker() throws Exception {
        FiveCollageFrame editor = openFrame(0);
        refillEachSlot(editor, COLORS, photo("grey", Color.GRAY), Color.GRAY);
    }

    @Test
    public void changeReplacesEachSlotsPhoto() throws Exception {
        FiveCollageFrame editor = openFrame(0);
        changeEachSlot(editor, COLORS, photo("grey", Color.GRAY), Color.GRAY);
    }

    @Test
    public void editAppliesTheFilterToItsOwnSlotOnly() throws Exception {
        FiveCollageFrame editor = openFrame(0);
        invertEachSlot(editor, COLORS);
    }

    @Test
    public void aCancelledFilterChangesNothing() throws Exception {
        FiveCollageFrame editor = openFrame(0);
        cancelFilter(editor, SLOTS[4]);
        assertSlots(editor, COLORS);
    }

    @Test
    public void setAsBlurBackgroundBlursThatPhoto() throws Exception {
        setAsBlur(openFrame(0), SLOTS[4], COLORS[4]);
    }

    @Test
    public void rotateTurnsOnlyThatSlotByQuarterTurns() throws Exception {
        rotate(openFrame(0), SLOTS[3], 4, SLOTS[4]);
    }

    @Test
    public void backgroundCardSetsGalleryPhotoColourAndSets() throws Exception {
        FiveCollageFrame editor = openFrame(0);
        // paths[1] is the file openFrame made for COLORS[1], so the gallery pick and the expected
        // colour refer to the same photo.
        backgroundCard(editor, paths[1], COLORS[1]);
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
        backSaveShare(openFrame(0), COLORS[4]);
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
        // This local array shadows the field. Only the fifth path is made unreadable, so the other
        // four photos still load.
        String[] paths = photos(COLORS);
        paths[4] = unreadable();
        assertOverlayGone(open(FiveCollageFrame.class, "Position", 0, paths));
        // A second, freshly opened editor with all photos readable is used to check that a failed
        // change on the first slot keeps its red photo.
        changeFails(openFrame(0), R.id.img_main1, 1, Color.RED);
    }

    @Test
    public void saveIntoAnUnwritableFolderIsReported() throws Exception {
        saveRefused(openFrame(0));
    }
}
