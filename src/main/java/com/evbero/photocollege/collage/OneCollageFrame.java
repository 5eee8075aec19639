/*
 * Runs a collage editor for one photo. The Position extra picks one of eight frame layouts and its
 * blur default, and a background task copies the photo named by the Path extra to a temp file that
 * later edits read and rewrite. Four cards share a category grid and an item grid, whose adapters
 * and click listeners belong to whichever card loaded last. The cards add background images or
 * colours, overlays, image stickers and, through an editor screen, text stickers. A long press on
 * the photo offers edit, replace, hide and rotate actions. Saving draws the frame into a JPEG
 * under PIPCollage and opens the share screen.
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
import com.evbero.photocollege.adapter.CategoryAdapter;
import com.evbero.photocollege.adapter.CollageAssets;
import com.evbero.photocollege.adapter.CollageItem;
import com.evbero.photocollege.adapter.StickerAdapter;
import com.evbero.photocollege.adapter.StickerItem;
import com.evbero.photocollege.edit.FilterActivity;
import com.evbero.photocollege.gallery.CropOptions;
import com.evbero.photocollege.gallery.DefaultImageLoader;
import com.evbero.photocollege.sticker.ImageStickerView;
import com.evbero.photocollege.sticker.TextStickerView;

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
 * Implementing the colour picker's listener interface routes the picker opened from the background
 * categories back into onColorSelected and onDialogDismissed on this activity.
 */
public class OneCollageFrame extends AppCompatActivity implements afzkl.development.colorpickerview.dialog.ColorPickerDialogFragment.ColorPickerDialogListener {
    private ImageView backButton;
    private ImageView mainSelectImage;
    private ImageView blurImage;
    private ImageView overlayImage;
    /**
     * Request code for the background-photo pick. blurSelectCallback compares against it, and it
     * differs from requestCode (1000), which is used for replacing the main photo, so each
     * callback acts only on its own pick.
     */
    private static int blurRequestCode = 150;
    SubsamplingScaleImageView mainImage;
    private TwoWayGridView categoryGrid, itemGrid;
    /**
     * Each card exists twice: a selectCardN for its open state and an unselectCardN for its closed
     * state. The click handlers and the back button read which selectCard is visible as the record
     * of the open card, so visibility here doubles as panel state.
     */
    LinearLayout selectCard1, selectCard2, selectCard3, selectCard4, unselectCard1, unselectCard2, unselectCard3, unselectCard4;
    ImageView backgroundBlurLayer;
    RelativeLayout backgroundLayout;
    FrameLayout textLayout, stickerLayout;
    RelativeLayout progressLayout, fullImageLayout;
    ImageView bigGearImage, smallGearImage;
    ImageView stickerNoTextImage, stickerTextImage, overlayNoTextImage, overlayTextImage, backgroundNoTextImage, backgroundTextImage;
    /**
     * Copied from blurDefaults at creation. It decides whether the finished image load also
     * renders a blurred copy into blurImage, and which long-press dialog the photo opens.
     */
    Boolean blurEnabled;
    /**
     * Only gates onBackPressed: the save-or-exit dialog is offered while this is false, and it
     * starts false.
     */
    Boolean saveInProgress = false;
    CollageItem effectCategoryItem, overlayCategoryItem;
    TextView selectedIdText;
    Toolbar toolbar;
    CollageItem textCategoryItem;
    /**
     * Set to 1000 in onCreate and passed as the gallery request code for replacing the main photo;
     * imageSelectCallback checks the returned code against it. The parameter of onActivityResult
     * has the same name and hides this field there.
     */
    Integer requestCode;
    Animation backgroundAnimation, stickerAnimation, overlayAnimation, cardAnimation;
    String imagePath;
    InterstitialAd interstitialAd;
    /**
     * Indexed by the Position extra in onCreate, together with blurDefaults at the same index, so
     * both arrays must keep the same length and order; a Position outside 0 to 7 makes the array
     * access throw.
     */
    public Integer[] frameLayouts = {
            R.layout.one_collage_frame1,
            R.layout.one_collage_frame2,
            R.layout.one_collage_frame3,
            R.layout.one_collage_frame4,
            R.layout.one_collage_frame5,
            R.layout.one_collage_frame6,
            R.layout.one_collage_frame7,
            R.layout.one_collage_frame8
    };
    /**
     * Written by onColorSelected; backgroundColorSet is raised there and lowered again when a
     * background photo is picked through blurSelectCallback.
     */
    int backgroundColor = 0;
    Boolean backgroundColorSet = false;
    /**
     * Last result returned by the text editor screen, overwritten each time a text sticker comes
     * back.
     */
    String stickerText = null;
    String stickerFont = null;
    int stickerColor = 0;
    /**
     * Blur default per frame, matching frameLayouts by index. For example, Position 2 inflates
     * one_collage_frame3 and reads false here, so backgroundLayout is hidden, no blur is drawn,
     * and a long press opens the sticker options dialog.
     */
    Boolean[] blurDefaults = new Boolean[]{true, true, false, false, true, false, false, true};
    /**
     * Category and item rows for the open card. Each load method clears and rebuilds its own pair,
     * and onPause, onResume and a returned text sticker empty all six lists.
     */
    private ArrayList<CollageItem> effectCategories = new ArrayList<CollageItem>();
    private ArrayList<StickerItem> effectItems = new ArrayList<StickerItem>();
    private ArrayList<CollageItem> overlayCategories = new ArrayList<CollageItem>();
    private ArrayList<StickerItem> overlayItems = new ArrayList<StickerItem>();
    private ArrayList<CollageItem> textCategories = new ArrayList<CollageItem>();
    private ArrayList<StickerItem> textItems = new ArrayList<StickerItem>();
    /**
     * Every sticker added so far. A tap on one sticker uses these lists to switch the other
     * stickers' control items off, and both save paths use them to set all stickers hidden before
     * capture.
     */
    private ArrayList<ImageStickerView> stickerViews = new ArrayList<ImageStickerView>();
    private ArrayList<TextStickerView> textViews = new ArrayList<TextStickerView>();
    StickerItem effectItem, overlayItem, textItem;
    /**
     * Working copy of the photo. LoadImageTask copies the source here, imageSelectCallback
     * rewrites it, and the filter result is copied over it. The main view and the blur effect load
     * from this file, while the Path file itself is only read.
     */
    String tempImagePath = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG1.jpeg";
    /**
     * Incremented before each new sticker is created, so view ids start at 1 and stay distinct
     * within each list; the tap handlers match stickers by these ids.
     */
    int stickerIdCounter = 0, textIdCounter = 0;
    /**
     * Assigned again before each gallery opening, from the loader, theme and function options
     * built once in onCreate.
     */
    cn.finalteam.galleryfinal.CoreConfig galleryConfig;
    ImageLoader imageLoader;
    CropOptions cropOptions;
    ThemeConfig displayOptions;
    FunctionConfig galleryOptions;
    /**
     * Receives the latest gallery result; both callbacks clear it, copy the pick in and use its
     * first entry.
     */
    private List<PhotoInfo> galleryImages;

