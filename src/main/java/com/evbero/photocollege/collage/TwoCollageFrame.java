/*
 * Runs the editor for two-photo collages: onCreate picks one of eight layouts from the "Position"
 * extra, and ImagePrepareTask copies the photos named in the "Path" extra to two working files
 * (outputPaths), which the zoomable views then display. Every edit step reads or rewrites those
 * same two files: the gallery picks, the FilterActivity results, rotation and the blur backdrop.
 * Four toolbar cards open three panels on one shared pair of grids (backdrop, overlay and
 * stickers) or open the text editor. Each show*Categories method replaces the grids' adapters and
 * click listeners. Saving, from the menu or from the back dialog, hides sticker handles, draws
 * rlOutFullImage into a bitmap, writes a JPEG, asks the media scanner to index it and can open the
 * share screen.
 */
package com.evbero.photocollege.collage;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.appstarworld.pip.collage.R;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jess.ui.TwoWayGridView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.evbero.photocollege.ShareActivitySingle;
import com.evbero.photocollege.TextFormatActivity;
import com.evbero.photocollege.adapter.CollageAssets;
import com.evbero.photocollege.adapter.CollageItem;
import com.evbero.photocollege.adapter.StickerItem;
import com.evbero.photocollege.adapter.CategoryAdapter;
import com.evbero.photocollege.adapter.StickerAdapter;
import com.evbero.photocollege.gallery.CropOptions;
import com.evbero.photocollege.gallery.DefaultImageLoader;
import com.evbero.photocollege.sticker.ImageStickerView;
import com.evbero.photocollege.sticker.TextStickerView;
import com.evbero.photocollege.edit.FilterActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.wasabeef.picasso.transformations.BlurTransformation;

/**
 * Collage editor for the two-photo frames: picks the photos, background, overlay,
 * stickers and text, and saves the composed image.
 */
public class TwoCollageFrame extends AppCompatActivity implements afzkl.development.colorpickerview.dialog.ColorPickerDialogFragment.ColorPickerDialogListener {


    /**
     * Request code for picking a backdrop photo. It is passed to GalleryFinal.openGallerySingle
     * together with pickBlurCallback, which acts only when the returned code equals this value. It
     * is distinct from the two slot codes, 1000 and 2000, set in onCreate.
     */
    private static int blurRequestCode = 150;


    /**
     * These are built once in onCreate and reused on every gallery open. galleryCore is rebuilt
     * from them and handed to GalleryFinal.init right before each openGallerySingle call.
     */
    ImageLoader photoLoader;
    ThemeConfig themeConfig;
    FunctionConfig galleryConfig;
    cn.finalteam.galleryfinal.CoreConfig galleryCore;
    Toolbar toolbar;

    /**
     * Each of the four toolbar buttons has an unselected and a selected card, and the click
     * handlers show one card of each pair and hide the other. The back button finds the open panel
     * by checking which of cardSelect1 to cardSelect3 is visible, so these visibilities act as the
     * panel state.
     */
    LinearLayout cardUnselect1, cardUnselect2, cardUnselect3, cardUnselect4, cardSelect1, cardSelect2, cardSelect3, cardSelect4;
    TextView idText;
    FrameLayout textLayout, stickerLayout;
    RelativeLayout backgroundLayout, processLayout;
    /**
     * onColorSelected sets backgroundColor and colorPicked, and picking a backdrop photo resets
     * colorPicked to false. isBackgroundFrame is copied from frameHasBackground in onCreate and
     * decides which long-press menu a photo gets. onBackPressed reads confirmExit2, and while it
     * is false the exit dialog is shown.
     */
    int backgroundColor = 0;
    Boolean isBackgroundFrame, colorPicked = false, confirmExit2 = false;
    /**
     * Scratch list refilled from each gallery result. Only its first entry is read, as the path of
     * the single picked photo.
     */
    private List<PhotoInfo> galleryItems;

    /**
     * Icon images inside the toolbar cards. The card listeners bounce them with the animSelect
     * animations when a panel opens or closes.
     */
    ImageView imageWithoutTextSticker, imageWithTextSticker, imageWithoutTextBackground, imageWithTextBackground, imageWithoutTextOverlay, imageWithTextOverlay;
    /**
     * Loaded in onCreate after setupCardListeners has run. This order works because the listeners
     * read these fields only when a card is clicked.
     */
    Animation animSelect2, animSelect1, animSelect3, animSelect4;
    Animation animSpare2, animSpare1;
    /**
     * Hold the last result of the text editor (request code 50). A textColor of 0 or a null
     * fontFamily leaves the new text sticker with its own default color or font.
     */
    String stickerText = null, fontFamily = null;
    int textColor = 0;

    /**
     * These fields are assigned by findViews when the activity is created.
     */
    private ImageView backButton, blurBackground, selectPlaceholder1, selectPlaceholder2, overlayImage;

    /**
     * Set to 1000 and 2000 in onCreate, before any placeholder or menu listener can use them. They
     * are passed to the gallery, and pickCallback1 compares the returned code against them to
     * decide which slot and working file to replace.
     */
    Integer requestCode1, requestCode2;

    /**
     * Shared by all three panels. Each show*Categories call replaces the adapter and the
     * item-click listener on both grids, so the panel opened last owns them, and an item position
     * is read against that panel's options list.
     */
    private TwoWayGridView categoryGrid;
    private TwoWayGridView itemGrid;

    /**
     * Reused holders while the category and option lists are filled. Only the lists below keep the
     * items.
     */
    CollageItem frameCategoryItem;
    CollageItem backgroundCategoryItem;
    CollageItem stickerCategoryItem;

    StickerItem frameOption, backgroundOption, stickerOption;
    /**
     * The category lists are rebuilt from CollageAssets on every show*Categories call. The option
     * lists are cleared on each category click and then refilled, and the adapter set just after
     * wraps them. onPause, onResume and the text result also clear every list while hiding the
     * grids, so no stale position is read until a panel is rebuilt.
     */
    private ArrayList<CollageItem> frameCategoryItems = new ArrayList<CollageItem>();
    private ArrayList<StickerItem> frameOptions = new ArrayList<StickerItem>();

    private ArrayList<CollageItem> backgroundCategoryItems = new ArrayList<CollageItem>();
    private ArrayList<StickerItem> backgroundOptions = new ArrayList<StickerItem>();

    private ArrayList<CollageItem> stickerCategoryItems = new ArrayList<CollageItem>();
    private ArrayList<StickerItem> stickerOptions = new ArrayList<StickerItem>();

    /**
     * Every sticker added so far, in order of creation. Saving walks these lists to hide handles
     * before capture, and the sticker click handlers walk them so that only one sticker shows its
     * handles at a time.
     */
    private ArrayList<ImageStickerView> imageStickers = new ArrayList<ImageStickerView>();
    private ArrayList<TextStickerView> textStickers = new ArrayList<TextStickerView>();
    /**
     * Used as view ids for new stickers, starting at 1. Image and text stickers count separately,
     * so an image and a text sticker can share an id. Each click handler searches only its own
     * list, so the two never clash.
     */
    int imageStickerCount = 0, textStickerCount = 0;

