/*
 * Tests the three helper screens directly, each started with its own intent rather than reached
 * through an editor: the filter screen, the text format screen and the share screen. start builds
 * an intent carrying one string extra and runs the activity through setup, so each test begins
 * with the screen laid out and ready for clicks.
 */
package com.evbero.photocollege;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.appstarworld.pip.collage.R;
import com.evbero.photocollege.edit.FilterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends EditorTestBase {
    private static <S extends Activity> S start(Class<S> screen, String extra, String value) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(extra, value))
                .setup().get();
    }

    @Test
    public void filterScreenReturnsAFilteredNewFileAndKeepsTheInput() throws Exception {
        String input = photo("orange", Color.rgb(200, 100, 40));
        // Read before filtering so the input file can be compared byte for byte afterwards.
        byte[] before = Files.readAllBytes(Paths.get(input));
        FilterActivity filter = start(FilterActivity.class, "image", input);
        ((RadioGroup) filter.findViewById(R.id.filter_group)).check(R.id.filter_grayscale);
        filter.findViewById(R.id.filter_done).performClick();

        assertTrue(filter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // The result carries the output as a URI string; getPath turns it back into a file path.
        String output = Uri.parse(shadowOf(filter).getResultIntent().getStringExtra("ImageUri")).getPath();
        // Canonical paths are compared so that the same file reached through a different path
        // still counts as the input.
        assertNotEquals(new File(input).getCanonicalPath(), new File(output).getCanonicalPath());
        // Greyscale of (200, 100, 40) with the common luma weights: 0.299·200 + 0.587·100 +
        // 0.114·40 ≈ 123.1, so 123 in each channel.
        assertColor(Color.rgb(123, 123, 123), centreColor(output));
        // The input must be unchanged: the filter writes a new file instead of overwriting it.
        assertArrayEquals(before, Files.readAllBytes(Paths.get(input)));
    }

    @Test
    public void textScreenReturnsTextColourAndFontOrNoneChosen() {
        TextFormatActivity chosen = Robolectric.buildActivity(TextFormatActivity.class).setup().get();
        chooseRedSerifHello(chosen);
        Intent data = shadowOf(chosen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(chosen).getResultCode());
        assertEquals("Hello", data.getStringExtra("Text"));
        // The default of 1 matches neither expected value, so a missing Color extra fails this
        // assertion and the one for the plain case.
        assertEquals(0xFFF44336, data.getIntExtra("Color", 1));
        assertEquals("serif", data.getStringExtra("Font"));
        assertTrue(chosen.isFinishing());

        TextFormatActivity plain = Robolectric.buildActivity(TextFormatActivity.class).setup().get();
        ((EditText) plain.findViewById(R.id.text_input)).setText("Hi");
        plain.findViewById(R.id.text_done).performClick();
        data = shadowOf(plain).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(plain).getResultCode());
        assertEquals("Hi", data.getStringExtra("Text"));
        // With no colour chosen the screen reports 0.
        assertEquals(0, data.getIntExtra("Color", 1));
        // Font is present but null when no font was picked, so a caller must check for null rather
        // than for the key.
        assertTrue(data.hasExtra("Font"));
        assertNull(data.getStringExtra("Font"));
    }

    @Test
    public void shareScreenSendsThePictureThroughAChooser() throws Exception {
        String path = photo("red", Color.RED);
        ShareActivitySingle share = start(ShareActivitySingle.class, "ImagePath", path);
        share.findViewById(R.id.share_button).performClick();

        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The send intent declares JPEG and streams a file URI for the very path the screen was
        // given.
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