    /**
     * Marks the emulator as a test device and starts loading the interstitial. It runs once in
     * onCreate and again after each time the ad is shown, so a fresh ad is loading for the next
     * save or exit.
     */
    private void requestAd() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Wires the back button and the eight cards. It reads fields that bindViews assigns, so it
     * must run after bindViews. The animation fields are assigned later in onCreate, which works
     * because they are only read when a card is tapped.
     */
    private void setupClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The visible selectCard tells which card is open. Going back reloads that card's
                // categories, which also registers that card's handlers on both grids again. For
                // example, with the overlay card open on an item row, back shows the overlay
                // categories. With no selectCard visible, the tap does nothing.
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    loadEffectCategories();
                } else if (selectCard2.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    loadOverlayCategories();
                } else if (selectCard3.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    loadTextCategories();
                }
            }
        });

        // Tapping an open card closes it: its icon jumps, the cards return to their closed form,
        // and both grids and the back button are hidden, so no row is left on screen.
        selectCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backgroundNoTextImage.startAnimation(backgroundAnimation);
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

        // Closes the overlay card in the same way as the first card does, with the overlay icon's
        // jump.
        selectCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                overlayNoTextImage.startAnimation(overlayAnimation);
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

        // Closes the sticker card in the same way, with the sticker icon's jump.
        selectCard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerNoTextImage.startAnimation(stickerAnimation);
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

        // Opens the background card. Its first two checks play the jump on any other card that was
        // open, before that card is closed below.
        unselectCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Close other options
                if (selectCard2.getVisibility() == View.VISIBLE) {
                    overlayNoTextImage.startAnimation(overlayAnimation);
                }
                if (selectCard3.getVisibility() == View.VISIBLE) {
                    stickerNoTextImage.startAnimation(stickerAnimation);
                }

                backgroundTextImage.startAnimation(backgroundAnimation);
                unselectCard1.setVisibility(View.GONE);
                selectCard1.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                // The category grid is shown before loadEffectCategories sets its adapter and
                // replaces both grids' click handlers with the background ones.
                categoryGrid.setVisibility(View.VISIBLE);

                loadEffectCategories();
                // Only one card stays open: the other cards are put back in their closed form.
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard2.setVisibility(View.GONE);
                selectCard3.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
            }
        });

        // Opens the overlay card, following the same steps as the background card with the overlay
        // icons and overlay categories.
        unselectCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Close other options
                overlayNoTextImage.startAnimation(overlayAnimation);
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    backgroundNoTextImage.startAnimation(backgroundAnimation);
                }
                if (selectCard3.getVisibility() == View.VISIBLE) {
                    stickerNoTextImage.startAnimation(stickerAnimation);
                }

                overlayTextImage.startAnimation(overlayAnimation);
                unselectCard2.setVisibility(View.GONE);
                selectCard2.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                loadOverlayCategories();
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard1.setVisibility(View.GONE);
                selectCard3.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
            }
        });

        // Opens the sticker card, following the same steps with the sticker icons and
        // loadTextCategories.
        unselectCard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Close other options
                stickerTextImage.startAnimation(stickerAnimation);
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    backgroundNoTextImage.startAnimation(backgroundAnimation);
                }
                if (selectCard2.getVisibility() == View.VISIBLE) {
                    overlayNoTextImage.startAnimation(overlayAnimation);
                }

                unselectCard3.setVisibility(View.GONE);
                selectCard3.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                loadTextCategories();
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard1.setVisibility(View.GONE);
                selectCard2.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
            }
        });

        // The text card never opens a panel. A tap plays cardAnimation and, once it ends, closes
        // every card and starts the text editor screen.
        unselectCard4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unselectCard4.startAnimation(cardAnimation);
                // Setting the listener on each tap replaces the previous one rather than adding
                // another, so one finished jump starts the editor only once.
                cardAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The grids switch back to the category row only when both grids are
                        // visible; otherwise they keep their current state.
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
                        // The editor's result comes back in onActivityResult under request code 1,
                        // where the new text sticker is built.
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
     * Looks up every view this class uses. It must run after setContentView, and each of the eight
     * frame layouts has to provide all of these ids with matching view types, since a missing id
     * yields null and a later call on it throws.
     */
    private void bindViews() {
        mainImage = (SubsamplingScaleImageView) findViewById(R.id.img_main);
        blurImage = (ImageView) findViewById(R.id.img_blur);
        mainSelectImage = (ImageView) findViewById(R.id.img_main_select);
        overlayImage = (ImageView) findViewById(R.id.Overlay);
        categoryGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTCatagory);
        itemGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTItem);
        fullImageLayout = (RelativeLayout) findViewById(R.id.rlout_full_img);
        backButton = (ImageView) findViewById(R.id.back);
        selectCard1 = (LinearLayout) findViewById(R.id.card_view_select1);
        selectCard2 = (LinearLayout) findViewById(R.id.card_view_select2);
        selectCard3 = (LinearLayout) findViewById(R.id.card_view_select3);
        selectCard4 = (LinearLayout) findViewById(R.id.card_view_select4);
        unselectCard1 = (LinearLayout) findViewById(R.id.card_view_unselect1);
        unselectCard2 = (LinearLayout) findViewById(R.id.card_view_unselect2);
        unselectCard3 = (LinearLayout) findViewById(R.id.card_view_unselect3);
        unselectCard4 = (LinearLayout) findViewById(R.id.card_view_unselect4);
        backgroundBlurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        backgroundLayout = (RelativeLayout) findViewById(R.id.rlout_background);
        textLayout = (FrameLayout) findViewById(R.id.TextLayout);
        stickerLayout = (FrameLayout) findViewById(R.id.StickerLayout);
        progressLayout = (RelativeLayout) findViewById(R.id.processLout);
        bigGearImage = (ImageView) findViewById(R.id.bigGear);
        smallGearImage = (ImageView) findViewById(R.id.smallGear);
        stickerNoTextImage = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        stickerTextImage = (ImageView) findViewById(R.id.ImageWithTextSticker);
        backgroundNoTextImage = (ImageView) findViewById(R.id.ImageWithoutTextBackground);
        backgroundTextImage = (ImageView) findViewById(R.id.ImageWithTextBackground);
        overlayNoTextImage = (ImageView) findViewById(R.id.ImageWithoutTextOverlay);
        overlayTextImage = (ImageView) findViewById(R.id.ImageWithTextOverlay);
    }

    /**
     * Saves the collage and hands off to the share screen. Control items are set hidden first,
     * then the frame is captured, written as JPEG and announced to the media scanner, and this
     * activity finishes.
     */
    private void saveCollage() {
        // Both sticker lists are switched to hidden controls before capture, so the drawn bitmap
        // reflects that state.
        for (int i = 0; i < stickerViews.size(); i++) {
            ImageStickerView currentSticker = stickerViews.get(i);
            if (currentSticker != null) {
                currentSticker.setControlItemsHidden(true);
            }
        }

        for (int i = 0; i < textViews.size(); i++) {
            TextStickerView currentSticker = textViews.get(i);
            if (currentSticker != null) {
                currentSticker.setControlItemsHidden(true);
            }
        }

        try {
            // fullImageLayout is drawn as a whole, so the photo, the blur layer, the overlay and
            // both sticker layers inside it all end up in one bitmap.
            Bitmap screenShot = captureView(fullImageLayout);
            Date currentTime = new Date();
            // File names come from the current time to the second, so two saves within one second
            // get the same path, and the second write replaces the first file.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            // The PIPCollage folder is created if missing. If it is unwritable, FileOutputStream
            // throws FileNotFoundException and a toast says the image was not saved.
            String path = Environment.getExternalStorageDirectory() + "/PIPCollage/" + format.format(currentTime) + ".jpeg";

            // getParentFile is the PIPCollage folder. mkdirs creates it and any missing parents,
            // and when the folder already exists it returns false without throwing.
            new File(path).getParentFile().mkdirs();
            FileOutputStream stream = new FileOutputStream(path);
            // Quality 100 is the highest JPEG setting.
            screenShot.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            // If close throws, control jumps to the IOException handler, so the scan, the toast
            // and the share screen are all skipped and the activity stays open.
            stream.close();
            File file = new File(path);
            // The scan broadcast carries the file URI and asks the media scanner to index the new
            // file, so gallery apps can list it.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            this.sendBroadcast(mediaScanIntent);

            Toast.makeText(getApplicationContext(), "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
            // The share screen receives the saved file's path under the ImagePath extra.
            Intent i = new Intent(getApplicationContext(), ShareActivitySingle.class);
            i.putExtra("ImagePath", path);
            startActivity(i);
            // finish comes before the interstitial is shown, so the ad appears while the share
            // screen takes over; a new ad is then requested.
            finish();

            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                requestAd();
            }

        } catch (FileNotFoundException fnf) {
            fnf.printStackTrace();
            Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
        } catch (IOException io) {
            io.printStackTrace();
        }
    }

    // Picked image becomes the blurred background
    private GalleryFinal.OnHanlderResultCallback blurSelectCallback = new GalleryFinal.OnHanlderResultCallback() {
        // Shows the gallery's failure message as a short toast; no state changes.
        @Override
        public void onHanlderFailure(int i, String s) {
            Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
        }

        // Takes the first picked photo and loads it from its file into blurImage as it is, with no
        // blur transformation and with Picasso's memory cache skipped. It then marks the
        // background as no longer a plain colour.
        @Override
        public void onHanlderSuccess(int i, List<PhotoInfo> list) {
            galleryImages.clear();
            galleryImages.addAll(list);

            String imgPath = galleryImages.get(0).getPhotoPath();
            // Only the background-photo request code is acted on here; any other code leaves
            // blurImage unchanged.
            if (i == blurRequestCode && list != null) {
                Picasso.with(getApplicationContext())
                        .load(new File(imgPath))
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(blurImage);
                backgroundColorSet = false;
            }
        }
    };

    // Picked image replaces the main collage image
    private GalleryFinal.OnHanlderResultCallback imageSelectCallback = new GalleryFinal.OnHanlderResultCallback() {
        // Same failure handling as the background pick.
        @Override
        public void onHanlderFailure(int i, String s) {
            Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
        }

        // Re-encodes the picked photo into the temp file and shows it in the main view in place of
        // the placeholder.
        @Override
        public void onHanlderSuccess(int i, List<PhotoInfo> list) {
            galleryImages.clear();
            galleryImages.addAll(list);

            String imgPath = galleryImages.get(0).getPhotoPath();
            if (i == requestCode && list != null) {
                //convert image path to bitmap
                Bitmap imgBitmap = BitmapFactory.decodeFile(imgPath);
                // A file the decoder cannot read gives null; the toast is shown, and the temp file
                // and the views stay unchanged.
                if (imgBitmap == null) {
                    Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                    return;
                }

                //create a new image path
                String newImagePath = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                // mkdir creates only this one folder, whose parent is the external storage root.
                File file = new File(newImagePath);
                if (!file.exists()) {
                    file.mkdir();
                }

                // This builds the same path as tempImagePath, so the picked photo overwrites the
                // working copy that edits, blur and rotation use.
                File newImage = new File(newImagePath + File.separator + "IMG1.jpeg");
                FileOutputStream stream = null;
                try {
                    stream = new FileOutputStream(newImage);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Whatever format was decoded is written back as JPEG at quality 100, which
                // matches the temp file's name.
                imgBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // recycle resets the view before the same path is loaded again with its new
                // content.
                mainSelectImage.setVisibility(View.GONE);
                mainImage.setVisibility(View.VISIBLE);
                mainImage.recycle();
                mainImage.setImage(ImageSource.uri(tempImagePath));
            }
        }
    };

    /**
     * Fills the shared grids with the background card's content and installs the background
     * handlers on both grids, replacing whatever another card installed.
     */
    private void loadEffectCategories() {
        effectCategories.clear();
        effectItems.clear();

        // Category positions are fixed by the order of CollageAssets.backgroundCategoryIcons: 0 picks
        // a background photo, 1 opens the colour picker, 2 and 3 list effect sets.
        for (int i = 0; i < CollageAssets.backgroundCategoryIcons.length; i++) {
            effectCategoryItem = new CollageItem();
            effectCategoryItem.setImageResource(CollageAssets.backgroundCategoryIcons[i]);
            effectCategoryItem.setAvailable(true);
            // Category ids are the position as text; for example, the third icon gets "2".
            effectCategoryItem.setId("" + i);
            effectCategories.add(effectCategoryItem);
        }

        // A new adapter is built on each load, from the list just filled.
        CategoryAdapter cadptr = new CategoryAdapter(getApplicationContext(), effectCategories);
        categoryGrid.setAdapter(cadptr);

        categoryGrid.setOnItemClickListener(new com.jess.ui.b.c() {

            @Override
            public void a(com.jess.ui.b<?> adapterView, View view, int i, long l) {
                selectedIdText = (TextView) view.findViewById(R.id.IDText);

                // Each tap empties the item list first; a position above 3 matches no branch, so
                // that is all it does.
                effectItems.clear();

                if (i == 0) { //Runs on background item select
                    // Each gallery opening builds a fresh config from the shared loader, theme and
                    // function options and calls GalleryFinal.init before opening, as the other
                    // two entry points also do.
                    galleryConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, displayOptions)
                            .setFunctionConfig(galleryOptions)
                            .setPauseOnScrollListener(new CropOptions(false, true))
                            .build();
                    GalleryFinal.init(galleryConfig);
                    // The pick returns through blurSelectCallback, tagged with blurRequestCode.
                    GalleryFinal.openGallerySingle(blurRequestCode, galleryOptions, blurSelectCallback);
                } else if (i == 1) {
                    // The chosen colour comes back through onColorSelected below, which
                    // this activity implements. The picker opens with dialog id 0 and black
                    // selected.
                    afzkl.development.colorpickerview.dialog.ColorPickerDialogFragment d = afzkl.development.colorpickerview.dialog.ColorPickerDialogFragment.newInstance(0, null, null, Color.BLACK, true);
                    // The style is set before show so that it applies to the dialog when it is
                    // created.
                    d.setStyle(DialogFragment.STYLE_NORMAL, android.support.design.R.style.Theme_AppCompat_Light_Dialog);
                    d.show(getFragmentManager(), "d");
                } else if (i == 2) {
                    // Thumbnails and full images are paired by index j, so backgroundImages1 must
                    // be at least as long as backgroundThumbs1.
                    for (int j = 0; j < CollageAssets.backgroundThumbs1.length; j++) {
                        effectItem = new StickerItem();
                        // Every item in this set carries the same id, "0"; the second set uses
                        // "1".
                        effectItem.setId("0");
                        effectItem.setAvailable(true);
                        effectItem.setThumbnail(CollageAssets.backgroundThumbs1[j]);
                        effectItem.setImageResource(CollageAssets.backgroundImages1[j]);
                        effectItems.add(effectItem);
                    }

                    // Swaps the category row for the item row and shows the back button, which
                    // returns to the categories.
                    categoryGrid.setVisibility(View.GONE);
                    itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), effectItems));
                    itemGrid.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);

                } else if (i == 3) {
                    // The second set follows the same pairing rule. The grid switch runs on every
                    // pass, each time with the list filled so far, and the last pass leaves the
                    // full list; if backgroundThumbs2 is empty, the category row stays.
                    for (int j = 0; j < CollageAssets.backgroundThumbs2.length; j++) {
                        effectItem = new StickerItem();
                        effectItem.setId("1");
                        effectItem.setAvailable(true);
                        effectItem.setThumbnail(CollageAssets.backgroundThumbs2[j]);
                        effectItem.setImageResource(CollageAssets.backgroundImages2[j]);
                        effectItems.add(effectItem);

                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), effectItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        itemGrid.setOnItemClickListener(new com.jess.ui.b.c() {
            @Override
            public void a(com.jess.ui.b<?> adapterView, View view, int i, long l) {
                // Position i indexes effectItems directly, which holds because the item row's adapter
                // was built from this same list.
                if (effectItems.get(i).isAvailable()) {
                    blurImage.setImageDrawable(null);
                    blurImage.setImageResource(effectItems.get(i).getImageResource());
                }
            }
        });

    }

    /**
     * Fills the shared grids with the overlay card's content and installs the overlay handlers on
     * both grids. Position 0 clears the overlay to the none drawable without leaving the category
     * row, and positions 1 and 2 list the two overlay sets.
     */
    private void loadOverlayCategories() {
        overlayCategories.clear();
        overlayItems.clear();

        for (int i = 0; i < CollageAssets.overlayCategoryIcons.length; i++) {
            overlayCategoryItem = new CollageItem();
            overlayCategoryItem.setImageResource(CollageAssets.overlayCategoryIcons[i]);
            overlayCategoryItem.setAvailable(true);
            overlayCategoryItem.setId("" + i);
            overlayCategories.add(overlayCategoryItem);
        }

        CategoryAdapter cadptr = new CategoryAdapter(getApplicationContext(), overlayCategories);
        categoryGrid.setAdapter(cadptr);

        categoryGrid.setOnItemClickListener(new com.jess.ui.b.c() {
            @Override
            public void a(com.jess.ui.b<?> adapterView, View view, int i, long l) {
                selectedIdText = (TextView) view.findViewById(R.id.IDText);

                overlayItems.clear();

                if (i == 0) {
                    overlayImage.setImageResource(R.drawable.none);
                } else if (i == 1) {
                    // Images pair with thumbnails by index, so overlayImages1 must be at least as
                    // long as overlayThumbs1. The grid switch runs on each pass, and an empty set
                    // keeps the category row.
                    for (int j = 0; j < CollageAssets.overlayThumbs1.length; j++) {
                        overlayItem = new StickerItem();
                        overlayItem.setId("0");
                        overlayItem.setAvailable(true);
                        overlayItem.setThumbnail(CollageAssets.overlayThumbs1[j]);
                        overlayItem.setImageResource(CollageAssets.overlayImages1[j]);
                        overlayItems.add(overlayItem);

                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), overlayItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                } else if (i == 2) {
                    // The second set follows the same rules with overlayThumbs2 and
                    // overlayImages2.
                    for (int j = 0; j < CollageAssets.overlayThumbs2.length; j++) {
                        overlayItem = new StickerItem();
                        overlayItem.setId("1");
                        overlayItem.setAvailable(true);
                        overlayItem.setThumbnail(CollageAssets.overlayThumbs2[j]);
                        overlayItem.setImageResource(CollageAssets.overlayImages2[j]);
                        overlayItems.add(overlayItem);

                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), overlayItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        itemGrid.setOnItemClickListener(new com.jess.ui.b.c() {
            @Override
            public void a(com.jess.ui.b<?> adapterView, View view, int i, long l) {
                // The tapped position indexes overlayItems, the list the item row's adapter was
                // built from, and the chosen image replaces the current overlay.
                if (overlayItems.get(i).isAvailable()) {
                    overlayImage.setImageResource(overlayItems.get(i).getImageResource());
                }
            }
        });

    }

    /**
     * Fills the shared grids with the sticker card's image-sticker categories from
     * stickerCategoryIcons, and installs item handlers that add an ImageStickerView to
     * stickerLayout on each tap.
     */
    private void loadTextCategories() {
        textCategories.clear();
        textItems.clear();

        for (int i = 0; i < CollageAssets.stickerCategoryIcons.length; i++) {
            textCategoryItem = new CollageItem();
            textCategoryItem.setImageResource(CollageAssets.stickerCategoryIcons[i]);
            textCategoryItem.setAvailable(true);
            textCategoryItem.setId("" + i);
            textCategories.add(textCategoryItem);
        }

        CategoryAdapter cadptr = new CategoryAdapter(getApplicationContext(), textCategories);
        categoryGrid.setAdapter(cadptr);

        categoryGrid.setOnItemClickListener(new com.jess.ui.b.c() {
            @Override
            public void a(com.jess.ui.b<?> adapterView, View view, int i, long l) {
                selectedIdText = (TextView) view.findViewById(R.id.IDText);

                textItems.clear();

                // Positions 0 and 1 load the two sticker sets, pairing stickerImages with
                // stickerThumbs by index.
                if (i == 0) {
                    for (int j = 0; j < CollageAssets.stickerThumbs1.length; j++) {
                        textItem = new StickerItem();
                        textItem.setId("0");
                        textItem.setAvailable(true);
                        textItem.setThumbnail(CollageAssets.stickerThumbs1[j]);
                        textItem.setImageResource(CollageAssets.stickerImages1[j]);
                        textItems.add(textItem);
                    }
                } else if (i == 1) {
                    for (int j = 0; j < CollageAssets.stickerThumbs2.length; j++) {
                        textItem = new StickerItem();
                        textItem.setId("1");
                        textItem.setAvailable(true);
                        textItem.setThumbnail(CollageAssets.stickerThumbs2[j]);
                        textItem.setImageResource(CollageAssets.stickerImages2[j]);
                        textItems.add(textItem);
                    }
                }
                // The switch to the item row happens for every position, so a position above 1
                // shows an empty item row.
                categoryGrid.setVisibility(View.GONE);
                itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), textItems));
                itemGrid.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }
        });

        itemGrid.setOnItemClickListener(new com.jess.ui.b.c() {
            @Override
            public void a(com.jess.ui.b<?> adapterView, View view, int i, long l) {
                // The counter advances before the isAvailable check, so ids start at 1 and may skip
                // values. Image and text sticker ids both start at 1 and can coincide, so each
                // click handler only compares ids within its own list.
                stickerIdCounter++;
                if (textItems.get(i).isAvailable()) {
                    // A new view is created on every tap, so tapping the same item twice adds two
                    // stickers.
                    final ImageStickerView sticker = new ImageStickerView(getApplicationContext());
                    sticker.setId(stickerIdCounter);
                    // New stickers start with their controls hidden until they are tapped.
                    sticker.setControlItemsHidden(true);

                    sticker.setImageResource(textItems.get(i).getImageResource());
                    // A tap on a sticker whose controls show hides them. Otherwise each image
                    // sticker is compared by id with the tapped view: the match shows its controls
                    // and moves to the front of stickerLayout, and the others hide theirs. Every
                    // text sticker hides its controls as well.
                    sticker.setOnStickerClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (sticker.isControlItemsShown()) {
                                sticker.setControlItemsHidden(true);
                            } else {
                                for (int k = 0; k < stickerViews.size(); k++) {
                                    if (stickerViews.get(k).getId() == view.getId()) {
                                        stickerViews.get(k).setControlItemsHidden(false);
                                        stickerViews.get(k).bringToFront();
                                    } else {
                                        stickerViews.get(k).setControlItemsHidden(true);
                                    }
                                }

                                for (int l = 0; l < textViews.size(); l++) {
                                    TextStickerView currentSticker = textViews.get(l);
                                    if (currentSticker != null) {
                                        currentSticker.setControlItemsHidden(true);
                                    }
                                }
                            }
                        }
                    });

                    // The sticker is registered in the list as well as in the layout, so later
                    // taps and both save paths reach it.
                    stickerViews.add(sticker);
                    stickerLayout.addView(sticker);
                }
            }
        });
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap at its current size. The view must be laid out,
     * since a width or height of 0 makes createBitmap throw. Memory is four bytes per pixel, so a
     * 1080 by 1920 frame takes 1080 × 1920 × 4 = 8,294,400 bytes.
     */
    public Bitmap captureView(final View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        // Wrapping the bitmap in a BitmapDrawable and reading it back returns the same bitmap that
        // was drawn into.
        BitmapDrawable btm = new BitmapDrawable(getResources(), bitmap);
        Bitmap b = btm.getBitmap();
        return b;
    }

    /**
     * Request code 1 marks the text editor's result for onActivityResult.
     */
    public void openTextEditor() {
        startActivityForResult(new Intent(getApplicationContext(), TextFormatActivity.class), 1);
    }

    /**
     * Nothing needs doing when the colour picker closes.
     */
    @Override
    public void onDialogDismissed(int dialogId) {

    }

    /**
     * dialogId is not checked; the only picker this class opens uses id 0. The drawable is cleared
     * so that the chosen colour, set as the view's background, is what shows.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        blurImage.setImageDrawable(null);
        blurImage.setBackgroundColor(color);
        backgroundColor = color;
        backgroundColorSet = true;

    }

    /**
     * Long-press menu for frames with blur enabled. Rows are added in the order the switch numbers
     * them, so adding or moving a row means renumbering the cases to match.
     */
    public void showImageOptionsDialog(int i) {
        List<String> addList = new ArrayList<String>();

        addList.add("Edit");
        addList.add("Change");
        addList.add("Set as blur background");
        addList.add("Delete");
        addList.add("Rotate");

        CharSequence[] cs = addList.toArray(new String[addList.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");
        builder.setItems(cs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case 0:
                        // Edit sends the temp file path to the filter screen under request code
                        // 11; onActivityResult then copies the result back over the temp file.
                        Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                        intent.putExtra("image", tempImagePath);
                        Log.e("Path ONE", "" + tempImagePath);
                        startActivityForResult(intent, 11);
                        break;
                    case 1:
                        // Change opens the gallery with requestCode, so the pick lands in
                        // imageSelectCallback and replaces the temp file.
                        galleryConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, displayOptions)
                                .setFunctionConfig(galleryOptions)
                                .setPauseOnScrollListener(new CropOptions(false, true))
                                .build();
                        GalleryFinal.init(galleryConfig);
                        GalleryFinal.openGallerySingle(requestCode, galleryOptions, imageSelectCallback);
                        break;
                    case 2:
                        // Rebuilds the blurred background from the temp file with radius 5 and
                        // sampling 5. The memory cache is skipped because the temp path stays the
                        // same while its content changes, so a cached copy could show an older
                        // photo.
                        blurImage.setImageDrawable(null);
                        Picasso.with(getApplicationContext())
                                .load(new File(tempImagePath))
                                .transform(new BlurTransformation(getApplicationContext(), 5, 5))
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(blurImage);
                        break;
                    case 3:
                        // Delete only hides the photo view and shows the placeholder again. The
                        // temp file is kept, and a tap on the placeholder picks a new photo.
                        mainImage.setVisibility(View.GONE);
                        mainSelectImage.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        // Steps the orientation by 90 degrees and wraps at 360; for example, 270
                        // becomes (270 + 90) % 360 = 0.
                        mainImage.setOrientation((mainImage.getOrientation() + 90) % 360);
                        break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Long-press menu for frames without blur. It has no blur row, so Delete and Rotate sit at
     * positions 2 and 3 instead of 3 and 4, and the cases are numbered to match.
     */
    public void showStickerOptionsDialog(int i) {

        List<String> addList = new ArrayList<String>();

        addList.add("Edit");
        addList.add("Change");
        addList.add("Delete");
        addList.add("Rotate");

        CharSequence[] cs = addList.toArray(new String[addList.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");
        builder.setItems(cs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case 0:
                        Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                        intent.putExtra("image", tempImagePath);
                        Log.e("Path ONE", "" + tempImagePath);
                        startActivityForResult(intent, 11);
                        break;
                    case 1:
                        galleryConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, displayOptions)
                                .setFunctionConfig(galleryOptions)
                                .setPauseOnScrollListener(new CropOptions(false, true))
                                .build();
                        GalleryFinal.init(galleryConfig);
                        GalleryFinal.openGallerySingle(requestCode, galleryOptions, imageSelectCallback);
                        break;
                    case 2:
                        mainImage.setVisibility(View.GONE);
                        mainSelectImage.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        mainImage.setOrientation((mainImage.getOrientation() + 90) % 360);
                        break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Handles results from the text editor (1), a returned image URI for blurImage (10) and the
     * filter screen (11). Here requestCode is the incoming parameter, which hides the field of the
     * same name.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result other than RESULT_OK, such as a cancelled screen, changes nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    // Reads Text, Color and Font. Color falls back to 0 and Font to null when the
                    // editor leaves them out.
                    stickerText = data.getStringExtra("Text");
                    stickerColor = data.getIntExtra("Color", 0);
                    stickerFont = data.getStringExtra("Font");
                    final TextStickerView textSticker = new TextStickerView(getApplicationContext());
                    textIdCounter++;
                    textSticker.setId(textIdCounter);
                    textSticker.setText(stickerText);
                    // A colour of 0 is treated as no colour given, so the view keeps its default
                    // text colour.
                    if (stickerColor != 0) {
                        textSticker.setTextColor(stickerColor);
                    }
                    if (stickerFont != null) {
                        textSticker.setTextFamily(stickerFont);
                    }
                    textViews.add(textSticker);
                    textSticker.setControlItemsHidden(true);

                    // Mirrors the image-sticker tap. If the controls show, it hides them;
                    // otherwise it shows them only on the text sticker whose id matches the tapped
                    // view, brings that sticker to the front of textLayout, and hides every image
                    // sticker's controls.
                    textSticker.setOnStickerClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (textSticker.isControlItemsShown()) {
                                textSticker.setControlItemsHidden(true);
                            } else {
                                for (int k = 0; k < textViews.size(); k++) {
                                    if (textViews.get(k).getId() == view.getId()) {
                                        textViews.get(k).setControlItemsHidden(false);
                                        textViews.get(k).bringToFront();
                                    } else {
                                        textViews.get(k).setControlItemsHidden(true);
                                    }
                                }
                                for (int l = 0; l < stickerViews.size(); l++) {
                                    ImageStickerView currentSticker = stickerViews.get(l);
                                    if (currentSticker != null) {
                                        currentSticker.setControlItemsHidden(true);
                                    }
                                }
                            }
                        }
                    });

                    // After the sticker is added, the cards are shown closed, the grids and the
                    // back button are hidden, and all six row lists are emptied.
                    textLayout.addView(textSticker);
                    unselectCard1.setVisibility(View.VISIBLE);
                    unselectCard2.setVisibility(View.VISIBLE);
                    unselectCard3.setVisibility(View.VISIBLE);
                    unselectCard4.setVisibility(View.VISIBLE);
                    effectItems.clear();
                    effectCategories.clear();
                    overlayItems.clear();
                    overlayCategories.clear();
                    textItems.clear();
                    textCategories.clear();
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.GONE);
                }
            } else if (requestCode == 10) {
                if (resultCode == RESULT_OK) {
                    // The returned ImageUri string is parsed and shown directly in blurImage,
                    // replacing any blur or effect image.
                    String filterPath = data.getStringExtra("ImageUri");
                    Uri filterUri = Uri.parse(filterPath);
                    blurImage.setImageDrawable(null);
                    blurImage.setImageURI(filterUri);
                }
            } else if (requestCode == 11) {
                if (resultCode == RESULT_OK) {
                    String filterPath = data.getStringExtra("ImageUri");
                    Uri filterUri = Uri.parse(filterPath);
                    // The filter result is copied over the temp file so the working copy holds the
                    // edit. If the copy throws, the error is only logged, and the view below
                    // reloads the unchanged temp file.
                    File filterImageFile = new File(filterUri.getPath());
                    File tempImageFile = new File(tempImagePath);
                    try {
                        cn.finalteam.toolsfinal.io.FileUtils.copyFile(filterImageFile, tempImageFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mainImage.setImage(ImageSource.uri(tempImagePath));
                }
            }
        }
    }

    /**
     * super is not called, so Back never closes the screen on its own; the activity ends only
     * through the dialog's Exit, Share or Not now buttons.
     */
    @Override
    public void onBackPressed() {
        if (!saveInProgress) {
            // Save repeats the saveCollage steps inside the dialog and then turns the same dialog
            // into a success prompt; Exit finishes without saving.
            new cn.pedant.SweetAlert.SweetAlertDialog(this, cn.pedant.SweetAlert.SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file!")
                    .setConfirmText("Save")
                    .setConfirmClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final cn.pedant.SweetAlert.SweetAlertDialog dialog) {
                            for (int i = 0; i < stickerViews.size(); i++) {
                                ImageStickerView currentSticker = stickerViews.get(i);
                                if (currentSticker != null) {
                                    currentSticker.setControlItemsHidden(true);
                                }
                            }

                            for (int i = 0; i < textViews.size(); i++) {
                                TextStickerView currentSticker = textViews.get(i);
                                if (currentSticker != null) {
                                    currentSticker.setControlItemsHidden(true);
                                }
                            }

                            // Uses the same capture and time-stamped path as saveCollage.
                            Bitmap screenShot = captureView(fullImageLayout);
                            Date currentTime = new Date();
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                            final String path = Environment.getExternalStorageDirectory() + "/PIPCollage/" + format.format(currentTime) + ".jpeg";

                            FileOutputStream stream;
                            try {
                                new File(path).getParentFile().mkdirs();
                                // A folder that cannot be created or written makes this throw; the
                                // toast is shown and the dialog stays as it is.
                                stream = new FileOutputStream(path);
                            } catch (FileNotFoundException fnf) {
                                fnf.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
                                return;
                            }
                            screenShot.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            try {
                                // Unlike in saveCollage, a failed close is only logged, and the
                                // scan and the success prompt still follow.
                                stream.close();
                            } catch (IOException io) {
                                io.printStackTrace();
                            }

                            File file = new File(path);
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(file);
                            mediaScanIntent.setData(contentUri);
                            sendBroadcast(mediaScanIntent);

                            Toast.makeText(getApplicationContext(), "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                            // The open dialog is changed in place with new texts and buttons, and
                            // changeAlertType switches it to the success style.
                            dialog.setTitleText("Image Saved")
                                    .setContentText("Share Image?")
                                    .setConfirmText("Share")
                                    .setConfirmClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sweetAlertDialog) {
                                            // Share closes the dialog, opens the share screen with
                                            // the path and finishes; the interstitial follows if
                                            // one is ready.
                                            dialog.cancel();
                                            Intent i = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                            i.putExtra("ImagePath", path);
                                            startActivity(i);
                                            finish();
                                            if (interstitialAd.isLoaded()) {
                                                interstitialAd.show();
                                                requestAd();
                                            }
                                        }
                                    })
                                    .setCancelText("Not now")
                                    .setCancelClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                                        // Not now finishes without sharing; the file is already
                                        // saved.
                                        @Override
                                        public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sweetAlertDialog) {
                                            finish();
                                            if (interstitialAd.isLoaded()) {
                                                interstitialAd.show();
                                                requestAd();
                                            }
                                        }
                                    })
                                    .changeAlertType(cn.pedant.SweetAlert.SweetAlertDialog.SUCCESS_TYPE);
                        }
                    })
                    .setCancelText("Exit")
                    .setCancelClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                        // Exit leaves without saving, and the interstitial is shown if one is
                        // loaded.
                        @Override
                        public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sweetAlertDialog) {
                            finish();
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                                requestAd();
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Sets up the window, layout, ads, gallery options, animations and touch handling, then starts
     * copying the source photo into the temp file.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both window calls come before setContentView, because a window feature cannot be
        // requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Position defaults to 0 when absent, which gives one_collage_frame1 with blur enabled.
        setContentView(frameLayouts[getIntent().getIntExtra("Position", 0)]);
        blurEnabled = blurDefaults[getIntent().getIntExtra("Position", 0)];

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);

        // The inflated toolbar becomes the action bar, so the save menu from onCreateOptionsMenu
        // appears in it.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photo Collage");

        // bindViews has to come before setupClickListeners, which calls methods on the views that
        // bindViews finds.
        bindViews();
        setupClickListeners();

        // The banner ad loads with a plain request, while the interstitial below goes through
        // requestAd.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.full_ad_unit_id));
        requestAd();

        // Path must be present: LoadImageTask builds a File from it, and a null path makes that
        // constructor throw.
        imagePath = getIntent().getStringExtra("Path");
        requestCode = 1000;

        backgroundBlurLayer.setImageResource(CollageAssets.blurLayerImage);
        // Frames whose blur default is false hide the whole background layer.
        if (!blurDefaults[getIntent().getIntExtra("Position", 0)]) {
            backgroundLayout.setVisibility(View.GONE);
        }

        // The copy runs off the main thread, and its onPostExecute shows the photo.
        LoadImageTask loadImageTask = new LoadImageTask();
        loadImageTask.execute();

        // All cards start closed.
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);

        // Created before any gallery opening, since both callbacks clear and fill it.
        galleryImages = new ArrayList<>();
        galleryImages.clear();

        // The gallery theme is built once here and reused by every gallery opening.
        displayOptions = new ThemeConfig.Builder()
                .a(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .b(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .a(R.color.transpent)
                .d(R.color.transpent)
                .b(R.color.transpent)
                .a(R.color.white)
                .g(R.color.transpent)
                .c(Color.BLACK)
                .build();

        imageLoader = new DefaultImageLoader();
        cropOptions = new CropOptions(false, true);
        // Gallery function options, built once and passed both to each CoreConfig and to each
        // openGallerySingle call.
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

        //Panel Animations
        backgroundAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        // Each card gets its own Animation object, so the listener that the text card sets on
        // cardAnimation never fires for the other cards' jumps.
        overlayAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        stickerAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        cardAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);

        // The placeholder, shown again after Delete, opens the gallery, and the pick goes through
        // imageSelectCallback into the temp file.
        mainSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                galleryConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, displayOptions)
                        .setFunctionConfig(galleryOptions)
                        .setPauseOnScrollListener(new CropOptions(false, true))
                        .build();
                GalleryFinal.init(galleryConfig);
                GalleryFinal.openGallerySingle(requestCode, galleryOptions, imageSelectCallback);
            }
        });

        // A long press on the photo opens the option dialog that matches the frame's blur setting.
        final GestureDetector gd = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent motionEvent) {
                if (blurEnabled) {
                    showImageOptionsDialog(0);
                } else {
                    showStickerOptionsDialog(0);
                }
            }
        });

        mainImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning the detector's result lets events it does not consume fall through to
                // the image view's own touch handling, so panning and zooming keep working
                // alongside the long press.
                return gd.onTouchEvent(motionEvent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the save action shown in the toolbar.
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.save:
                // The save runs directly on the main thread.
                saveCollage();
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Leaving the screen, for example for the gallery or the text editor, closes every card and
     * empties the row lists, so the panel is closed when the screen comes back.
     */
    @Override
    protected void onPause() {
        unselectCard1.setVisibility(View.VISIBLE);
        unselectCard2.setVisibility(View.VISIBLE);
        unselectCard3.setVisibility(View.VISIBLE);
        unselectCard4.setVisibility(View.VISIBLE);
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);
        effectItems.clear();
        effectCategories.clear();
        overlayItems.clear();
        overlayCategories.clear();
        textItems.clear();
        textCategories.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onPause();
    }

    /**
     * Applies the same reset as onPause again before the screen is shown.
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
        effectItems.clear();
        effectCategories.clear();
        overlayItems.clear();
        overlayCategories.clear();
        textItems.clear();
        textCategories.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onResume();
    }

    /**
     * Copies the source photo to the temp file in the background while gears rotate, then loads
     * the temp file into the zoomable view.
     */
    public class LoadImageTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The overlay and both gear animations start on the main thread before the copy
            // begins.
            progressLayout.setVisibility(View.VISIBLE);
            Animation rotateClockwiseAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            Animation rotateAntiClockwiseAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);
            bigGearImage.startAnimation(rotateClockwiseAnimation);
            smallGearImage.startAnimation(rotateAntiClockwiseAnimation);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            File sourceFile = new File(imagePath);
            File destinationFile = new File(tempImagePath);
            try {
                // Copy errors are only logged; onPostExecute still loads the temp path, which then
                // holds whatever was there before, or nothing.
                cn.finalteam.toolsfinal.io.FileUtils.copyFile(sourceFile, destinationFile);
            } catch (IOException e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The view loads from the temp copy, never from the source path.
            mainImage.setImage(ImageSource.uri(tempImagePath));
            mainImage.setVisibility(View.VISIBLE);
            mainSelectImage.setVisibility(View.GONE);
            mainImage.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
                @Override
                public void onReady() {

                }

                @Override
                public void onImageLoaded() {
                    // The background blur is built from the same temp file only once the view
                    // calls back, and the gear animations and progress overlay are removed in that
                    // same callback (or in the load-error one), so the spinner stays up until then.
                    if (blurEnabled) {
                        Picasso.with(getApplicationContext())
                                .load(new File(tempImagePath))
                                .transform(new BlurTransformation(getApplicationContext(), 5, 5))
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(blurImage);
                    }
                    bigGearImage.clearAnimation();
                    smallGearImage.clearAnimation();
                    progressLayout.setVisibility(View.GONE);
                }

                @Override
                public void onPreviewLoadError(Exception ex) {

                }

                @Override
                public void onImageLoadError(Exception ex) {
                    bigGearImage.clearAnimation();
                    smallGearImage.clearAnimation();
                    progressLayout.setVisibility(View.GONE);
                }

                @Override
                public void onTileLoadError(Exception ex) {

                }
            });
        }
    }
}
