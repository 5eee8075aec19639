/*
 * Builds and saves a three-photo collage: the photos handed in by the launching intent are copied
 * into three fixed JPEG files under a hidden folder and shown in zoomable slots, where each can be
 * replaced, filtered, rotated or hidden. Four tool cards switch one shared pair of grids,
 * categories first and then items, between the background, overlay and sticker menus; the fourth
 * card opens a text editor whose result becomes a text sticker. The slot files are the shared
 * state: the gallery callback, the filter results and the blur option all read or rewrite them by
 * slot index. Saving hides the sticker handles, draws the collage layout into a bitmap, writes it
 * as a JPEG, asks the media scanner to index it and passes the path to the share screen.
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
import android.graphics.drawable.Drawable;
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
import cn.pedant.SweetAlert.SweetAlertDialog;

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
import com.evbero.photocollege.adapter.CategoryAdapter;
import com.evbero.photocollege.adapter.CollageAssets;
import com.evbero.photocollege.adapter.CollageItem;
import com.evbero.photocollege.adapter.StickerAdapter;
import com.evbero.photocollege.adapter.StickerItem;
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
 * The color picker dialog reports back through this interface, so a picked color arrives in
 * onColorSelected, which paints the background view.
 */
public class ThreeCollageFrame extends AppCompatActivity implements afzkl.development.colorpickerview.dialog.ColorPickerDialogFragment.ColorPickerDialogListener {

    /**
     * categoryGrid lists the groups of the active tool and itemGrid lists the items of one group.
     * The two are shown one at a time, with backButton visible only while itemGrid is shown. Both
     * grids are shared by the three menus, so each show*Menu call replaces their adapters and
     * click listeners.
     */
    private TwoWayGridView categoryGrid, itemGrid;
    /**
     * Each selectImageN is the empty-slot placeholder that sits in place of mainImageN; showing
     * one means hiding the other. blurImage is the collage background, filled by a resource, a
     * color, a picked photo or a blurred slot photo.
     */
    private ImageView selectImage1, selectImage2, selectImage3, overlayImage, blurImage, backButton;
    /**
     * Each tool has an active card (selectCardN) and an idle card (unselectCardN). The unselect
     * handlers show one select card and hide the others, so at most one of the first three is
     * visible, and the back button reads them to decide which menu to rebuild.
     */
    LinearLayout selectCard1, selectCard2, selectCard3, selectCard4, unselectCard1, unselectCard2, unselectCard3, unselectCard4;
    /**
     * Indexed by the intent extra "Position" in onCreate, so the launcher must pass a value from 0
     * to 7; for example Position 3 inflates three_collage_frame4.
     */
    public Integer[] layoutIds = new Integer[]{R.layout.three_collage_frame1,
            R.layout.three_collage_frame2,
            R.layout.three_collage_frame3,
            R.layout.three_collage_frame4,
            R.layout.three_collage_frame5,
            R.layout.three_collage_frame6,
            R.layout.three_collage_frame7,
            R.layout.three_collage_frame8};
    /**
     * Slot views for photos 0, 1 and 2; the index matches savedImagePaths, the select views and
     * the request codes used for each slot.
     */
    SubsamplingScaleImageView mainImage1, mainImage2, mainImage3;
    /**
     * Request code for a gallery pick that fills the background; blurCallback only acts when the
     * returned code equals it.
     */
    private static int blurRequestCode = 150;
    TextView selectedIdText;
    /**
     * Set to 1000, 2000 and 3000 in onCreate. galleryCallback compares the returned int against
     * them by unboxing, so they must be assigned before any gallery is opened.
     */
    Integer imageRequest1, imageRequest2, imageRequest3;
    CropOptions cropOptions;
    ImageLoader galleryImageLoader;
    /**
     * Built once in onCreate and passed to every gallery session, which is rebuilt from these
     * settings each time a gallery is opened.
     */
    FunctionConfig galleryOptions;
    ThemeConfig galleryThemeConfig;
    cn.finalteam.galleryfinal.CoreConfig gallerySession;
    /**
     * Four animations loaded from the same resource. They are separate objects because cardAnim
     * has its own end listener set on each tap, and that listener must not fire when the other
     * indicators animate.
     */
    Animation stickerAnim;
    Animation cardAnim;
    Animation backgroundAnim;
    Animation overlayAnim;
    /**
     * fullImageLayout is the view captured when saving, processLayout holds the spinning gears
     * while the photos are copied, and backgroundLayout is hidden when Position is 0.
     */
    RelativeLayout fullImageLayout, processLayout, backgroundLayout;
    Toolbar toolbar;
    ImageView backgroundBlurLayer, bigGear, smallGear;
    FrameLayout stickerLayout, textLayout;
    /**
     * blurColor and blurColorSet record the last color picked for the background; blurCallback
     * clears blurColorSet when a photo replaces it.
     */
    int blurColor = 0;
    /**
     * useBlurMenu chooses which long-press menu the slots open; onBackPressed shows its save
     * prompt only while isSaved is false.
     */
    Boolean useBlurMenu, isSaved = false, blurColorSet = false;
    /**
     * Source files for the slots, from the intent extra "Path"; copyImages and showLoadedImages
     * index savedImagePaths with the same index, so at most three paths can be used.
     */
    String[] imagePaths;
    InterstitialAd interstitialAd;
    /**
     * Values from the last text editor result, used to build one text sticker; a color of 0 leaves
     * the sticker's default color.
     */
    String stickerText = null, fontFamily = null;
    int textColor = 0;

