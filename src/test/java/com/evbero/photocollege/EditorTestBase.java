package com.evbero.photocollege;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import cn.finalteam.galleryfinal.PhotoPickerActivity;

import com.appstarworld.pip.collage.R;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.evbero.photocollege.edit.FilterActivity;
import com.evbero.photocollege.sticker.ImageStickerView;
import com.evbero.photocollege.sticker.TextStickerView;
import com.squareup.picasso.Picasso;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the editor tests: photos made on external storage, an editor started the way
 * MainActivity starts it, and the picker, dialogs and long presses driven as a person would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class EditorTestBase {
    /** The collage editors' photo slots and the placeholders shown when a slot is empty. */
    protected static final int[] SLOTS = {R.id.img_main1, R.id.img_main2, R.id.img_main3, R.id.img_main4, R.id.img_main5, R.id.img_main6};
    protected static final int[] EMPTY = {R.id.img_main_select1, R.id.img_main_select2, R.id.img_main_select3,
            R.id.img_main_select4, R.id.img_main_select5, R.id.img_main_select6};
    private static final int[] CARDS = {R.id.card_view_unselect1, R.id.card_view_unselect2, R.id.card_view_unselect3, R.id.card_view_unselect4};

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

    /** A file under a photo's name that holds no photo, and its path. */
    protected static String unreadable() throws Exception {
        File file = new File(storage(), "DCIM/broken.jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("no photo".getBytes());
        }
        return file.getAbsolutePath();
    }

    /** One photo per colour, in order, for an editor's slots. */
    protected static String[] photos(int... colors) throws Exception {
        String[] paths = new String[colors.length];
        for (int k = 0; k < colors.length; k++) {
            paths[k] = photo("p" + k, colors[k]);
        }
        return paths;
    }

    /** The path of the editor's working copy of photo n (from 1). */
    protected static String copy(int n) {
        return new File(storage(), ".pipcollagetemp/IMG" + n + ".jpeg").getPath();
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

    /**
     * Runs what the main thread has to do, and waits for the pictures the app asked Picasso for:
     * Picasso decodes and blurs them on its own threads, its dispatcher thread hands them to the
     * main thread in batches 200 ms apart, and a picture fades in for 200 ms. Each window is drawn
     * once first, as the zoomable photo views read their photos only when drawn.
     */
    protected static void idle() {
        ShadowLooper.idleMainLooper();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                draw(root);
            }
        }
        ShadowLooper.idleMainLooper();
        if (picassoLoads().isEmpty()) {
            return;
        }
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        Object picasso = field(Picasso.class, null, "singleton");
        Looper dispatcher = ((Handler) field(field(picasso, "dispatcher"), "handler")).getLooper();
        while (!picassoLoads().isEmpty()) {
            assertTrue("Picasso did not finish its loads", System.nanoTime() < deadline);
            // The dispatcher starts the loads; their hunts are read on its thread, which owns them.
            shadowOf(dispatcher).idle();
            FutureTask<List<Future<?>>> running = new FutureTask<>(() -> {
                List<Future<?>> hunts = new ArrayList<>();
                for (Object hunter : ((Map<?, ?>) field(field(picasso, "dispatcher"), "hunterMap")).values()) {
                    hunts.add((Future<?>) field(hunter, "future"));
                }
                return hunts;
            });
            new Handler(dispatcher).post(running);
            for (Future<?> hunt : get(running)) {
                try {
                    hunt.get(30, TimeUnit.SECONDS);
                } catch (CancellationException replaced) {
                    // The view was given another picture before this one was ready.
                } catch (Exception e) {
                    throw new AssertionError("Picasso's load failed", e);
                }
            }
            // The finished hunts wait in a batch for 200 ms, then go to the views.
            shadowOf(dispatcher).idle();
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            shadowOf(dispatcher).idle();
            ShadowLooper.idleMainLooper();
        }
        // The fade-in.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    private static <V> V get(Future<V> future) {
        try {
            return future.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The views that wait for a picture from Picasso, whose loader the app makes on first use. */
    private static Map<?, ?> picassoLoads() {
        Object picasso = field(Picasso.class, null, "singleton");
        return picasso == null ? Collections.emptyMap() : (Map<?, ?>) field(picasso, "targetToAction");
    }

    private static Object field(Object owner, String name) {
        return field(owner.getClass(), owner, name);
    }

    private static Object field(Class<?> type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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

    /** The colour a view shows at its centre. */
    protected static int centreOf(View view) {
        return draw(view).getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /** The colour the invert filter makes of an opaque colour. */
    protected static int inverse(int color) {
        return 0xFF000000 | ~color;
    }

    /** How many items the long-press menu that is showing offers. */
    protected static int menuSize() {
        return ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount();
    }

    /** A single-photo editor's working copy and its img_main both show this colour. */
    protected static void assertPhoto(Activity editor, int color) {
        assertColor(color, centreColor(copy(1)));
        assertColor(color, centreOf(editor.findViewById(R.id.img_main)));
    }

    /** Slot k shows colors[k], in its working copy and on screen, and its placeholder is hidden. */
    protected static void assertSlots(Activity editor, int... colors) {
        for (int k = 0; k < colors.length; k++) {
            View slot = editor.findViewById(SLOTS[k]);
            assertEquals(View.VISIBLE, slot.getVisibility());
            assertEquals(View.GONE, editor.findViewById(EMPTY[k]).getVisibility());
            assertColor(colors[k], centreColor(copy(k + 1)));
            assertColor(colors[k], centreOf(slot));
        }
    }

    /** A collage editor opened with slots of these colours, its photos loaded and its background shown. */
    protected static void assertOpened(Activity editor, int... colors) {
        assertSlots(editor, colors);
        assertOverlayGone(editor);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rlout_background).getVisibility());
    }

    /** A frame without background hides it, and a long press on slot offers no blur (four items). */
    protected static void assertNoBackground(Activity editor, int slot) {
        assertEquals(View.GONE, editor.findViewById(R.id.rlout_background).getVisibility());
        longPress(editor.findViewById(slot));
        assertEquals(4, menuSize());
    }

    /** Long-press menu of slot, Change, and the photo at path picked. */
    protected static void change(Activity editor, int slot, String path) {
        longPress(editor.findViewById(slot));
        chooseInDialog(1);
        pick(editor, path);
    }

    /** Long-press menu of slot, Edit, and in FilterActivity invert then Done. */
    protected static void invert(Activity editor, int slot) {
        longPress(editor.findViewById(slot));
        chooseInDialog(0);
        runForResult(editor, FilterActivity.class, filter -> {
            ((RadioGroup) filter.findViewById(R.id.filter_group)).check(R.id.filter_invert);
            filter.findViewById(R.id.filter_done).performClick();
        });
    }

    /** Long-press menu of slot, Edit, and FilterActivity left with back. */
    protected static void cancelFilter(Activity editor, int slot) {
        longPress(editor.findViewById(slot));
        chooseInDialog(0);
        runForResult(editor, FilterActivity.class, FilterActivity::onBackPressed);
    }

    /** Delete in the blur menu of slot shows its placeholder; a tap on that and the photo at path refill the slot. */
    protected static void deleteThenFill(Activity editor, int slot, int placeholder, String path) {
        longPress(editor.findViewById(slot));
        chooseInDialog(3);
        assertEquals(View.GONE, editor.findViewById(slot).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(placeholder).getVisibility());

        editor.findViewById(placeholder).performClick();
        pick(editor, path);
        assertEquals(View.VISIBLE, editor.findViewById(slot).getVisibility());
        assertEquals(View.GONE, editor.findViewById(placeholder).getVisibility());
    }

    /** Delete in a menu without blur (item 2) hides slot and shows its placeholder. */
    protected static void deleteWithoutBlur(Activity editor, int slot, int placeholder) {
        longPress(editor.findViewById(slot));
        chooseInDialog(2);
        assertEquals(View.GONE, editor.findViewById(slot).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(placeholder).getVisibility());
    }

    /** Slot k deleted and refilled with path of colour: only slot k now differs from expected, which takes it. */
    protected static void refillSlot(Activity editor, int[] expected, int k, String path, int color) {
        deleteThenFill(editor, SLOTS[k], EMPTY[k], path);
        expected[k] = color;
        assertSlots(editor, expected);
    }

    /** Slot k changed to path of colour: only slot k now differs from expected, which takes it. */
    protected static void changeSlot(Activity editor, int[] expected, int k, String path, int color) {
        change(editor, SLOTS[k], path);
        expected[k] = color;
        assertSlots(editor, expected);
    }

    /** Slot k inverted through Edit: only slot k now differs from expected, which takes it. */
    protected static void invertSlot(Activity editor, int[] expected, int k) {
        invert(editor, SLOTS[k]);
        expected[k] = inverse(expected[k]);
        assertSlots(editor, expected);
    }

    /** Each slot of an editor opened with colors, in turn, deleted and refilled with path of colour. */
    protected static void refillEachSlot(Activity editor, int[] colors, String path, int color) {
        int[] expected = colors.clone();
        for (int k = 0; k < colors.length; k++) {
            refillSlot(editor, expected, k, path, color);
        }
    }

    /** Each slot of an editor opened with colors, in turn, changed to path of colour. */
    protected static void changeEachSlot(Activity editor, int[] colors, String path, int color) {
        int[] expected = colors.clone();
        for (int k = 0; k < colors.length; k++) {
            changeSlot(editor, expected, k, path, color);
        }
    }

    /** Each slot of an editor opened with colors, in turn, inverted through Edit. */
    protected static void invertEachSlot(Activity editor, int[] colors) {
        int[] expected = colors.clone();
        for (int k = 0; k < colors.length; k++) {
            invertSlot(editor, expected, k);
        }
    }

    /** Set as blur background (menu item 2) of slot blurs its photo, of this colour, into img_blur. */
    protected static void setAsBlur(Activity editor, int slot, int color) {
        longPress(editor.findViewById(slot));
        chooseInDialog(2);
        assertColor(color, centreOf(editor.findViewById(R.id.img_blur)));
    }

    /** Rotate (menu item) turns slot a quarter turn and leaves the others as they were. */
    protected static void rotate(Activity editor, int slot, int item, int... others) {
        longPress(editor.findViewById(slot));
        chooseInDialog(item);
        assertEquals(90, ((SubsamplingScaleImageView) editor.findViewById(slot)).getOrientation());
        for (int other : others) {
            assertEquals(0, ((SubsamplingScaleImageView) editor.findViewById(other)).getOrientation());
        }
    }

    private static void openCard(Activity editor, int card) {
        editor.findViewById(CARDS[card - 1]).performClick();
    }

    /** Card 1 sets the background from a gallery photo (path, of colour), a colour, or an item of each set. */
    protected static void backgroundCard(Activity editor, String path, int color) {
        ImageView blur = editor.findViewById(R.id.img_blur);
        openCard(editor, 1);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.gridviewForBOSTCatagory).getVisibility());

        tapRow(editor, R.id.gridviewForBOSTCatagory, 0);
        pick(editor, path);
        assertColor(color, centreOf(blur));

        tapRow(editor, R.id.gridviewForBOSTCatagory, 1);
        pickGreen(editor);
        assertNull(blur.getDrawable());
        assertEquals(Color.GREEN, ((ColorDrawable) blur.getBackground()).getColor());

        tapRow(editor, R.id.gridviewForBOSTCatagory, 2);
        tapRow(editor, R.id.gridviewForBOSTItem, 0);
        assertEquals(R.drawable.bg1_1, shadowOf(blur.getDrawable()).getCreatedFromResId());
        editor.findViewById(R.id.back).performClick();
        tapRow(editor, R.id.gridviewForBOSTCatagory, 3);
        tapRow(editor, R.id.gridviewForBOSTItem, 1);
        assertEquals(R.drawable.bg2_2, shadowOf(blur.getDrawable()).getCreatedFromResId());
    }

    /** Card 2 sets an overlay of each set, or none. */
    protected static void overlayCard(Activity editor) {
        ImageView overlay = editor.findViewById(R.id.Overlay);
        openCard(editor, 2);
        tapRow(editor, R.id.gridviewForBOSTCatagory, 1);
        tapRow(editor, R.id.gridviewForBOSTItem, 0);
        assertEquals(R.drawable.overlay1_1, shadowOf(overlay.getDrawable()).getCreatedFromResId());
        editor.findViewById(R.id.back).performClick();
        tapRow(editor, R.id.gridviewForBOSTCatagory, 2);
        tapRow(editor, R.id.gridviewForBOSTItem, 2);
        assertEquals(R.drawable.overlay2_3, shadowOf(overlay.getDrawable()).getCreatedFromResId());
        editor.findViewById(R.id.back).performClick();
        tapRow(editor, R.id.gridviewForBOSTCatagory, 0);
        assertEquals(R.drawable.none, shadowOf(overlay.getDrawable()).getCreatedFromResId());
    }

    /** The sticker card adds a sticker of two sets, and a tap selects one sticker alone. */
    protected static void stickerCard(Activity editor, int card) {
        FrameLayout stickers = editor.findViewById(R.id.StickerLayout);
        openCard(editor, card);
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

    /** The text card adds nothing when the text screen is left, and the chosen text when it is done. */
    protected static void textCard(Activity editor, int card) {
        FrameLayout texts = editor.findViewById(R.id.TextLayout);
        openCard(editor, card);
        finishAnimations();
        runForResult(editor, TextFormatActivity.class, TextFormatActivity::onBackPressed);
        assertEquals(0, texts.getChildCount());

        openCard(editor, card);
        finishAnimations();
        runForResult(editor, TextFormatActivity.class, EditorTestBase::chooseRedSerifHello);
        assertEquals(1, texts.getChildCount());
        assertTextSticker((TextStickerView) texts.getChildAt(0));
    }

    /** An editor whose last photo has loaded, or could not be loaded, has taken its progress overlay down. */
    protected static void assertOverlayGone(Activity editor) {
        assertEquals(View.GONE, editor.findViewById(R.id.processLout).getVisibility());
    }

    /**
     * Change of slot (working copy n, of colour) to a file that holds no photo, then to a photo
     * while the working copy can't be written: each says so, and the slot keeps its photo.
     */
    protected static void changeFails(Activity editor, int slot, int n, int color) throws Exception {
        change(editor, slot, unreadable());
        assertEquals("Image could not be loaded", ShadowToast.getTextOfLatestToast());
        assertColor(color, centreColor(copy(n)));
        File copy = new File(copy(n));
        assertTrue(copy.delete() && copy.mkdir());
        ShadowToast.reset();
        change(editor, slot, photo("yellow", Color.YELLOW));
        assertEquals("Image could not be loaded", ShadowToast.getTextOfLatestToast());
        assertColor(color, centreOf(editor.findViewById(slot)));
    }

    /** With a file where the PIPCollage folder belongs, Save from the menu and from the back dialog say so, and the editor stays. */
    protected static void saveRefused(Activity editor) throws Exception {
        File folder = new File(storage(), "PIPCollage");
        assertTrue(folder.delete() && folder.createNewFile());
        shadowOf(editor).clickMenuItem(R.id.save);
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        editor.onBackPressed();
        tapDialogButton("Save");
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    /** With PIPCollage missing, the save menu item writes one JPEG holding these colours, shares it and closes the editor; returns the share intent. */
    protected static Intent menuSave(Activity editor, int... colors) {
        assertTrue(new File(storage(), "PIPCollage").delete());
        shadowOf(editor).clickMenuItem(R.id.save);
        File[] saved = saved();
        assertEquals(1, saved.length);
        for (int color : colors) {
            assertTrue(holds(saved[0].getPath(), color));
        }
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        assertEquals(saved[0].getPath(), share.getStringExtra("ImagePath"));
        assertTrue(editor.isFinishing());
        return share;
    }

    /** With PIPCollage missing, Back, Save writes one JPEG holding these colours, and Share opens the share screen with it. */
    protected static void backSaveShare(Activity editor, int... colors) {
        assertTrue(new File(storage(), "PIPCollage").delete());
        editor.onBackPressed();
        tapDialogButton("Save");
        assertEquals(1, saved().length);
        for (int color : colors) {
            assertTrue(holds(saved()[0].getPath(), color));
        }
        tapDialogButton("Share");
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        assertEquals(saved()[0].getPath(), share.getStringExtra("ImagePath"));
        assertTrue(editor.isFinishing());
    }

    /** Back, Save, then Not now closes the editor and starts nothing. */
    protected static void backSaveNotNow(Activity editor) {
        editor.onBackPressed();
        tapDialogButton("Save");
        tapDialogButton("Not now");
        assertTrue(editor.isFinishing());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    /** Back, Exit closes the editor without saving. */
    protected static void backExit(Activity editor) {
        editor.onBackPressed();
        tapDialogButton("Exit");
        assertTrue(editor.isFinishing());
        assertEquals(0, saved().length);
    }
}