    // Working copies of the two collage photos
    String[] outputPaths = {Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG1" + ".jpeg", Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG2" + ".jpeg"};
    /**
     * Filled from the "Path" extra in onCreate. ImagePrepareTask copies entry i to outputPaths[i],
     * so the array must be non-null and hold at most two paths.
     */
    String[] imagePaths;

    /**
     * The gears spin while ImagePrepareTask runs. mainImage1 and mainImage2 are the zoomable views
     * for slots 0 and 1. rlOutFullImage is the view that is drawn into the saved bitmap, so the
     * file records whatever it holds at save time, including rotation and zoom.
     */
    ImageView bigGear, smallGear;
    SubsamplingScaleImageView mainImage1, mainImage2;
    RelativeLayout rlOutFullImage;
    ImageView backgroundBlurLayer;


    // Per frame layout: whether it shows the blurred background area
    Boolean[] frameHasBackground = {false, false, false, true, true, true, true, true};
    /**
     * Indexed by the same "Position" extra as frameHasBackground, so both arrays must stay the
     * same length and in the same order. A Position outside 0 to 7 throws in onCreate before
     * anything is shown.
     */
    public Integer[] frameLayouts = {R.layout.two_collage_frame1, R.layout.two_collage_frame2, R.layout.two_collage_frame3, R.layout.two_collage_frame4, R.layout.two_collage_frame5, R.layout.two_collage_frame6, R.layout.two_collage_frame7, R.layout.two_collage_frame8};


    /**
     * Created in onCreate with the unit id from resources. After each show, loadInterstitialAd
     * requests the next ad so that one can be ready for a later exit.
     */
    InterstitialAd interstitialAd;


    /**
     * Prepares the initial photos. onPreExecute runs on the UI thread and shows the spinning
     * gears. doInBackground copies the files off the UI thread. onPostExecute puts the copies into
     * the views and hides the progress layout once the last one loads or fails.
     */
    public class ImagePrepareTask extends AsyncTask<Void, Void, Void> {


        /**
         * These arrays are filled when the task object is constructed. onCreate creates the task
         * after findViews, so the captured views are non-null.
         */
        com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView[] previews = {mainImage1, mainImage2};
        ImageView[] placeholders = {selectPlaceholder1, selectPlaceholder2};

        @Override
        protected Void doInBackground(Void... params) {

            // A failed copy is only logged. The preview then loads whatever file is at
            // outputPaths[i], and if that load fails, onImageLoadError still hides the progress
            // layout.
            for (int i = 0; i < imagePaths.length; i++) {

                String srcPath = imagePaths[i];
                File source = new File(srcPath);
                String dstPath = outputPaths[i];
                File destination = new File(dstPath);

                try {
                    cn.finalteam.toolsfinal.io.FileUtils.copyFile(source, destination);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);

            // Slots at or beyond imagePaths.length keep their placeholder visible, so the user can
            // fill them by tapping. For example, with one path, slot 0 shows the preview and slot
            // 1 keeps its placeholder.
            for (int i = 0; i < placeholders.length; i++) {
                if (i < imagePaths.length) {
                    previews[i].setImage(ImageSource.uri(outputPaths[i]));
                    previews[i].setVisibility(View.VISIBLE);
                    placeholders[i].setVisibility(View.GONE);
                    // Only the last slot that was filled gets this listener, so clearing the
                    // progress layout depends on that one image loading or failing.
                    if (i == imagePaths.length - 1) {
                        previews[i].setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
                            @Override
                            public void onReady() {

                            }

                            @Override
                            public void onPreviewLoadError(Exception e) {

                            }

                            @Override
                            public void onImageLoaded() {

                                // This callback and the load-error one stop the gear animations
                                // and hide the progress layout.
                                bigGear.clearAnimation();
                                smallGear.clearAnimation();
                                processLayout.setVisibility(View.GONE);

                            }

                            @Override
                            public void onImageLoadError(Exception e) {
                                bigGear.clearAnimation();
                                smallGear.clearAnimation();
                                processLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onTileLoadError(Exception e) {

                            }
                        });
                    }


                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress layout is shown before the copy starts, and the gears turn in opposite
            // directions.
            processLayout.setVisibility(View.VISIBLE);
            Animation animClock = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            Animation animAntiClock = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);

            bigGear.startAnimation(animClock);
            smallGear.startAnimation(animAntiClock);
        }
    }

    /**
     * targetNumber must be 0 or 1 and selects the slot's view. Each call adds 90 degrees and wraps
     * at 360, so 0 becomes 90, 180 becomes 270, and 270 becomes 0. Only the view's display
     * orientation changes. The working file keeps its original pixels, so Edit sends
     * FilterActivity the unrotated image, while a save captures the rotated view.
     */
    private void rotateImage(int targetNumber) {

        SubsamplingScaleImageView[] imageViews = {mainImage1, mainImage2};

        SubsamplingScaleImageView target = (imageViews[targetNumber]);

        int currentOrientation = target.getOrientation();

        int newOrientation = (currentOrientation + 90)%360;

        target.setOrientation(newOrientation);
    }