    /**
     * Indicator images on the tool cards; the card handlers play animations on them as tools turn
     * on and off.
     */
    ImageView imageWithoutTextSticker, imageWithTextSticker, imageWithoutTextOverlay, imageWithTextOverlay, imageWithoutTextBackground, imageWithTextBackground;
    /**
     * Scratch references reused by the menu-building loops; each loop iteration puts a fresh
     * object into them before adding it to a list.
     */
    CollageItem frameItem, overlayItem, stickerItem;
    StickerItem frameOption, overlayOption, stickerOption;
    /**
     * Shared by both gallery callbacks, which replace its contents with the latest pick; created
     * in onCreate.
     */
    private List<PhotoInfo> selectedMedia;
    /**
     * Backing lists for the grid adapters. The menu builders clear and refill them, and onPause,
     * onResume and the text result clear them all, so an adapter can briefly hold an empty list.
     */
    private ArrayList<CollageItem> frameItems = new ArrayList<>();
    private ArrayList<StickerItem> frameOptions = new ArrayList<>();
    private ArrayList<CollageItem> overlayItems = new ArrayList<>();
    private ArrayList<StickerItem> overlayOptions = new ArrayList<>();
    private ArrayList<CollageItem> stickerItems = new ArrayList<>();
    private ArrayList<StickerItem> stickerOptions = new ArrayList<>();
    /**
     * Fixed working file for each slot. Every change to a slot photo is written to its path, and
     * the edit, blur and reload paths read it back, so one slot is always read from and written to
     * the same file.
     */
    String[] savedImagePaths = new String[]{Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG1.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG2.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG3.jpeg"};
    /**
     * Sources of view ids for new stickers. Both start at 0 and are incremented before use, so the
     * first sticker of each kind gets id 1; the two counters are separate, and click handlers only
     * compare ids within their own list.
     */
    int imageStickerIdCounter = 0, textIdCounter = 0;
    /**
     * Every sticker added to the screen; the save paths and the click handlers walk these lists to
     * hide or show control handles.
     */
    private ArrayList<ImageStickerView> stickerViews = new ArrayList<>();
    private ArrayList<TextStickerView> textViews = new ArrayList<>();

    /**
     * Handles a photo picked for a slot: it decodes the first returned photo, re-encodes it to the
     * fixed file of the slot chosen by the request code, and reloads that slot from the file.
     */
    private GalleryFinal.OnHanlderResultCallback galleryCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            // Replaces the previous pick so that index 0 is the photo just chosen.
            selectedMedia.clear();
            selectedMedia.addAll(resultList);
            // path of the first picked photo
            String imgPath = selectedMedia.get(0).getPhotoPath();

            Bitmap mainBitmap;
            FileOutputStream out = null;
            // The request code tells which slot opened the gallery; for example a code of 2000
            // matches imageRequest2 and writes IMG2.jpeg for slot 1.
            if (requestCode == imageRequest1) {
                if (resultList != null) {
                    // The photo is decoded fully into memory so it can be rewritten as JPEG; a
                    // null result means the file could not be decoded, and the slot is left as it
                    // was.
                    mainBitmap = BitmapFactory.decodeFile(imgPath);
                    if (mainBitmap == null) {
                        Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The hidden temp folder is created on demand; mkdir only adds its last level,
                    // directly under external storage.
                    String extStorageDirectory = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File f = new File(extStorageDirectory);
                    if (!f.exists())
                        f.mkdir();
                    File file = new File(f + File.separator + "IMG1.jpeg");
                    try {
                        // If the file cannot be opened the user gets a toast and the method
                        // returns before the slot changes.
                        out = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Quality 100 keeps the re-encoded copy as close to the pick as JPEG allows;
                    // the slot and all later edits read from this copy, not from the gallery file.
                    mainBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The placeholder gives way to the slot view. recycle drops the tiles of the
                    // previous picture, because the same path now holds new content and must be
                    // decoded again.
                    selectImage1.setVisibility(View.GONE);
                    mainImage1.setVisibility(View.VISIBLE);
                    mainImage1.recycle();
                    mainImage1.setImage(ImageSource.uri(savedImagePaths[0]));
                }

            } else if (requestCode == imageRequest2) {
                if (resultList != null) {
                    mainBitmap = BitmapFactory.decodeFile(imgPath);
                    if (mainBitmap == null) {
                        Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String extStorageDirectory = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File f = new File(extStorageDirectory);
                    if (!f.exists())
                        f.mkdir();
                    File file = new File(f + File.separator + "IMG2.jpeg");
                    try {
                        out = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    mainBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    selectImage2.setVisibility(View.GONE);
                    mainImage2.setVisibility(View.VISIBLE);
                    mainImage2.recycle();
                    mainImage2.setImage(ImageSource.uri(savedImagePaths[1]));
                }

            } else if (requestCode == imageRequest3) {
                if (resultList != null) {
                    mainBitmap = BitmapFactory.decodeFile(imgPath);
                    if (mainBitmap == null) {
                        Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String extStorageDirectory = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File f = new File(extStorageDirectory);
                    if (!f.exists())
                        f.mkdir();
                    File file = new File(f + File.separator + "IMG3.jpeg");
                    try {
                        out = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    mainBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    selectImage3.setVisibility(View.GONE);
                    mainImage3.setVisibility(View.VISIBLE);
                    mainImage3.recycle();
                    mainImage3.setImage(ImageSource.uri(savedImagePaths[2]));
                }
            }
        }
    };

    /**
     * Turns one slot a quarter turn clockwise; the modulo keeps the value in 0..270, so an
     * orientation of 270 becomes (270 + 90) % 360 = 0. index must be 0, 1 or 2.
     */
    private void rotateView(int index) {
        SubsamplingScaleImageView[] mainImageViews = new SubsamplingScaleImageView[]{mainImage1, mainImage2, mainImage3};

        mainImageViews[index].setOrientation((mainImageViews[index].getOrientation() + 90) % 360);
    }

    /**
     * Requests the next full-screen ad with the emulator marked as a test device. It runs once in
     * onCreate and again after each show, so that an ad may be ready the next time the screen
     * closes.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Must run after setContentView, because the ids are looked up in whichever of the eight
     * layouts was inflated; every layout therefore needs these ids.
     */
    private void bindViews() {
        mainImage1 = (SubsamplingScaleImageView) findViewById(R.id.img_main1);
        mainImage2 = (SubsamplingScaleImageView) findViewById(R.id.img_main2);
        mainImage3 = (SubsamplingScaleImageView) findViewById(R.id.img_main3);
        blurImage = (ImageView) findViewById(R.id.img_blur);
        selectImage1 = (ImageView) findViewById(R.id.img_main_select1);
        selectImage2 = (ImageView) findViewById(R.id.img_main_select2);
        selectImage3 = (ImageView) findViewById(R.id.img_main_select3);
        overlayImage = (ImageView) findViewById(R.id.Overlay);
        categoryGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTCatagory);
        itemGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTItem);
        backButton = (ImageView) findViewById(R.id.back);
        fullImageLayout = (RelativeLayout) findViewById(R.id.rlout_full_img);
        selectCard1 = (LinearLayout) findViewById(R.id.card_view_select1);
        selectCard2 = (LinearLayout) findViewById(R.id.card_view_select2);
        selectCard3 = (LinearLayout) findViewById(R.id.card_view_select3);
        selectCard4 = (LinearLayout) findViewById(R.id.card_view_select4);
        unselectCard1 = (LinearLayout) findViewById(R.id.card_view_unselect1);
        unselectCard2 = (LinearLayout) findViewById(R.id.card_view_unselect2);
        unselectCard3 = (LinearLayout) findViewById(R.id.card_view_unselect3);
        unselectCard4 = (LinearLayout) findViewById(R.id.card_view_unselect4);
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
     * Wires the tool cards. Tapping an idle card makes that tool active, shows its categories and
     * turns the other tools idle; tapping an active card collapses both grids. The text card
     * instead opens the editor once its animation ends.
     */
    private void setupListeners() {
        // Goes from the item grid back to the category grid of whichever tool is active,
        // rebuilding that menu. onCreate later replaces this listener with one that does the same.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showFrameMenu();
                } else if (selectCard2.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showOverlayMenu();
                } else if (selectCard3.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showStickerMenu();
                }
            }
        });
        // Tapping the active background card turns the tool off and hides both grids, so no menu
        // remains open.
        selectCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageWithoutTextBackground.startAnimation(backgroundAnim);
                selectCard1.setVisibility(View.GONE);
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });
        selectCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageWithoutTextOverlay.startAnimation(overlayAnim);
                selectCard2.setVisibility(View.GONE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });
        selectCard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageWithoutTextSticker.startAnimation(stickerAnim);
                selectCard3.setVisibility(View.GONE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });
        // Makes the background tool active. The overlay and sticker indicators animate only if
        // those tools were active, marking that they are being turned off by this tap.
        unselectCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectCard2.getVisibility() == View.VISIBLE) {
                    imageWithoutTextOverlay.startAnimation(overlayAnim);
                }
                if (selectCard3.getVisibility() == View.VISIBLE) {
                    imageWithoutTextSticker.startAnimation(stickerAnim);
                }
                imageWithTextBackground.startAnimation(backgroundAnim);
                unselectCard1.setVisibility(View.GONE);
                selectCard1.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                // Builds the background menu into the category grid shown just above; the item
                // grid stays hidden until a category is tapped.
                showFrameMenu();
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard2.setVisibility(View.GONE);
                selectCard3.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
            }
        });
        // Makes the overlay tool active, animating the background and sticker indicators only when
        // those tools were the ones active.
        unselectCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageWithoutTextOverlay.startAnimation(overlayAnim);
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    imageWithoutTextBackground.startAnimation(backgroundAnim);
                }
                if (selectCard3.getVisibility() == View.VISIBLE) {
                    imageWithoutTextSticker.startAnimation(stickerAnim);
                }
                imageWithTextOverlay.startAnimation(overlayAnim);
                unselectCard2.setVisibility(View.GONE);
                selectCard2.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showOverlayMenu();
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard1.setVisibility(View.GONE);
                selectCard3.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
            }
        });
        // Makes the sticker tool active, with the same rule for the other indicators.
        unselectCard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageWithTextSticker.startAnimation(stickerAnim);
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    imageWithoutTextBackground.startAnimation(backgroundAnim);
                }
                if (selectCard2.getVisibility() == View.VISIBLE) {
                    imageWithoutTextOverlay.startAnimation(overlayAnim);
                }
                unselectCard3.setVisibility(View.GONE);
                selectCard3.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showStickerMenu();
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard2.setVisibility(View.GONE);
                selectCard1.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
            }
        });
        // The text card does its work only after the animation ends. A new listener is set on
        // cardAnim on every tap, replacing the previous one, so one editor opens per finished
        // animation.
        unselectCard4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unselectCard4.startAnimation(cardAnim);
                cardAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // An open item grid is folded back to categories before the other tools
                        // are reset.
                        if (itemGrid.getVisibility() == View.VISIBLE && categoryGrid.getVisibility() == View.VISIBLE) {
                            itemGrid.setVisibility(View.GONE);
                            backButton.setVisibility(View.GONE);
                            categoryGrid.setVisibility(View.VISIBLE);
                        }
                        unselectCard2.setVisibility(View.VISIBLE);
                        unselectCard3.setVisibility(View.VISIBLE);
                        unselectCard1.setVisibility(View.VISIBLE);
                        selectCard2.setVisibility(View.GONE);
                        selectCard3.setVisibility(View.GONE);
                        selectCard1.setVisibility(View.GONE);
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
     * Saves the collage: sticker handles are hidden first so they are not drawn into the picture,
     * then the layout is captured, written as a timestamped JPEG in the PIPCollage folder,
     * announced to the media scanner and handed to the share screen.
     */
    private void saveCollage() {
        for (int i = 0; i < stickerViews.size(); i++) {
            ImageStickerView temp = stickerViews.get(i);
            if (temp != null) {
                temp.setControlItemsHidden(true);
            }
        }
        for (int i = 0; i < textViews.size(); i++) {
            TextStickerView temp = textViews.get(i);
            if (temp != null) {
                temp.setControlItemsHidden(true);
            }
        }

        FileOutputStream out;
        try {
            // Captures everything inside fullImageLayout, so background, slots, overlay and both
            // sticker layers are merged into one bitmap.
            Bitmap mainBitmap = captureView(fullImageLayout);
            Date date = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

            String extStorageDirectory = Environment.getExternalStorageDirectory() + "/PIPCollage/";

            File file = new File(extStorageDirectory + dateFormat.format(date) + ".jpeg");
            // The folder must exist before the stream is opened; mkdirs creates any missing levels
            // and does nothing if it is already there.
            new File(extStorageDirectory).mkdirs();
            out = new FileOutputStream(file);
            mainBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            // Asks the media scanner to index the new file so gallery apps list it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            sendBroadcast(intent);
            Toast.makeText(getApplicationContext(), "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();

            Intent shareActivity = new Intent(getApplicationContext(), ShareActivitySingle.class);
            shareActivity.putExtra("ImagePath", file.getAbsolutePath());
            startActivity(shareActivity);
            // The screen finishes before the ad is shown; loading a new ad afterwards keeps one
            // ready for the next close.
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
     * Fills the category grid with one entry per background category icon, using the index as id,
     * and installs listeners on both shared grids. Category 0 picks a photo, 1 opens a color
     * picker, and 2 and 3 list the two built-in background sets.
     */
    private void showFrameMenu() {
        frameItems.clear();
        frameOptions.clear();
        for (int i = 0; i < CollageAssets.backgroundCategoryIcons.length; i++) {
            frameItem = new CollageItem();
            frameItem.setImageResource(CollageAssets.backgroundCategoryIcons[i]);
            frameItem.setAvailable(true);
            frameItem.setId(i + "");
            frameItems.add(frameItem);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), frameItems));
        categoryGrid.setOnItemClickListener(new com.jess.ui.b.c() {
            @Override
            public void a(com.jess.ui.b<?> parent, View view, int position, long id) {
                selectedIdText = (TextView) view.findViewById(R.id.IDText);
                frameOptions.clear();
                if (position == 0) {
                    // A gallery session is built and installed before opening, using the same
                    // settings as the slot pickers; the result goes to blurCallback rather than to
                    // a slot.
                    gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), galleryImageLoader, galleryThemeConfig)
                            .setFunctionConfig(galleryOptions)
                            .setPauseOnScrollListener(new CropOptions(false, true))
                            .build();

                    GalleryFinal.init(gallerySession);
                    GalleryFinal.openGallerySingle(blurRequestCode, galleryOptions, blurCallback);
                } else if (position == 1) {
                    // The picked color comes back through onColorSelected, which paints blurImage;
                    // Color.BLACK is the color the dialog starts from.
                    afzkl.development.colorpickerview.dialog.ColorPickerDialogFragment cpd = afzkl.development.colorpickerview.dialog.ColorPickerDialogFragment.newInstance(0,
                            null, null, Color.BLACK, true);
                    cpd.setStyle(DialogFragment.STYLE_NORMAL, android.support.design.R.style.Theme_AppCompat_Light_Dialog);
                    cpd.show(getFragmentManager(), "d");
                    Log.e("1", "1");
                } else if (position == 2) {
                    // Thumbs and images are parallel arrays: entry i shows backgroundThumbs1[i]
                    // and applies backgroundImages1[i], so the image array must be at least as
                    // long as the thumb array.
                    for (int i = 0; i < CollageAssets.backgroundThumbs1.length; i++) {
                        frameOption = new StickerItem();
                        frameOption.setId("0");
                        frameOption.setAvailable(true);
                        frameOption.setThumbnail(CollageAssets.backgroundThumbs1[i]);
                        frameOption.setImageResource(CollageAssets.backgroundImages1[i]);
                        frameOptions.add(frameOption);
                    }
                    categoryGrid.setVisibility(View.GONE);
                    itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), frameOptions));
                    itemGrid.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                } else if (position == 3) {
                    // Same for the second background set, taken from backgroundThumbs2 and
                    // backgroundImages2.
                    for (int i = 0; i < CollageAssets.backgroundThumbs2.length; i++) {
                        frameOption = new StickerItem();
                        frameOption.setId("1");
                        frameOption.setAvailable(true);
                        frameOption.setAvailable(true);
                        frameOption.setThumbnail(CollageAssets.backgroundThumbs2[i]);
                        frameOption.setImageResource(CollageAssets.backgroundImages2[i]);
                        frameOptions.add(frameOption);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), frameOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Applies the tapped background item; the drawable is cleared first so the previous photo
        // or resource is released before the new resource is set.
        itemGrid.setOnItemClickListener(new com.jess.ui.b.c() {
            @Override
            public void a(com.jess.ui.b<?> parent, View view, int position, long id) {
                if (frameOptions.get(position).isAvailable()) {
                    blurImage.setImageDrawable(null);
                    blurImage.setImageResource(frameOptions.get(position).getImageResource());
                }
            }
        });
    }

    /**
     * Fills the category grid with the overlay categories. Category 0 clears the overlay with the
     * "none" drawable without opening an item grid, while 1 and 2 list the two overlay sets.
     */
    private void showOverlayMenu() {
        overlayItems.clear();
        overlayOptions.clear();
        for (int i = 0; i < CollageAssets.overlayCategoryIcons.length; i++) {
            overlayItem = new CollageItem();
            overlayItem.setImageResource(CollageAssets.overlayCategoryIcons[i]);
            overlayItem.setAvailable(true);
            overlayItem.setId(i + "");
            overlayItems.add(overlayItem);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), overlayItems));
        categoryGrid.setOnItemClickListener(new com.jess.ui.b.c() {
            @Override
            public void a(com.jess.ui.b<?> parent, View view, int position, long id) {
                selectedIdText = (TextView) view.findViewById(R.id.IDText);
                overlayOptions.clear();
                if (position == 0) {
                    overlayImage.setImageResource(R.drawable.none);
                } else if (position == 1) {
                    for (int i = 0; i < CollageAssets.overlayThumbs1.length; i++) {
                        overlayOption = new StickerItem();
                        overlayOption.setId("0");
                        overlayOption.setAvailable(true);
                        overlayOption.setThumbnail(CollageAssets.overlayThumbs1[i]);
                        overlayOption.setImageResource(CollageAssets.overlayImages1[i]);
                        overlayOptions.add(overlayOption);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), overlayOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                } else if (position == 2) {
                    for (int i = 0; i < CollageAssets.overlayThumbs2.length; i++) {
                        overlayOption = new StickerItem();
                        overlayOption.setId("1");
                        overlayOption.setAvailable(true);
                        overlayOption.setThumbnail(CollageAssets.overlayThumbs2[i]);
                        overlayOption.setImageResource(CollageAssets.overlayImages2[i]);
                        overlayOptions.add(overlayOption);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), overlayOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
        // Applies the tapped overlay resource to overlayImage, which sits above the slots.
        itemGrid.setOnItemClickListener(new com.jess.ui.b.c() {
            @Override
            public void a(com.jess.ui.b<?> parent, View view, int position, long id) {
                if (overlayOptions.get(position).isAvailable()) {
                    overlayImage.setImageResource(overlayOptions.get(position).getImageResource());
                }
            }
        });
    }

    /**
     * Fills the category grid with the sticker categories. Categories 0 and 1 fill the item list;
     * any other category leaves it empty, but the grid switch below still runs, so an empty item
     * grid is shown.
     */
    private void showStickerMenu() {
        stickerItems.clear();
        stickerOptions.clear();
        for (int i = 0; i < CollageAssets.stickerCategoryIcons.length; i++) {
            stickerItem = new CollageItem();
            stickerItem.setImageResource(CollageAssets.stickerCategoryIcons[i]);
            stickerItem.setAvailable(true);
            stickerItem.setId(i + "");
            stickerItems.add(stickerItem);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), stickerItems));
        categoryGrid.setOnItemClickListener(new com.jess.ui.b.c() {
            @Override
            public void a(com.jess.ui.b<?> parent, View view, int position, long id) {
                selectedIdText = (TextView) view.findViewById(R.id.IDText);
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
                itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), stickerOptions));
                itemGrid.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }
        });
        // Each tap adds a new sticker on top of the sticker layer; the counter is incremented
        // before the availability check, so an unavailable item still uses up an id.
        itemGrid.setOnItemClickListener(new com.jess.ui.b.c() {
            @Override
            public void a(com.jess.ui.b<?> parent, View view, int position, long id) {
                imageStickerIdCounter++;
                if (stickerOptions.get(position).isAvailable()) {
                    final ImageStickerView sticker = new ImageStickerView(getApplicationContext());
                    sticker.setId(imageStickerIdCounter);
                    sticker.setControlItemsHidden(true);
                    sticker.setImageResource(stickerOptions.get(position).getImageResource());
                    // Tapping a sticker toggles its handles. When showing them, the list is
                    // searched by id so that only the tapped sticker shows controls and is brought
                    // to front, while all others and all text stickers are hidden, leaving one
                    // sticker with handles at a time.
                    sticker.setOnStickerClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (sticker.isControlItemsShown()) {
                                sticker.setControlItemsHidden(true);
                            } else {
                                int i;
                                for (i = 0; i < stickerViews.size(); i++) {
                                    if (stickerViews.get(i).getId() == view.getId()) {
                                        stickerViews.get(i).setControlItemsHidden(false);
                                        stickerViews.get(i).bringToFront();
                                    } else {
                                        stickerViews.get(i).setControlItemsHidden(true);
                                    }
                                }
                                for (i = 0; i < textViews.size(); i++) {
                                    TextStickerView temp = textViews.get(i);
                                    if (temp != null) {
                                        temp.setControlItemsHidden(true);
                                    }
                                }
                            }
                        }
                    });
                    stickerViews.add(sticker);
                    stickerLayout.addView(sticker);
                }
            }
        });
    }

    /**
     * Draws a laid-out view into a new ARGB_8888 bitmap of its size. The view must have non-zero
     * width and height, because createBitmap rejects zero sizes. Four bytes per pixel means a 1080
     * x 1440 layout needs 1080 * 1440 * 4 = 6,220,800 bytes. The BitmapDrawable wrapper returns
     * the same bitmap.
     */
    public Bitmap captureView(View view) {
        Bitmap bitmap1 = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap1);
        view.draw(canvas);
        Drawable drawable = new BitmapDrawable(getResources(), bitmap1);
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * Request code 50 routes the editor's text, color and font to the text-sticker branch of
     * onActivityResult.
     */
    public void openTextEditor() {
        Intent textformat = new Intent(ThreeCollageFrame.this.getApplicationContext(), TextFormatActivity.class);
        startActivityForResult(textformat, 50);
    }

    @Override
    public void onDialogDismissed(int dialogId) {
    }

    /**
     * Clearing the drawable lets the color fill the whole background view; the flag records that a
     * color, not a picture, is in use.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        blurImage.setImageDrawable(null);
        blurImage.setBackgroundColor(color);
        blurColor = color;
        blurColorSet = true;
    }

    /**
     * Long-press menu of a slot on collage layouts that have a background. The list order fixes
     * the switch cases: 0 Edit, 1 Change, 2 blur background, 3 Delete, 4 Rotate.
     */
    public void showBlurImageOptions(final int index) {
        final List<String> setting = new ArrayList<String>();
        setting.add("Edit");
        setting.add("Change");
        setting.add("Set as blur background");
        setting.add("Delete");
        setting.add("Rotate");

        final CharSequence[] items = setting.toArray(new String[setting.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(ThreeCollageFrame.this);
        builder.setTitle("Choose Option");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        // The filter screen gets the slot file; request codes 11, 12 and 13 match
                        // slots 0, 1 and 2 and tell onActivityResult which file to overwrite.
                        if (index == 0) {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", savedImagePaths[0]);
                            startActivityForResult(intent, 11);
                        } else if (index == 1) {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", savedImagePaths[1]);
                            startActivityForResult(intent, 12);
                        } else if (index == 2) {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", savedImagePaths[2]);
                            startActivityForResult(intent, 13);
                        }
                        break;
                    case 1:
                        // Change reopens the gallery with that slot's request code, so
                        // galleryCallback rewrites the same slot file.
                        if (index == 0) {
                            gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), galleryImageLoader, galleryThemeConfig)
                                    .setFunctionConfig(galleryOptions)
                                    .setPauseOnScrollListener(new CropOptions(false, true))
                                    .build();

                            GalleryFinal.init(gallerySession);
                            GalleryFinal.openGallerySingle(imageRequest1, galleryOptions, galleryCallback);
                        } else if (index == 1) {
                            gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), galleryImageLoader, galleryThemeConfig)
                                    .setFunctionConfig(galleryOptions)
                                    .setPauseOnScrollListener(new CropOptions(false, true))
                                    .build();

                            GalleryFinal.init(gallerySession);
                            GalleryFinal.openGallerySingle(imageRequest2, galleryOptions, galleryCallback);
                        } else if (index == 2) {
                            gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), galleryImageLoader, galleryThemeConfig)
                                    .setFunctionConfig(galleryOptions)
                                    .setPauseOnScrollListener(new CropOptions(false, true))
                                    .build();

                            GalleryFinal.init(gallerySession);
                            GalleryFinal.openGallerySingle(imageRequest3, galleryOptions, galleryCallback);
                        }
                        break;
                    case 2:
                        // Loads the slot file blurred with both blur parameters at 5. NO_CACHE
                        // skips the memory cache because the path stays the same while its
                        // contents change, so a cached bitmap could show an older photo.
                        blurImage.setImageDrawable(null);
                        Picasso.with(getApplicationContext())
                                .load(new File(savedImagePaths[index]))
                                .transform(new BlurTransformation(getApplicationContext(), 5, 5))
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(blurImage);
                        break;
                    // Delete only hides the slot view and brings back the placeholder; the slot
                    // file stays on disk and is overwritten by the next pick.
                    case 3:
                        if (index == 0) {
                            mainImage1.setVisibility(View.GONE);
                            selectImage1.setVisibility(View.VISIBLE);
                        } else if (index == 1) {
                            mainImage2.setVisibility(View.GONE);
                            selectImage2.setVisibility(View.VISIBLE);
                        } else if (index == 2) {
                            mainImage3.setVisibility(View.GONE);
                            selectImage3.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Rotate turns only the slot view; the slot file is not rewritten, so a saved
                    // collage shows the turned view because it is captured from the screen.
                    case 4:
                        rotateView(index);
                        break;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Slot menu for the layout without a background (Position 0). Without the blur entry the cases
     * shift: 2 is Delete and 3 is Rotate.
     */
    public void showImageOptions(final int index) {
        final List<String> setting = new ArrayList<String>();
        setting.add("Edit");
        setting.add("Change");
        setting.add("Delete");
        setting.add("Rotate");

        final CharSequence[] items = setting.toArray(new String[setting.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(ThreeCollageFrame.this);
        builder.setTitle("Choose Option");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        if (index == 0) {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", savedImagePaths[0]);
                            startActivityForResult(intent, 11);
                        } else if (index == 1) {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", savedImagePaths[1]);
                            startActivityForResult(intent, 12);
                        } else if (index == 2) {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", savedImagePaths[2]);
                            startActivityForResult(intent, 13);
                        }
                        break;
                    case 1:
                        if (index == 0) {
                            gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), galleryImageLoader, galleryThemeConfig)
                                    .setFunctionConfig(galleryOptions)
                                    .setPauseOnScrollListener(new CropOptions(false, true))
                                    .build();

                            GalleryFinal.init(gallerySession);
                            GalleryFinal.openGallerySingle(imageRequest1, galleryOptions, galleryCallback);
                        } else if (index == 1) {
                            gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), galleryImageLoader, galleryThemeConfig)
                                    .setFunctionConfig(galleryOptions)
                                    .setPauseOnScrollListener(new CropOptions(false, true))
                                    .build();

                            GalleryFinal.init(gallerySession);
                            GalleryFinal.openGallerySingle(imageRequest2, galleryOptions, galleryCallback);
                        } else if (index == 2) {
                            gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), galleryImageLoader, galleryThemeConfig)
                                    .setFunctionConfig(galleryOptions)
                                    .setPauseOnScrollListener(new CropOptions(false, true))
                                    .build();

                            GalleryFinal.init(gallerySession);
                            GalleryFinal.openGallerySingle(imageRequest3, galleryOptions, galleryCallback);
                        }
                        break;
                    case 2:
                        if (index == 0) {
                            mainImage1.setVisibility(View.GONE);
                            selectImage1.setVisibility(View.VISIBLE);
                        } else if (index == 1) {
                            mainImage2.setVisibility(View.GONE);
                            selectImage2.setVisibility(View.VISIBLE);
                        } else if (index == 2) {
                            mainImage3.setVisibility(View.GONE);
                            selectImage3.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 3:
                        rotateView(index);
                        break;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Acts only on RESULT_OK; a cancelled screen changes nothing. Code 50 adds a text sticker, 10
     * sets the background from a URI, and 11 to 13 copy a filtered photo back to its slot file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 50) {
                if (resultCode == RESULT_OK) {
                    // The editor returns text, color and font as extras; a color of 0 and a
                    // missing font keep the sticker's defaults.
                    stickerText = imageReturnedIntent.getStringExtra("Text");
                    textColor = imageReturnedIntent.getIntExtra("Color", 0);
                    fontFamily = imageReturnedIntent.getStringExtra("Font");

                    final TextStickerView sticker = new TextStickerView(getApplicationContext());
                    textIdCounter++;
                    // Ids come from textIdCounter, so the first text sticker is 1, the next 2, and
                    // so on.
                    sticker.setId(textIdCounter);
                    sticker.setText(stickerText);
                    if (textColor != 0) {
                        sticker.setTextColor(textColor);
                    }
                    if (fontFamily != null) {
                        sticker.setTextFamily(fontFamily);
                    }
                    textViews.add(sticker);
                    sticker.setControlItemsHidden(true);
                    // Same toggle as for image stickers: only the tapped text sticker shows its
                    // handles and is brought to front, and all image stickers hide theirs.
                    sticker.setOnStickerClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (sticker.isControlItemsShown()) {
                                sticker.setControlItemsHidden(true);
                            } else {
                                int i;
                                for (i = 0; i < textViews.size(); i++) {
                                    if (textViews.get(i).getId() == view.getId()) {
                                        textViews.get(i).setControlItemsHidden(false);
                                        textViews.get(i).bringToFront();
                                    } else {
                                        textViews.get(i).setControlItemsHidden(true);
                                    }
                                }
                                for (i = 0; i < stickerViews.size(); i++) {
                                    ImageStickerView temp = stickerViews.get(i);
                                    if (temp != null) {
                                        temp.setControlItemsHidden(true);
                                    }
                                }
                            }
                        }
                    });

                    textLayout.addView(sticker);
                    // After adding the sticker every tool is left idle with its lists cleared and
                    // both grids hidden; onResume then applies the same reset.
                    unselectCard1.setVisibility(View.VISIBLE);
                    unselectCard2.setVisibility(View.VISIBLE);
                    unselectCard3.setVisibility(View.VISIBLE);
                    unselectCard4.setVisibility(View.VISIBLE);
                    frameOptions.clear();
                    frameItems.clear();
                    overlayOptions.clear();
                    overlayItems.clear();
                    stickerOptions.clear();
                    stickerItems.clear();
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.GONE);
                }
            } else {
                if (requestCode == 10) {
                    if (resultCode == RESULT_OK) {
                        // The background view takes the URI string returned in the "ImageUri"
                        // extra; the previous drawable is cleared first.
                        String selectedImageURI = imageReturnedIntent.getStringExtra("ImageUri");
                        Uri uri = Uri.parse(selectedImageURI);
                        blurImage.setImageDrawable(null);
                        blurImage.setImageURI(uri);
                    }
                } else if (requestCode == 11) {
                    if (resultCode == RESULT_OK) {
                        // The filter screen returns a file URI; its content is copied over slot
                        // 0's working file so that later edits, blurs and saves use the filtered
                        // version.
                        String selectedImageURI = imageReturnedIntent.getStringExtra("ImageUri");
                        Uri uri = Uri.parse(selectedImageURI);
                        String tempPath = uri.getPath();
                        File oldFile = new File(tempPath);
                        File newfile = new File(savedImagePaths[0]);
                        try {
                            // If the copy fails it is only logged, and the slot reloads its
                            // earlier file.
                            cn.finalteam.toolsfinal.io.FileUtils.copyFile(oldFile, newfile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mainImage1.setImage(ImageSource.uri(savedImagePaths[0]));
                    }
                } else if (requestCode == 12) {
                    if (resultCode == RESULT_OK) {
                        // Same steps for slot 1 and IMG2.jpeg.
                        String selectedImageURI = imageReturnedIntent.getStringExtra("ImageUri");
                        Uri uri = Uri.parse(selectedImageURI);
                        String tempPath = uri.getPath();
                        File oldFile = new File(tempPath);
                        File newfile = new File(savedImagePaths[1]);
                        try {
                            cn.finalteam.toolsfinal.io.FileUtils.copyFile(oldFile, newfile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mainImage2.setImage(ImageSource.uri(savedImagePaths[1]));
                    }
                } else if (requestCode == 13) {
                    if (resultCode == RESULT_OK) {
                        // Same steps for slot 2 and IMG3.jpeg.
                        String selectedImageURI = imageReturnedIntent.getStringExtra("ImageUri");
                        Uri uri = Uri.parse(selectedImageURI);
                        String tempPath = uri.getPath();
                        File oldFile = new File(tempPath);
                        File newfile = new File(savedImagePaths[2]);
                        try {
                            cn.finalteam.toolsfinal.io.FileUtils.copyFile(oldFile, newfile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mainImage3.setImage(ImageSource.uri(savedImagePaths[2]));

                    }
                }
            }
        }
    }

    /**
     * Handles a background photo picked from category 0 of the background menu: the first returned
     * photo is loaded into blurImage and blurColorSet is cleared.
     */
    private GalleryFinal.OnHanlderResultCallback blurCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            selectedMedia.clear();
            selectedMedia.addAll(resultList);
            // path of the first picked photo
            String imgPath = selectedMedia.get(0).getPhotoPath();
            if (requestCode == blurRequestCode) {
                if (resultList != null) {
                    // NO_CACHE makes Picasso read the file again instead of reusing a bitmap
                    // cached under the same path.
                    Picasso.with(getApplicationContext())
                            .load(new File(imgPath))
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(blurImage);
                    blurColorSet = false;
                }
            }
        }
    };

    /**
     * The back key never closes the screen directly: while isSaved is false it opens a Save or
     * Exit prompt, and super is not called, so when isSaved is true the key does nothing.
     */
    @Override
    public void onBackPressed() {
        if (!isSaved) {
            new SweetAlertDialog(ThreeCollageFrame.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file!")
                    .setConfirmText("Save")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog dialog) {
                            // Same save steps as saveCollage: handles are hidden, the layout is
                            // captured and written to a timestamped JPEG, and the media scanner is
                            // notified.
                            int i;
                            for (i = 0; i < stickerViews.size(); i++) {
                                ImageStickerView temp = stickerViews.get(i);
                                if (temp != null) {
                                    temp.setControlItemsHidden(true);
                                }
                            }
                            for (i = 0; i < textViews.size(); i++) {
                                TextStickerView temp = textViews.get(i);
                                if (temp != null) {
                                    temp.setControlItemsHidden(true);
                                }
                            }
                            FileOutputStream out = null;
                            Bitmap mainBitmap = captureView(fullImageLayout);
                            Date date = new Date();
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                            String extStorageDirectory = Environment.getExternalStorageDirectory() + "/PIPCollage/";
                            File file = new File(extStorageDirectory + dateFormat.format(date) + ".jpeg");
                            try {
                                new File(extStorageDirectory).mkdirs();
                                // An unopenable file shows a toast and returns with the dialog
                                // still open.
                                out = new FileOutputStream(file);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
                                return;
                            }
                            mainBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(file));
                            sendBroadcast(intent);
                            Toast.makeText(getApplicationContext(), "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                            // Kept final so the share listener below can read the path after this
                            // method returns.
                            final String finalFilePath = file.getAbsolutePath();

                            // the same dialog turns into the share prompt
                            dialog.setTitleText("Image Saved")
                                    .setContentText("Share Image?")
                                    .setConfirmText("Share")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            // The dialog is cancelled before the share screen
                                            // starts and this screen finishes.
                                            dialog.cancel();
                                            Intent shareActivity = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                            shareActivity.putExtra("ImagePath", finalFilePath);
                                            startActivity(shareActivity);
                                            finish();
                                            if (interstitialAd.isLoaded()) {
                                                interstitialAd.show();
                                                loadInterstitialAd();
                                            }
                                        }
                                    })
                                    .setCancelText("Not now")
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        // "Not now" leaves without sharing; the collage is already
                                        // saved by this point.
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            finish();
                                            if (interstitialAd.isLoaded()) {
                                                interstitialAd.show();
                                                loadInterstitialAd();
                                            }
                                        }
                                    })
                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        }
                    })
                    .setCancelText("Exit")
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        // "Exit" leaves without saving anything.
                        @Override
                        public void onClick(SweetAlertDialog dialog) {
                            finish();
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                                loadInterstitialAd();
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Sets up the screen: the window features come before super and setContentView, as Android
     * requires, then views and listeners are bound, ads are loaded, the photo copy starts, and the
     * gallery settings and slot gestures are prepared.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // The layout depends on the intent extra "Position"; with no extra, 0 selects the first
        // layout.
        setContentView(layoutIds[getIntent().getIntExtra("Position", 0)]);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photo Collage");

        // bindViews must come first, because setupListeners attaches listeners to the views it
        // looks up.
        bindViews();
        setupListeners();

        // A banner ad loads into the layout's adView.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The full-screen ad is created with the ad unit id from resources and loaded at once, so
        // it may be ready when the screen closes.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.full_ad_unit_id));
        loadInterstitialAd();

        imagePaths = getIntent().getStringArrayExtra("Path");

        // The background blur layer is looked up again and given its image from CollageAssets.
        backgroundBlurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        backgroundBlurLayer.setImageResource(CollageAssets.blurLayerImage);
        // Layout 0 has no background area, so its background layout is hidden and its slots use
        // the menu without the blur option.
        if (getIntent().getIntExtra("Position", 0) == 0) {
            backgroundLayout.setVisibility(View.GONE);
        }
        if (getIntent().getIntExtra("Position", 0) == 0) {
            useBlurMenu = false;
        } else {
            useBlurMenu = true;
        }

        // Starts copying the incoming photos into the slot files on a background thread; the gears
        // show until the last slot has loaded.
        new ImageCopyTask().execute();

        // Request codes for the three slot pickers; galleryCallback compares the returned code
        // with these values.
        imageRequest1 = 1000;
        imageRequest2 = 2000;
        imageRequest3 = 3000;
        selectedMedia = new ArrayList<>();
        selectedMedia.clear();
        // No tool starts active; onResume applies the same reset.
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);
        // Look of the gallery picker, built once and reused by every gallery session opened from
        // this screen.
        galleryThemeConfig = new ThemeConfig.Builder()
                .a(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .b(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .a(R.color.transpent)
                .d(R.color.transpent)
                .b(R.color.transpent)
                .a(R.color.white)
                .g(R.color.transpent)
                .c(Color.BLACK).build();

        // Picker behaviour settings, built once and passed to every openGallerySingle call.
        galleryOptions = new FunctionConfig.Builder()
                .d(true)
                .a(true)
                .b(true)
                .c(true)
                .h(true)
                .f(false)
                .e(false)
                .g(false)
                .build();

        galleryImageLoader = new DefaultImageLoader();
        cropOptions = new CropOptions(false, true);

        // Each card gets its own instance of the same jump animation so one can carry a listener
        // without affecting the others.
        stickerAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        cardAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        backgroundAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        overlayAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);

        // Tapping an empty placeholder opens the gallery with that slot's request code;
        // galleryCallback then fills the slot.
        selectImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), galleryImageLoader, galleryThemeConfig)
                        .setFunctionConfig(galleryOptions)
                        .setPauseOnScrollListener(new CropOptions(false, true))
                        .build();

                GalleryFinal.init(gallerySession);
                GalleryFinal.openGallerySingle(imageRequest1, galleryOptions, galleryCallback);
            }
        });
        selectImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), galleryImageLoader, galleryThemeConfig)
                        .setFunctionConfig(galleryOptions)
                        .setPauseOnScrollListener(new CropOptions(false, true))
                        .build();

                GalleryFinal.init(gallerySession);
                GalleryFinal.openGallerySingle(imageRequest2, galleryOptions, galleryCallback);
            }
        });
        selectImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), galleryImageLoader, galleryThemeConfig)
                        .setFunctionConfig(galleryOptions)
                        .setPauseOnScrollListener(new CropOptions(false, true))
                        .build();
                GalleryFinal.init(gallerySession);
                GalleryFinal.openGallerySingle(imageRequest3, galleryOptions, galleryCallback);
            }
        });

        // One long-press detector per slot, each passing its slot index to the menu that fits the
        // layout.
        final GestureDetector detector0 = new GestureDetector(ThreeCollageFrame.this, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent e) {
                if (useBlurMenu) {
                    showBlurImageOptions(0);
                } else {
                    showImageOptions(0);
                }
            }
        });
        final GestureDetector telector1 = new GestureDetector(ThreeCollageFrame.this, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent e) {
                if (useBlurMenu) {
                    showBlurImageOptions(1);
                } else {
                    showImageOptions(1);
                }
            }
        });
        final GestureDetector detector2 = new GestureDetector(ThreeCollageFrame.this, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent e) {
                if (useBlurMenu) {
                    showBlurImageOptions(2);
                } else {
                    showImageOptions(2);
                }
            }
        });

        // The detector's return value is passed on; when it is false, the event also reaches the
        // slot view's own touch handling, which pans and zooms the photo.
        mainImage1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return detector0.onTouchEvent(motionEvent);
            }
        });
        mainImage2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return telector1.onTouchEvent(motionEvent);
            }
        });
        mainImage3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return detector2.onTouchEvent(motionEvent);
            }
        });

        // Replaces the back listener set in setupListeners with one that does the same: return to
        // the category grid of the active tool and rebuild its menu.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showFrameMenu();
                } else if (selectCard2.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showOverlayMenu();
                } else if (selectCard3.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showStickerMenu();
                }
            }
        });
    }

    /**
     * Three-step copy of the incoming photos: onPreExecute shows and spins the gears,
     * doInBackground copies the files off the main thread, and onPostExecute loads the slots. The
     * view arrays are captured when the task is created, which is after bindViews.
     */
    public class ImageCopyTask extends AsyncTask<Void, Void, Void> {
        SubsamplingScaleImageView[] mainImageViews = {mainImage1, mainImage2, mainImage3};
        ImageView[] selectImageViews = {selectImage1, selectImage2, selectImage3};

        @Override
        protected Void doInBackground(Void... voids) {
            copyImages();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            showLoadedImages();
        }

        /**
         * Runs on the main thread before the copy starts; the two gears turn in opposite
         * directions until a slot listener clears them.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            processLayout.setVisibility(View.VISIBLE);
            Animation gearAnimation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            Animation gearAnimation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);
            bigGear.startAnimation(gearAnimation1);
            smallGear.startAnimation(gearAnimation2);
        }


        /**
         * Fills the first imagePaths.length slots and leaves the rest on their placeholders. With
         * two paths, for example, slots 0 and 1 load, slot 1 gets the listener, and slot 2 keeps
         * its placeholder. With no paths no listener is set, so the gears stay visible.
         */
        protected void showLoadedImages() {
            for (int i = 0; i < selectImageViews.length; i++) {
                if (i < imagePaths.length) {
                    mainImageViews[i].setImage(ImageSource.uri(savedImagePaths[i]));
                    mainImageViews[i].setVisibility(View.VISIBLE);
                    selectImageViews[i].setVisibility(View.GONE);

                    // hide the progress gears once the last image is ready
                    if (i == imagePaths.length - 1) {
                        // Only the last filled slot gets this listener. Its loaded and load-error
                        // overrides clear the gears and hide processLayout again.
                        mainImageViews[i].setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
                            @Override
                            public void onReady() {

                            }

                            @Override
                            public void onPreviewLoadError(Exception e) {

                            }

                            @Override
                            public void onImageLoaded() {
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

        /**
         * Copies source i onto slot file i. A failed copy is only logged and the loop goes on, so
         * that slot then loads whatever its working file already holds.
         */
        protected void copyImages() {
            File oldFile;
            File newfile;
            String tempPath;
            for (int i = 0; i < imagePaths.length; i++) {
                tempPath = imagePaths[i];
                oldFile = new File(tempPath);
                tempPath = savedImagePaths[i];
                newfile = new File(tempPath);
                try {
                    cn.finalteam.toolsfinal.io.FileUtils.copyFile(oldFile, newfile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Inflates the save menu into the toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    /**
     * The save item runs saveCollage; every other item is passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        switch (item.getItemId()) {
            case R.id.save:
                saveCollage();
                flag = false;
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    /**
     * Leaving the screen, for example to the filter or text editor, returns every tool to idle,
     * clears all menu lists and hides both grids before super is called.
     */
    @Override
    protected void onPause() {
        Log.i("ON_PAUSE", "CALLED-------------------------");
        unselectCard1.setVisibility(View.VISIBLE);
        unselectCard2.setVisibility(View.VISIBLE);
        unselectCard3.setVisibility(View.VISIBLE);
        unselectCard4.setVisibility(View.VISIBLE);
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);
        frameOptions.clear();
        frameItems.clear();
        overlayOptions.clear();
        overlayItems.clear();
        stickerOptions.clear();
        stickerItems.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onPause();
    }

    /**
     * Applies the same reset on return. It also runs after onCreate and after onActivityResult, so
     * the screen reappears with no menu open.
     */
    @Override
    protected void onResume() {
        unselectCard1.setVisibility(View.VISIBLE);
        unselectCard2.setVisibility(View.VISIBLE);
        unselectCard3.setVisibility(View.VISIBLE);
        unselectCard4.setVisibility(View.VISIBLE);
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);
        frameOptions.clear();
        frameItems.clear();
        overlayOptions.clear();
        overlayItems.clear();
        stickerOptions.clear();
        stickerItems.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onResume();
    }
}
