/*
 * Covers the one-photo collage editor: each test opens a fresh editor on a single red photo and
 * checks one feature through EditorTestBase helpers. Frames differ in whether they are padded:
 * padded frames show a background holding a blur of the photo and add one entry to the long-press
 * menu. That is why tests open frame 0, which is padded, or frame 2, which is not, depending on
 * what they check.
 */
package com.evbero.photocollege;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.appstarworld.pip.collage.R;
import com.evbero.photocollege.collage.OneCollageFrame;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class OneCollageFrameTest extends EditorTestBase {
    private OneCollageFrame openFrame(int frame) throws Exception {
        // The frame number goes under "Position"; a new red photo file is written for every editor
        // opened.
        return open(OneCollageFrame.class, "Position", frame, photo("red", Color.RED));
    }

    @Test
    public void opensFrameWithItsPhotoAndBlursIt() throws Exception {
        OneCollageFrame editor = openFrame(0);
        assertPhoto(editor, Color.RED);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.img_main).getVisibility());
        // With a photo loaded, the slot's select view stays hidden; the delete tests below rely on
        // the reverse.
        assertEquals(View.GONE, editor.findViewById(R.id.img_main_select).getVisibility());
        assertOverlayGone(editor);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rlout_background).getVisibility());
        // The blur of a uniformly red photo stays red at its centre, so red there shows the
        // background came from the slot's photo.
        assertColor(Color.RED, centreOf(editor.findViewById(R.id.img_blur)));
    }

    @Test
    public void blurDefaultsGiveThePaddedFramesABackgroundAndTheBlurMenu() throws Exception {
        // Indexed by frame number for frames 0 to 7: true where the frame has a padded background.
        boolean[] padded = {true, true, false, false, true, false, false, true};
        for (int frame = 0; frame < padded.length; frame++) {
            OneCollageFrame editor = openFrame(frame);
            ImageView blur = editor.findViewById(R.id.img_blur);
            assertEquals("frame " + frame, padded[frame] ? View.VISIBLE : View.GONE,
                    editor.findViewById(R.id.rlout_background).getVisibility());
            // The blur image is set only where the background is shown.
            assertEquals("frame " + frame, padded[frame], blur.getDrawable() != null);
            longPress(editor.findViewById(R.id.img_main));
            // Padded frames offer 5 menu entries and the others 4.
            assertEquals("frame " + frame, padded[frame] ? 5 : 4, menuSize());
        }
    }

    @Test
    public void deleteThenTapFillsTheSlotFromThePicker() throws Exception {
        deleteThenFill(openFrame(0), R.id.img_main, R.id.img_main_select, photo("green", Color.GREEN));
        assertColor(Color.GREEN, centreColor(copy(1)));
    }

    @Test
    public void deleteInTheMenuWithoutBlurShowsThePlaceholder() throws Exception {
        // Frame 2 is not padded, so there is no blur behind the slot once its photo is deleted.
        deleteWithoutBlur(openFrame(2), R.id.img_main, R.id.img_main_select);
    }

    @Test
    public void changeReplacesThePhoto() throws Exception {
        OneCollageFrame editor = openFrame(2);
        change(editor, R.id.img_main, photo("green", Color.GREEN));
        assertPhoto(editor, Color.GREEN);
    }

    @Test
    public void editAppliesTheFilter() throws Exception {
        OneCollageFrame editor = openFrame(0);
        invert(editor, R.id.img_main);
        assertPhoto(editor, Color.CYAN);
    }

    @Test
    public void aCancelledFilterChangesNothing() throws Exception {
        OneCollageFrame editor = openFrame(0);
        cancelFilter(editor, R.id.img_main);
        assertPhoto(editor, Color.RED);
    }

    @Test
    public void setAsBlurBackgroundBlursThePhotoOverAColour() throws Exception {
        OneCollageFrame editor = openFrame(0);
        // These three steps replace the background with a green colour first, so setAsBlur has to
        // replace a colour rather than the blur the frame opened with.
        editor.findViewById(R.id.card_view_unselect1).performClick();
        tapRow(editor, R.id.gridviewForBOSTCatagory, 1);
        pickGreen(editor);
        setAsBlur(editor, R.id.img_main, Color.RED);
    }

    @Test
    public void rotateTurnsThePhotoInEitherMenu() throws Exception {
        rotate(openFrame(0), R.id.img_main, 4);
        // Frame 0 is padded and frame 2 is not, so the two calls cover both menu layouts; the
        // number passed drops from 4 to 3 as the menu size drops from 5 to 4.
        rotate(openFrame(2), R.id.img_main, 3);
    }

    @Test
    public void backgroundCardSetsGalleryPhotoColourAndSets() throws Exception {
        backgroundCard(openFrame(0), photo("green", Color.GREEN), Color.GREEN);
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
        // Frame 2 is used, so saving runs on a frame without a background blur.
        menuSave(openFrame(2), Color.RED);
    }

    @Test
    public void backOffersSaveThenShare() throws Exception {
        backSaveShare(openFrame(2), Color.RED);
    }

    @Test
    public void backSaveThenNotNowCloses() throws Exception {
        backSaveNotNow(openFrame(2));
    }

    @Test
    public void backExitClosesWithoutSaving() throws Exception {
        backExit(openFrame(2));
    }

    @Test
    public void anUnreadablePhotoIsReportedAndLeavesNoOverlay() throws Exception {
        // Opening on an unreadable file must leave no overlay behind; the second call checks that
        // a failed change keeps the red photo.
        assertOverlayGone(open(OneCollageFrame.class, "Position", 0, unreadable()));
        changeFails(openFrame(0), R.id.img_main, 1, Color.RED);
    }

    @Test
    public void saveIntoAnUnwritableFolderIsReported() throws Exception {
        saveRefused(openFrame(0));
    }
}
