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

public class FourCollageFrame extends AppCompatActivity implements afzkl.development.colorpickerview.dialog.ColorPickerDialogFragment.ColorPickerDialogListener {
    /**
     * The launching intent's "Position" extra indexes this array in onCreate, defaulting to 0, so
     * it must be 0 to 7 or an ArrayIndexOutOfBoundsException is thrown before setContentView runs.
     * Every layout listed here has to contain all the view ids that bindViews and onCreate look
     * up, because a missing id leaves a null field that fails on its first use.
     */
    public Integer[] frameLayouts = {
            R.layout.four_collage_frame1,
            R.layout.four_collage_frame2,
            R.layout.four_collage_frame3,
            R.layout.four_collage_frame4,
            R.layout.four_collage_frame5,
            R.layout.four_collage_frame6,
            R.layout.four_collage_frame7,
            R.layout.four_collage_frame8
    };
    /**
     * bindViews binds these on onCreate. The gallery callbacks and the blur code act on this
     * instance's views.
     */
    private ImageView blurImage, selectImage1, selectImage2, selectImage3, selectImage4, overlayImage, backButton;
    /**
     * Each of the four panel tabs has a select card, shown while that tab is open, and an unselect
     * card, shown while it is closed. The tab handlers and lifecycle methods swap them in pairs,
     * and the back button finds the open tab by checking which of cardSelect1 to cardSelect3 is
     * visible, so at most one of those should be visible at a time. Tab 1 is backgrounds, tab 2
     * overlays, tab 3 image stickers, and tab 4 opens the text editor.
     */
    LinearLayout cardSelect1, cardSelect2, cardSelect3, cardSelect4, cardUnselect1, cardUnselect2, cardUnselect3, cardUnselect4;
    ImageView backgroundBlurLayer;
    FrameLayout textLayout, stickerLayout;
    ImageView withoutTextStickerIcon, withTextStickerIcon, withoutTextBackgroundIcon, withTextBackgroundIcon, withoutTextOverlayIcon, withTextOverlayIcon;
    /**
     * Set from the IDText view inside whichever category cell was tapped, in each of the three
     * category grid listeners.
     */
    TextView selectedIdText;
    private TwoWayGridView categoryGrid;
    private TwoWayGridView itemGrid;
    Animation bgAnimation, overlayAnimation, stickerAnimation, cardAnimation;
    /**
     * Zoomable slot views for slots 0 to 3; index i here matches cachedPaths[i], the placeholder
     * selectImage(i+1), the edit menu position and the gallery request id (i+1) times 1000. Each
     * stays hidden behind its placeholder until an image is loaded into it.
     */
    SubsamplingScaleImageView imageView1, imageView2, imageView3, imageView4;
    /**
     * fullImageLayout is the area captured into the saved JPEG; processLayout holds the two gears
     * shown while PreloadTask copies and loads the first images.
     */
    RelativeLayout fullImageLayout, processLayout;
    ImageView bigGear, smallGear;
    Toolbar toolbar;
    /**
     * onBackPressed shows its save-or-exit dialog only while this is false.
     */
    Boolean saved = false;
    CollageItem categoryItem1, categoryItem2, categoryItem3;
    StickerItem colorOption, textureOption, overlayOption;
    /**
     * Last values returned by the text editor, overwritten on each result; a null fontName leaves
     * the text sticker's default family in place.
     */
    String textContent = null, fontName = null;
    InterstitialAd interstitialAd;
    private List<PhotoInfo> photoList;
    /**
     * Each is incremented before a new sticker or text view is made and the new value becomes that
     * view's id, so ids start at 1 and rise by one per item. The two counters are independent, so
     * an image sticker and a text sticker can share an id; the tap handlers compare ids only
     * within one list, so that does not mix them up.
     */
    int stickerCount = 0, textCount = 0;
    private ArrayList<ImageStickerView> stickerViews = new ArrayList<ImageStickerView>();
    private ArrayList<TextStickerView> textViews = new ArrayList<>();
    private ArrayList<CollageItem> colorCategories = new ArrayList<CollageItem>();
    private ArrayList<StickerItem> colorOptions = new ArrayList<StickerItem>();
    private ArrayList<CollageItem> overlayCategories = new ArrayList<CollageItem>();
    private ArrayList<StickerItem> overlayOptions = new ArrayList<StickerItem>();
    private ArrayList<CollageItem> textureCategories = new ArrayList<CollageItem>();
    private ArrayList<StickerItem> textureOptions = new ArrayList<StickerItem>();
    /**
     * textColor 0 is treated as no colour chosen, so a fully transparent black returned from the
     * editor leaves the text sticker's own colour. bgColor keeps the last colour chosen in the
     * picker.
     */
    int bgColor = 0, textColor = 0;
    /**
     * Assigned 1000, 2000, 3000 and 4000 in onCreate. They are boxed Integers compared with the
     * callback's int request code, so unboxing gives a value comparison; they must be set before
     * any gallery result arrives and must stay distinct from blurRequestCode.
     */
    Integer gallery1RequestId, gallery2RequestId, gallery3RequestId, gallery4RequestId;
    /**
     * Request code for picking a background photo; only blurCallback acts on it, and it differs
     * from the four slot codes.
     */
    private static int blurRequestCode = 150;
    /**
     * Rebuilt and passed to GalleryFinal.init before every openGallerySingle call in this class,
     * so each gallery launch starts from the same configuration whichever slot or tab opened it
     * last.
     */
    cn.finalteam.galleryfinal.CoreConfig gallerySession;
    /**
     * Paths passed in the "Path" extra. PreloadTask indexes cachedPaths with the same index, so
     * this must be non-null and hold at most four entries; a fifth would throw
     * ArrayIndexOutOfBoundsException in doInBackground.
     */
    String[] imagePaths;
    /**
     * Set true when a solid colour is picked and false when a gallery photo is loaded as the
     * background.
     */
    Boolean blurChanged = false;
    private ArrayList<String> tempPathList1 = new ArrayList<>();
    private ArrayList<String> tempPathList2 = new ArrayList<>();
    private ArrayList<String> tempPathList3 = new ArrayList<>();
    private ArrayList<String> tempPathList4 = new ArrayList<>();
    private ArrayList<String> tempPathList5 = new ArrayList<>();
    private ArrayList<String> tempPathList6 = new ArrayList<>();
    private ArrayList<String> tempPathList7 = new ArrayList<>();
    private ArrayList<String> tempPathList8 = new ArrayList<>();
    private ArrayList<String> tempPathList9 = new ArrayList<>();
    private ArrayList<String> tempPathList10 = new ArrayList<>();
    private ArrayList<String> tempPathList11 = new ArrayList<>();
    private ArrayList<String> tempPathList12 = new ArrayList<>();
    private ArrayList<String> tempPathList13 = new ArrayList<>();
    private ArrayList<String> tempPathList14 = new ArrayList<>();
    private ArrayList<String> tempPathList15 = new ArrayList<>();
    private ArrayList<String> tempPathList16 = new ArrayList<>();
    private ArrayList<String> tempPathList17 = new ArrayList<>();
    private ArrayList<String> tempPathList18 = new ArrayList<>();
    private ArrayList<String> tempPathList19 = new ArrayList<>();
    private ArrayList<String> tempPathList20 = new ArrayList<>();
    private ArrayList<String> tempPathList21 = new ArrayList<>();
    /**
     * Fixed working copies for slots 0 to 3 in a hidden folder on external storage. Every slot
     * image is displayed from its entry here, so a new pick, a filter result or a preload
     * overwrites the same file, and the edit and blur actions read whatever that file holds at the
     * time. Example: a photo picked for slot 2 is re-encoded to IMG3.jpeg and imageView3 is
     * pointed at cachedPaths[2].
     */
    String[] cachedPaths = {
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG1.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG2.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG3.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG4.jpeg"
    };

