/*
 * Drives a six-cell collage editor whose cells read temp JPEG slots. onCreate picks one of eight
 * layouts from the "Position" extra and binds views, then LoadImagesTask copies the "Path" photos
 * into tempImagePaths off the main thread before pointing each cell at its slot. Long-pressing a
 * cell opens showOptionsDialog, whose index chooses the slot, request code and view that a later
 * gallery pick or filter result updates. Each of the three panels rebuilds the shared grids and
 * replaces both grids' listeners, so the last panel loaded decides what a tap does. Saving hides
 * sticker controls, renders fullImageLayout to a JPEG and opens the share screen.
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
 * Six-photo collage screen. The incoming photos are copied into six temp slots, and each cell
 * shows its slot's file. Edits and replacements rewrite that file before the cell reloads. Three
 * tool panels (background, overlay, stickers) share one category grid and one item grid, and a
 * fourth button adds text stickers. The background colour picker reports through onColorSelected.
 */
public class SixCollageFrame extends AppCompatActivity implements afzkl.development.colorpickerview.dialog.ColorPickerDialogFragment.ColorPickerDialogListener
{
    /**
     * Placeholder icons for empty cells, paired by number with photoView1 to photoView6. While a
     * cell holds a photo its icon is GONE and the photo view VISIBLE. Delete in showOptionsDialog
     * swaps them back, and tapping an icon opens the gallery for that cell's slot.
     */
    private ImageView selectIcon1;
    private ImageView selectIcon2;
    private ImageView selectIcon3;
    private ImageView selectIcon4;
    private ImageView selectIcon5;
    private ImageView selectIcon6;
    /**
     * Overlay layer drawn over the cells. Overlay category 0 resets it to R.drawable.none, and an
     * overlay item tap sets the chosen resource.
     */
    private ImageView overlayImage;
    /**
     * Shown only while gridItems lists a category's items. Its click returns to the category grid
     * of whichever tool's select card is visible.
     */
    private ImageView backButton;
    /**
     * Collage background, written by four routes: a gallery photo (blurCallback), a blurred copy
     * of a cell (option 2 of the cell dialog), a solid colour (onColorSelected) or a bundled
     * resource (background item grid). The colour route uses setBackgroundColor while the others
     * set the drawable. A colour chosen earlier therefore stays under later drawables and shows
     * through their transparent parts.
     */
    private ImageView blurImage;

    /**
     * Request code for the background pick; blurCallback acts only when a result carries this
     * value.
     */
    private static int blurPickRequestCode = 150;
    /**
     * The six collage cells. Cell n (0-based) always reads tempImagePaths[n]. The gallery code
     * pickRequestCode(n+1), the filter code 11+n and gesture n all lead back to the same n, so
     * these mappings must stay aligned if cells are added or reordered.
     */
    SubsamplingScaleImageView photoView1;
    SubsamplingScaleImageView photoView2;
    SubsamplingScaleImageView photoView3;
    SubsamplingScaleImageView photoView4;
    SubsamplingScaleImageView photoView5;
    SubsamplingScaleImageView photoView6;

    /**
     * Source photo paths from the "Path" extra. Its length decides how many cells LoadImagesTask
     * fills, in order from cell 0. More than six entries would index past tempImagePaths, and a
     * missing extra leaves this null, which the task's loop cannot iterate.
     */
    String[] imagePaths;
    /**
     * Root captured by captureView on save. Everything drawn inside it, and nothing outside it,
     * ends up in the saved JPEG.
     */
    RelativeLayout fullImageLayout;
    /**
     * Decorative layer set once in onCreate from CollageAssets.blurLayerImage and not changed
     * afterwards.
     */
    ImageView backgroundBlurLayer;
    /**
     * Selected and unselected states of the four tool buttons: 1 background, 2 overlay, 3
     * stickers, 4 text. At most one select card is visible at a time. backButton reads that
     * visibility to decide which category list to reload, so these views double as the panel
     * state.
     */
    LinearLayout selectCard1;
    LinearLayout selectCard2;
    LinearLayout selectCard3;
    LinearLayout selectCard4;
    LinearLayout unselectCard1;
    LinearLayout unselectCard2;
    LinearLayout unselectCard3;
    LinearLayout unselectCard4;

    /**
     * Shared by all three panels: gridCategories lists a tool's categories and gridItems lists a
     * category's items. Each load method replaces both adapters and both click listeners, so an
     * item tap is interpreted by whichever panel loaded last.
     */
    private TwoWayGridView gridCategories;
    private TwoWayGridView gridItems;
    /**
     * Holds the latest gallery result. Both gallery callbacks clear and refill it.
     */
    private List<PhotoInfo> selectedPhotos;

    /**
     * Layouts indexed by the "Position" extra. Valid positions are 0 to 7. Each layout must
     * contain every ID that bindViews looks up, since the same binding code serves all eight.
     */
    public Integer[] frameLayouts = {R.layout.six_collage_frame1,
            R.layout.six_collage_frame2,R.layout.six_collage_frame3,R.layout.six_collage_frame4,
            R.layout.six_collage_frame5,R.layout.six_collage_frame6,R.layout.six_collage_frame7,
            R.layout.six_collage_frame8};

    /**
     * Rebuilt from imageLoader, themeConfig and galleryOptions before every gallery open and
     * handed to GalleryFinal.init, so each pick starts from the same settings.
     */
    cn.finalteam.galleryfinal.CoreConfig gallerySession;

