package com.evbero.photocollege;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import cn.finalteam.galleryfinal.PhotoPickerActivity;

import com.appstarworld.pip.collage.R;
import com.evbero.photocollege.sticker.TextStickerView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the editor tests: photos made on external storage, an editor started the way
 * MainActivity starts it, and the picker, dialogs and long presses driven as a person would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class EditorTestBase {
    protected static File storage() {
        return Environment.getExternalStorageDirectory();
    }

    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new File(storage(), "PIPCollage").mkdirs();
    }

    /** Writes a small JPEG of one colour to external storage and returns its path. */
    protected static String photo(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(storage(), "DCIM/" + name + ".jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getAbsolutePath();
    }

    /** Starts an editor with MainActivity's extras and lets its photos load. */
    protected static <T extends Activity> T open(Class<T> editor, String positionExtra, int frame, Object paths) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), editor).putExtra(positionExtra, frame);
        if (paths instanceof String[]) {
            intent.putExtra("Path", (String[]) paths);
        } else {
            intent.putExtra("Path", (String) paths);
        }
        ActivityController<T> controller = Robolectric.buildActivity(editor, intent).setup();
        idle();
        return controller.get();
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Opens the gallery picker the editor just asked for and taps the photo at path. */
    protected static void pick(Activity editor, String path) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), started.getComponent().getClassName());
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, started).setup().get();
        GridView grid = (GridView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        for (int k = 0; k < grid.getAdapter().getCount(); k++) {
            if (path.equals(grid.getAdapter().getItem(k))) {
                grid.performItemClick(null, k, k);
            }
        }
        idle();
    }

    /** A long press on a view, as the editors' gesture detectors see it. */
    protected static void longPress(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
    }

    /** Taps the item at index of the support AlertDialog's list that is showing. */
    protected static void chooseInDialog(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ListView list = ((android.support.v7.app.AlertDialog) dialog).getListView();
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        idle();
    }

    /** Taps the item at position of a category or item row. */
    protected static void tapRow(Activity activity, int rowId, int position) {
        ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(rowId)).getChildAt(0);
        row.getChildAt(position).performClick();
        idle();
    }

    /** Taps the button with this text in the dialog that is showing. */
    protected static void tapDialogButton(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(findButton(dialog.getWindow().getDecorView(), text).performClick());
        idle();
    }

    private static View findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++) {
                View found = findButton(((ViewGroup) view).getChildAt(k), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the screen the editor just started for result (FilterActivity, TextFormatActivity),
     * lets the action work it, and hands its result back to the editor.
     */
    protected static <S extends Activity> S runForResult(Activity editor, Class<S> screen, Consumer<S> action) {
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        S activity = Robolectric.buildActivity(screen, started.intent).setup().get();
        action.accept(activity);
        idle();
        shadowOf(editor).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        idle();
        return activity;
    }

    /** In the colour picker the editor opened, raises green to full and taps OK. */
    protected static void pickGreen(Activity editor) {
        ViewGroup picker = (ViewGroup) editor.getFragmentManager().findFragmentByTag("d").getView();
        ((SeekBar) picker.getChildAt(4)).setProgress(255);
        picker.getChildAt(6).performClick();
        idle();
    }

    /** A tap on a sticker, at its centre. */
    protected static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Lets running animations, such as a card's jump, end. */
    protected static void finishAnimations() {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /** In the text screen: types "Hello", chooses red and serif, taps Done. */
    protected static void chooseRedSerifHello(TextFormatActivity screen) {
        ((EditText) screen.findViewById(R.id.text_input)).setText("Hello");
        RadioGroup colors = screen.findViewById(R.id.text_colors);
        colors.check(colors.getChildAt(2).getId());
        RadioGroup fonts = screen.findViewById(R.id.text_fonts);
        fonts.check(fonts.getChildAt(1).getId());
        screen.findViewById(R.id.text_done).performClick();
    }

    /** The sticker draws as one made with "Hello", red and serif does. */
    protected static void assertTextSticker(TextStickerView sticker) {
        TextStickerView expected = new TextStickerView(sticker.getContext());
        expected.setText("Hello");
        expected.setTextColor(0xFFF44336);
        expected.setTextFamily("serif");
        expected.setControlItemsHidden(true);
        expected.measure(View.MeasureSpec.makeMeasureSpec(sticker.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(sticker.getHeight(), View.MeasureSpec.EXACTLY));
        expected.layout(0, 0, sticker.getWidth(), sticker.getHeight());
        assertTrue(draw(expected).sameAs(draw(sticker)));
    }

    /** Whether the picture at path holds a pixel of about this colour. */
    protected static boolean holds(String path, int color) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        for (int y = 0; y < bitmap.getHeight(); y += 4) {
            for (int x = 0; x < bitmap.getWidth(); x += 4) {
                int c = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(color) - Color.red(c)) < 24 && Math.abs(Color.green(color) - Color.green(c)) < 24
                        && Math.abs(Color.blue(color) - Color.blue(c)) < 24) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The JPEGs that saves wrote to PIPCollage. */
    protected static File[] saved() {
        return new File(storage(), "PIPCollage").listFiles();
    }

    /** Whether two colours match within JPEG's error. */
    protected static void assertColor(int expected, int actual) {
        assertTrue(String.format("expected %08x, was %08x", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 24
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }

    /** Draws a view as Save captures it. */
    protected static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    protected static int centreColor(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