    /**
     * Builds a request with the emulator marked as a test device. It is called from onCreate and
     * again after each interstitial is shown.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();



        interstitialAd.loadAd(adRequest);
    }


    /**
     * Wires the back button and the eight toolbar cards. Card 1 opens the backdrop panel
     * (showFrameCategories), card 2 the overlay panel (showBackgroundCategories), card 3 the
     * sticker panel, and card 4 the text editor. findViews must run first, because every card
     * field is dereferenced here.
     */
    private void setupCardListeners() {

        // Returns from an item grid to its category grid. It re-runs the open panel's show method,
        // which also puts back that panel's click listeners. No branch covers card 4, which has no
        // grid.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (cardSelect1.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showFrameCategories();
                } else if (cardSelect2.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showBackgroundCategories();
                } else if (cardSelect3.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showStickerCategories();
                }

            }
        });

        // Tapping an already selected card closes its panel. The card switches back to unselected
        // and both grids and the back button are hidden.
        cardSelect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageWithoutTextBackground.startAnimation(animSelect1);
                cardSelect1.setVisibility(View.GONE);
                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });

        // Closes the overlay panel the same way as card 1 does for the backdrop panel.
        cardSelect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageWithoutTextOverlay.startAnimation(animSelect2);
                cardSelect2.setVisibility(View.GONE);
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });
        // Closes the sticker panel the same way.
        cardSelect3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageWithoutTextSticker.startAnimation(animSelect3);
                cardSelect3.setVisibility(View.GONE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });

        // Opens the backdrop panel. Any other panel that was open has its icon bounced, every
        // other card is reset to unselected, and the grid starts at the category list.
        // showFrameCategories rebuilds the list and listeners, so the item grid's earlier contents
        // do not carry over.
        cardUnselect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (cardSelect2.getVisibility() == View.VISIBLE) {
                    imageWithoutTextOverlay.startAnimation(animSelect2);
                }
                if (cardSelect3.getVisibility() == View.VISIBLE) {
                    imageWithoutTextSticker.startAnimation(animSelect3);
                }

                imageWithTextBackground.startAnimation(animSelect1);

                cardUnselect1.setVisibility(View.GONE);
                cardSelect1.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showFrameCategories();
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                cardSelect2.setVisibility(View.GONE);
                cardSelect3.setVisibility(View.GONE);
                cardSelect4.setVisibility(View.GONE);
            }
        });

        // Opens the overlay panel, which changes overlayImage, with the same reset of the other
        // cards as card 1.
        cardUnselect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                imageWithoutTextOverlay.startAnimation(animSelect2);

                if (cardSelect1.getVisibility() == View.VISIBLE) {
                    imageWithoutTextBackground.startAnimation(animSelect1);
                }
                if (cardSelect3.getVisibility() == View.VISIBLE) {
                    imageWithoutTextSticker.startAnimation(animSelect3);
                }

                imageWithTextOverlay.startAnimation(animSelect2);
                cardUnselect2.setVisibility(View.GONE);
                cardSelect2.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showBackgroundCategories();
                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                cardSelect1.setVisibility(View.GONE);
                cardSelect3.setVisibility(View.GONE);
                cardSelect4.setVisibility(View.GONE);
            }
        });

        // Opens the sticker panel with the same reset of the other cards.
        cardUnselect3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                imageWithTextSticker.startAnimation(animSelect3);
                if (cardSelect1.getVisibility() == View.VISIBLE) {
                    imageWithoutTextBackground.startAnimation(animSelect1);
                }
                if (cardSelect2.getVisibility() == View.VISIBLE) {
                    imageWithoutTextOverlay.startAnimation(animSelect2);
                }

                cardUnselect3.setVisibility(View.GONE);
                cardSelect3.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showStickerCategories();
                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                cardSelect1.setVisibility(View.GONE);
                cardSelect2.setVisibility(View.GONE);
                cardSelect4.setVisibility(View.GONE);
            }
        });

        // The text editor opens from onAnimationEnd, so it appears only after the bounce finishes.
        // The listener is set right after startAnimation and before the animation can end, and
        // each click replaces it, so a click produces one editor launch.
        cardUnselect4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cardUnselect4.startAnimation(animSelect4);
                animSelect4.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (itemGrid.getVisibility() == View.VISIBLE && categoryGrid.getVisibility() == View.VISIBLE) {
                            itemGrid.setVisibility(View.GONE);
                            backButton.setVisibility(View.GONE);

                            categoryGrid.setVisibility(View.VISIBLE);
                        }

                        // Every panel card returns to unselected before the editor opens.
                        cardUnselect2.setVisibility(View.VISIBLE);
                        cardUnselect3.setVisibility(View.VISIBLE);
                        cardUnselect1.setVisibility(View.VISIBLE);
                        cardSelect2.setVisibility(View.GONE);
                        cardSelect3.setVisibility(View.GONE);
                        cardSelect1.setVisibility(View.GONE);

                        openTextEditor();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });

    }

    /**
     * Must run after setContentView, because the IDs are looked up in whichever frame layout was
     * inflated. Every layout in frameLayouts must contain all of these IDs, or the fields stay
     * null and later calls on them throw.
     */
    private void findViews() {
        mainImage1 = (SubsamplingScaleImageView) findViewById(R.id.img_main1);
        mainImage2 = (SubsamplingScaleImageView) findViewById(R.id.img_main2);

        blurBackground = (ImageView) findViewById(R.id.img_blur);
        selectPlaceholder1 = (ImageView) findViewById(R.id.img_main_select1);
        selectPlaceholder2 = (ImageView) findViewById(R.id.img_main_select2);
        overlayImage = (ImageView) findViewById(R.id.Overlay);

        categoryGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTCatagory);
        itemGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTItem);
        backButton = (ImageView) findViewById(R.id.back);

        rlOutFullImage = (RelativeLayout) findViewById(R.id.rlout_full_img);

        cardSelect1 = (LinearLayout) findViewById(R.id.card_view_select1);
        cardSelect2 = (LinearLayout) findViewById(R.id.card_view_select2);
        cardSelect3 = (LinearLayout) findViewById(R.id.card_view_select3);
        cardSelect4 = (LinearLayout) findViewById(R.id.card_view_select4);

        cardUnselect1 = (LinearLayout) findViewById(R.id.card_view_unselect1);
        cardUnselect2 = (LinearLayout) findViewById(R.id.card_view_unselect2);
        cardUnselect3 = (LinearLayout) findViewById(R.id.card_view_unselect3);
        cardUnselect4 = (LinearLayout) findViewById(R.id.card_view_unselect4);

        backgroundLayout = (RelativeLayout) findViewById(R.id.rlout_background);
        backgroundBlurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);

        textLayout = (FrameLayout) findViewById(R.id.TextLayout);
        stickerLayout = (FrameLayout) findViewById(R.id.StickerLayout);

        processLayout = (RelativeLayout) findViewById(R.id.processLout);
        bigGear = (ImageView) findViewById(R.id.bigGear);
        smallGear = (ImageView) findViewById(R.id.smallGear);

        imageWithoutTextSticker = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        imageWithTextSticker = (ImageView) findViewById(R.id.ImageWithTextSticker);


        imageWithoutTextBackground = (ImageView) findViewById(R.id.ImageWithoutTextBackground);
        imageWithTextBackground = (ImageView) findViewById(R.id.ImageWithTextBackground);


        imageWithoutTextOverlay = (ImageView) findViewById(R.id.ImageWithoutTextOverlay);
        imageWithTextOverlay = (ImageView) findViewById(R.id.ImageWithTextOverlay);

    }

    /**
     * Saves from the toolbar menu. The steps run in this order: hide sticker handles so they are
     * not drawn, capture rlOutFullImage, write the JPEG at quality 100, ask the media scanner to
     * index the file, then open ShareActivitySingle with the path and finish. An interstitial is
     * shown only if one has already loaded.
     */
    private void saveCollage() {

        // Both loops must finish before captureView. Otherwise a selected sticker's handles would
        // be drawn into the saved image.
        for (int i = 0; i < imageStickers.size(); i++) {
            ImageStickerView isticker = (ImageStickerView) imageStickers.get(i);
            if (isticker != null) {
                isticker.setControlItemsHidden(true);
            }
        }

        for (int i = 0; i < textStickers.size(); i++) {
            TextStickerView tsticker = (TextStickerView) textStickers.get(i);
            if (tsticker != null) {
                tsticker.setControlItemsHidden(true);
            }
        }

        Bitmap bitmap;

        try {
            // captureView needs a laid-out view with a non-zero size. Bitmap.createBitmap rejects
            // a zero width or height with an unchecked exception, which these catches do not
            // handle.
            bitmap = captureView(rlOutFullImage);
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            // The name has second resolution (yyyy-MM-dd_HH-mm-ss), so two saves in the same
            // second write the same file. The PIPCollage directory is created if missing; if it
            // cannot be written, the catch below says the image was not saved.
            String path = Environment.getExternalStorageDirectory().toString() + "/PIPCollage/" + sdf.format(date) + ".jpeg";
            new File(path).getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(path);
            // JPEG quality 100 keeps as much detail as the format allows. An IOException from
            // close is only logged, with no toast, so the flow below does not run in that case.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();

            File file = new File(path);
            // ACTION_MEDIA_SCANNER_SCAN_FILE asks the system to index the new file, so gallery
            // apps can list it without a rescan.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            sendBroadcast(intent);

            Toast.makeText(getApplicationContext(), "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();

            Intent shareIntent = new Intent(getApplicationContext(), ShareActivitySingle.class);
            shareIntent.putExtra("ImagePath", path);
            startActivity(shareIntent);
            finish();

            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                loadInterstitialAd();

            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Backdrop panel. It fills the category grid from CollageAssets.backgroundCategoryIcons, with
     * each item's id being its index as a string, and installs both grid listeners. Category
     * positions: 0 picks a gallery photo, 1 opens a color picker, 2 and 3 list built-in image
     * sets. Any other position only clears frameOptions.
     */
    private void showFrameCategories() {
        frameCategoryItems.clear();
        frameOptions.clear();

        for (int i = 0; i < CollageAssets.backgroundCategoryIcons.length; i++) {
            frameCategoryItem = new CollageItem();
            frameCategoryItem.setImageResource(CollageAssets.backgroundCategoryIcons[i]);
            frameCategoryItem.setAvailable(true);
            frameCategoryItem.setId("" + i);
            frameCategoryItems.add(frameCategoryItem);
        }

        CategoryAdapter categoryAdapter = new CategoryAdapter(getApplicationContext(), frameCategoryItems);
        categoryGrid.setAdapter(categoryAdapter);

        categoryGrid.setOnItemClickListener(new com.jess.ui.b.c() {
            @Override
            public void a(com.jess.ui.b<?> parent, View view, int position, long id) {
                idText = (TextView) view.findViewById(R.id.IDText);
                frameOptions.clear();

                // A new CoreConfig is built and passed to GalleryFinal.init before each open. The
                // picked photo arrives in pickBlurCallback under blurRequestCode and goes straight
                // to blurBackground, without the item grid being shown.
                if (position == 0) {
                    galleryCore = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), photoLoader, themeConfig).setFunctionConfig(galleryConfig).setPauseOnScrollListener(new CropOptions(false, true)).build();
                    GalleryFinal.init(galleryCore);
                    GalleryFinal.openGallerySingle(blurRequestCode, galleryConfig, pickBlurCallback);
                } else if (position == 1) {
                    // The chosen color arrives in onColorSelected(dialogId, color) in this class.
                    afzkl.development.colorpickerview.dialog.ColorPickerDialogFragment d = afzkl.development.colorpickerview.dialog.ColorPickerDialogFragment.newInstance(0, null, null, Color.BLACK, true);
                    d.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog);
                    d.show(getFragmentManager(), "d");
                } else if (position == 2) {
                    // Thumbnails and full images are read at the same index, so backgroundImages1
                    // must be at least as long as backgroundThumbs1. The item id "0" marks the
                    // first set. After the list is filled, the category grid is swapped for the
                    // item grid and the back button appears.
                    for (int i = 0; i < CollageAssets.backgroundThumbs1.length; i++) {
                        frameOption = new StickerItem();
                        frameOption.setId("0");
                        frameOption.setAvailable(true);
                        frameOption.setThumbnail(CollageAssets.backgroundThumbs1[i]);
                        frameOption.setImageResource(CollageAssets.backgroundImages1[i]);
                        frameOptions.add(frameOption);
                    }
                    categoryGrid.setVisibility(View.GONE);
                    StickerAdapter stickerAdapter = new StickerAdapter(getApplicationContext(), frameOptions);
                    itemGrid.setAdapter(stickerAdapter);
                    itemGrid.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                } else if (position == 3) {
                    // Same as position 2 for the second set with id "1". Here the grid swap runs
                    // inside the loop once per item and ends in the same state, but with an empty
                    // set the category grid stays shown.
                    for (int i = 0; i < CollageAssets.backgroundThumbs2.length; i++) {
                        frameOption = new StickerItem();
                        frameOption.setId("1");
                        frameOption.setAvailable(true);
                        frameOption.setThumbnail(CollageAssets.backgroundThumbs2[i]);
                        frameOption.setImageResource(CollageAssets.backgroundImages2[i]);
                        frameOptions.add(frameOption);
                        categoryGrid.setVisibility(View.GONE);
                        StickerAdapter stickerAdapter = new StickerAdapter(getApplicationContext(), frameOptions);
                        itemGrid.setAdapter(stickerAdapter);
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // position indexes frameOptions, which was filled by the last category click. The resource
        // replaces any picked photo. A color set by onColorSelected stays as the view's
        // background, so it shows only through transparent parts of the new image.
        itemGrid.setOnItemClickListener(new com.jess.ui.b.c() {
            @Override
            public void a(com.jess.ui.b<?> parent, View view, int position, long id) {

                if (frameOptions.get(position).isAvailable() == true) {
                    blurBackground.setImageDrawable(null);
                    blurBackground.setImageResource(frameOptions.get(position).getImageResource());
                }
            }
        });
    }

    /**
     * Overlay panel. Position 0 clears overlayImage to R.drawable.none without showing the item
     * grid, and positions 1 and 2 list the two overlay sets with ids "0" and "1". As with the
     * backdrop panel's second set, the grid swap runs once per item, so an empty set leaves the
     * category grid shown.
     */
    private void showBackgroundCategories() {
        backgroundCategoryItems.clear();
        backgroundOptions.clear();

        for (int i = 0; i < CollageAssets.overlayCategoryIcons.length; i++) {
            backgroundCategoryItem = new CollageItem();
            backgroundCategoryItem.setImageResource(CollageAssets.overlayCategoryIcons[i]);
            backgroundCategoryItem.setAvailable(true);
            backgroundCategoryItem.setId("" + i);
            backgroundCategoryItems.add(backgroundCategoryItem);
        }

        CategoryAdapter categoryAdapter = new CategoryAdapter(getApplicationContext(), backgroundCategoryItems);
        categoryGrid.setAdapter(categoryAdapter);

        categoryGrid.setOnItemClickListener(new com.jess.ui.b.c() {
            @Override
            public void a(com.jess.ui.b<?> parent, View view, int position, long id) {
                idText = (TextView) view.findViewById(R.id.IDText);
                backgroundOptions.clear();

                if (position == 0) {
                    overlayImage.setImageResource(R.drawable.none);
                } else if (position == 1) {
                    // overlayImages1 is read at the thumbnail's index, so it must be at least as
                    // long as overlayThumbs1.
                    for (int i = 0; i < CollageAssets.overlayThumbs1.length; i++) {
                        backgroundOption = new StickerItem();
                        backgroundOption.setId("0");
                        backgroundOption.setAvailable(true);
                        backgroundOption.setThumbnail(CollageAssets.overlayThumbs1[i]);
                        backgroundOption.setImageResource(CollageAssets.overlayImages1[i]);
                        backgroundOptions.add(backgroundOption);
                        categoryGrid.setVisibility(View.GONE);
                        StickerAdapter stickerAdapter = new StickerAdapter(getApplicationContext(), backgroundOptions);
                        itemGrid.setAdapter(stickerAdapter);
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                } else if (position == 2) {
                    for (int i = 0; i < CollageAssets.overlayThumbs2.length; i++) {
                        backgroundOption = new StickerItem();
                        backgroundOption.setId("1");
                        backgroundOption.setAvailable(true);
                        backgroundOption.setAvailable(true);
                        backgroundOption.setThumbnail(CollageAssets.overlayThumbs2[i]);
                        backgroundOption.setImageResource(CollageAssets.overlayImages2[i]);
                        backgroundOptions.add(backgroundOption);
                        categoryGrid.setVisibility(View.GONE);
                        StickerAdapter stickerAdapter = new StickerAdapter(getApplicationContext(), backgroundOptions);
                        itemGrid.setAdapter(stickerAdapter);
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }

                }

            }
        });

        // position indexes backgroundOptions. The chosen overlay replaces the previous one in
        // overlayImage, so only one overlay is shown at a time.
        itemGrid.setOnItemClickListener(new com.jess.ui.b.c() {
            @Override
            public void a(com.jess.ui.b<?> parent, View view, int position, long id) {
                if (backgroundOptions.get(position).isAvailable() == true) {

                    overlayImage.setImageResource(backgroundOptions.get(position).getImageResource());
                }
            }
        });
    }

    /**
     * Sticker panel. Positions 0 and 1 fill stickerOptions from the two sticker sets. Every
     * position then switches to the item grid, so a category with no set opens an empty grid, and
     * the back button returns from it.
     */
    private void showStickerCategories() {
        stickerCategoryItems.clear();
        stickerOptions.clear();

        for (int i = 0; i < CollageAssets.stickerCategoryIcons.length; i++) {
            stickerCategoryItem = new CollageItem();
            stickerCategoryItem.setImageResource(CollageAssets.stickerCategoryIcons[i]);
            stickerCategoryItem.setAvailable(true);
            stickerCategoryItem.setId("" + i);
            stickerCategoryItems.add(stickerCategoryItem);
        }

        CategoryAdapter categoryAdapter = new CategoryAdapter(getApplicationContext(), stickerCategoryItems);
        categoryGrid.setAdapter(categoryAdapter);
        categoryGrid.setOnItemClickListener(new com.jess.ui.b.c() {
            @Override
            public void a(com.jess.ui.b<?> parent, View view, int position, long id) {
                idText = (TextView) view.findViewById(R.id.IDText);
                stickerOptions.clear();
                if (position == 0) {
                    for (int i = 0; i < CollageAssets.stickerThumbs1.length; i++) {
                        stickerOption = new StickerItem();
                        stickerOption.setId("0");
                        stickerOption.setAvailable(true);
                        stickerOption.setThumbnail(CollageAssets.stickerThumbs1[i]);
                        stickerOption.setImageResource(CollageAssets.stickerImages1[i]);
                        stickerOptions.add(stickerOption);
                    }
                } else if (position == 1) {
                    for (int i = 0; i < CollageAssets.stickerThumbs2.length; i++) {
                        stickerOption = new StickerItem();
                        stickerOption.setId("1");
                        stickerOption.setAvailable(true);
                        stickerOption.setThumbnail(CollageAssets.stickerThumbs2[i]);
                        stickerOption.setImageResource(CollageAssets.stickerImages2[i]);
                        stickerOptions.add(stickerOption);
                    }
                }

                categoryGrid.setVisibility(View.GONE);
                StickerAdapter stickerAdapter = new StickerAdapter(getApplicationContext(), stickerOptions);
                itemGrid.setAdapter(stickerAdapter);
                itemGrid.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }

        });

        // Each tap adds a new sticker view instead of replacing one, so stickers pile up in
        // stickerLayout. The count is incremented before the availability check, so an unavailable
        // item still uses up an id. For example, the first added sticker gets id 1.
        itemGrid.setOnItemClickListener(new com.jess.ui.b.c() {
            @Override
            public void a(com.jess.ui.b<?> parent, View view, int position, long id) {
                imageStickerCount++;

                if (stickerOptions.get(position).isAvailable() == true) {

                    ImageStickerView sticker = new ImageStickerView(getApplicationContext());
                    sticker.setId(imageStickerCount);
                    // New stickers start with handles hidden until tapped. Both the list and
                    // stickerLayout must get the sticker: the layout draws it, and the list is
                    // what selection and saving walk.
                    sticker.setControlItemsHidden(true);
                    sticker.setImageResource(stickerOptions.get(position).getImageResource());

                    // Tapping a sticker whose handles are shown hides them. Otherwise the sticker
                    // whose id matches v shows its handles and is brought to the front, and every
                    // other image sticker and every text sticker hides its handles.
                    sticker.setOnStickerClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (sticker.isControlItemsShown()) {
                                sticker.setControlItemsHidden(true);
                            } else {

                                for (int i = 0; i < imageStickers.size(); i++) {
                                    if (imageStickers.get(i).getId() == v.getId()) {
                                        imageStickers.get(i).setControlItemsHidden(false);
                                        imageStickers.get(i).bringToFront();
                                    } else {
                                        imageStickers.get(i).setControlItemsHidden(true);
                                    }
                                }

                                for (int i = 0; i < textStickers.size(); i++) {
                                    TextStickerView tsticker = (TextStickerView) textStickers.get(i);
                                    if (tsticker != null) {
                                        tsticker.setControlItemsHidden(true);
                                    }
                                }

                            }
                        }
                    });

                    imageStickers.add(sticker);

                    stickerLayout.addView(sticker);

                }
            }
        });
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of the view's current size, at 4 bytes per pixel.
     * A 1080 by 1080 view, for example, needs 1080 × 1080 × 4 = 4,665,600 bytes. The
     * BitmapDrawable wrapper returns the same bitmap that was drawn.
     */
    public Bitmap captureView(View view) {
        Bitmap result = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(result));
        return new BitmapDrawable(getResources(), result).getBitmap();

    }

    /**
     * Request code 50 is the one onActivityResult turns into a text sticker.
     */
    public void openTextEditor() {
        Intent txt = new Intent(getApplicationContext(), TextFormatActivity.class);
        startActivityForResult(txt, 50);
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    /**
     * Clearing the drawable first lets the color fill the whole view, since an image would be
     * drawn over the background color. A later backdrop photo or built-in image covers the color
     * again.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {

        blurBackground.setImageDrawable(null);
        blurBackground.setBackgroundColor(color);
        backgroundColor = color;
        colorPicked = true;
    }

    /**
     * Long-press menu for layouts with a backdrop. which is the index in optionList: 0 Edit, 1
     * Change, 2 Set as blur background, 3 Delete, 4 Rotate, so adding or reordering entries means
     * renumbering the switch. position is the slot, 0 or 1. Edit sends the slot's working file to
     * FilterActivity under request code 10 or 11. Change opens the gallery with requestCode1 or
     * requestCode2, and pickCallback1 handles the result.
     */
    public void showBlurOptions(final int position) {
        String[] options;
        List<String> optionList = new ArrayList<String>();
        optionList.add("Edit");
        optionList.add("Change");
        optionList.add("Set as blur background");
        optionList.add("Delete");
        optionList.add("Rotate");

        options = optionList.toArray(new String[optionList.size()]);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Choose Option");
        dialogBuilder.setItems(options, new DialogInterface.
                OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        if (position == 0) {
                            Intent filter = new Intent(getApplicationContext(), FilterActivity.class);
                            filter.putExtra("image", outputPaths[0]);
                            startActivityForResult(filter, 10);
                        } else {
                            Intent filter = new Intent(getApplicationContext(), FilterActivity.class);
                            filter.putExtra("image", outputPaths[1]);
                            startActivityForResult(filter, 11);
                        }
                        break;

                    case 1:
                        if (position == 0) {
                            galleryCore = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), photoLoader, themeConfig).setFunctionConfig(galleryConfig).setPauseOnScrollListener(new CropOptions(false, true)).build();
                            GalleryFinal.init(galleryCore);
                            GalleryFinal.openGallerySingle(requestCode1, galleryConfig, pickCallback1);
                        } else {
                            galleryCore = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), photoLoader, themeConfig).setFunctionConfig(galleryConfig).setPauseOnScrollListener(new CropOptions(false, true)).build();
                            GalleryFinal.init(galleryCore);
                            GalleryFinal.openGallerySingle(requestCode2, galleryConfig, pickCallback1);
                        }
                        break;
                    case 2:
                        blurBackground.setImageDrawable(null);
                        // Blurs the slot's working copy into the backdrop. NO_CACHE matters
                        // because the working files keep the same path after each edit, so a
                        // memory-cached bitmap keyed on that path could show an older version.
                        Picasso.with(getApplicationContext()).load(new File(outputPaths[position])).transform(new BlurTransformation(getApplicationContext(), 5, 5)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurBackground);
                        break;
                    case 3:
                        // Delete only hides the view and shows the placeholder again. The working
                        // file stays on disk and is overwritten when the placeholder is used to
                        // pick a new photo.
                        if (position == 0) {
                            mainImage1.setVisibility(View.GONE);
                            selectPlaceholder1.setVisibility(View.VISIBLE);
                        } else {
                            mainImage2.setVisibility(View.GONE);
                            selectPlaceholder2.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 4:
                        rotateImage(position);
                        break;
                }
            }
        });
        AlertDialog ad = dialogBuilder.create();
        ad.show();

    }

    /**
     * Long-press menu for layouts without a backdrop. It has the same actions minus the blur
     * entry, so the indexes shift: 2 is Delete and 3 is Rotate. Each switch case must match its
     * position in optionList.
     */
    public void showFrameOptions(final int position) {
        String[] options;
        List<String> optionList = new ArrayList<String>();
        optionList.add("Edit");
        optionList.add("Change");
        optionList.add("Delete");
        optionList.add("Rotate");

        options = optionList.toArray(new String[optionList.size()]);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Choose Option");
        dialogBuilder.setItems(options, new DialogInterface.
                OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        if (position == 0) {
                            Intent filter = new Intent(getApplicationContext(), FilterActivity.class);
                            filter.putExtra("image", outputPaths[0]);
                            startActivityForResult(filter, 10);
                        } else {
                            Intent filter = new Intent(getApplicationContext(), FilterActivity.class);
                            filter.putExtra("image", outputPaths[1]);
                            startActivityForResult(filter, 11);
                        }
                        break;

                    case 1:
                        if (position == 0) {
                            galleryCore = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), photoLoader, themeConfig).setFunctionConfig(galleryConfig).setPauseOnScrollListener(new CropOptions(false, true)).build();
                            GalleryFinal.init(galleryCore);
                            GalleryFinal.openGallerySingle(requestCode1, galleryConfig, pickCallback1);
                        } else {
                            galleryCore = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), photoLoader, themeConfig).setFunctionConfig(galleryConfig).setPauseOnScrollListener(new CropOptions(false, true)).build();
                            GalleryFinal.init(galleryCore);
                            GalleryFinal.openGallerySingle(requestCode2, galleryConfig, pickCallback1);
                        }
                        break;
                    case 2:
                        if (position == 0) {
                            mainImage1.setVisibility(View.GONE);
                            selectPlaceholder1.setVisibility(View.VISIBLE);
                        } else {
                            mainImage2.setVisibility(View.GONE);
                            selectPlaceholder2.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 3:
                        rotateImage(position);
                        break;

                }
            }
        });
        AlertDialog ad = dialogBuilder.create();
        ad.show();

    }


    /**
     * Only RESULT_OK results are handled, so a cancelled editor, filter or text screen changes
     * nothing. Code 50 adds a text sticker. Codes 10 and 11 replace the working file of slot 0 or
     * slot 1 with the filtered image.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            if (requestCode == 50) {

                if (resultCode == RESULT_OK) {
                    stickerText = data.getStringExtra("Text");
                    textColor = data.getIntExtra("Color", 0);
                    fontFamily = data.getStringExtra("Font");

                    // Built the same way as image stickers: a new id from textStickerCount,
                    // handles hidden, and added to both textStickers and textLayout, so selection
                    // and saving can reach it.
                    TextStickerView tstick = new TextStickerView(getApplicationContext());


                    textStickerCount++;
                    tstick.setId(textStickerCount);

                    tstick.setText(stickerText);
                    if (textColor != 0) {
                        tstick.setTextColor(textColor);
                    }
                    if (fontFamily != null) {
                        tstick.setTextFamily(fontFamily);
                    }


                    textStickers.add(tstick);
                    tstick.setControlItemsHidden(true);

                    // Mirrors the image sticker handler. The tapped text sticker shows its handles
                    // and moves to the front, and every other text sticker and every image sticker
                    // hides its handles.
                    tstick.setOnStickerClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (tstick.isControlItemsShown()) {
                                tstick.setControlItemsHidden(true);
                            } else {

                                for (int i = 0; i < textStickers.size(); i++) {
                                    if (textStickers.get(i).getId() == v.getId()) {
                                        textStickers.get(i).setControlItemsHidden(false);
                                        textStickers.get(i).bringToFront();
                                    } else {
                                        textStickers.get(i).setControlItemsHidden(true);
                                    }
                                }

                                for (int i = 0; i < imageStickers.size(); i++) {
                                    ImageStickerView isticker = (ImageStickerView) imageStickers.get(i);
                                    if (isticker != null) {
                                        isticker.setControlItemsHidden(true);
                                    }
                                }

                            }
                        }
                    });

                    textLayout.addView(tstick);

                    // Resets the toolbar to all cards unselected and hides the grids. onResume,
                    // which runs right after an activity result, applies the same reset.
                    cardUnselect1.setVisibility(View.VISIBLE);
                    cardUnselect2.setVisibility(View.VISIBLE);
                    cardUnselect3.setVisibility(View.VISIBLE);
                    cardUnselect4.setVisibility(View.VISIBLE);

                    frameOptions.clear();
                    frameCategoryItems.clear();
                    backgroundOptions.clear();
                    backgroundCategoryItems.clear();
                    stickerOptions.clear();
                    stickerCategoryItems.clear();
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.GONE);
                }
            } else if (requestCode == 10) {
                if (resultCode == RESULT_OK) {
                    String filteredImagePath = data.getStringExtra("ImageUri");
                    Uri resultUri = Uri.parse(filteredImagePath);
                    String imageFilePath = resultUri.getPath();
                    File source = new File(imageFilePath);
                    File destination = new File(outputPaths[0]);
                    try {
                        cn.finalteam.toolsfinal.io.FileUtils.copyFile(source, destination);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    // The view is pointed at the same path again so it reloads the overwritten
                    // file from disk.
                    mainImage1.setImage(ImageSource.uri(outputPaths[0]));
                }
            } else if (requestCode == 11) {
                if (resultCode == RESULT_OK) {
                    String filteredImagePath = data.getStringExtra("ImageUri");
                    Uri resultUri = Uri.parse(filteredImagePath);
                    String imageFilePath = resultUri.getPath();
                    File source = new File(imageFilePath);
                    File destination = new File(outputPaths[1]);
                    try {
                        cn.finalteam.toolsfinal.io.FileUtils.copyFile(source, destination);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    mainImage2.setImage(ImageSource.uri(outputPaths[1]));
                }
            }
        }
    }

    /**
     * super is not called, so Back alone never closes the editor. The dialog offers Save, which
     * writes the file and then turns into a share prompt, or Exit, which finishes without saving.
     * While confirmExit2 is true, Back does nothing.
     */
    @Override
    public void onBackPressed() {

        if (confirmExit2 == false) {
            // 3: warning dialog type
            new cn.pedant.SweetAlert.SweetAlertDialog(this, cn.pedant.SweetAlert.SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file!")
                    .setConfirmText("Save")
                    .setConfirmClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(cn.pedant.SweetAlert.SweetAlertDialog dialog) {

                            // Handles are hidden before capture for the same reason as in
                            // saveCollage.
                            for (int i = 0; i < imageStickers.size(); i++) {
                                ImageStickerView isticker = (ImageStickerView) imageStickers.get(i);
                                if (isticker != null) {
                                    isticker.setControlItemsHidden(true);
                                }
                            }

                            for (int i = 0; i < textStickers.size(); i++) {
                                TextStickerView tsticker = (TextStickerView) textStickers.get(i);
                                if (tsticker != null) {
                                    tsticker.setControlItemsHidden(true);
                                }
                            }


                            Bitmap bitmap = null;

                            bitmap = captureView(rlOutFullImage);
                            Date date = new Date();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                            final String path = Environment.getExternalStorageDirectory().toString() + "/PIPCollage/" + sdf.format(date) + ".jpeg";
                            FileOutputStream fos = null;
                            // Only opening the stream is guarded. If the directory cannot be
                            // created or written, a toast says the image was not saved and the
                            // dialog stays in its warning state.
                            try {
                                new File(path).getParentFile().mkdirs();
                                fos = new FileOutputStream(path);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
                                return;
                            }
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            final File file = new File(path);
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(file));
                            sendBroadcast(intent);

                            Toast.makeText(getApplicationContext(), "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();

                            // 2: switch the dialog to the success type
                            dialog.setTitleText("Image Saved").setContentText("Share Image?").setConfirmText("Share").setConfirmClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                                // Share closes the dialog, opens the share screen with the saved
                                // path and finishes. An interstitial is shown afterwards if one is
                                // loaded, and then the next one is requested.
                                public void onClick(cn.pedant.SweetAlert.SweetAlertDialog concurrentsDialog) {
                                    dialog.cancel();


                                    Intent shareIntent = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                    shareIntent.putExtra("ImagePath", path);
                                    startActivity(shareIntent);
                                    finish();

                                    if (interstitialAd.isLoaded()) {
                                        interstitialAd.show();
                                        loadInterstitialAd();

                                    }


                                }
                            }).setCancelText("Not now").setCancelClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                                // Not now keeps the saved file and finishes without opening the
                                // share screen.
                                public void onClick(cn.pedant.SweetAlert.SweetAlertDialog concurrentsDialog) {

                                    finish();
                                    if (interstitialAd.isLoaded()) {
                                        interstitialAd.show();
                                        loadInterstitialAd();

                                    }
                                }
                            }).changeAlertType(cn.pedant.SweetAlert.SweetAlertDialog.SUCCESS_TYPE);


                        }
                    })
                    .setCancelText("Exit")
                    .setCancelClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                        // Exit finishes without saving. Stickers and edits that have not been
                        // saved are lost, while the working copies in .pipcollagetemp stay on
                        // disk.
                        @Override
                        public void onClick(cn.pedant.SweetAlert.SweetAlertDialog concurrentsDialog) {
                            finish();
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                                loadInterstitialAd();

                            }
                        }
                    }).show();

        }
    }

    /**
     * requestWindowFeature must run before the content view is set, which is why it comes before
     * super.onCreate and setContentView. The rest of the method depends on that order: layout,
     * then findViews, then listeners, then the task that fills the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        // With no "Position" extra the default 0 selects the first layout. The same index picks
        // the backdrop flag on the next line and in the visibility check below.
        setContentView(frameLayouts[getIntent().getIntExtra("Position", 0)]);
        isBackgroundFrame = frameHasBackground[getIntent().getIntExtra("Position", 0)];

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photo Collage");

        findViews();

        setupCardListeners();

        // The banner ad is loaded once here. The interstitial is created and preloaded separately
        // so it can be shown on exit.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.full_ad_unit_id));

        loadInterstitialAd();


        // Must be assigned before ImagePrepareTask executes below, since doInBackground reads it.
        imagePaths = getIntent().getStringArrayExtra("Path");

        backgroundBlurLayer.setImageResource(CollageAssets.blurLayerImage);

        // Layouts whose flag is false hide the backdrop area entirely. For example, Position 1
        // reads false and hides it, while Position 3 reads true and keeps it.
        if(!frameHasBackground[getIntent().getIntExtra("Position", 0)]){
            backgroundLayout.setVisibility(View.GONE);
        }

        galleryItems = new ArrayList<PhotoInfo>();
        galleryItems.clear();

        // Starting the task before the request codes and gallery configs are set is fine, because
        // the task only copies files and updates views.
        new ImagePrepareTask().execute();

        requestCode1 = 1000;
        requestCode2 = 2000;

        // The toolbar starts with every card unselected and no panel open.
        cardSelect1.setVisibility(View.GONE);
        cardSelect2.setVisibility(View.GONE);
        cardSelect3.setVisibility(View.GONE);
        cardSelect4.setVisibility(View.GONE);

        // Theme and function settings for the gallery screen. They are built once here and passed
        // into each CoreConfig built before a gallery opens.
        themeConfig = new ThemeConfig.Builder()
                .a(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .b(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .a(R.color.transpent)
                .d(R.color.transpent)
                .b(R.color.transpent)
                .a(R.color.white)
                .g(R.color.transpent)
                .c(Color.BLACK)
                .build();

        photoLoader = new DefaultImageLoader();
        galleryConfig = new FunctionConfig.Builder()
                .d(true)
                .a(true)
                .b(true)
                .c(true)
                .h(true)
                .f(false)
                .e(false)
                .g(false)
                .build();

        // Each card gets its own Animation instance, so one card's bounce does not restart
        // another's. animSelect4 carries the listener that opens the text editor.
        animSelect3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        animSelect4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);

        animSelect1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        animSelect2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);

        animSpare2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        animSpare1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);




        // Tapping an empty slot opens the gallery under requestCode1. pickCallback1 then writes
        // the photo to IMG1.jpeg and shows it in mainImage1.
        selectPlaceholder1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                galleryCore = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), photoLoader, themeConfig).setFunctionConfig(galleryConfig).setPauseOnScrollListener(new CropOptions(false, true)).build();
                GalleryFinal.init(galleryCore);
                GalleryFinal.openGallerySingle(requestCode1, galleryConfig, pickCallback1);
            }
        });

        // Same for slot 2 under requestCode2, ending in IMG2.jpeg and mainImage2.
        selectPlaceholder2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                galleryCore = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), photoLoader, themeConfig).setFunctionConfig(galleryConfig).setPauseOnScrollListener(new CropOptions(false, true)).build();
                GalleryFinal.init(galleryCore);
                GalleryFinal.openGallerySingle(requestCode2, galleryConfig, pickCallback1);
            }
        });


        // A long press on a photo opens that slot's menu. isBackgroundFrame, already set above,
        // decides whether the menu includes the blur option.
        GestureDetector recognizerPic1 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent e) {
                if (isBackgroundFrame) {
                    showBlurOptions(0);
                } else {
                    showFrameOptions(0);
                }
            }
        });

        final GestureDetector recognizerPic2 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent e) {
                if (isBackgroundFrame) {
                    showBlurOptions(1);
                } else {
                    showFrameOptions(1);
                }
            }
        });


        // The listener returns whatever the detector reports. When it returns false, the view's
        // own touch handling, such as panning and zooming, still receives the event.
        mainImage1.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e) {
                return recognizerPic1.onTouchEvent(e);
            }
        });

        mainImage2.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e) {
                return recognizerPic2.onTouchEvent(e);
            }
        });


    }

    /**
     * Shared by both slots: the request code decides which slot and which working file change. The
     * picked file is decoded in full and re-encoded as JPEG quality 100 into the working copy. The
     * view is then reset and pointed at that path. If decoding fails, a toast is shown and the
     * slot keeps its current image.
     */
    private GalleryFinal.OnHanlderResultCallback pickCallback1 = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {

            FileOutputStream fosImg = null;
            galleryItems.clear();
            galleryItems.addAll(resultList);


            // The first entry is read before the null check below, so the success callback must
            // deliver a non-empty list.
            String imgPath = galleryItems.get(0).getPhotoPath();
            if (requestCode == requestCode1) {
                if (resultList != null) {
                    Bitmap bm;
                    bm = BitmapFactory.decodeFile(imgPath);
                    if (bm == null) {
                        Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // This path must match outputPaths. "IMG" + "1" + ".jpeg" gives IMG1.jpeg, the
                    // file name in outputPaths[0]. mkdir creates only this last folder, which is
                    // enough because the storage root exists.
                    String dirPath = Environment.getExternalStorageDirectory().toString() + File.separator + ".pipcollagetemp";
                    File appdir = new File(dirPath);
                    if (!appdir.exists()) {
                        appdir.mkdir();
                    }
                    String fname = "IMG" + "1" + ".jpeg";
                    File myImg = new File(dirPath + File.separator + fname);

                    try {
                        fosImg = new FileOutputStream(myImg);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    bm.compress(Bitmap.CompressFormat.JPEG, 100, fosImg);

                    try {
                        fosImg.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    selectPlaceholder1.setVisibility(View.GONE);
                    mainImage1.setVisibility(View.VISIBLE);
                    // recycle clears the tiles the view already loaded. Because the path has not
                    // changed, without it the view could keep showing the earlier image instead of
                    // reading the new file.
                    mainImage1.recycle();
                    mainImage1.setImage(ImageSource.uri(outputPaths[0]));
                }
            } else if (requestCode == requestCode2) {
                Bitmap bm;
                bm = BitmapFactory.decodeFile(imgPath);
                if (bm == null) {
                    Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                    return;
                }
                String dirPath = Environment.getExternalStorageDirectory().toString() + File.separator + ".pipcollagetemp";
                File appdir = new File(dirPath);
                if (!appdir.exists()) {
                    appdir.mkdir();
                }
                // Slot 2 writes IMG2.jpeg, the file name in outputPaths[1], by the same steps as
                // slot 1.
                String fname = "IMG" + "2" + ".jpeg";
                File myImg = new File(dirPath + File.separator + fname);

                try {
                    fosImg = new FileOutputStream(myImg);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                    return;
                }

                bm.compress(Bitmap.CompressFormat.JPEG, 100, fosImg);

                try {
                    fosImg.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }


                selectPlaceholder2.setVisibility(View.GONE);
                mainImage2.setVisibility(View.VISIBLE);
                mainImage2.recycle();
                mainImage2.setImage(ImageSource.uri(outputPaths[1]));
            }

        }
    };

    /**
     * Loads the picked photo straight into blurBackground, unblurred and without copying it.
     * colorPicked is reset because the photo now covers the chosen color.
     */
    private GalleryFinal.OnHanlderResultCallback pickBlurCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {

            galleryItems.clear();
            galleryItems.addAll(resultList);

            String imgPath = galleryItems.get(0).getPhotoPath();

            if (requestCode == blurRequestCode) {
                if (resultList != null) {
                    // NO_CACHE keeps this load out of Picasso's memory cache, so the cache holds
                    // no copy of a full photo that is only shown once.
                    Picasso.with(getApplicationContext()).load(new File(imgPath)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurBackground);
                    colorPicked = false;
                }
            }

        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu resource supplies the save item handled below.
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    /**
     * The save item runs saveCollage, and every other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean f = false;
        switch (item.getItemId()) {
            case R.id.save:
                saveCollage();
                break;
            default:
                f = super.onOptionsItemSelected(item);
        }
        return f;
    }

    /**
     * Leaving the screen, for example to the text editor, the filter or the gallery, closes any
     * open panel and clears the option lists while the grids are hidden. No item click can read a
     * cleared list until a show method rebuilds it.
     */
    @Override
    protected void onPause() {
        Log.i("ON_PAUSE", "CALLED-------------------------");
        cardUnselect1.setVisibility(View.VISIBLE);
        cardUnselect2.setVisibility(View.VISIBLE);
        cardUnselect3.setVisibility(View.VISIBLE);
        cardUnselect4.setVisibility(View.VISIBLE);
        cardSelect1.setVisibility(View.GONE);
        cardSelect2.setVisibility(View.GONE);
        cardSelect3.setVisibility(View.GONE);
        cardSelect4.setVisibility(View.GONE);

        frameCategoryItems.clear();
        frameOptions.clear();
        backgroundOptions.clear();
        backgroundCategoryItems.clear();
        stickerOptions.clear();
        stickerCategoryItems.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onPause();
    }
    /**
     * Repeats the onPause reset, so the editor comes back with every card unselected and no panel
     * open, including right after an activity result.
     */
    @Override
    protected void onResume() {
        cardUnselect1.setVisibility(View.VISIBLE);
        cardUnselect2.setVisibility(View.VISIBLE);
        cardUnselect3.setVisibility(View.VISIBLE);
        cardUnselect4.setVisibility(View.VISIBLE);
        cardSelect1.setVisibility(View.GONE);
        cardSelect2.setVisibility(View.GONE);
        cardSelect3.setVisibility(View.GONE);
        cardSelect4.setVisibility(View.GONE);

        frameCategoryItems.clear();
        frameOptions.clear();
        backgroundOptions.clear();
        backgroundCategoryItems.clear();
        stickerOptions.clear();
        stickerCategoryItems.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onResume();
    }
}