    // Copies the picked photo into the temp slot of the requesting cell and shows it there
    private GalleryFinal.OnHanlderResultCallback galleryCallback = new GalleryFinal.OnHanlderResultCallback() {
        // A gallery failure only shows a toast; the slot file and the cell stay unchanged.
        @Override
        public void onHanlderFailure(int requestCode, String errorMessage) {
            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
        }

        // Routes the picked photo by request code. pickRequestCode1 to pickRequestCode6 (1000 to
        // 6000) select slots IMG1 to IMG6 and cells 1 to 6. A code matching none of them falls
        // through every branch, and nothing is written.
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            // Stream shared by branches 2 to 6. Branch 1 opens its own local stream instead, with
            // the same effect.
            FileOutputStream fos = null;
            // The list is refilled and only entry 0 is read, since the gallery was opened with
            // openGallerySingle.
            selectedPhotos.clear();
            selectedPhotos.addAll(resultList);
            String photoPath = selectedPhotos.get(0).getPhotoPath();
            if(requestCode == pickRequestCode1)
            {
                if(resultList != null)
                {
                    // The photo is decoded and re-encoded rather than copied, so the slot holds a
                    // JPEG whatever format the gallery returned. A failed decode returns before
                    // the temp file is opened, leaving the slot's previous content intact.
                    Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
                    if(bitmap == null)
                    {
                        Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The temp folder is created again if it is missing. mkdir makes only this
                    // last level under external storage.
                    String tempDirectory = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File directory = new File(tempDirectory);
                    if(!directory.exists())
                    {
                        directory.mkdir();
                    }
                    // Must match tempImagePaths[0], which the cell reloads below. A different name
                    // would leave the cell showing the old slot file.
                    File tempFile = new File(tempDirectory + File.separator + "IMG1.jpeg");
                    FileOutputStream firstFos;
                    try {
                        firstFos = new FileOutputStream(tempFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Quality 100 keeps JPEG loss as small as the encoder allows. The stream is
                    // closed before setImage so the view reads a complete file.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, firstFos);
                    try {
                        firstFos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The cell becomes visible and its icon hides, which also restores a cell that
                    // Delete had emptied.
                    selectIcon1.setVisibility(View.GONE);
                    photoView1.setVisibility(View.VISIBLE);
                    // recycle releases the bitmaps and tiles of the picture the cell showed before
                    // the new one is set.
                    photoView1.recycle();
                    photoView1.setImage(ImageSource.uri(tempImagePaths[0]));
                }
            }
            else if(requestCode == pickRequestCode2)
            {
                if(resultList != null)
                {
                    Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
                    if(bitmap == null)
                    {
                        Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String tempDirectory = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File directory = new File(tempDirectory);
                    if(!directory.exists())
                    {
                        directory.mkdir();
                    }
                    // Same steps as slot 1, writing IMG2.jpeg for tempImagePaths[1] and cell 2.
                    File tempFile = new File(tempDirectory + File.separator + "IMG2.jpeg");
                    try {
                        fos = new FileOutputStream(tempFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    selectIcon2.setVisibility(View.GONE);
                    photoView2.setVisibility(View.VISIBLE);
                    photoView2.recycle();
                    photoView2.setImage(ImageSource.uri(tempImagePaths[1]));
                }
            }
            else if(requestCode == pickRequestCode3)
            {
                if(resultList != null)
                {
                    Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
                    if(bitmap == null)
                    {
                        Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String tempDirectory = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File directory = new File(tempDirectory);
                    if(!directory.exists())
                    {
                        directory.mkdir();
                    }
                    // Same steps for IMG3.jpeg, tempImagePaths[2] and cell 3.
                    File tempFile = new File(tempDirectory + File.separator + "IMG3.jpeg");
                    try {
                        fos = new FileOutputStream(tempFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    selectIcon3.setVisibility(View.GONE);
                    photoView3.setVisibility(View.VISIBLE);
                    photoView3.recycle();
                    photoView3.setImage(ImageSource.uri(tempImagePaths[2]));
                }
            }
            else if(requestCode == pickRequestCode4)
            {
                if(resultList != null)
                {
                    Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
                    if(bitmap == null)
                    {
                        Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String tempDirectory = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File directory = new File(tempDirectory);
                    if(!directory.exists())
                    {
                        directory.mkdir();
                    }
                    // Same steps for IMG4.jpeg, tempImagePaths[3] and cell 4.
                    File tempFile = new File(tempDirectory + File.separator + "IMG4.jpeg");
                    try {
                        fos = new FileOutputStream(tempFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    selectIcon4.setVisibility(View.GONE);
                    photoView4.setVisibility(View.VISIBLE);
                    photoView4.recycle();
                    photoView4.setImage(ImageSource.uri(tempImagePaths[3]));
                }
            }
            else if(requestCode == pickRequestCode5)
            {
                if(resultList != null)
                {
                    Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
                    if(bitmap == null)
                    {
                        Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String tempDirectory = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File directory = new File(tempDirectory);
                    if(!directory.exists())
                    {
                        directory.mkdir();
                    }
                    // Same steps for IMG5.jpeg, tempImagePaths[4] and cell 5.
                    File tempFile = new File(tempDirectory + File.separator + "IMG5.jpeg");
                    try {
                        fos = new FileOutputStream(tempFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    selectIcon5.setVisibility(View.GONE);
                    photoView5.setVisibility(View.VISIBLE);
                    photoView5.recycle();
                    photoView5.setImage(ImageSource.uri(tempImagePaths[4]));
                }
            }
            else if(requestCode == pickRequestCode6 && resultList != null)
            {
                // Slot 6 folds the null check into the branch condition. The steps are otherwise
                // those of the other slots, with IMG6.jpeg and tempImagePaths[5].
                Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
                if(bitmap == null)
                {
                    Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                    return;
                }
                String tempDirectory = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                File directory = new File(tempDirectory);
                if(!directory.exists())
                {
                    directory.mkdir();
                }
                File tempFile = new File(tempDirectory + File.separator + "IMG6.jpeg");
                try {
                    fos = new FileOutputStream(tempFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                    return;
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                selectIcon6.setVisibility(View.GONE);
                photoView6.setVisibility(View.VISIBLE);
                photoView6.recycle();
                photoView6.setImage(ImageSource.uri(tempImagePaths[5]));
            }
        }
    };

    // Shows the picked photo as the collage background
    private GalleryFinal.OnHanlderResultCallback blurCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int requestCode, String errorMessage) {
            // A failed background pick only shows a toast; the current background stays.
            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            selectedPhotos.clear();
            selectedPhotos.addAll(resultList);
            String photoPath = selectedPhotos.get(0).getPhotoPath();
            // The request code is checked after entry 0 is read, so only a pick started for the
            // background changes it.
            if(requestCode == blurPickRequestCode && resultList != null)
            {
                // NO_CACHE makes Picasso skip its memory-cache lookup, so the photo is read again
                // from disk. Unlike the cell option "Set as blur background", no blur
                // transformation is applied here, so the photo is shown as picked.
                Picasso.with(getApplicationContext())
                        .load(new File(photoPath))
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(blurImage);
                // Marks the background as no longer the picker colour.
                hasBlurColor = false;
            }
        }
    };

    /**
     * Gallery settings built once in onCreate and reused through gallerySession by every gallery
     * open.
     */
    ImageLoader imageLoader;
    CropOptions photoPickerOptions;
    ThemeConfig themeConfig;
    FunctionConfig galleryOptions;

    /**
     * blurColor holds the last colour from the picker. hasBlurColor is true after onColorSelected
     * and false after blurCallback loads a photo. The resource grid and the blurred-cell option
     * leave it as it was.
     */
    int blurColor = 0;
    Boolean hasBlurColor = false;

    /**
     * Gallery request codes for cells 1 to 6, set to 1000 through 6000 in onCreate. They are boxed
     * Integers, and comparing them with == against the int requestCode unboxes them, so the
     * comparison is by value.
     */
    Integer pickRequestCode1,pickRequestCode2,pickRequestCode3,pickRequestCode4,pickRequestCode5,pickRequestCode6;

    /**
     * Full-screen ad loaded in onCreate. Each path that finishes the activity shows it only if it
     * has loaded, then requests the next one.
     */
    InterstitialAd interstitialAd;

    /**
     * onBackPressed shows its save-or-exit dialog only while this is false.
     */
    Boolean isExiting = false;

    /**
     * Values returned by the text editor under request 50. A colour of 0 means no colour was sent,
     * and a null font means no font was sent; in both cases the sticker keeps its default.
     */
    String stickerText = null;
    String stickerFont = null;
    int stickerColor = 0;

    /**
     * Scratch holders for the item being built in the panel loops. Each iteration assigns a new
     * object before adding it to its list.
     */
    CollageItem frameItem;
    CollageItem overlayItem;
    CollageItem styleItem;
    StickerItem frameSticker;
    StickerItem overlaySticker;
    StickerItem textSticker;
    /**
     * Category and item lists backing the grid adapters, one pair per panel. Each load clears and
     * refills them. onPause, onResume and the text result clear them all while also hiding both
     * grids, so no grid stays visible over an emptied list.
     */
    private ArrayList<CollageItem> frameItemList = new ArrayList<CollageItem>();
    private ArrayList<StickerItem> frameStickerList = new ArrayList<StickerItem>();
    private ArrayList<CollageItem> overlayItemList = new ArrayList<CollageItem>();
    private ArrayList<StickerItem> overlayStickerList = new ArrayList<StickerItem>();
    private ArrayList<CollageItem> styleItemList = new ArrayList<CollageItem>();
    private ArrayList<StickerItem> styleStickerList = new ArrayList<StickerItem>();


    /**
     * Label view inside the most recently tapped category cell, captured by each panel's category
     * listener.
     */
    TextView selectedIdText;
    private ArrayList<String> stringList1 = new ArrayList<String>();
    private ArrayList<String> stringList2 = new ArrayList<String>();
    private ArrayList<String> stringList3 = new ArrayList<String>();
    private ArrayList<String> stringList4 = new ArrayList<String>();
    private ArrayList<String> stringList5 = new ArrayList<String>();
    private ArrayList<String> stringList6 = new ArrayList<String>();
    private ArrayList<String> stringList7 = new ArrayList<String>();
    private ArrayList<String> stringList8 = new ArrayList<String>();
    private ArrayList<String> stringList9 = new ArrayList<String>();
    private ArrayList<String> stringList10 = new ArrayList<String>();
    private ArrayList<String> stringList11 = new ArrayList<String>();
    private ArrayList<String> stringList12 = new ArrayList<String>();
    private ArrayList<String> stringList13= new ArrayList<String>();
    private ArrayList<String> stringList14= new ArrayList<String>();
    private ArrayList<String> stringList15= new ArrayList<String>();
    private ArrayList<String> stringList16= new ArrayList<String>();
    private ArrayList<String> stringList17= new ArrayList<String>();
    private ArrayList<String> stringList18= new ArrayList<String>();
    private ArrayList<String> stringList19= new ArrayList<String>();
    private ArrayList<String> stringList20= new ArrayList<String>();
    private ArrayList<String> stringList21= new ArrayList<String>();

    /**
     * Four separate Animation objects from the same anim_jump resource, one per tool card.
     * bounceAnim also carries the listener that opens the text editor when the text card's bounce
     * ends.
     */
    Animation stickerAnim,bounceAnim,backgroundAnim,overlayAnim;

    Toolbar toolbar;
    FrameLayout stickerLayout,textLayout;
    ImageView imageWithoutTextSticker,imageWithTextSticker,imageWithoutTextBackground,imageWithTextBackground
            ,imageWithoutTextOverlay,imageWithTextOverlay;
    /**
     * Gears and the processLayout overlay that spin while LoadImagesTask copies photos.
     */
    ImageView bigGearImage,smallGearImage;
    RelativeLayout processLayout;
    /**
     * Slot files, one per cell. The gallery callback builds the same six paths by hand, and
     * LoadImagesTask, the filter results and the blur option read or write through this array. The
     * names here and in the callback must therefore agree.
     */
    String [] tempImagePaths = {Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp"
            + File.separator + "IMG1" + ".jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp"
                    + File.separator + "IMG2" + ".jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp"
                    + File.separator + "IMG3" + ".jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp"
                    + File.separator + "IMG4" + ".jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp"
                    + File.separator + "IMG5" + ".jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp"
                    + File.separator + "IMG6" + ".jpeg"
    };
    /**
     * View IDs for stickers, counted separately for image and text stickers. An image sticker and
     * a text sticker can therefore share an ID; both first stickers get 1. Each click handler
     * compares IDs only within its own list, so the overlap does not mix them up. stickerIdCounter
     * rises on every item tap, even one that adds no sticker.
     */
    int stickerIdCounter = 0;
    int textIdCounter = 0;

    /**
     * Every sticker added is kept here. The save paths use these lists to hide all control
     * handles, and the click handlers use them to show handles on one sticker while hiding the
     * rest.
     */
    private ArrayList<ImageStickerView> imageStickers = new ArrayList<ImageStickerView>();
    private ArrayList<TextStickerView> textStickers = new ArrayList<TextStickerView>();

    /**
     * Turns cell position (0 to 5) a quarter turn per call. Only the view's display orientation
     * changes. The slot file keeps its pixels, so a later filter edit or blur starts from the
     * unrotated image, while a save captures the rotated view.
     */
    private void rotateImageView(int position)
    {
        SubsamplingScaleImageView[] photoViews = {photoView1,photoView2,photoView3,photoView4,photoView5,photoView6};
        int currentOrientation = photoViews[position].getOrientation();
        // Adding 90 and taking modulo 360 cycles through 0, 90, 180 and 270; from 270 the next
        // call gives (270 + 90) % 360 = 0.
        photoViews[position].setOrientation((currentOrientation + 90) % 360);

    }

    /**
     * Builds a request that marks the emulator as a test device and loads the next interstitial.
     * Called from onCreate and again right after each show, so a fresh ad can be ready for the
     * next exit.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Wires the tool cards. An unselected card opens its tool: it shows its own select card, hides
     * the other select cards, shows the category grid and loads that tool's categories. A select
     * card closes its tool by hiding itself and both grids. The text card shows no grid; it
     * bounces and then opens the text editor.
     */
    private void setupCardListeners()
    {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads categories for whichever select card is visible. Card 4 is not checked
                // because the text tool shows no grid. If no select card is visible, the click
                // does nothing.
                if(selectCard1.getVisibility()==View.VISIBLE)
                {
                    gridItems.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    gridCategories.setVisibility(View.VISIBLE);
                    loadFrameCategories();
                }
                else if(selectCard2.getVisibility()==View.VISIBLE)
                {
                    gridItems.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    gridCategories.setVisibility(View.VISIBLE);
                    loadOverlayCategories();
                }
                else if(selectCard3.getVisibility()==View.VISIBLE)
                {
                    gridItems.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    gridCategories.setVisibility(View.VISIBLE);
                    loadTextCategories();
                }
            }
        });

        // Closes the background tool. The selected card hides, its unselected twin returns and
        // both grids go away, leaving only the card row.
        selectCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                 imageWithoutTextBackground.startAnimation(backgroundAnim);
                 selectCard1.setVisibility(View.GONE);
                 unselectCard1.setVisibility(View.VISIBLE);
                 unselectCard2.setVisibility(View.VISIBLE);
                 unselectCard3.setVisibility(View.VISIBLE);
                 unselectCard4.setVisibility(View.VISIBLE);
                 gridItems.setVisibility(View.GONE);
                 backButton.setVisibility(View.GONE);
                 gridCategories.setVisibility(View.GONE);

            }
        });

        // Closes the overlay tool the same way.
        selectCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                imageWithoutTextOverlay.startAnimation(overlayAnim);
                selectCard2.setVisibility(View.GONE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                gridItems.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                gridCategories.setVisibility(View.GONE);

            }
        });

        // Closes the sticker tool the same way.
        selectCard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                imageWithoutTextSticker.startAnimation(stickerAnim);
                selectCard3.setVisibility(View.GONE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                gridItems.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                gridCategories.setVisibility(View.GONE);

            }
        });

        // Opens the background tool. If another tool was open, that tool's icon bounces as it
        // closes, and the background icon bounces too.
        unselectCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(selectCard2.getVisibility()==View.VISIBLE)
                {
                    imageWithoutTextOverlay.startAnimation(overlayAnim);

                }
                if(selectCard3.getVisibility()==View.VISIBLE)
                {
                    imageWithoutTextSticker.startAnimation(stickerAnim);

                }
                imageWithTextBackground.startAnimation(backgroundAnim);

                unselectCard1.setVisibility(View.GONE);
                selectCard1.setVisibility(View.VISIBLE);
                gridItems.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                gridCategories.setVisibility(View.VISIBLE);
                // Loading replaces both grid adapters and listeners, so from here on item taps set
                // background images.
                loadFrameCategories();
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard2.setVisibility(View.GONE);
                selectCard3.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
            }
        });

        // Opens the overlay tool, following the same pattern as the background card but with the
        // overlay categories.
        unselectCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                imageWithoutTextOverlay.startAnimation(overlayAnim);
                if(selectCard1.getVisibility()==View.VISIBLE)
                {
                    imageWithoutTextBackground.startAnimation(backgroundAnim);

                }
                if(selectCard3.getVisibility()==View.VISIBLE)
                {
                    imageWithoutTextSticker.startAnimation(stickerAnim);

                }
                imageWithTextOverlay.startAnimation(overlayAnim);
                unselectCard2.setVisibility(View.GONE);

                selectCard2.setVisibility(View.VISIBLE);
                gridItems.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                gridCategories.setVisibility(View.VISIBLE);
                loadOverlayCategories();
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard1.setVisibility(View.GONE);
                selectCard3.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
            }
        });

