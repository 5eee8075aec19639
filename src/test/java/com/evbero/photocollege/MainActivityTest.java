/*
 * Checks the launch screen: its list of seven editors, the frame dialog each one opens, and the
 * extras handed to the editor that starts after photos are picked. launch resolves the launcher
 * activity from the manifest instead of naming a class, chooseEditorAndFrame taps a list row and
 * then a dialog row, and started takes the next queued activity start and checks its target. All
 * tests read started activities from one application-wide queue, so the order of picks and checks
 * matters.
 */
package com.evbero.photocollege;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ListView;

import cn.finalteam.galleryfinal.PhotoPickerActivity;

import com.appstarworld.pip.collage.R;
import com.evbero.photocollege.collage.OneCollageFrame;
import com.evbero.photocollege.collage.ThreeCollageFrame;
import com.evbero.photocollege.pip.PIPFrame;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends EditorTestBase {
    /**
     * Builds and sets up whatever activity the package manager reports as the launcher for the
     * app's package, passing the launch intent through to it.
     */
    private static Activity launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.appstarworld.pip.collage");
        return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
    }

    private static void chooseEditorAndFrame(Activity main, int editor, int frames, int frame) {
        ListView list = main.findViewById(R.id.editor_list);
        // performItemClick needs a row view; getView with no convertView builds one for the row at
        // position editor, and the same value is used as the row id.
        list.performItemClick(list.getAdapter().getView(editor, null, list), editor, editor);
        // Lets queued main-looper work run so the frame dialog is showing before it is inspected.
        idle();
        // The dialog's row count is the number of frames that editor offers: 10 for the PIP editor
        // and 8 for each collage editor tested here.
        assertEquals(frames, ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        chooseInDialog(frame);
    }

    private static Intent started(Class<?> editor) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start,
        // and null once none is left.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void listsTheSevenEditors() throws Exception {
        ListView list = launch().findViewById(R.id.editor_list);
        String[] names = new String[list.getAdapter().getCount()];
        for (int k = 0; k < names.length; k++) {
            names[k] = (String) list.getAdapter().getItem(k);
        }
        assertArrayEquals(new String[]{"PIP Photo", "1 Photo", "2 Photos", "3 Photos", "4 Photos", "5 Photos", "6 Photos"}, names);
    }

    @Test
    public void onePhotoEditorsGetTheirPhotoAsOnePath() throws Exception {
        String red = photo("red", Color.RED);
        Activity main = launch();
        chooseEditorAndFrame(main, 0, 10, 7);
        pick(main, red);
        Intent pip = started(PIPFrame.class);
        // The PIP editor gets its frame under lowercase "position" and the collage editors under
        // "Position"; the hasExtra checks pin which spelling each one receives.
        assertEquals(7, pip.getIntExtra("position", -1));
        assertFalse(pip.hasExtra("Position"));
        // With a single photo, Path holds a plain string rather than an array.
        assertEquals(red, pip.getStringExtra("Path"));

        chooseEditorAndFrame(main, 1, 8, 2);
        pick(main, red);
        Intent one = started(OneCollageFrame.class);
        assertEquals(2, one.getIntExtra("Position", -1));
        assertFalse(one.hasExtra("position"));
        assertEquals(red, one.getStringExtra("Path"));
    }

    @Test
    public void multiPhotoEditorsGetTheirPhotosInPickOrder() throws Exception {
        String red = photo("red", Color.RED), green = photo("green", Color.GREEN), blue = photo("blue", Color.BLUE);
        Activity main = launch();
        chooseEditorAndFrame(main, 3, 8, 5);
        // Picked in an order different from creation, so the order of the array can only come from
        // the pick order.
        pick(main, blue);
        pick(main, red);
        pick(main, green);
        Intent three = started(ThreeCollageFrame.class);
        assertEquals(5, three.getIntExtra("Position", -1));
        assertArrayEquals(new String[]{blue, red, green}, three.getStringArrayExtra("Path"));
    }

    @Test
    public void noPhotoToPickShowsAToastAndStartsNoEditor() throws Exception {
        Activity main = launch();
        // No photo has been written in this test, so the picker has nothing to show.
        chooseEditorAndFrame(main, 2, 8, 0);
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        // The picker finishes itself during setup when it finds no photos.
        assertTrue(Robolectric.buildActivity(PhotoPickerActivity.class, picker).setup().get().isFinishing());
        idle();
        assertEquals("No photos found", ShadowToast.getTextOfLatestToast());
        // The queue is empty: nothing was started after the picker.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