    /**
     * Shared by all four slots: the request code chooses the slot, the picked file is decoded,
     * re-encoded as JPEG into that slot's cache file, and the slot's placeholder is swapped for
     * its image view. Example: request code 3000 writes IMG3.jpeg and shows imageView3. A code
     * that matches none of the four ids does nothing beyond refilling photoList.
     */
    private GalleryFinal.OnHanlderResultCallback galleryCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            // photoList is replaced with the result and only its first entry is used, since every
            // launch here goes through openGallerySingle.
            photoList.clear();
            photoList.addAll(resultList);
            String selectedImage = photoList.get(0).getPhotoPath();
            FileOutputStream outStream = null;
            if (reqeustCode == gallery1RequestId) {
                if (resultList != null) {
                    // decodeFile returns null when the file cannot be decoded; the toast is shown
                    // and the slot keeps whatever it showed before.
                    Bitmap bitmap = BitmapFactory.decodeFile(selectedImage);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String root = Environment.getExternalStorageDirectory().toString();
                    File myDir = new File(root + File.separator + ".pipcollagetemp");
                    // mkdir creates only the last folder level, which is enough because the
                    // external storage root already exists.
                    if (!myDir.exists()) {
                        myDir.mkdir();
                    }
                    // The file name matches cachedPaths[0], which is what the view below loads
                    // from, so the two must stay in step.
                    File file = new File(root + File.separator + ".pipcollagetemp" + File.separator + "IMG1.jpeg");

                    try {
                        // If the file cannot be opened for writing, the slot is left as it was and
                        // the decoded bitmap is dropped.
                        outStream = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The whole decoded bitmap is written as JPEG at quality 100 whatever the
                    // source format was, so a transparent PNG loses its alpha channel in the slot.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    selectImage1.setVisibility(View.GONE);
                    imageView1.setVisibility(View.VISIBLE);
                    // recycle resets the view before setImage, so the newly written file is loaded
                    // fresh even though its path is the same as before.
                    imageView1.recycle();
                    imageView1.setImage(ImageSource.uri(cachedPaths[0]));
                }
            } else if (reqeustCode == gallery2RequestId) {
                // Same steps as the first slot, writing IMG2.jpeg and showing imageView2 from
                // cachedPaths[1].
                if (resultList != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(selectedImage);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String root = Environment.getExternalStorageDirectory().toString();
                    File myDir = new File(root + File.separator + ".pipcollagetemp");
                    if (!myDir.exists()) {
                        myDir.mkdir();
                    }
                    File file = new File(root + File.separator + ".pipcollagetemp" + File.separator + "IMG2.jpeg");

                    try {
                        outStream = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    selectImage2.setVisibility(View.GONE);
                    imageView2.setVisibility(View.VISIBLE);
                    imageView2.recycle();
                    imageView2.setImage(ImageSource.uri(cachedPaths[1]));
                }
            } else if (reqeustCode == gallery3RequestId) {
                // Same steps as the first slot, writing IMG3.jpeg and showing imageView3 from
                // cachedPaths[2].
                if (resultList != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(selectedImage);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String root = Environment.getExternalStorageDirectory().toString();
                    File myDir = new File(root + File.separator + ".pipcollagetemp");
                    if (!myDir.exists()) {
                        myDir.mkdir();
                    }
                    File file = new File(root + File.separator + ".pipcollagetemp" + File.separator + "IMG3.jpeg");

                    try {
                        outStream = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    selectImage3.setVisibility(View.GONE);
                    imageView3.setVisibility(View.VISIBLE);
                    imageView3.recycle();
                    imageView3.setImage(ImageSource.uri(cachedPaths[2]));
                }
            } else if (reqeustCode == gallery4RequestId) {
                // Same steps as the first slot, writing IMG4.jpeg and showing imageView4 from
                // cachedPaths[3].
                if (resultList != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(selectedImage);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String root = Environment.getExternalStorageDirectory().toString();
                    File myDir = new File(root + File.separator + ".pipcollagetemp");
                    if (!myDir.exists()) {
                        myDir.mkdir();
                    }
                    File file = new File(root + File.separator + ".pipcollagetemp" + File.separator + "IMG4.jpeg");
                    try {
                        outStream = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    selectImage4.setVisibility(View.GONE);
                    imageView4.setVisibility(View.VISIBLE);
                    imageView4.recycle();
                    imageView4.setImage(ImageSource.uri(cachedPaths[3]));
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Handles only the background pick: the chosen file is loaded into blurImage by Picasso with
     * NO_CACHE, so the bitmap is neither taken from nor kept in Picasso's memory cache. The photo
     * is drawn over any background colour the picker set earlier, since that colour is not cleared
     * here.
     */
    private GalleryFinal.OnHanlderResultCallback blurCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            photoList.clear();
            photoList.addAll(resultList);
            String selectedImage = photoList.get(0).getPhotoPath();
            if (reqeustCode == blurRequestCode) {
                if (resultList != null) {
                    Picasso.with(getApplicationContext()).load(new File(selectedImage)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurImage);
                    blurChanged = false;
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    };
    ThemeConfig themeConfig;
    FunctionConfig galleryConfig;
    ImageLoader imageLoader;
    CropOptions cropOptions;

    /**
     * Runs once from onCreate: onPreExecute shows the spinning gears on the main thread,
     * doInBackground copies each incoming photo into its cache file off the main thread, and
     * onPostExecute points the slot views at those files. The two arrays are filled when the task
     * object is constructed, so it must be created after bindViews or they would hold nulls.
     */
    public class PreloadTask extends AsyncTask<Void, Void, Void> {
        SubsamplingScaleImageView[] imageViews = { imageView1, imageView2, imageView3, imageView4 };
        ImageView[] selectButtons = { selectImage1, selectImage2, selectImage3, selectImage4 };

        @Override
        protected Void doInBackground(Void... params) {
            // Example: with three incoming paths, IMG1 to IMG3 are overwritten and IMG4 keeps
            // whatever it held before.
            for (int i = 0; i < imagePaths.length; i++) {
                String inputFilePath = imagePaths[i];
                File oldFile = new File(inputFilePath);
                String outputFilePath = cachedPaths[i];
                File newFile = new File(outputFilePath);
                try {
                    // A failed copy is only logged; onPostExecute still loads the slot from its
                    // cache file, which then holds whatever was there before, if anything.
                    cn.finalteam.toolsfinal.io.FileUtils.copyFile(oldFile, newFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // Walks all four slots but fills only the first imagePaths.length of them, and the
            // rest keep their placeholders. Example: two paths fill slots 0 and 1, and the
            // listener below is attached to slot 1.
            for (int i = 0; i < selectButtons.length; i++) {
                if (i < imagePaths.length) {
                    imageViews[i].setImage(ImageSource.uri(cachedPaths[i]));
                    imageViews[i].setVisibility(View.VISIBLE);
                    selectButtons[i].setVisibility(View.GONE);
                    // hide the progress gears once the last image has loaded
                    if (i == (imagePaths.length - 1)) {
                        // Only the last filled slot gets this listener, so the gears are hidden
                        // once that image loads or fails, whether or not earlier slots have
                        // finished. With an empty path array no listener is attached and
                        // processLayout stays visible.
                        imageViews[i].setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
                            @Override
                            public void onReady() {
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
                            @Override
                            public void onPreviewLoadError(Exception e) {
                            }
                        });
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            processLayout.setVisibility(View.VISIBLE);
            // Both rotations are started here on the main thread and cleared only by the load or
            // error callbacks in onPostExecute.
            Animation bigAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            Animation smallAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);
            bigGear.startAnimation(bigAnim);
            smallGear.startAnimation(smallAnim);
        }
    }

    /**
     * Adds a quarter turn to the slot's display orientation and wraps at 360; example: 270 becomes
     * 360 % 360 = 0. Only the view's orientation changes and the cache file is not rewritten, so
     * filter edits and blur backgrounds read the unrotated file while a saved collage shows the
     * rotation because it captures the views. place must be 0 to 3.
     */
    private void rotateImage(int place) {
        SubsamplingScaleImageView[] imageViews = { imageView1, imageView2, imageView3, imageView4 };
        imageViews[place].setOrientation((imageViews[place].getOrientation() + 90) % 360);
    }

    /**
     * Requests a new interstitial with the emulator marked as a test device. It is called once in
     * onCreate and again after each show, so the next ad can load before it is needed.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Wires the back button and the tab cards. Tapping an unselect card opens that tab, fills the
     * category grid through its show method and sets every other tab back to its unselect card;
     * tapping a select card closes the panel. The fourth tab closes the others and, after its jump
     * animation ends, opens the text editor.
     */
    private void setupClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Returns from an item grid to the open tab's category grid. The open tab is found
                // from which select card is visible, and its categories are rebuilt, which also
                // re-installs both grid listeners.
                if (cardSelect1.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showColorCategories();
                } else if (cardSelect2.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showOverlayCategories();
                } else if (cardSelect3.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showTextureCategories();
                }
            }
        });

        // Closing the background tab: its select card gives way to the unselect cards, and both
        // grids and the back button are hidden.
        cardSelect1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                withoutTextBackgroundIcon.startAnimation(bgAnimation);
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

        // Closing the overlay tab follows the same steps as the background tab.
        cardSelect2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                withoutTextOverlayIcon.startAnimation(overlayAnimation);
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

        // Closing the sticker tab follows the same steps as the background tab.
        cardSelect3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                withoutTextStickerIcon.startAnimation(stickerAnimation);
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

        // Before opening the background tab, the icon of whichever tab was open is animated too,
        // so both the closing and the opening tab jump. The other tabs are closed after
        // showColorCategories runs; that method does not read card visibility, so the order of the
        // two groups does not change the result.
        cardUnselect1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (cardSelect2.getVisibility() == View.VISIBLE) {
                    withoutTextOverlayIcon.startAnimation(overlayAnimation);
                }
                if (cardSelect3.getVisibility() == View.VISIBLE) {
                    withoutTextStickerIcon.startAnimation(stickerAnimation);
                }
                withTextBackgroundIcon.startAnimation(bgAnimation);

                cardUnselect1.setVisibility(View.GONE);
                cardSelect1.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showColorCategories();

                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                cardSelect2.setVisibility(View.GONE);
                cardSelect3.setVisibility(View.GONE);
                cardSelect4.setVisibility(View.GONE);
            }
        });

        // Opening the overlay tab follows the same steps as the background tab, with
        // showOverlayCategories filling the category grid and installing the overlay item
        // listener.
        cardUnselect2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                withoutTextOverlayIcon.startAnimation(overlayAnimation);

                if (cardSelect1.getVisibility() == View.VISIBLE) {
                    withoutTextBackgroundIcon.startAnimation(bgAnimation);
                }
                if (cardSelect3.getVisibility() == View.VISIBLE) {
                    withoutTextStickerIcon.startAnimation(stickerAnimation);
                }
                withTextOverlayIcon.startAnimation(overlayAnimation);

                cardUnselect2.setVisibility(View.GONE);
                cardSelect2.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showOverlayCategories();

                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                cardSelect1.setVisibility(View.GONE);
                cardSelect3.setVisibility(View.GONE);
                cardSelect4.setVisibility(View.GONE);
            }
        });

        // Opening the sticker tab follows the same steps, with showTextureCategories filling the
        // grid and installing the listener that adds image stickers.
        cardUnselect3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                withTextStickerIcon.startAnimation(stickerAnimation);

                if (cardSelect1.getVisibility() == View.VISIBLE) {
                    withoutTextBackgroundIcon.startAnimation(bgAnimation);
                }
                if (cardSelect2.getVisibility() == View.VISIBLE) {
                    withoutTextOverlayIcon.startAnimation(overlayAnimation);
                }

                cardUnselect3.setVisibility(View.GONE);
                cardSelect3.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showTextureCategories();

                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                cardSelect1.setVisibility(View.GONE);
                cardSelect2.setVisibility(View.GONE);
                cardSelect4.setVisibility(View.GONE);
            }
        });

        // The editor opens only when the jump animation on this card ends. The listener is
        // attached to the shared cardAnimation after startAnimation on every tap, replacing the
        // one set by the previous tap on that object.
        cardUnselect4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cardUnselect4.startAnimation(cardAnimation);
                cardAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The item grid is hidden here only when both grids report visible;
                        // otherwise the grids keep their state, and the other tabs are closed
                        // below before the editor starts.
                        if ((itemGrid.getVisibility() == View.VISIBLE) && (categoryGrid.getVisibility() == View.VISIBLE)) {
                            itemGrid.setVisibility(View.GONE);
                            backButton.setVisibility(View.GONE);
                            categoryGrid.setVisibility(View.VISIBLE);
                        }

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
     * Must run after setContentView in onCreate. Every layout in frameLayouts must contain each of
     * these ids, because findViewById returns null for a missing one and the first use of that
     * field then throws.
     */
    private void bindViews() {
        imageView1 = (SubsamplingScaleImageView) findViewById(R.id.img_main1);
        imageView2 = (SubsamplingScaleImageView) findViewById(R.id.img_main2);
        imageView3 = (SubsamplingScaleImageView) findViewById(R.id.img_main3);
        imageView4 = (SubsamplingScaleImageView) findViewById(R.id.img_main4);
        blurImage = (ImageView) findViewById(R.id.img_blur);
        selectImage1 = (ImageView) findViewById(R.id.img_main_select1);
        selectImage2 = (ImageView) findViewById(R.id.img_main_select2);
        selectImage3 = (ImageView) findViewById(R.id.img_main_select3);
        selectImage4 = (ImageView) findViewById(R.id.img_main_select4);
        overlayImage = (ImageView) findViewById(R.id.Overlay);
        categoryGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTCatagory);
        itemGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTItem);
        backButton = (ImageView) findViewById(R.id.back);
        fullImageLayout = (RelativeLayout) findViewById(R.id.rlout_full_img);
        cardSelect1 = (LinearLayout) findViewById(R.id.card_view_select1);
        cardSelect2 = (LinearLayout) findViewById(R.id.card_view_select2);
        cardSelect3 = (LinearLayout) findViewById(R.id.card_view_select3);
        cardSelect4 = (LinearLayout) findViewById(R.id.card_view_select4);
        cardUnselect1 = (LinearLayout) findViewById(R.id.card_view_unselect1);
        cardUnselect2 = (LinearLayout) findViewById(R.id.card_view_unselect2);
        cardUnselect3 = (LinearLayout) findViewById(R.id.card_view_unselect3);
        cardUnselect4 = (LinearLayout) findViewById(R.id.card_view_unselect4);
        backgroundBlurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        textLayout = (FrameLayout) findViewById(R.id.TextLayout);
        stickerLayout = (FrameLayout) findViewById(R.id.StickerLayout);
        processLayout = (RelativeLayout) findViewById(R.id.processLout);
        bigGear = (ImageView) findViewById(R.id.bigGear);
        smallGear = (ImageView) findViewById(R.id.smallGear);
        withoutTextStickerIcon = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        withTextStickerIcon = (ImageView) findViewById(R.id.ImageWithTextSticker);
        withoutTextBackgroundIcon = (ImageView) findViewById(R.id.ImageWithoutTextBackground);
        withTextBackgroundIcon = (ImageView) findViewById(R.id.ImageWithTextBackground);
        withoutTextOverlayIcon = (ImageView) findViewById(R.id.ImageWithoutTextOverlay);
        withTextOverlayIcon = (ImageView) findViewById(R.id.ImageWithTextOverlay);
    }

    /**
     * Hides every sticker and text handle first so they are not drawn into the capture. The file
     * name has one-second resolution, so two saves in the same second write the same path. The
     * PIPCollage folder is created if missing. If it cannot be written, FileOutputStream throws,
     * a toast says the image was not saved, and no share screen appears.
     */
    private void saveCollage() {
        for (int i = 0; i < stickerViews.size(); i++) {
            ImageStickerView stickerView = stickerViews.get(i);
            if (stickerView != null) {
                stickerView.setControlItemsHidden(true);
            }
        }
        for (int i = 0; i < textViews.size(); i++) {
            TextStickerView textView = textViews.get(i);
            if (textView != null) {
                textView.setControlItemsHidden(true);
            }
        }
        try {
            // captureView draws the layout as it stands at this moment, which is why the handles
            // are hidden above first; everything after this line depends on the captured bitmap.
            Bitmap bm = captureView(fullImageLayout);
            Date now = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            // The date pattern uses hyphens in the time part, so the file name holds no colons;
            // saves within the same second share one name.
            String path = Environment.getExternalStorageDirectory() + "/PIPCollage/" + simpleDateFormat.format(now) + ".jpeg";
            new File(path).getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(path);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            File savedFile = new File(path);
            // The media scanner broadcast asks the system to index the new file so gallery apps
            // can list it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(savedFile));
            sendBroadcast(intent);
            Toast.makeText(getApplicationContext(), "Image Saved in " + savedFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
            // The share screen receives the saved path in the "ImagePath" extra. This activity
            // finishes right after starting it, then the interstitial is shown if already loaded
            // and a new one is requested.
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
     * Builds the background tab. Category items come from backgroundCategoryIcons with each id set
     * to its index as a string; position 0 opens the gallery for a background photo, 1 opens a
     * colour picker, and 2 and 3 fill the item grid with preset backgrounds. It also sets the item
     * grid listener to read colorOptions, and because the other two tabs install their own, the
     * tab opened last decides what an item tap does.
     */
    private void showColorCategories() {
        // Both lists are cleared before refilling, so reopening the tab never shows duplicate
        // categories or stale options.
        colorCategories.clear();
        colorOptions.clear();
        for (int i = 0; i < CollageAssets.backgroundCategoryIcons.length; i++) {
            categoryItem1 = new CollageItem();
            categoryItem1.setImageResource(CollageAssets.backgroundCategoryIcons[i]);
            categoryItem1.setAvailable(true);
            categoryItem1.setId("" + i);
            colorCategories.add(categoryItem1);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), colorCategories));
        categoryGrid.setOnItemClickListener(new com.jess.ui.b.c() {
            @Override
            public void a(com.jess.ui.b<?> parent, View view, int position, long id) {
                selectedIdText = (TextView) view.findViewById(R.id.IDText);
                colorOptions.clear();
                if (position == 0) {
                    // GalleryFinal is re-initialised before this launch because the slot pickers
                    // also call init; the result goes to blurCallback under blurRequestCode.
                    gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                            .setFunctionConfig(galleryConfig)
                            .setPauseOnScrollListener(new CropOptions(false, true))
                            .build();
                    GalleryFinal.init(gallerySession);
                    GalleryFinal.openGallerySingle(blurRequestCode, galleryConfig, blurCallback);
                } else if (position == 1) {
                    // The result comes back through onColorSelected on this activity, which implements
                    // the picker's callback interface. The picker is opened with dialog id 0 and
                    // starts on black.
                    afzkl.development.colorpickerview.dialog.ColorPickerDialogFragment colorPickerDialog =
                            afzkl.development.colorpickerview.dialog.ColorPickerDialogFragment.newInstance(0, null, null, Color.BLACK, true);
                    colorPickerDialog.setStyle(DialogFragment.STYLE_NORMAL, android.support.design.R.style.Theme_AppCompat_Light_Dialog);
                    colorPickerDialog.show(getFragmentManager(), "d");
                } else if (position == 2) {
                    // backgroundThumbs1 and backgroundImages1 are read with the same index, so
                    // they must be the same length. The same rule applies to every thumbnail and
                    // image pair below.
                    for (int i = 0; i < CollageAssets.backgroundThumbs1.length; i++) {
                        colorOption = new StickerItem();
                        // Items for the first preset group carry id "0"; the second group's items
                        // carry "1".
                        colorOption.setId("0");
                        colorOption.setAvailable(true);
                        colorOption.setThumbnail(CollageAssets.backgroundThumbs1[i]);
                        colorOption.setImageResource(CollageAssets.backgroundImages1[i]);
                        colorOptions.add(colorOption);
                    }
                    // The item grid takes the category grid's place, and the back button appears
                    // so the user can return to the categories.
                    categoryGrid.setVisibility(View.GONE);
                    itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), colorOptions));
                    itemGrid.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                } else if (position == 3) {
                    // The grid and back button are updated inside the loop, on every pass, ending
                    // in the same state as the first preset group. If backgroundThumbs2 is empty
                    // nothing changes and the category grid stays visible.
                    for (int i = 0; i < CollageAssets.backgroundThumbs2.length; i++) {
                        colorOption = new StickerItem();
                        colorOption.setId("1");
                        colorOption.setAvailable(true);
                        colorOption.setAvailable(true);
                        colorOption.setThumbnail(CollageAssets.backgroundThumbs2[i]);
                        colorOption.setImageResource(CollageAssets.backgroundImages2[i]);
                        colorOptions.add(colorOption);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), colorOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        itemGrid.setOnItemClickListener(new com.jess.ui.b.c() {
            @Override
            public void a(com.jess.ui.b<?> parent, View view, int position, long id) {
                // Every option here is built with available set to true, so each tap applies it.
                // Clearing the drawable first drops any Picasso or URI image; a background colour
                // set by the picker is not cleared and stays under the new image.
                if (colorOptions.get(position).isAvailable()) {
                    blurImage.setImageDrawable(null);
                    blurImage.setImageResource(colorOptions.get(position).getImageResource());
                }
            }
        });
    }

    /**
     * Builds the overlay tab the same way: position 0 clears the overlay with the none drawable
     * and keeps the category grid showing, while positions 1 and 2 list overlay groups. Its item
     * grid listener reads overlayOptions and sets overlayImage, replacing the listener any other
     * tab installed.
     */
    private void showOverlayCategories() {
        overlayCategories.clear();
        overlayOptions.clear();
        for (int i = 0; i < CollageAssets.overlayCategoryIcons.length; i++) {
            categoryItem2 = new CollageItem();
            categoryItem2.setImageResource(CollageAssets.overlayCategoryIcons[i]);
            categoryItem2.setAvailable(true);
            categoryItem2.setId("" + i);
            overlayCategories.add(categoryItem2);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), overlayCategories));
        categoryGrid.setOnItemClickListener(new com.jess.ui.b.c() {
            @Override
            public void a(com.jess.ui.b<?> parent, View view, int position, long id) {
                selectedIdText = (TextView) view.findViewById(R.id.IDText);
                overlayOptions.clear();
                if (position == 0) {
                    overlayImage.setImageResource(R.drawable.none);
                } else if (position == 1) {
                    // As in the background tab, the grid is switched on each loop pass, so an
                    // empty overlayThumbs1 leaves the category grid showing.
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
     * Builds the sticker tab. Positions 0 and 1 fill textureOptions from the two sticker groups,
     * and after any category tap the item grid is shown, so a position beyond 1 shows an empty
     * grid because the list was cleared first. Tapping an item adds a new ImageStickerView to
     * stickerLayout rather than replacing an existing image.
     */
    private void showTextureCategories() {
        textureCategories.clear();
        textureOptions.clear();
        for (int i = 0; i < CollageAssets.stickerCategoryIcons.length; i++) {
            categoryItem3 = new CollageItem();
            categoryItem3.setImageResource(CollageAssets.stickerCategoryIcons[i]);
            categoryItem3.setAvailable(true);
            categoryItem3.setId("" + i);
            textureCategories.add(categoryItem3);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), textureCategories));
        categoryGrid.setOnItemClickListener(new com.jess.ui.b.c() {
            @Override
            public void a(com.jess.ui.b<?> parent, View view, int position, long id) {
                selectedIdText = (TextView) view.findViewById(R.id.IDText);
                textureOptions.clear();
                if (position == 0) {
                    for (int i = 0; i < CollageAssets.stickerThumbs1.length; i++) {
                        textureOption = new StickerItem();
                        textureOption.setId("0");
                        textureOption.setAvailable(true);
                        textureOption.setThumbnail(CollageAssets.stickerThumbs1[i]);
                        textureOption.setImageResource(CollageAssets.stickerImages1[i]);
                        textureOptions.add(textureOption);
                    }
                } else if (position == 1) {
                    for (int i = 0; i < CollageAssets.stickerThumbs2.length; i++) {
                        textureOption = new StickerItem();
                        textureOption.setId("1");
                        textureOption.setAvailable(true);
                        textureOption.setThumbnail(CollageAssets.stickerThumbs2[i]);
                        textureOption.setImageResource(CollageAssets.stickerImages2[i]);
                        textureOptions.add(textureOption);
                    }
                }
                // Unlike the other two tabs, the grid switch happens after the if chain, once per
                // tap, whatever the position.
                categoryGrid.setVisibility(View.GONE);
                itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), textureOptions));
                itemGrid.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }
        });
        itemGrid.setOnItemClickListener(new com.jess.ui.b.c() {
            @Override
            public void a(com.jess.ui.b<?> parent, View view, int position, final long id) {
                // The counter rises on every item tap, even for an option that is not available,
                // so sticker ids can skip numbers; they only need to be distinct within
                // stickerViews.
                stickerCount++;
                if(textureOptions.get(position).isAvailable()) {
                    // New stickers start with their controls hidden and are appended to
                    // stickerViews and stickerLayout together; the tap handler and both save paths
                    // walk stickerViews, so the list and the layout must be updated together.
                    final ImageStickerView stickerView = new ImageStickerView(getApplicationContext());
                    stickerView.setId(stickerCount);
                    stickerView.setControlItemsHidden(true);
                    stickerView.setImageResource(textureOptions.get(position).getImageResource());
                    stickerView.setOnStickerClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View reciever) {
                            // Tapping a sticker whose controls are showing hides them; otherwise
                            // the loops below leave controls on only the tapped sticker and hide
                            // those of every text sticker.
                            if (stickerView.isControlItemsShown()) {
                                stickerView.setControlItemsHidden(true);
                            } else {
                                // show controls only on the tapped sticker and hide them on all others
                                for (int i = 0; i < stickerViews.size(); i++) {
                                    // Matching is by view id, which is the stickerCount value
                                    // assigned when the sticker was created.
                                    if (stickerViews.get(i).getId() == reciever.getId()) {
                                        stickerViews.get(i).setControlItemsHidden(false);
                                        // bringToFront moves the tapped sticker to the top of
                                        // stickerLayout's drawing order, so stickers added later
                                        // no longer cover it.
                                        stickerViews.get(i).bringToFront();
                                    } else {
                                        stickerViews.get(i).setControlItemsHidden(true);
                                    }
                                }
                                for (int i = 0; i < textViews.size(); i++) {
                                    TextStickerView textView = textViews.get(i);
                                    if (textView != null) {
                                        textView.setControlItemsHidden(true);
                                    }
                                }
                            }
                        }
                    });
                    stickerViews.add(stickerView);
                    stickerLayout.addView(stickerView);
                }
            }
        });
    }

    /**
     * Allocates an ARGB_8888 bitmap the size of the view, 4 bytes per pixel, and draws the view
     * into it; a 1080 by 1080 frame needs 1080 × 1080 × 4 = 4,665,600 bytes. A view not yet laid
     * out has width or height 0, and createBitmap then throws IllegalArgumentException. The
     * BitmapDrawable wrapper hands back the same bitmap.
     */
    public Bitmap captureView(View v) {
        Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        v.draw(c);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bm);
        return drawable.getBitmap();
    }

    /**
     * Request code 50 routes the editor's result to the text branch of onActivityResult, which
     * adds a TextStickerView.
     */
    public void openTextEditor() {
        Intent i = new Intent(getApplicationContext(), TextFormatActivity.class);
        startActivityForResult(i, 50);
    }

    /**
     * Closing the colour picker without a choice leaves the background as it was.
     */
    @Override
    public void onDialogDismissed(int dialogId) {

    }

    /**
     * Called by the colour picker. Removing the image drawable lets the new background colour show
     * through, and bgColor records it. dialogId is not checked, so any picker shown from this
     * activity ends here.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        blurImage.setImageDrawable(null);
        blurImage.setBackgroundColor(color);
        bgColor = color;
        blurChanged = true;
    }

    /**
     * Builds the long-press menu for slot position 0 to 3. The order of the strings fixes the
     * value of which: 0 Edit, 1 Change, 2 Set as blur background, 3 Delete, 4 Rotate, so
     * reordering them means reordering the switch. Edit sends the slot's cache file to
     * FilterActivity with request code 11 plus position, and Change reopens the gallery with the
     * slot's request id.
     */
    public void showEditMenu(final int position) {
        List options = new ArrayList();
        options.add("Edit");
        options.add("Change");
        options.add("Set as blur background");
        options.add("Delete");
        options.add("Rotate");
        CharSequence[] items = (CharSequence[]) options.toArray(new String[options.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        if (position == 0) {
                            Intent editIntent = new Intent(getApplicationContext(), FilterActivity.class);
                            editIntent.putExtra("image", cachedPaths[0]);
                            // Example: position 2 sends cachedPaths[2] with code 13, and
                            // onActivityResult copies the result back over that same file and
                            // reloads imageView3.
                            startActivityForResult(editIntent, 11);
                        } else if (position == 1) {
                            Intent editIntent2 = new Intent(getApplicationContext(), FilterActivity.class);
                            editIntent2.putExtra("image", cachedPaths[1]);
                            startActivityForResult(editIntent2, 12);
                        } else if (position == 2) {
                            Intent editIntent3 = new Intent(getApplicationContext(), FilterActivity.class);
                            editIntent3.putExtra("image", cachedPaths[2]);
                            startActivityForResult(editIntent3, 13);
                        } else if (position == 3) {
                            Intent editIntent4 = new Intent(getApplicationContext(), FilterActivity.class);
                            editIntent4.putExtra("image", cachedPaths[3]);
                            startActivityForResult(editIntent4, 14);
                        }
                        break;
                    case 1:
                        if (position == 0) {
                            gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                    .setFunctionConfig(galleryConfig)
                                    .setPauseOnScrollListener(new CropOptions(false, true))
                                    .build();
                            GalleryFinal.init(gallerySession);
                            GalleryFinal.openGallerySingle(gallery1RequestId, galleryConfig, galleryCallback);
                        } else if (position == 1) {
                            gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                    .setFunctionConfig(galleryConfig)
                                    .setPauseOnScrollListener(new CropOptions(false, true))
                                    .build();
                            GalleryFinal.init(gallerySession);
                            GalleryFinal.openGallerySingle(gallery2RequestId, galleryConfig, galleryCallback);
                        } else if (position == 2) {
                            gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                    .setFunctionConfig(galleryConfig)
                                    .setPauseOnScrollListener(new CropOptions(false, true))
                                    .build();
                            GalleryFinal.init(gallerySession);
                            GalleryFinal.openGallerySingle(gallery3RequestId, galleryConfig, galleryCallback);
                        } else if (position == 3) {
                            gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                    .setFunctionConfig(galleryConfig)
                                    .setPauseOnScrollListener(new CropOptions(false, true))
                                    .build();
                            GalleryFinal.init(gallerySession);
                            GalleryFinal.openGallerySingle(gallery4RequestId, galleryConfig, galleryCallback);
                        }
                        break;
                    case 2:
                        // Blurs the slot's cache file into the background. Clearing the drawable
                        // first removes the old background before Picasso loads, and NO_CACHE
                        // keeps an earlier result from being reused after the cache file has been
                        // overwritten. position is used directly as the index, so this case needs
                        // no branch per slot.
                        blurImage.setImageDrawable(null);
                        Picasso.with(getApplicationContext())
                                .load(new File(cachedPaths[position]))
                                .transform(new BlurTransformation(getApplicationContext(), 5, 5))
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(blurImage);
                        break;
                    case 3:
                        // Delete only hides the image view and shows the placeholder; the cache
                        // file and the view's rotation remain, and the hidden slot is left out of
                        // a saved capture because gone views are not drawn.
                        if (position == 0) {
                            imageView1.setVisibility(View.GONE);
                            selectImage1.setVisibility(View.VISIBLE);
                        } else if (position == 1) {
                            imageView2.setVisibility(View.GONE);
                            selectImage2.setVisibility(View.VISIBLE);
                        } else if (position == 2) {
                            imageView3.setVisibility(View.GONE);
                            selectImage3.setVisibility(View.VISIBLE);
                        } else if (position == 3) {
                            imageView4.setVisibility(View.GONE);
                            selectImage4.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 4:
                        rotateImage(position);
                        break;
                    default:
                        break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled editor, filter screen or picker changes
     * nothing. Code 50 adds a text sticker, 10 loads a background from the returned URI, and 11 to
     * 14 copy an edited image back into slots 0 to 3.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 50) {
                if (resultCode == RESULT_OK) {
                    // The editor returns "Text", "Color" and "Font"; a missing Color reads as 0,
                    // which skips setTextColor below.
                    textContent = data.getStringExtra("Text");
                    textColor = data.getIntExtra("Color", 0);
                    fontName = data.getStringExtra("Font");
                    // The new text view gets the next textCount as its id and starts with controls
                    // hidden; it is added to textViews as well as textLayout, because the save
                    // paths and tap handlers walk textViews.
                    final TextStickerView text = new TextStickerView(getApplicationContext());
                    textCount++;
                    text.setId(textCount);
                    text.setText(textContent);
                    if (textColor != 0) {
                        text.setTextColor(textColor);
                    }
                    if (fontName != null) {
                        text.setTextFamily(fontName);
                    }
                    textViews.add(text);
                    text.setControlItemsHidden(true);
                    text.setOnStickerClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View reciever) {
                            // Mirrors the image sticker handler: tapping a text sticker toggles
                            // its own controls and otherwise hides the controls of every other
                            // text sticker and of all image stickers.
                            if (text.isControlItemsShown()) {
                                text.setControlItemsHidden(true);
                            } else {
                                // show controls only on the tapped text and hide them on all others
                                for (int i = 0; i < textViews.size(); i++) {
                                    if (textViews.get(i).getId() == reciever.getId()) {
                                        textViews.get(i).setControlItemsHidden(false);
                                        textViews.get(i).bringToFront();
                                    } else {
                                        textViews.get(i).setControlItemsHidden(true);
                                    }
                                }
                                for (int i = 0; i < stickerViews.size(); i++) {
                                    ImageStickerView stickerView = stickerViews.get(i);
                                    if (stickerView != null) {
                                        stickerView.setControlItemsHidden(true);
                                    }
                                }
                            }
                        }
                    });
                    textLayout.addView(text);
                    // After a text sticker is added the panel is reset to all tabs closed, both
                    // grids hidden and every option list emptied, the same state onPause and
                    // onResume set.
                    cardUnselect1.setVisibility(View.VISIBLE);
                    cardUnselect2.setVisibility(View.VISIBLE);
                    cardUnselect3.setVisibility(View.VISIBLE);
                    cardUnselect4.setVisibility(View.VISIBLE);

                    colorOptions.clear();
                    colorCategories.clear();
                    overlayOptions.clear();
                    overlayCategories.clear();
                    textureOptions.clear();
                    textureCategories.clear();
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.GONE);
                }
            } else if (requestCode == 10) {
                if (resultCode == RESULT_OK) {
                    // The background image arrives as a URI string in the "ImageUri" extra and is
                    // loaded straight into blurImage.
                    String resultUri = data.getStringExtra("ImageUri");
                    Uri uri = Uri.parse(resultUri);
                    blurImage.setImageDrawable(null);
                    blurImage.setImageURI(uri);
                }
            } else if (requestCode == 11) {
                if (resultCode == RESULT_OK) {
                    String resultUri = data.getStringExtra("ImageUri");
                    Uri uri = Uri.parse(resultUri);
                    // The returned URI's path is read as a local file and copied over the slot's
                    // cache file, so later edits, blurs and saves use the filtered version; a
                    // failed copy is only logged and the slot then reloads the unchanged cache
                    // file.
                    String inputPath = uri.getPath();
                    File oldFile = new File(inputPath);
                    String outputPath = cachedPaths[0];
                    File newFile = new File(outputPath);
                    try {
                        cn.finalteam.toolsfinal.io.FileUtils.copyFile(oldFile, newFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    imageView1.setImage(ImageSource.uri(cachedPaths[0]));
                }
            } else if (requestCode == 12) {
                if (resultCode == RESULT_OK) {
                    // Same steps as code 11 for slot 1, copying into cachedPaths[1] and reloading
                    // imageView2.
                    String resultUri = data.getStringExtra("ImageUri");
                    Uri uri = Uri.parse(resultUri);
                    String inputPath = uri.getPath();
                    File oldFile = new File(inputPath);
                    String outputPath = cachedPaths[1];
                    File newFile = new File(outputPath);
                    try {
                        cn.finalteam.toolsfinal.io.FileUtils.copyFile(oldFile, newFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    imageView2.setImage(ImageSource.uri(cachedPaths[1]));
                }
            } else if (requestCode == 13) {
                if (resultCode == RESULT_OK) {
                    // Same steps as code 11 for slot 2, copying into cachedPaths[2] and reloading
                    // imageView3.
                    String resultUri = data.getStringExtra("ImageUri");
                    Uri uri = Uri.parse(resultUri);
                    String inputPath = uri.getPath();
                    File oldFile = new File(inputPath);
                    String outputPath = cachedPaths[2];
                    File newFile = new File(outputPath);
                    try {
                        cn.finalteam.toolsfinal.io.FileUtils.copyFile(oldFile, newFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    imageView3.setImage(ImageSource.uri(cachedPaths[2]));
                }
            } else if (requestCode == 14) {
                if (resultCode == RESULT_OK) {
                    // Same steps as code 11 for slot 3, copying into cachedPaths[3] and reloading
                    // imageView4.
                    String resultUri = data.getStringExtra("ImageUri");
                    Uri uri = Uri.parse(resultUri);
                    String inputPath = uri.getPath();
                    File oldFile = new File(inputPath);
                    String outputPath = cachedPaths[3];
                    File newFile = new File(outputPath);
                    try {
                        cn.finalteam.toolsfinal.io.FileUtils.copyFile(oldFile, newFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    imageView4.setImage(ImageSource.uri(cachedPaths[3]));
                }
            }
        }
    }

    /**
     * Back never falls through to super, so the activity closes only through the dialog's buttons;
     * while saved is false the dialog offers Save or Exit, and otherwise back does nothing.
     */
    @Override
    public void onBackPressed() {
        if (!saved) {
            // 3 is the warning dialog style
            final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(FourCollageFrame.this, SweetAlertDialog.WARNING_TYPE);
            sweetAlertDialog.setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file!")
                    .setConfirmText("Save")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog save) {
                            // Same capture steps as saveCollage: handles hidden, frame captured,
                            // written under PIPCollage with a per-second file name, then scanned.
                            for (int i = 0; i < stickerViews.size(); i++) {
                                ImageStickerView stickerView = stickerViews.get(i);
                                if (stickerView != null) {
                                    stickerView.setControlItemsHidden(true);
                                }
                            }
                            for (int i = 0; i < textViews.size(); i++) {
                                TextStickerView textView = textViews.get(i);
                                if (textView != null) {
                                    textView.setControlItemsHidden(true);
                                }
                            }
                            FileOutputStream fos = null;
                            Bitmap bm = captureView(fullImageLayout);
                            Date now = new Date();
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                            String imagePath = simpleDateFormat.format(now);
                            final String path = Environment.getExternalStorageDirectory() + "/PIPCollage/" + imagePath + ".jpeg";
                            try {
                                // Creating the folder inside the try means a failed open shows the
                                // toast and returns, leaving the dialog open in its warning state.
                                new File(path).getParentFile().mkdirs();
                                fos = new FileOutputStream(path);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
                                return;
                            }
                            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            File savedFile = new File(path);
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(savedFile));
                            sendBroadcast(intent);
                            Toast.makeText(getApplicationContext(), "Image Saved in " + savedFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
                            // The confirmed dialog is reused: its text and buttons are replaced
                            // and its type switched, so the same window now offers Share or Not
                            // now. Both buttons finish the activity, but only Share starts
                            // ShareActivitySingle with the saved path.
                            save.setTitleText("Image Saved")
                                    .setContentText("Share Image?")
                                    .setConfirmText("Share")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog dialog) {
                                            save.cancel();
                                            Intent shareIntent = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                            shareIntent.putExtra("ImagePath", path);
                                            startActivity(shareIntent);
                                            finish();
                                            if (interstitialAd.isLoaded()) {
                                                interstitialAd.show();
                                                loadInterstitialAd();
                                            }
                                        }
                                    })
                                    .setCancelText("Not now")
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog dialog) {
                                            finish();
                                            if (interstitialAd.isLoaded()) {
                                                interstitialAd.show();
                                                loadInterstitialAd();
                                            }
                                        }
                                    })
                                    // switch the dialog to the success style
                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        }
                    })
                    .setCancelText("Exit")
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        // Exit closes the screen without saving; the interstitial is shown only if
                        // it has already loaded, and a new one is then requested.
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
     * The menu from R.menu.save supplies the save item handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    /**
     * The save item runs saveCollage and then returns false; any other item goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save:
                saveCollage();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return false;
    }

    /**
     * Sets up the screen in a fixed order: full-screen flags before super.onCreate and
     * setContentView, the layout chosen by "Position", views bound before listeners and before
     * PreloadTask is constructed, then ads, gallery settings and the slot handlers. The four
     * request ids are set after the preload task starts, which is enough because they are read
     * only in gallery callbacks that follow a user tap.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to precede setContentView, or the platform throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(frameLayouts[getIntent().getIntExtra("Position", 0)]);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photo Collage");

        bindViews();
        setupClickListeners();

        //Admob
        AdView mAdView = (AdView) findViewById(R.id.adView);
        // The banner uses a plain request with no test device, unlike loadInterstitialAd.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Prepare the full interstitial ad
        interstitialAd = new InterstitialAd(this);
        // The interstitial's unit id comes from a string resource; the first load starts here so
        // an ad may be ready when the user saves or leaves.
        interstitialAd.setAdUnitId(getString(R.string.full_ad_unit_id));
        loadInterstitialAd();


        //initialization
        imagePaths = getIntent().getStringArrayExtra("Path");
        // backgroundBlurLayer gets a fixed image from CollageAssets and is not changed anywhere
        // else in this class.
        backgroundBlurLayer.setImageResource(CollageAssets.blurLayerImage);
        new PreloadTask().execute();
        // Slot n, counted from 1, uses n times 1000, which is how galleryCallback tells the four
        // slots apart.
        gallery1RequestId = 1000;
        gallery2RequestId = 2000;
        gallery3RequestId = 3000;
        gallery4RequestId = 4000;
        // Created here, before any gallery result can come back, because both callbacks clear and
        // refill it.
        photoList = new ArrayList<>();
        photoList.clear();
        // All tabs start closed; onResume then applies the same closed state to the grids and
        // unselect cards.
        cardSelect1.setVisibility(View.GONE);
        cardSelect2.setVisibility(View.GONE);
        cardSelect3.setVisibility(View.GONE);
        cardSelect4.setVisibility(View.GONE);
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
        // Each gallery launch builds its own new CropOptions(false, true) for
        // setPauseOnScrollListener instead of passing this field.
        cropOptions = new CropOptions(false, true);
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
        // Four separate Animation objects are loaded from the same resource, so the tab icons and
        // the text card can run the jump independently; cardAnimation's listener is replaced on
        // every text-card tap.
        stickerAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        cardAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        bgAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        overlayAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);

        // Each placeholder opens the single-pick gallery with its slot's request id, so the result
        // lands in that slot's branch of galleryCallback. Example: tapping selectImage3 uses 3000
        // and fills imageView3.
        selectImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                        .setFunctionConfig(galleryConfig)
                        .setPauseOnScrollListener(new CropOptions(false, true))
                        .build();
                GalleryFinal.init(gallerySession);
                GalleryFinal.openGallerySingle(gallery1RequestId, galleryConfig, galleryCallback);
            }
        });
        selectImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                        .setFunctionConfig(galleryConfig)
                        .setPauseOnScrollListener(new CropOptions(false, true))
                        .build();
                GalleryFinal.init(gallerySession);
                GalleryFinal.openGallerySingle(gallery2RequestId, galleryConfig, galleryCallback);

            }
        });
        selectImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                        .setFunctionConfig(galleryConfig)
                        .setPauseOnScrollListener(new CropOptions(false, true))
                        .build();
                GalleryFinal.init(gallerySession);
                GalleryFinal.openGallerySingle(gallery3RequestId, galleryConfig, galleryCallback);
            }
        });
        selectImage4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                        .setFunctionConfig(galleryConfig)
                        .setPauseOnScrollListener(new CropOptions(false, true))
                        .build();
                GalleryFinal.init(gallerySession);
                GalleryFinal.openGallerySingle(gallery4RequestId, galleryConfig, galleryCallback);
            }
        });
        // One detector per slot, each calling showEditMenu with its own index, so a long press
        // opens the menu for the slot that was pressed.
        final GestureDetector detector0 = new GestureDetector(FourCollageFrame.this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showEditMenu(0);
            }
        });
        final GestureDetector detector1 = new GestureDetector(FourCollageFrame.this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showEditMenu(1);
            }
        });
        final GestureDetector detector2 = new GestureDetector(FourCollageFrame.this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showEditMenu(2);
            }
        });
        final GestureDetector detector3 = new GestureDetector(FourCollageFrame.this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showEditMenu(3);
            }
        });
        imageView1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning the detector's result lets the platform run the view's own
                // onTouchEvent whenever the detector reports it did not handle an event.
                return detector0.onTouchEvent(event);
            }
        });
        imageView2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector1.onTouchEvent(event);
            }
        });
        imageView3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector2.onTouchEvent(event);
            }
        });
        imageView4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector3.onTouchEvent(event);
            }
        });
        // Replaces the back button listener installed by setupClickListeners, so this one is what
        // runs; the two bodies are the same.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (cardSelect1.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showColorCategories();
                } else if (cardSelect2.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showOverlayCategories();
                } else if (cardSelect3.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showTextureCategories();
                }
            }
        });
    }

    /**
     * Closes every tab, empties the option lists and hides both grids before super.onPause, so
     * returning from the gallery, filter, text or share screens shows the panel closed.
     */
    @Override
    protected void onPause() {
        cardUnselect1.setVisibility(View.VISIBLE);
        cardUnselect2.setVisibility(View.VISIBLE);
        cardUnselect3.setVisibility(View.VISIBLE);
        cardUnselect4.setVisibility(View.VISIBLE);
        cardSelect1.setVisibility(View.GONE);
        cardSelect2.setVisibility(View.GONE);
        cardSelect3.setVisibility(View.GONE);
        cardSelect4.setVisibility(View.GONE);
        colorOptions.clear();
        colorCategories.clear();
        overlayCategories.clear();
        overlayOptions.clear();
        textureOptions.clear();
        textureCategories.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onPause();
    }

    /**
     * Applies the same closed state as onPause; at launch this runs after onCreate, which is where
     * the grids and back button are first hidden.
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

        colorOptions.clear();
        colorCategories.clear();
        overlayCategories.clear();
        overlayOptions.clear();
        textureOptions.clear();
        textureCategories.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onResume();
    }
}