        // Opens the sticker tool, loading the sticker categories so that item taps add image
        // stickers.
        unselectCard3.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v)
            {
                imageWithTextSticker.startAnimation(stickerAnim);
                if(selectCard1.getVisibility()==View.VISIBLE)
                {
                    imageWithoutTextBackground.startAnimation(backgroundAnim);

                }
                if(selectCard2.getVisibility()==View.VISIBLE)
                {
                    imageWithoutTextOverlay.startAnimation(overlayAnim);

                }

                unselectCard3.setVisibility(View.GONE);

                selectCard3.setVisibility(View.VISIBLE);
                gridItems.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                gridCategories.setVisibility(View.VISIBLE);
                loadTextCategories();
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard1.setVisibility(View.GONE);
                selectCard2.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
            }
        });

        // Text tool. The card bounces, and only when the bounce ends does the listener reset the
        // cards and launch the text editor.
        unselectCard4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The listener is attached after startAnimation but before the animation can end,
                // so onAnimationEnd still fires for this run. Each tap installs a new listener
                // that replaces the previous one on the shared bounceAnim.
                unselectCard4.startAnimation(bounceAnim);
                bounceAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The item grid is collapsed only when both grids report VISIBLE; the
                        // cards below are reset either way.
                        if(gridItems.getVisibility()==View.VISIBLE && gridCategories.getVisibility() ==View.VISIBLE)
                        {
                            gridItems.setVisibility(View.GONE);
                            backButton.setVisibility(View.GONE);
                            gridCategories.setVisibility(View.VISIBLE);
                        }


                        unselectCard2.setVisibility(View.VISIBLE);
                        unselectCard3.setVisibility(View.VISIBLE);
                        unselectCard1.setVisibility(View.VISIBLE);
                        selectCard2.setVisibility(View.GONE);
                        selectCard3.setVisibility(View.GONE);
                        selectCard1.setVisibility(View.GONE);
                        // The result returns to onActivityResult with request code 50.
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
     * Looks up every view used later. Must run after setContentView and before setupCardListeners
     * and the construction of LoadImagesTask, which read these fields. An ID missing from the
     * chosen layout leaves its field null.
     */
    private void bindViews()
    {
        photoView1 = (SubsamplingScaleImageView) findViewById(R.id.img_main1);
        photoView2 = (SubsamplingScaleImageView) findViewById(R.id.img_main2);
        photoView3 = (SubsamplingScaleImageView) findViewById(R.id.img_main3);
        photoView4 = (SubsamplingScaleImageView) findViewById(R.id.img_main4);
        photoView5 = (SubsamplingScaleImageView) findViewById(R.id.img_main5);
        photoView6 = (SubsamplingScaleImageView) findViewById(R.id.img_main6);
        blurImage = (ImageView) findViewById(R.id.img_blur);
        selectIcon1 = (ImageView) findViewById(R.id.img_main_select1);
        selectIcon2 = (ImageView) findViewById(R.id.img_main_select2);
        selectIcon3 = (ImageView) findViewById(R.id.img_main_select3);
        selectIcon4 = (ImageView) findViewById(R.id.img_main_select4);
        selectIcon5 = (ImageView) findViewById(R.id.img_main_select5);
        selectIcon6 = (ImageView) findViewById(R.id.img_main_select6);
        overlayImage = (ImageView) findViewById(R.id.Overlay);
        gridCategories = (TwoWayGridView) findViewById(R.id.gridviewForBOSTCatagory);
        gridItems = (TwoWayGridView) findViewById(R.id.gridviewForBOSTItem);
        backButton = (ImageView) findViewById(R.id.back);
        fullImageLayout = (RelativeLayout)findViewById(R.id.rlout_full_img);
        selectCard1 = (LinearLayout)findViewById(R.id.card_view_select1);
        selectCard2 = (LinearLayout)findViewById(R.id.card_view_select2);
        selectCard3 = (LinearLayout)findViewById(R.id.card_view_select3);
        selectCard4 = (LinearLayout)findViewById(R.id.card_view_select4);
        unselectCard1 = (LinearLayout)findViewById(R.id.card_view_unselect1);
        unselectCard2 = (LinearLayout)findViewById(R.id.card_view_unselect2);
        unselectCard3 = (LinearLayout)findViewById(R.id.card_view_unselect3);
        unselectCard4 = (LinearLayout)findViewById(R.id.card_view_unselect4);
        backgroundBlurLayer = (ImageView)findViewById(R.id.BackgroundBlurLayer);
        textLayout = (FrameLayout)findViewById(R.id.TextLayout);
        stickerLayout = (FrameLayout)findViewById(R.id.StickerLayout);
        processLayout = (RelativeLayout)findViewById(R.id.processLout);
        bigGearImage = (ImageView) findViewById(R.id.bigGear);
        smallGearImage = (ImageView) findViewById(R.id.smallGear);
        imageWithoutTextSticker = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        imageWithTextSticker = (ImageView) findViewById(R.id.ImageWithTextSticker);
        imageWithoutTextBackground = (ImageView) findViewById(R.id.ImageWithoutTextBackground);
        imageWithTextBackground = (ImageView) findViewById(R.id.ImageWithTextBackground);
        imageWithoutTextOverlay = (ImageView) findViewById(R.id.ImageWithoutTextOverlay);
        imageWithTextOverlay = (ImageView) findViewById(R.id.ImageWithTextOverlay);
    }

    /**
     * Save from the toolbar menu. Control handles are hidden first so they are not drawn into the
     * capture. The bitmap is then written as JPEG, announced to the media scanner and its path
     * passed to ShareActivitySingle before this activity finishes.
     */
    private void saveCollage() {
        for(int i = 0; i< imageStickers.size(); i++)
        {
            ImageStickerView imageSticker = imageStickers.get(i);
            if(imageSticker != null)
            {
                imageSticker.setControlItemsHidden(true);
            }
        }
        for(int i = 0; i< textStickers.size(); i++)
        {
            TextStickerView textSticker = textStickers.get(i);
            if(textSticker != null)
            {
                textSticker.setControlItemsHidden(true);
            }
        }
            // Save collage to gallery
            try {
                // Renders fullImageLayout at its current on-screen pixel size, so the saved
                // image's resolution follows the layout on screen, not the source photos.
                Bitmap capturedView = captureView(fullImageLayout);

                Date date = new Date();

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

                // The PIPCollage folder is created if missing. If it cannot be written, a toast
                // says the image was not saved and the activity stays open. The name has one-second
                // resolution, so two saves within the same second write the same file and the
                // later one wins.
                String path = Environment.getExternalStorageDirectory() + "/PIPCollage/" + dateFormat.format(date) + ".jpeg";
                new File(path).getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(path);
                capturedView.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                File file = new File(path);
                // The scan broadcast lets the gallery and other media apps index the new file.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(file);
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
                Toast.makeText(getApplicationContext(),"Image Saved in "+file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                Intent intent = new Intent(getApplicationContext(), ShareActivitySingle.class);
                intent.putExtra("ImagePath", path);
                startActivity(intent);
                finish();
                // The ad is shown after the share screen starts and this activity finishes;
                // loadInterstitialAd then prepares the next one.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    loadInterstitialAd();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                // An IOException from writing or closing is only logged. The scan, toast and share
                // steps after it are skipped, and the activity stays open.
                e.printStackTrace();
            }
    }

    /**
     * Background panel. Categories come from CollageAssets.backgroundCategoryIcons with their
     * index as ID. Category 0 picks a gallery photo, 1 opens the colour picker, and 2 and 3 list
     * two bundled image sets. Any later position changes nothing visible.
     */
    private void loadFrameCategories()
    {
        frameItemList.clear();
        frameStickerList.clear();
        for(int i=0; i<CollageAssets.backgroundCategoryIcons.length; i++)
        {
            frameItem = new CollageItem();
            frameItem.setImageResource(CollageAssets.backgroundCategoryIcons[i]);
            frameItem.setAvailable(true);
            frameItem.setId(""+i);
            frameItemList.add(frameItem);
        }
        gridCategories.setAdapter(new CategoryAdapter(getApplicationContext(), frameItemList));
        gridCategories.setOnItemClickListener(new com.jess.ui.b.c() {
            @Override
            public void a(com.jess.ui.b<?> parent, View view, int position, long id)
            {

                selectedIdText = (TextView) view.findViewById(R.id.IDText);
                // Each tap clears the item list first, so switching categories never mixes two
                // sets.
                frameStickerList.clear();
                if(position == 0)
                {
                    // Uses the same gallery setup as the cells but with blurPickRequestCode and
                    // blurCallback, so the pick goes to the background.
                    gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader,themeConfig)
                            .setFunctionConfig(galleryOptions)
                            .setPauseOnScrollListener(new CropOptions(false, true))
                            .build();
                    GalleryFinal.init(gallerySession);
                    GalleryFinal.openGallerySingle(blurPickRequestCode,galleryOptions, blurCallback);
                }
                else if(position == 1)
                {
                    // The colour chosen here comes back through onColorSelected(int, int) below.
                    afzkl.development.colorpickerview.dialog.ColorPickerDialogFragment colorPickerDialog = afzkl.development.colorpickerview.dialog.ColorPickerDialogFragment.newInstance(0, null, null, Color.BLACK, true);
                    colorPickerDialog.setStyle(DialogFragment.STYLE_NORMAL, android.support.design.R.style.Theme_AppCompat_Light_Dialog);
                    colorPickerDialog.show(getFragmentManager(),"d");
                }
                else if(position == 2)
                {
                    // Thumbnails and full images are read from parallel arrays. backgroundImages1
                    // must be at least as long as backgroundThumbs1, since j runs over the
                    // thumbnail array. The ID "0" labels set one.
                    for(int j =0;j<CollageAssets.backgroundThumbs1.length;j++)
                    {
                        frameSticker = new StickerItem();
                        frameSticker.setId("0");
                        frameSticker.setAvailable(true);
                        frameSticker.setThumbnail(CollageAssets.backgroundThumbs1[j]);
                        frameSticker.setImageResource(CollageAssets.backgroundImages1[j]);
                        frameStickerList.add(frameSticker);
                    }
                    gridCategories.setVisibility(View.GONE);
                    // The item grid replaces the category grid, and backButton appears so the user
                    // can return.
                    gridItems.setAdapter(new StickerAdapter(getApplicationContext(), frameStickerList));
                    gridItems.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                }
                else if(position == 3)
                {
                    // Set two, labelled "1", is built the same way from backgroundThumbs2 and
                    // backgroundImages2.
                    for(int j=0;j<CollageAssets.backgroundThumbs2.length;j++)
                    {
                        frameSticker = new StickerItem();
                        frameSticker.setId("1");
                        frameSticker.setAvailable(true);
                        frameSticker.setThumbnail(CollageAssets.backgroundThumbs2[j]);
                        frameSticker.setImageResource(CollageAssets.backgroundImages2[j]);
                        frameStickerList.add(frameSticker);
                        gridCategories.setVisibility(View.GONE);
                        gridItems.setAdapter(new StickerAdapter(getApplicationContext(), frameStickerList));
                        gridItems.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Background item tap. The drawable is cleared before the new resource is set. Only items
        // marked available apply; the loops above mark them all available.
        gridItems.setOnItemClickListener(new com.jess.ui.b.c() {
            @Override
            public void a(com.jess.ui.b<?> parent, View view, int position, long id) {
                if(frameStickerList.get(position).isAvailable())
                {
                    blurImage.setImageDrawable(null);
                    blurImage.setImageResource(frameStickerList.get(position).getImageResource());
                }
            }
        });
    }

    /**
     * Overlay panel. Category 0 removes the overlay by showing R.drawable.none, and 1 and 2 list
     * two overlay sets from CollageAssets. Any other position shows nothing new.
     */
    private void loadOverlayCategories()
    {
        overlayItemList.clear();
        overlayStickerList.clear();
        for(int i=0; i<CollageAssets.overlayCategoryIcons.length; i++)
        {
            overlayItem = new CollageItem();
            overlayItem.setImageResource(CollageAssets.overlayCategoryIcons[i]);
            overlayItem.setAvailable(true);
            overlayItem.setId(""+i);
            overlayItemList.add(overlayItem);
        }
        gridCategories.setAdapter(new CategoryAdapter(getApplicationContext(), overlayItemList));
        gridCategories.setOnItemClickListener(new com.jess.ui.b.c() {
            @Override
            public void a(com.jess.ui.b<?> parent, View view, int position, long id) {

                selectedIdText = (TextView) view.findViewById(R.id.IDText);
                overlayStickerList.clear();
                if(position == 0)
                {
                    // Category 0 has no items; it only resets the overlay.
                    overlayImage.setImageResource(R.drawable.none);
                }
                else if(position == 1)
                {
                    for(int j = 0; j< CollageAssets.overlayThumbs1.length; j++)
                    {
                        overlaySticker = new StickerItem();
                        overlaySticker.setId("0");
                        overlaySticker.setAvailable(true);
                        overlaySticker.setThumbnail(CollageAssets.overlayThumbs1[j]);
                        overlaySticker.setImageResource(CollageAssets.overlayImages1[j]);
                        overlayStickerList.add(overlaySticker);

                        gridCategories.setVisibility(View.GONE);
                        gridItems.setAdapter(new StickerAdapter(getApplicationContext(), overlayStickerList));
                        gridItems.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }else if(position == 2)
                {
                    for(int j = 0; j<CollageAssets.overlayThumbs2.length; j++)
                    {
                        overlaySticker = new StickerItem();
                        overlaySticker.setId("1");
                        overlaySticker.setAvailable(true);
                        overlaySticker.setAvailable(true);
                        overlaySticker.setThumbnail(CollageAssets.overlayThumbs2[j]);
                        overlaySticker.setImageResource(CollageAssets.overlayImages2[j]);
                        overlayStickerList.add(overlaySticker);

                        gridCategories.setVisibility(View.GONE);
                        gridItems.setAdapter(new StickerAdapter(getApplicationContext(), overlayStickerList));
                        gridItems.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // An overlay item tap replaces the overlay image with the item's full resource.
        gridItems.setOnItemClickListener(new com.jess.ui.b.c() {
            @Override
            public void a(com.jess.ui.b<?> parent, View view, int position, long id) {
                if(overlayStickerList.get(position).isAvailable())
                {
                    overlayImage.setImageResource(overlayStickerList.get(position).getImageResource());
                }
            }
        });
    }

    /**
     * Sticker panel. Unlike the other two panels, every category tap switches to the item grid,
     * even for positions other than 0 and 1, where the list stays empty.
     */
    private void loadTextCategories()
    {
        styleItemList.clear();
        styleStickerList.clear();
        for(int i=0; i< CollageAssets.stickerCategoryIcons.length; i++)
        {
            styleItem = new CollageItem();
            styleItem.setImageResource(CollageAssets.stickerCategoryIcons[i]);
            styleItem.setAvailable(true);
            styleItem.setId(""+i);
            styleItemList.add(styleItem);
        }
        gridCategories.setAdapter(new CategoryAdapter(getApplicationContext(), styleItemList));
        gridCategories.setOnItemClickListener(new com.jess.ui.b.c() {
            @Override
            public void a(com.jess.ui.b<?> parent, View view, int position, long id) {

                selectedIdText = (TextView) view.findViewById(R.id.IDText);
                styleStickerList.clear();
                if(position == 0)
                {
                    // Sticker sets follow the same parallel-array rule: stickerImages1 must cover
                    // every index of stickerThumbs1.
                    for(int j = 0; j< CollageAssets.stickerThumbs1.length; j++)
                    {
                        textSticker = new StickerItem();
                        textSticker.setId("0");
                        textSticker.setAvailable(true);
                        textSticker.setThumbnail(CollageAssets.stickerThumbs1[j]);
                        textSticker.setImageResource(CollageAssets.stickerImages1[j]);
                        styleStickerList.add(textSticker);
                    }
                }
                else if(position == 1)
                {
                    for(int j = 0; j<CollageAssets.stickerThumbs2.length; j++)
                    {
                        textSticker = new StickerItem();
                        textSticker.setId("1");
                        textSticker.setAvailable(true);
                        textSticker.setThumbnail(CollageAssets.stickerThumbs2[j]);
                        textSticker.setImageResource(CollageAssets.stickerImages2[j]);
                        styleStickerList.add(textSticker);
                    }
                }
                gridCategories.setVisibility(View.GONE);
                gridItems.setAdapter(new StickerAdapter(getApplicationContext(), styleStickerList));
                gridItems.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }
        });

        // Each available item tap creates a new ImageStickerView, so tapping the same item twice
        // adds two independent stickers.
        gridItems.setOnItemClickListener(new com.jess.ui.b.c() {
            @Override
            public void a(com.jess.ui.b<?> parent, View view, int position, long id) {

                stickerIdCounter++;
                if(styleStickerList.get(position).isAvailable())
                {
                    final ImageStickerView imageSticker = new ImageStickerView(getApplicationContext());
                    imageSticker.setId(stickerIdCounter);
                    // New stickers start with their handles hidden; a click on a sticker shows
                    // them.
                    imageSticker.setControlItemsHidden(true);
                    imageSticker.setImageResource(styleStickerList.get(position).getImageResource());
                    // A click toggles handles. If this sticker's handles are showing, they hide.
                    // Otherwise the sticker whose ID matches the clicked view gets handles and
                    // moves to the front, while every other image sticker and every text sticker
                    // hides its handles. At most one sticker shows handles after a click.
                    imageSticker.setOnStickerClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View clickedView) {

                            if(imageSticker.isControlItemsShown()){
                                imageSticker.setControlItemsHidden(true);
                            }
                            else{
                                for(int i = 0; i< imageStickers.size(); i++)
                                {
                                    if(imageStickers.get(i).getId() == clickedView.getId())
                                    {
                                        imageStickers.get(i).setControlItemsHidden(false);
                                        // bringToFront reorders only among the children of
                                        // stickerLayout. It does not move the sticker relative to
                                        // the text stickers in textLayout.
                                        imageStickers.get(i).bringToFront();
                                    }
                                    else
                                    {
                                        imageStickers.get(i).setControlItemsHidden(true);
                                    }
                                }
                                for(int i = 0; i< textStickers.size(); i++)
                                {
                                    TextStickerView textSticker = textStickers.get(i);
                                    if(textSticker != null)
                                    {
                                        textSticker.setControlItemsHidden(true);
                                    }
                                }
                            }
                        }
                    });
                    // Kept in imageStickers so that the save paths and the click handlers can
                    // reach it.
                    imageStickers.add(imageSticker);
                    stickerLayout.addView(imageSticker);
                }
            }
        });
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current width and height. A view that has
     * not yet been laid out has size 0, for which Bitmap.createBitmap throws. Wrapping the bitmap
     * in a BitmapDrawable and unwrapping it returns the same bitmap.
     */
    public Bitmap captureView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(),view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        BitmapDrawable bgDrawable = new BitmapDrawable(getResources(),returnedBitmap);
        return bgDrawable.getBitmap();
    }

    /**
     * Opens TextFormatActivity for a result. Request code 50 is the one onActivityResult treats as
     * a new text sticker.
     */
    public void openTextEditor() {
        Intent intent = new Intent(getApplicationContext(), TextFormatActivity.class);
        startActivityForResult(intent, 50);
    }

    /**
     * Required by the picker listener. Closing the picker without choosing leaves the background
     * as it was.
     */
    @Override
    public void onDialogDismissed(int dialogId)
    {

    }

    /**
     * Only one colour picker exists here, so dialogId is ignored. The drawable is cleared so an
     * earlier image does not cover the colour, which is set as the view background.
     */
    @Override
    public void onColorSelected(int dialogId, int color)
    {
        blurImage.setImageDrawable(null);
        blurImage.setBackgroundColor(color);
        blurColor = color;
        hasBlurColor = true;
    }

    /**
     * Long-press menu for cell index 0 to 5. The dialog reports the chosen row as which, and the
     * switch maps 0 to Edit, 1 to Change, 2 to blur background, 3 to Delete and 4 to Rotate.
     * Inserting or reordering items in itemList shifts those meanings.
     */
    public void showOptionsDialog(final int index) {
        final List<String> itemList = new ArrayList<String>();
        itemList.add("Edit");
        itemList.add("Change");
        itemList.add("Set as blur background");
        itemList.add("Delete");
        itemList.add("Rotate");
        CharSequence options[] = itemList.toArray(new String[itemList.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                    switch (which) {
                        case 0: {
                            // Edit opens FilterActivity on the cell's slot with request code 11 +
                            // index, so cell 0 gets 11 and cell 5 gets 16. onActivityResult copies
                            // the edited file back into the same slot.
                            if(index == 0) {
                                Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                                intent.putExtra("image", tempImagePaths[0]);
                                startActivityForResult(intent, 11);
                            }
                            else if(index == 1) {
                                Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                                intent.putExtra("image", tempImagePaths[1]);
                                startActivityForResult(intent, 12);
                            }
                            else if(index == 2) {
                                Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                                intent.putExtra("image", tempImagePaths[2]);
                                startActivityForResult(intent, 13);
                            }
                            else if(index == 3) {
                                Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                                intent.putExtra("image", tempImagePaths[3]);
                                startActivityForResult(intent, 14);
                            }
                            else if(index == 4) {
                                Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                                intent.putExtra("image", tempImagePaths[4]);
                                startActivityForResult(intent, 15);
                            }
                            else if(index == 5) {
                                Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                                intent.putExtra("image", tempImagePaths[5]);
                                startActivityForResult(intent, 16);
                            }
                            break;
                        }
                        case 1: {
                            // Change opens the gallery with that cell's pick code, so
                            // galleryCallback overwrites that cell's slot.
                            if(index == 0)
                            {
                                gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(),imageLoader,themeConfig)
                                        .setFunctionConfig(galleryOptions)
                                        .setPauseOnScrollListener(new CropOptions(false, true))
                                        .build();
                                GalleryFinal.init(gallerySession);
                                GalleryFinal.openGallerySingle(pickRequestCode1,galleryOptions, galleryCallback);
                            }
                            else if(index == 1)
                            {
                                gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(),imageLoader,themeConfig)
                                        .setFunctionConfig(galleryOptions)
                                        .setPauseOnScrollListener(new CropOptions(false, true))
                                        .build();
                                GalleryFinal.init(gallerySession);
                                GalleryFinal.openGallerySingle(pickRequestCode2,galleryOptions, galleryCallback);
                            }
                            else if(index == 2)
                            {
                                gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(),imageLoader,themeConfig)
                                        .setFunctionConfig(galleryOptions)
                                        .setPauseOnScrollListener(new CropOptions(false, true))
                                        .build();
                                GalleryFinal.init(gallerySession);
                                GalleryFinal.openGallerySingle(pickRequestCode3,galleryOptions, galleryCallback);
                            }
                            else if(index == 3)
                            {
                                gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(),imageLoader,themeConfig)
                                        .setFunctionConfig(galleryOptions)
                                        .setPauseOnScrollListener(new CropOptions(false, true))
                                        .build();
                                GalleryFinal.init(gallerySession);
                                GalleryFinal.openGallerySingle(pickRequestCode4,galleryOptions, galleryCallback);
                            }
                            else if(index == 4)
                            {
                                gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(),imageLoader,themeConfig)
                                        .setFunctionConfig(galleryOptions)
                                        .setPauseOnScrollListener(new CropOptions(false, true))
                                        .build();
                                GalleryFinal.init(gallerySession);
                                GalleryFinal.openGallerySingle(pickRequestCode5,galleryOptions, galleryCallback);
                            }
                            else if(index == 5)
                            {
                                gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(),imageLoader,themeConfig)
                                        .setFunctionConfig(galleryOptions)
                                        .setPauseOnScrollListener(new CropOptions(false, true))
                                        .build();
                                GalleryFinal.init(gallerySession);
                                GalleryFinal.openGallerySingle(pickRequestCode6,galleryOptions, galleryCallback);
                            }
                            break;
                        }
                        case 2: {
                            // Blurs the cell's current slot file into the background.
                            // BlurTransformation takes radius 5 and sampling 5. NO_CACHE rereads
                            // the slot, so later edits to it show up.
                            blurImage.setImageDrawable(null);
                            Picasso.with(getApplicationContext())
                                    .load(new File(tempImagePaths[index]))
                                    .transform(new BlurTransformation(getApplicationContext(),5,5))
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .into(blurImage);
                            break;
                        }
                        case 3: {
                            // Delete only swaps visibility. The slot file stays, and Change or a
                            // tap on the icon refills the cell.
                            if(index == 0)
                            {
                                photoView1.setVisibility(View.GONE);
                                selectIcon1.setVisibility(View.VISIBLE);
                            }
                            else if(index == 1)
                            {
                                photoView2.setVisibility(View.GONE);
                                selectIcon2.setVisibility(View.VISIBLE);
                            }
                            else if(index == 2)
                            {
                                photoView3.setVisibility(View.GONE);
                                selectIcon3.setVisibility(View.VISIBLE);
                            }
                            else if(index == 3)
                            {
                                photoView4.setVisibility(View.GONE);
                                selectIcon4.setVisibility(View.VISIBLE);
                            }
                            else if(index == 4)
                            {
                                photoView5.setVisibility(View.GONE);
                                selectIcon5.setVisibility(View.VISIBLE);
                            }
                            else if(index == 5)
                            {
                                photoView6.setVisibility(View.GONE);
                                selectIcon6.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                        case 4: {
                            // Rotate changes only the cell's view orientation.
                            rotateImageView(index);
                            break;
                        }

                    }
            }
        });
        builder.create().show();
    }

    /**
     * Handles returns from started activities. Any result other than RESULT_OK is ignored, so a
     * cancelled editor changes nothing. Code 50 adds a text sticker, 10 sets the background from a
     * returned URI, and 11 to 16 copy a filter result into slots 0 to 5.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result)
    {
        if(resultCode == RESULT_OK)
        {
            if(requestCode == 50)
            {
                if(resultCode == RESULT_OK)
                {
                    // The editor returns the text, its colour and a font name as extras.
                    stickerText = result.getStringExtra("Text");
                    stickerColor = result.getIntExtra("Color",0);
                    stickerFont = result.getStringExtra("Font");
                    final TextStickerView textStickerView = new TextStickerView(getApplicationContext());
                    textIdCounter++;
                    textStickerView.setId(textIdCounter);
                    textStickerView.setText(stickerText);
                    // 0 is the default when no colour was sent, so only a non-zero colour is
                    // applied. Opaque black, 0xFF000000, is non-zero and is applied.
                    if(stickerColor != 0)
                    {
                        textStickerView.setTextColor(stickerColor);
                    }
                    if(stickerFont != null)
                    {
                        textStickerView.setTextFamily(stickerFont);
                    }
                    // The sticker is added to textStickers before its listener is set, so the
                    // click loop below finds it.
                    textStickers.add(textStickerView);

                    // Handles start hidden, as for image stickers.
                    textStickerView.setControlItemsHidden(true);
                    textStickerView.setOnStickerClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View textSticker) {

                            // Mirrors the image-sticker toggle. Handles appear only on the clicked
                            // text sticker, which moves to the front within textLayout, and all
                            // image stickers hide their handles.
                            if(textStickerView.isControlItemsShown()){
                                textStickerView.setControlItemsHidden(true);
                            }
                            else{
                                for(int i = 0; i< textStickers.size(); i++)
                                {
                                    if(textStickers.get(i).getId() == textSticker.getId())
                                    {
                                        textStickers.get(i).setControlItemsHidden(false);
                                        textStickers.get(i).bringToFront();
                                    }
                                    else
                                    {
                                        textStickers.get(i).setControlItemsHidden(true);
                                    }
                                }
                                for(int i = 0; i< imageStickers.size(); i++)
                                {
                                    ImageStickerView imageSticker = imageStickers.get(i);
                                    if(imageSticker != null)
                                    {
                                        imageSticker.setControlItemsHidden(true);
                                    }
                                }
                            }
                        }
                    });
                    // Added to textLayout, separate from stickerLayout, so text and image stickers
                    // are reordered only within their own layers.
                    textLayout.addView(textStickerView);
                    // After a text sticker is added, every panel closes and its lists are emptied,
                    // leaving the card row as it is at startup.
                    unselectCard1.setVisibility(View.VISIBLE);
                    unselectCard2.setVisibility(View.VISIBLE);
                    unselectCard3.setVisibility(View.VISIBLE);
                    unselectCard4.setVisibility(View.VISIBLE);
                    frameStickerList.clear();
                    frameItemList.clear();
                    overlayStickerList.clear();
                    overlayItemList.clear();
                    styleStickerList.clear();
                    styleItemList.clear();
                    gridItems.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    gridCategories.setVisibility(View.GONE);
                }
            }
            else if(requestCode == 10)
            {
                if(resultCode == RESULT_OK)
                {
                    // Code 10 expects an "ImageUri" extra and shows that image as the background,
                    // clearing the old drawable first.
                    Uri outputUri = Uri.parse(result.getStringExtra("ImageUri"));
                    blurImage.setImageDrawable(null);
                    blurImage.setImageURI(outputUri);
                }
            }
            else if(requestCode == 11)
            {
                if(resultCode == RESULT_OK)
                {
                    // The filter returns a URI whose path points to the edited file, which is
                    // copied over slot 0 so the slot stays the cell's single source. If the copy
                    // fails, the trace is logged and the cell reloads whatever the slot held
                    // before.
                    Uri pathUri = Uri.parse(result.getStringExtra("ImageUri"));
                    String imgPath = pathUri.getPath();

                    File orginal = new File(imgPath);
                    String collageDirectory = tempImagePaths[0];
                    File dest = new File(collageDirectory);
                    try {
                        cn.finalteam.toolsfinal.io.FileUtils.copyFile(orginal, dest);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // setImage reloads the slot so the cell shows the edit.
                    photoView1.setImage(ImageSource.uri(tempImagePaths[0]));
                }
            }
            else if(requestCode == 12)
            {
                if(resultCode == RESULT_OK)
                {
                    // Same as slot 0, for slot 1 and cell 2.
                    Uri pathUri = Uri.parse(result.getStringExtra("ImageUri"));
                    String imgPath = pathUri.getPath();

                    File orginal = new File(imgPath);
                    String collageDirectory = tempImagePaths[1];
                    File dest = new File(collageDirectory);

                    try {
                        cn.finalteam.toolsfinal.io.FileUtils.copyFile(orginal, dest);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    photoView2.setImage(ImageSource.uri(tempImagePaths[1]));
                }
            }
            else if(requestCode == 13)
            {
                if(resultCode == RESULT_OK)
                {
                    // Same, for slot 2 and cell 3.
                    Uri pathUri = Uri.parse(result.getStringExtra("ImageUri"));
                    String imgPath = pathUri.getPath();

                    File orginal = new File(imgPath);
                    String collageDirectory = tempImagePaths[2];
                    File dest = new File(collageDirectory);

                    try {
                        cn.finalteam.toolsfinal.io.FileUtils.copyFile(orginal, dest);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    photoView3.setImage(ImageSource.uri(tempImagePaths[2]));
                }
            }
            else if(requestCode == 14)
            {
                if(resultCode == RESULT_OK)
                {
                    // Same, for slot 3 and cell 4.
                    Uri pathUri = Uri.parse(result.getStringExtra("ImageUri"));
                    String imgPath = pathUri.getPath();

                    File orginal = new File(imgPath);
                    String collageDirectory = tempImagePaths[3];
                    File dest = new File(collageDirectory);

                    try {
                        cn.finalteam.toolsfinal.io.FileUtils.copyFile(orginal, dest);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    photoView4.setImage(ImageSource.uri(tempImagePaths[3]));
                }
            }
            else if(requestCode == 15)
            {
                if(resultCode == RESULT_OK)
                {
                    // Same, for slot 4 and cell 5.
                    Uri pathUri = Uri.parse(result.getStringExtra("ImageUri"));
                    String imgPath = pathUri.getPath();

                    File orginal = new File(imgPath);
                    String collageDirectory = tempImagePaths[4];
                    File dest = new File(collageDirectory);

                    try {
                        cn.finalteam.toolsfinal.io.FileUtils.copyFile(orginal, dest);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    photoView5.setImage(ImageSource.uri(tempImagePaths[4]));
                }
            }
            else if(requestCode == 16)
            {
                if(resultCode == RESULT_OK)
                {
                    // Same, for slot 5 and cell 6.
                    Uri pathUri = Uri.parse(result.getStringExtra("ImageUri"));
                    String imgPath = pathUri.getPath();

                    File orginal = new File(imgPath);
                    String collageDirectory = tempImagePaths[5];
                    File dest = new File(collageDirectory);

                    try {
                        cn.finalteam.toolsfinal.io.FileUtils.copyFile(orginal, dest);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    photoView6.setImage(ImageSource.uri(tempImagePaths[5]));
                }
            }
        }
    }

    /**
     * super.onBackPressed is not called, so Back alone does not close the editor; the dialog's
     * Save or Exit buttons do.
     */
    @Override
    public void onBackPressed()
    {
        if(!isExiting)
        {
            new cn.pedant.SweetAlert.SweetAlertDialog(this, cn.pedant.SweetAlert.SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file!")
                    .setConfirmText("Save")
                    .setConfirmClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final cn.pedant.SweetAlert.SweetAlertDialog dialog) {
                            // Handles are hidden before capture, as in saveCollage, so they are
                            // not drawn into the saved image.
                            for(int i = 0; i< imageStickers.size(); i++)
                            {
                                ImageStickerView imageSticker = imageStickers.get(i);
                                if(imageSticker != null)
                                {
                                    imageSticker.setControlItemsHidden(true);
                                }
                            }
                            for(int i = 0; i< textStickers.size(); i++)
                            {
                                TextStickerView textSticker = textStickers.get(i);
                                if(textSticker != null)
                                {
                                    textSticker.setControlItemsHidden(true);
                                }
                            }

                            FileOutputStream fos = null;

                            // Save collage to gallery
                            Bitmap capturedView = captureView(fullImageLayout);

                            Date date = new Date();

                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

                            // Declared final so the Share listener below can pass the same path
                            // on.
                            final String path = Environment.getExternalStorageDirectory() + "/PIPCollage/" + dateFormat.format(date) + ".jpeg";
                            try {
                                // Creating the folder and opening the stream are guarded together.
                                // A failure shows a toast and returns without saving, and the
                                // activity stays open.
                                new File(path).getParentFile().mkdirs();
                                fos = new FileOutputStream(path);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Unlike saveCollage, a failing close is only logged here; the scan
                            // and success steps still run.
                            capturedView.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            File file = new File(path);
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(file);
                            mediaScanIntent.setData(contentUri);
                            sendBroadcast(mediaScanIntent);
                            Toast.makeText(getApplicationContext(),"Image Saved in "+file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                            // The same dialog turns into a success prompt. Share cancels it, opens
                            // ShareActivitySingle with the path and finishes. Not now finishes
                            // without sharing. Both then show the interstitial if it has loaded.
                            dialog.setTitleText("Image Saved")
                                    .setContentText("Share Image?")
                                    .setConfirmText("Share")
                                    .setConfirmClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(cn.pedant.SweetAlert.SweetAlertDialog confirmDialog) {
                                            dialog.cancel();
                                            Intent intent = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                            intent.putExtra("ImagePath", path);
                                            startActivity(intent);
                                            finish();
                                            if (interstitialAd.isLoaded()) {
                                                interstitialAd.show();
                                                loadInterstitialAd();
                                            }
                                        }
                                    })
                                    .setCancelText("Not now")
                                    .setCancelClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener(){
                                        @Override
                                        public void onClick(cn.pedant.SweetAlert.SweetAlertDialog notNowDialog) {
                                            finish();
                                    if (interstitialAd.isLoaded()) {
                                        interstitialAd.show();
                                        loadInterstitialAd();
                                    }
                                    }
                                })
                                    .changeAlertType(cn.pedant.SweetAlert.SweetAlertDialog.SUCCESS_TYPE);
                        }
                    })
                    .setCancelText("Exit")
                    .setCancelClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener(){
                        @Override
                        public void onClick(cn.pedant.SweetAlert.SweetAlertDialog exitDialog) {
                            // Exit finishes without saving, so changes since the last save are
                            // lost.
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

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The window feature must be requested before content is set, which is why this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        // A missing "Position" extra falls back to layout 0.
        setContentView(frameLayouts[getIntent().getIntExtra("Position",0)]);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photo Collage");

        // bindViews must come before setupCardListeners and before LoadImagesTask is constructed
        // below, because the task's field initializers copy the photo view and icon references at
        // construction time.
        bindViews();
        setupCardListeners();

        //Load Banner Ad
        AdView adView = (AdView)findViewById(R.id.adView);
        AdRequest adRequestBanner = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequestBanner);

        //Load Interstitial Ad
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(this.getString(R.string.full_ad_unit_id));
        loadInterstitialAd();

        // Read before the task starts; the task reads imagePaths in doInBackground and again in
        // onPostExecute.
        imagePaths = getIntent().getStringArrayExtra("Path");

        backgroundBlurLayer.setImageResource(CollageAssets.blurLayerImage);

        // The request codes below are assigned after the task starts. They are read only in
        // gallery clicks and callbacks, which cannot run before onCreate returns.
        new LoadImagesTask().execute();
        pickRequestCode1 = 1000;
        pickRequestCode2 = 2000;
        pickRequestCode3 = 3000;
        pickRequestCode4 = 4000;
        pickRequestCode5 = 5000;
        pickRequestCode6 = 6000;

        selectedPhotos = new ArrayList<>();
        selectedPhotos.clear();

        // All select cards start hidden, so no tool is open.
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);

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

        imageLoader = new DefaultImageLoader();
        photoPickerOptions = new CropOptions(false, true);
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

        stickerAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.anim_jump);
        bounceAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.anim_jump);
        backgroundAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.anim_jump);
        overlayAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.anim_jump);

        // Tapping an empty cell's icon opens the single-pick gallery for that cell.
        // galleryCallback then writes slot 1 and shows cell 1.
        selectIcon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(),imageLoader,themeConfig)
                        .setFunctionConfig(galleryOptions)
                        .setPauseOnScrollListener(new CropOptions(false, true))
                        .build();
                GalleryFinal.init(gallerySession);
                GalleryFinal.openGallerySingle(pickRequestCode1,galleryOptions, galleryCallback);
            }
        });

        // Same as cell 1, with pickRequestCode2 for cell 2.
        selectIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(),imageLoader,themeConfig)
                        .setFunctionConfig(galleryOptions)
                        .setPauseOnScrollListener(new CropOptions(false, true))
                        .build();
                GalleryFinal.init(gallerySession);
                GalleryFinal.openGallerySingle(pickRequestCode2,galleryOptions, galleryCallback);
            }
        });

        selectIcon3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(),imageLoader,themeConfig)
                        .setFunctionConfig(galleryOptions)
                        .setPauseOnScrollListener(new CropOptions(false, true))
                        .build();
                GalleryFinal.init(gallerySession);
                GalleryFinal.openGallerySingle(pickRequestCode3,galleryOptions, galleryCallback);
            }
        });

        selectIcon4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(),imageLoader,themeConfig)
                        .setFunctionConfig(galleryOptions)
                        .setPauseOnScrollListener(new CropOptions(false, true))
                        .build();
                GalleryFinal.init(gallerySession);
                GalleryFinal.openGallerySingle(pickRequestCode4,galleryOptions, galleryCallback);
            }
        });

        selectIcon5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(),imageLoader,themeConfig)
                        .setFunctionConfig(galleryOptions)
                        .setPauseOnScrollListener(new CropOptions(false, true))
                        .build();
                GalleryFinal.init(gallerySession);
                GalleryFinal.openGallerySingle(pickRequestCode5,galleryOptions, galleryCallback);
            }
        });

        selectIcon6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(),imageLoader,themeConfig)
                        .setFunctionConfig(galleryOptions)
                        .setPauseOnScrollListener(new CropOptions(false, true))
                        .build();
                GalleryFinal.init(gallerySession);
                GalleryFinal.openGallerySingle(pickRequestCode6,galleryOptions, galleryCallback);
            }
        });

        // One detector per cell, each bound to its index, so a long press on cell n opens
        // showOptionsDialog(n).
        final GestureDetector gesture0 = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public void onLongPress(MotionEvent e) {
                        showOptionsDialog(0);
                    }
                });

        final GestureDetector gesture1 = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public void onLongPress(MotionEvent e) {
                        showOptionsDialog(1);
                    }
                });

        final GestureDetector gesture2 = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public void onLongPress(MotionEvent e) {
                        showOptionsDialog(2);
                    }
                });

        final GestureDetector gesture3 = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public void onLongPress(MotionEvent e) {
                        showOptionsDialog(3);
                    }
                });

        final GestureDetector gesture4 = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public void onLongPress(MotionEvent e) {
                        showOptionsDialog(4);
                    }
                });

        final GestureDetector gesture5 = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public void onLongPress(MotionEvent e) {
                        showOptionsDialog(5);
                    }
                });

        // Returning the detector's result lets the view's own pan and zoom handling run for any
        // event the detector does not consume.
        photoView1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture0.onTouchEvent(event);
            }
        });

        photoView2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture1.onTouchEvent(event);
            }
        });

        photoView3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture2.onTouchEvent(event);
            }
        });

        photoView4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture3.onTouchEvent(event);
            }
        });

        photoView5.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture4.onTouchEvent(event);
            }
        });

        photoView6.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture5.onTouchEvent(event);
            }
        });

    }

    /**
     * Inflates the save menu; returning true displays it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save runs saveCollage; any other item is passed to super, whose answer is returned.
        boolean processed = false;
        switch (item.getItemId())
        {
            case R.id.save:
                saveCollage();
                break;
            default:
                processed = super.onOptionsItemSelected(item);
                break;
        }

        return processed;
    }
    /**
     * Closes any open panel and empties the grid lists whenever the activity leaves the
     * foreground, such as while the gallery, filter or text editor is on top.
     */
    @Override
    protected void onPause()
    {
        unselectCard1.setVisibility(View.VISIBLE);
        unselectCard2.setVisibility(View.VISIBLE);
        unselectCard3.setVisibility(View.VISIBLE);
        unselectCard4.setVisibility(View.VISIBLE);
        frameStickerList.clear();
        frameItemList.clear();
        overlayStickerList.clear();
        overlayItemList.clear();
        styleStickerList.clear();
        styleItemList.clear();
        gridItems.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        gridCategories.setVisibility(View.GONE);
        super.onPause();
    }

    /**
     * Resets the card row on every return to the foreground, including from the gallery and the
     * editors, so the screen comes back with no tool open.
     */
    @Override
    protected void onResume()
    {
        unselectCard1.setVisibility(View.VISIBLE);
        unselectCard2.setVisibility(View.VISIBLE);
        unselectCard3.setVisibility(View.VISIBLE);
        unselectCard4.setVisibility(View.VISIBLE);
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);
        frameStickerList.clear();
        frameItemList.clear();
        overlayStickerList.clear();
        overlayItemList.clear();
        styleStickerList.clear();
        styleItemList.clear();
        gridItems.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        gridCategories.setVisibility(View.GONE);
        super.onResume();
    }
    /**
     * Copies the source photos into the slots off the main thread, then shows them. The arrays
     * below are filled when the task object is created, so they capture the view fields as they
     * are at that moment.
     */
    public class LoadImagesTask extends AsyncTask<Void, Void, Void>
    {
        SubsamplingScaleImageView[] photoViews = {photoView1,photoView2,photoView3,photoView4,photoView5,photoView6};
        ImageView[] selectImages = {selectIcon1,selectIcon2,selectIcon3,selectIcon4,selectIcon5,selectIcon6};

        @Override
        protected Void doInBackground(Void... values)
        {
            // Copies imagePaths[i] to slot i. A failed copy is only logged. That cell still loads
            // its slot, which then holds whatever was left there earlier, or nothing.
            for(int i=0;i<imagePaths.length;i++)
            {
                String orginalPath = imagePaths[i];
                File orginalFile = new File(orginalPath);
                String destinationPath = tempImagePaths[i];
                File destinationFile = new File(destinationPath);

                try {
                    cn.finalteam.toolsfinal.io.FileUtils.copyFile(orginalFile, destinationFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }


        @Override
        protected void onPreExecute()
        {

            super.onPreExecute();

            // Shows the progress overlay and turns the two gears with opposite rotate resources:
            // bigGear gets rotate_clockwise and smallGear gets rotate_anticlockwise.
            processLayout.setVisibility(View.VISIBLE);
            Animation anticlockwise = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            Animation clockwise = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);
            bigGearImage.startAnimation(anticlockwise);
            smallGearImage.startAnimation(clockwise);
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // Loops over all six cells but fills only the first imagePaths.length. With four
            // paths, cells 0 to 3 show photos, cells 4 and 5 keep their icons, and cell 3 gets the
            // listener. With an empty array no listener is set, so the overlay stays up.
            for (int i = 0; i<selectImages.length;i++) {
                if(i<imagePaths.length) {
                    photoViews[i].setImage(ImageSource.uri(tempImagePaths[i]));
                    photoViews[i].setVisibility(View.VISIBLE);
                    selectImages[i].setVisibility(View.GONE);
                    // Only the last filled cell gets the listener, so hiding the overlay (loaded
                    // or not) depends on that one cell alone. Earlier cells are not waited on.
                    if(i==imagePaths.length-1)
                    {
                        // Hide the progress overlay once the last photo has been shown
                        photoViews[i].setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
                            @Override
                            public void onReady() {


                            }

                            @Override
                            public void onImageLoaded() {
                                // A completed load of that cell stops both gears and hides the
                                // overlay.
                                bigGearImage.clearAnimation();
                                smallGearImage.clearAnimation();
                                processLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onTileLoadError(Exception e) {

                            }

                            @Override
                            public void onImageLoadError(Exception e) {
                                // A load error hides the overlay too, so an unreadable last slot
                                // does not leave the screen covered.
                                bigGearImage.clearAnimation();
                                smallGearImage.clearAnimation();
                                processLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onPreviewLoadError(Exception e) {

                            }
                        });
                    }
                }
            }

        }


    }

}
