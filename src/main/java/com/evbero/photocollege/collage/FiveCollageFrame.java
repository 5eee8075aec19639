/*
 * Runs a five-photo collage editor. onCreate inflates one of eight frame layouts chosen by the
 * "Position" extra, and CopyImagesTask copies the incoming "Path" files into five fixed temp JPEGs
 * that feed the five SubsamplingScaleImageView slots. Long-pressing a slot opens showPhotoOptions,
 * whose edit, change and blur actions read or rewrite those temp files through onActivityResult
 * and the gallery callbacks. Four bottom cards switch between background, overlay and sticker
 * panels that share categoryGrid, itemGrid and backButton, and a fourth card opens
 * TextFormatActivity for text stickers. Saving draws fullImageLayout into a JPEG under PIPCollage
 * and passes its path to ShareActivitySingle.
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
 * Also serves as the listener for the color picker dialog opened from background category 1:
 * onColorSelected receives the chosen color, while onDialogDismissed does nothing.
 */
public class FiveCollageFrame extends AppCompatActivity implements afzkl.development.colorpickerview.dialog.ColorPickerDialogFragment.ColorPickerDialogListener {
    String[] imagePaths;
    /**
     * Indexed by the int "Position" intent extra in onCreate, so valid positions are 0 to 7, and a
     * missing extra gives 0 and the first layout. Each layout needs the ids that bindViews and
     * onCreate look up, since the results are used without null checks.
     */
    public Integer[] frameLayouts = {
            R.layout.five_collage_frame1,
            R.layout.five_collage_frame2,
            R.layout.five_collage_frame3,
            R.layout.five_collage_frame4,
            R.layout.five_collage_frame5,
            R.layout.five_collage_frame6,
            R.layout.five_collage_frame7,
            R.layout.five_collage_frame8
    };
    /**
     * Created and first loaded in onCreate. After a save or exit it is shown only if a load has
     * completed, and loadInterstitialAd then requests the next one.
     */
    InterstitialAd interstitialAd;

    ImageLoader photoLoader;

    FunctionConfig galleryConfig;
    ThemeConfig themeConfig;
    cn.finalteam.galleryfinal.CoreConfig gallerySession;
    CropOptions pickerOptions;

    Animation bounceAnim;

    /**
     * Last color delivered to onColorSelected, stored together with colorChanged = true; 0 until a
     * color is chosen.
     */
    int selectedColor = 0;

    ImageView noTextBackgroundIcon, noTextOverlayIcon, noTextStickerIcon;
    ImageView textBackgroundIcon, textOverlayIcon, textStickerIcon;

    Animation stickerAnim, backgroundAnim, overlayAnim;

    Toolbar toolbar;

    private TwoWayGridView categoryGrid, itemGrid;
    TextView selectedIdText;

    /**
     * Bound in onCreate for this instance.
     */
    private ImageView backButton;

    /**
     * Each panel has a select/unselect pair. When selectCardN is visible, that panel is the active
     * one, and the back button and unselect handlers test these visibilities to decide which
     * category list to rebuild. Card 4 has no panel of its own and opens the text editor instead.
     */
    LinearLayout selectCard1, unselectCard1, selectCard2, unselectCard2, selectCard3, unselectCard3, selectCard4, unselectCard4;

    CollageItem backgroundItem, overlayItem, textItem;

    StickerItem backgroundSticker, overlaySticker, textSticker;

    /**
     * Backing lists for categoryGrid (CollageItem) and itemGrid (StickerItem), one pair per panel.
     * They are cleared and rebuilt on each panel switch and emptied again by onPause, onResume and
     * a text-sticker result, so itemGrid positions only match the list built by the latest
     * load*Categories call.
     */
    private ArrayList<CollageItem> backgroundItems = new ArrayList<>();
    private ArrayList<StickerItem> backgroundStickers = new ArrayList<>();

    private ArrayList<CollageItem> overlayItems = new ArrayList<>();
    private ArrayList<StickerItem> overlayStickers = new ArrayList<>();

    private ArrayList<CollageItem> textItems = new ArrayList<>();
    private ArrayList<StickerItem> textStickers = new ArrayList<>();

    private ArrayList<String> extraList1 = new ArrayList<>();
    private ArrayList<String> extraList2 = new ArrayList<>();
    private ArrayList<String> extraList3 = new ArrayList<>();
    private ArrayList<String> extraList4 = new ArrayList<>();
    private ArrayList<String> extraList5 = new ArrayList<>();
    private ArrayList<String> extraList6 = new ArrayList<>();
    private ArrayList<String> extraList7 = new ArrayList<>();
    private ArrayList<String> extraList8 = new ArrayList<>();
    private ArrayList<String> extraList9 = new ArrayList<>();
    private ArrayList<String> extraList10 = new ArrayList<>();
    private ArrayList<String> extraList11 = new ArrayList<>();
    private ArrayList<String> extraList12 = new ArrayList<>();
    private ArrayList<String> extraList13 = new ArrayList<>();
    private ArrayList<String> extraList14 = new ArrayList<>();
    private ArrayList<String> extraList15 = new ArrayList<>();
    private ArrayList<String> extraList16 = new ArrayList<>();
    private ArrayList<String> extraList17 = new ArrayList<>();
    private ArrayList<String> extraList18 = new ArrayList<>();
    private ArrayList<String> extraList19 = new ArrayList<>();
    private ArrayList<String> extraList20 = new ArrayList<>();
    private ArrayList<String> extraList21 = new ArrayList<>();

    /**
     * Fixed working copies for the five slots: index i backs photoViewN with N = i + 1, e.g. index
     * 2 is IMG3.jpeg for photoView3. CopyImagesTask, the pick callback, FilterActivity results
     * (codes 11 to 15) and the blur option all read or overwrite these paths, so a slot's picture
     * lives in its file rather than in memory.
     */
    String[] tempImagePaths = {

            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG1.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG2.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG3.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG4.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG5.jpeg",
    };


    /**
     * The five photo slots. Each is filled from its temp file, and long-pressing one opens
     * showPhotoOptions with its 0-based index.
     */
    SubsamplingScaleImageView photoView1, photoView2, photoView3, photoView4, photoView5;
    /**
     * These views belong to this instance; bindViews binds them in onCreate.
     */
    private ImageView blurView;
    /**
     * Tap targets shown in a slot with no photo. Clicking one opens the gallery with that slot's
     * pick request code, and a successful pick hides it again.
     */
    private ImageView placeholder1, placeholder2, placeholder3, placeholder4, placeholder5;

    /**
     * Image drawn by the overlay panel; overlay category 0 puts R.drawable.none in it.
     */
    private ImageView overlayView;

    /**
     * textLayout receives TextStickerViews from the text editor result, stickerLayout receives
     * ImageStickerViews from the sticker panel, and fullImageLayout is the view captured into the
     * saved bitmap. processLayout shows the spinning gears while CopyImagesTask runs.
     */
    FrameLayout textLayout;
    FrameLayout stickerLayout;
    RelativeLayout fullImageLayout;
    RelativeLayout processLayout;

    ImageView smallGear, bigGear;

    /**
     * Request codes for the five gallery picks, set to 1000 to 5000 in onCreate. They are boxed
     * Integers compared with the callback's int, so they must be assigned before any pick result
     * arrives.
     */
    Integer pickRequest1, pickRequest2, pickRequest3, pickRequest4, pickRequest5;

    /**
     * Incremented on each sticker item tap and used as the new sticker's view id, so ids within
     * imageStickerViews start at 1 and do not repeat; textStickerCounter does the same for text
     * stickers. The two sequences are separate, so an image sticker and a text sticker can share
     * an id. The click handlers only compare ids within their own list, so this causes no mix-up.
     */
    int imageStickerCounter = 0;

    int textStickerCounter = 0;

    /**
     * Every sticker added to the layouts is also kept here. The click handlers use these lists to
     * hide other stickers' controls, and both save paths use them to hide all controls before
     * capture.
     */
    private ArrayList<ImageStickerView> imageStickerViews = new ArrayList<>();
    private ArrayList<TextStickerView> textStickerViews = new ArrayList<>();

    /**
     * Values copied from the last TextFormatActivity result (request 50). stickerColor 0 and
     * stickerFont null mean the new view keeps its defaults.
     */
    String stickerText = null;
    String stickerFont = null;
    int stickerColor = 0;
    ImageView backgroundBlurLayer;
    /**
     * Set to true when a color is chosen in the picker and reset to false when a gallery image is
     * loaded as the background.
     */
    Boolean colorChanged = false;

    /**
     * Read by onBackPressed: the save/exit dialog appears only while this is false.
     */
    Boolean isSaved = false;

    /**
     * Handles the results of the five slot picks. For the slot whose code matches, it decodes the
     * first chosen photo, re-encodes it as JPEG into that slot's temp file and reloads the slot
     * from that file, so later edit and blur actions see the new picture. A failed decode or file
     * open shows a toast and leaves the slot unchanged.
     */
    private GalleryFinal.OnHanlderResultCallback photoPickCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // Gallery errors are shown to the user as a toast carrying the library's message.
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            // selectedPhotos is refilled with this result; only element 0 is used below.
            selectedPhotos.clear();
            selectedPhotos.addAll(resultList);
            String imagePath = selectedPhotos.get(0).getPhotoPath();
            // requestCode is compared against the boxed pickRequest fields by unboxing them; e.g.
            // 3000 selects the IMG3.jpeg / photoView3 branch.
            if (requestCode == pickRequest1) {
                if (resultList != null) {
                    // The full image is decoded into memory. A null bitmap means the file could
                    // not be decoded, and the method returns before the temp file is touched.
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The hidden temp directory is created when it is missing so the
                    // FileOutputStream below can open; mkdir creates only that last directory
                    // level.
                    String path = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File pathFile = new File(path);
                    if (!pathFile.exists()) {
                        pathFile.mkdir();
                    }
                    File file = new File(path + File.separator + "IMG1.jpeg");
                    FileOutputStream outputStream = null;
                    try {
                        outputStream = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Whatever format the picked file had, the slot file becomes a JPEG at quality
                    // 100, matching the .jpeg name the rest of the code reads.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    placeholder1.setVisibility(View.GONE);
                    photoView1.setVisibility(View.VISIBLE);
                    // recycle clears the previously loaded image, so setImage starts a fresh load
                    // from the rewritten file at the same path.
                    photoView1.recycle();
                    photoView1.setImage(ImageSource.uri(tempImagePaths[0]));
                }
            } else if (requestCode == pickRequest2) {
                if (resultList != null) {
                    FileOutputStream outputStream = null;
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String path = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File pathFile = new File(path);
                    if (!pathFile.exists()) {
                        pathFile.mkdir();
                    }
                    File file = new File(path + File.separator + "IMG2.jpeg");
                    try {
                        outputStream = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    placeholder2.setVisibility(View.GONE);
                    photoView2.setVisibility(View.VISIBLE);
                    photoView2.recycle();
                    photoView2.setImage(ImageSource.uri(tempImagePaths[1]));
                }
            } else if (requestCode == pickRequest3) {
                if (resultList != null) {
                    FileOutputStream outputStream = null;
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String path = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File pathFile = new File(path);
                    if (!pathFile.exists()) {
                        pathFile.mkdir();
                    }
                    File file = new File(path + File.separator + "IMG3.jpeg");
                    try {
                        outputStream = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    placeholder3.setVisibility(View.GONE);
                    photoView3.setVisibility(View.VISIBLE);
                    photoView3.recycle();
                    photoView3.setImage(ImageSource.uri(tempImagePaths[2]));
                }
            }
            else if (requestCode == pickRequest4) {
            if (resultList != null) {
                FileOutputStream outputStream = null;
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                if (bitmap == null) {
                    Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                    return;
                }
                String path = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                File pathFile = new File(path);
                if (!pathFile.exists()) {
                    pathFile.mkdir();
                }
                File file = new File(path + File.separator + "IMG4.jpeg");
                try {
                    outputStream = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                    return;
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                placeholder4.setVisibility(View.GONE);
                photoView4.setVisibility(View.VISIBLE);
                photoView4.recycle();
                photoView4.setImage(ImageSource.uri(tempImagePaths[3]));
            }
        }
            else if (requestCode == pickRequest5) {
            if (resultList != null) {
                FileOutputStream outputStream = null;
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                if (bitmap == null) {
                    Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                    return;
                }
                String path = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                File pathFile = new File(path);
                if (!pathFile.exists()) {
                    pathFile.mkdir();
                }
                File file = new File(path + File.separator + "IMG5.jpeg");
                try {
                    outputStream = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                    return;
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                placeholder5.setVisibility(View.GONE);
                photoView5.setVisibility(View.VISIBLE);
                photoView5.recycle();
                photoView5.setImage(ImageSource.uri(tempImagePaths[4]));
            }
        }
        }
    };
    /**
     * Request code for choosing a background image from the gallery. It differs from the slot
     * codes, the FilterActivity codes and 50.
     */
    private static int blurRequestCode = 150;

    /**
     * Loads the picked gallery image straight into blurView as the collage background, without
     * copying it to a temp file.
     */
    private GalleryFinal.OnHanlderResultCallback blurPickCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            selectedPhotos.clear();
            selectedPhotos.addAll(resultList);
            String imagePath = selectedPhotos.get(0).getPhotoPath();
            if (requestCode == blurRequestCode) {
                if (resultList != null) {
                    // MemoryPolicy.NO_CACHE skips Picasso's memory cache lookup, so the file is
                    // read from disk each time.
                    Picasso.with(getApplicationContext()).load(new File(imagePath)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurView);
                    // The gallery image now fills the background, so the picked color no longer
                    // counts as the current background.
                    colorChanged = false;
                }
            }
        }
    };

    /**
     * Created in onCreate and reused by both gallery callbacks as a scratch list holding the
     * latest result.
     */
    private List<PhotoInfo> selectedPhotos;

    /**
     * position is a slot index from 0 to 4. Orientation advances by 90 degrees and wraps: 0 → 90 →
     * 180 → 270, and 270 gives (270 + 90) % 360 = 0.
     */
    private void rotateImage(int position) {
        SubsamplingScaleImageView[] photoViews = {photoView1, photoView2, photoView3, photoView4, photoView5};
        int angle = photoViews[position].getOrientation();
        photoViews[position].setOrientation((angle + 90) % 360);
    }

    /**
     * Wires the back button and the card pairs. The cards act as tabs: tapping an unselected card
     * makes its panel active, rebuilds categoryGrid for it and sets every other card to its
     * unselected look, while tapping the selected card collapses the panel. Must run after
     * bindViews, since it dereferences the bound views at once.
     */
    private void setupClickListeners() {

        // Goes from itemGrid back to categoryGrid for whichever panel is active, judged by which
        // selectCard is visible. Reloading that panel's categories also resets categoryGrid's
        // adapter and both grid click listeners.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    loadBackgroundCategories();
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

        // Collapses the background panel: both grids and the back button are hidden and every
        // unselected card shows.
        selectCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noTextBackgroundIcon.startAnimation(backgroundAnim);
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
            public void onClick(View v) {
                noTextOverlayIcon.startAnimation(overlayAnim);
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
            public void onClick(View v) {
                noTextStickerIcon.startAnimation(stickerAnim);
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

        // Activates the background panel. The other panels' icons animate only if their panel was
        // active before. The category grid is then rebuilt and the other cards are reset to
        // unselected.
        unselectCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectCard2.getVisibility() == View.VISIBLE) {
                    noTextOverlayIcon.startAnimation(overlayAnim);
                }
                if (selectCard3.getVisibility() == View.VISIBLE) {
                    noTextStickerIcon.startAnimation(stickerAnim);
                }
                textBackgroundIcon.startAnimation(backgroundAnim);
                unselectCard1.setVisibility(View.GONE);
                selectCard1.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                loadBackgroundCategories();
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard2.setVisibility(View.GONE);
                selectCard3.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
            }
        });

        // Activates the overlay panel in the same way as unselectCard1, loading overlay categories
        // instead.
        unselectCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noTextOverlayIcon.startAnimation(overlayAnim);
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    noTextBackgroundIcon.startAnimation(backgroundAnim);
                }
                if (selectCard3.getVisibility() == View.VISIBLE) {
                    noTextStickerIcon.startAnimation(stickerAnim);
                }
                textOverlayIcon.startAnimation(overlayAnim);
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

        // Activates the sticker panel in the same way, loading sticker categories into
        // categoryGrid.
        unselectCard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textStickerIcon.startAnimation(stickerAnim);
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    noTextBackgroundIcon.startAnimation(backgroundAnim);
                }
                if (selectCard2.getVisibility() == View.VISIBLE) {
                    noTextOverlayIcon.startAnimation(overlayAnim);
                }
                unselectCard3.setVisibility(View.GONE);
                selectCard3.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                loadTextCategories();
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard2.setVisibility(View.GONE);
                selectCard1.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
            }
        });

        // Card 4 bounces and opens the text editor only once the animation ends. Before the editor
        // opens, the other cards are reset to unselected.
        unselectCard4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unselectCard4.startAnimation(bounceAnim);
                // The listener is set on each click and replaces the previous one, so bounceAnim
                // carries exactly one end action. It is attached right after startAnimation, which
                // is early enough because the animation advances on later frames.
                bounceAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The item grid is closed and the category grid reopened only when both
                        // grids are visible.
                        if (itemGrid.getVisibility() == View.VISIBLE&&categoryGrid.getVisibility() == View.VISIBLE) {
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
     * Looks up every view this activity uses in the inflated frame layout. Must run after
     * setContentView and before setupClickListeners and the construction of CopyImagesTask, which
     * read these fields.
     */
    private void bindViews() {
        photoView1 = (SubsamplingScaleImageView) findViewById(R.id.img_main1);
        photoView2 = (SubsamplingScaleImageView) findViewById(R.id.img_main2);
        photoView3 = (SubsamplingScaleImageView) findViewById(R.id.img_main3);
        photoView4 = (SubsamplingScaleImageView) findViewById(R.id.img_main4);
        photoView5 = (SubsamplingScaleImageView) findViewById(R.id.img_main5);

        blurView = (ImageView) findViewById(R.id.img_blur);
        placeholder1 = (ImageView) findViewById(R.id.img_main_select1);
        placeholder2 = (ImageView) findViewById(R.id.img_main_select2);
        placeholder3 = (ImageView) findViewById(R.id.img_main_select3);
        placeholder4 = (ImageView) findViewById(R.id.img_main_select4);
        placeholder5 = (ImageView) findViewById(R.id.img_main_select5);

        overlayView = (ImageView) findViewById(R.id.Overlay);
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

        backgroundBlurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        textLayout = (FrameLayout) findViewById(R.id.TextLayout);
        stickerLayout = (FrameLayout) findViewById(R.id.StickerLayout);
        processLayout = (RelativeLayout) findViewById(R.id.processLout);
        bigGear = (ImageView) findViewById(R.id.bigGear);
        smallGear = (ImageView) findViewById(R.id.smallGear);
        noTextStickerIcon = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        textStickerIcon = (ImageView) findViewById(R.id.ImageWithTextSticker);
        noTextBackgroundIcon = (ImageView) findViewById(R.id.ImageWithoutTextBackground);
        textBackgroundIcon = (ImageView) findViewById(R.id.ImageWithTextBackground);
        noTextOverlayIcon = (ImageView) findViewById(R.id.ImageWithoutTextOverlay);
        textOverlayIcon = (ImageView) findViewById(R.id.ImageWithTextOverlay);
    }

    /**
     * Saves the visible collage to external storage, broadcasts it to the media scanner and opens
     * the share screen. If the file cannot be opened a toast says so; any other IOException is
     * only printed. Either way the activity stays open.
     */
    private void saveCollage() {

        // Sticker control items are hidden first, so the capture shows only the stickers
        // themselves.
        for (int i = 0; i < imageStickerViews.size(); i++) {
            ImageStickerView imageStickerView = imageStickerViews.get(i);
            if (imageStickerView != null) {
                imageStickerView.setControlItemsHidden(true);
            }
        }

        for (int i = 0; i < textStickerViews.size(); i++) {
            TextStickerView textStickerView = textStickerViews.get(i);
            if (textStickerView != null) {
                textStickerView.setControlItemsHidden(true);
            }
        }

        Bitmap savedBitmap = null;
        FileOutputStream outputStream = null;
        try {
            // Draws fullImageLayout as it is currently on screen, so the output size equals the
            // layout's pixel size.
            savedBitmap = captureView(fullImageLayout);
            Date date = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            // The name has one-second resolution, so two saves within the same second write to the
            // same file. The PIPCollage directory is created if absent; if the stream still cannot
            // open, the catch below ends the save with a toast.
            String path = Environment.getExternalStorageDirectory() + "/PIPCollage/" + formatter.format(date) + ".jpeg";
            new File(path).getParentFile().mkdirs();
            outputStream = new FileOutputStream(path);

            // Written at JPEG quality 100; the stream is closed before the file is announced to
            // the media scanner.
            savedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();

            File file = new File(path);

            // Asks the media scanner to index the new file so gallery apps can list it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            sendBroadcast(intent);

            Toast.makeText(getApplicationContext(), "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
            Intent shareIntent = new Intent(getApplicationContext(), ShareActivitySingle.class);
            shareIntent.putExtra("ImagePath", path);
            startActivity(shareIntent);
            // The activity finishes first. The interstitial is shown only if a load has completed,
            // and a new load is then requested.
            finish();
            if(interstitialAd.isLoaded()){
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
     * Builds a request that marks the emulator as a test device and starts loading. interstitialAd
     * must already exist, so onCreate creates it before the first call.
     */
    private void loadInterstitialAd(){
        AdRequest adRequest1 = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        interstitialAd.loadAd(adRequest1);
    }
    /**
     * Fills categoryGrid with background categories and installs handlers on both grids for the
     * background panel. Category 0 opens the gallery, 1 opens the color picker, and 2 and 3 list
     * built-in backgrounds in itemGrid.
     */
    private void loadBackgroundCategories() {
        backgroundItems.clear();
        backgroundStickers.clear();
        for (int i = 0; i < CollageAssets.backgroundCategoryIcons.length; i++) {
            backgroundItem = new CollageItem();
            backgroundItem.setImageResource(CollageAssets.backgroundCategoryIcons[i]);
            backgroundItem.setAvailable(true);
            // The id is the category index as text, e.g. "2" for the third icon.
            backgroundItem.setId(i + "");
            backgroundItems.add(backgroundItem);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), backgroundItems));
        categoryGrid.setOnItemClickListener(new com.jess.ui.b.c() {

            public void a(com.jess.ui.b<?> parent, View view, int position, long id) {
                selectedIdText = (TextView) view.findViewById(R.id.IDText);
                backgroundStickers.clear();
                // A fresh CoreConfig is built and passed to GalleryFinal.init before each open.
                // The result comes back through blurPickCallback with blurRequestCode.
                if (position == 0) {
                    gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), photoLoader, themeConfig).setFunctionConfig(galleryConfig).setPauseOnScrollListener(new CropOptions(false, true)).build();
                    GalleryFinal.init(gallerySession);
                    GalleryFinal.openGallerySingle(blurRequestCode, galleryConfig, blurPickCallback);
                } else if (position == 1) {
                    afzkl.development.colorpickerview.dialog.ColorPickerDialogFragment colorPickerDialog = afzkl.development.colorpickerview.dialog.ColorPickerDialogFragment.newInstance(0, null, null, Color.BLACK, true);
                    colorPickerDialog.setStyle(DialogFragment.STYLE_NORMAL, android.support.design.R.style.Theme_AppCompat_Light_Dialog);
                    colorPickerDialog.show(getFragmentManager(), "d");
                } else if (position == 2) {
                    for (int i = 0; i < CollageAssets.backgroundThumbs1.length; i++) {
                        backgroundSticker = new StickerItem();
                        backgroundSticker.setId("0");
                        backgroundSticker.setAvailable(true);
                        backgroundSticker.setThumbnail(CollageAssets.backgroundThumbs1[i]);
                        backgroundSticker.setImageResource(CollageAssets.backgroundImages1[i]);
                        backgroundStickers.add(backgroundSticker);
                    }
                    categoryGrid.setVisibility(View.GONE);
                    itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), backgroundStickers));
                    itemGrid.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                } else if (position == 3) {
                    for (int i = 0; i < CollageAssets.backgroundThumbs2.length; i++) {
                        backgroundSticker = new StickerItem();
                        backgroundSticker.setId("1");
                        backgroundSticker.setAvailable(true);
                        backgroundSticker.setThumbnail(CollageAssets.backgroundThumbs2[i]);
                        backgroundSticker.setImageResource(CollageAssets.backgroundImages2[i]);
                        backgroundStickers.add(backgroundSticker);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), backgroundStickers));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Replaces any item listener set by another panel, so itemGrid positions index
        // backgroundStickers until another load*Categories call installs its own listener.
        itemGrid.setOnItemClickListener(new com.jess.ui.b.c() {
            public void a(com.jess.ui.b<?> parent, View view, int position, long id) {
                if (backgroundStickers.get(position).isAvailable() == true) {
                    // Clearing the drawable first drops a gallery image loaded by Picasso. A color
                    // set by onColorSelected stays as the view's background behind the new image.
                    blurView.setImageDrawable(null);
                    blurView.setImageResource(backgroundStickers.get(position).getImageResource());
                }
            }

        });
    }

    /**
     * Same structure as loadBackgroundCategories for the overlay panel, writing to overlayView
     * instead of blurView. Category 0 shows the none drawable, and 1 and 2 list overlay images.
     */
    private void loadOverlayCategories() {
        overlayItems.clear();
        overlayStickers.clear();
        for (int i = 0; i < CollageAssets.overlayCategoryIcons.length; i++) {
            overlayItem = new CollageItem();
            overlayItem.setImageResource(CollageAssets.overlayCategoryIcons[i]);
            overlayItem.setAvailable(true);
            overlayItem.setId(i + "");
            overlayItems.add(overlayItem);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), overlayItems));
        categoryGrid.setOnItemClickListener(new com.jess.ui.b.c() {

            public void a(com.jess.ui.b<?> parent, View view, int position, long id) {
                selectedIdText = (TextView) view.findViewById(R.id.IDText);
                overlayStickers.clear();
                if (position == 0) {
                    // Shows R.drawable.none in place of an overlay and leaves itemGrid as it is.
                    overlayView.setImageResource(R.drawable.none);
                } else if (position == 1) {
                    for (int i = 0; i < CollageAssets.overlayThumbs1.length; i++) {
                        overlaySticker = new StickerItem();
                        overlaySticker.setId("0");
                        overlaySticker.setAvailable(true);
                        overlaySticker.setThumbnail(CollageAssets.overlayThumbs1[i]);
                        overlaySticker.setImageResource(CollageAssets.overlayImages1[i]);
                        overlayStickers.add(overlaySticker);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), overlayStickers));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                } else if (position == 2) {
                    for (int i = 0; i < CollageAssets.overlayThumbs2.length; i++) {
                        overlaySticker = new StickerItem();
                        overlaySticker.setId("1");
                        overlaySticker.setAvailable(true);
                        overlaySticker.setThumbnail(CollageAssets.overlayThumbs2[i]);
                        overlaySticker.setImageResource(CollageAssets.overlayImages2[i]);
                        overlayStickers.add(overlaySticker);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), overlayStickers));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Replaces the previous itemGrid listener. Positions index overlayStickers, so the adapter
        // and the list must both come from this panel's load.
        itemGrid.setOnItemClickListener(new com.jess.ui.b.c() {

            public void a(com.jess.ui.b<?> parent, View view, int position, long id) {
                if (overlayStickers.get(position).isAvailable() == true) {
                    overlayView.setImageResource(overlayStickers.get(position).getImageResource());
                }
            }

        });
    }

    /**
     * Builds the sticker panel. Here a category tap switches from categoryGrid to itemGrid
     * whatever the position, and an item tap adds a new ImageStickerView to stickerLayout rather
     * than replacing an image.
     */
    private void loadTextCategories() {
        textItems.clear();
        textStickers.clear();
        for (int i = 0; i < CollageAssets.stickerCategoryIcons.length; i++) {
            textItem = new CollageItem();
            textItem.setImageResource(CollageAssets.stickerCategoryIcons[i]);
            textItem.setAvailable(true);
            textItem.setId(i + "");
            textItems.add(textItem);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), textItems));
        categoryGrid.setOnItemClickListener(new com.jess.ui.b.c() {

            public void a(com.jess.ui.b<?> parent, View view, int position, long id) {
                selectedIdText = (TextView) view.findViewById(R.id.IDText);
                textStickers.clear();
                if (position == 0) {
                    for (int i = 0; i < CollageAssets.stickerThumbs1.length; i++) {
                        textSticker = new StickerItem();
                        textSticker.setId("0");
                        textSticker.setAvailable(true);
                        textSticker.setThumbnail(CollageAssets.stickerThumbs1[i]);
                        textSticker.setImageResource(CollageAssets.stickerImages1[i]);
                        textStickers.add(textSticker);
                        Log.e("1", "1");
                    }
                } else if (position == 1) {

                    for (int i = 0; i < CollageAssets.stickerThumbs2.length; i++) {
                        textSticker = new StickerItem();
                        textSticker.setId("1");
                        textSticker.setAvailable(true);
                        textSticker.setThumbnail(CollageAssets.stickerThumbs2[i]);
                        textSticker.setImageResource(CollageAssets.stickerImages2[i]);
                        textStickers.add(textSticker);
                        Log.e("2", "2");
                    }
                }
                // Runs after either branch. A category beyond 1 leaves textStickers empty, so the
                // item grid opens with no entries.
                categoryGrid.setVisibility(View.GONE);
                itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), textStickers));
                itemGrid.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }
        });
        // Each tap on an item creates a separate sticker, so tapping the same item twice gives two
        // stickers.
        itemGrid.setOnItemClickListener(new com.jess.ui.b.c() {
            public void a(com.jess.ui.b<?> parent, View view, int position, long id) {
                // The counter advances before the availability check, so ids can skip numbers but
                // never repeat.
                imageStickerCounter++;
                if (textStickers.get(position).isAvailable() == true) {
                    final ImageStickerView sticker = new ImageStickerView(getApplicationContext());
                    sticker.setId(imageStickerCounter);
                    // New stickers start with their controls hidden; the click handler below
                    // reveals them.
                    sticker.setControlItemsHidden(true);
                    sticker.setImageResource(textStickers.get(position).getImageResource());
                    sticker.setOnStickerClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A tap on a sticker whose controls show hides them. Otherwise this
                            // sticker, found by view id, shows its controls and moves to the top
                            // of stickerLayout, while every other image sticker and every text
                            // sticker hides its controls, so only one sticker shows controls at a
                            // time.
                            if (sticker.isControlItemsShown()) {
                                sticker.setControlItemsHidden(true);
                            } else {
                                for (int i = 0; i < imageStickerViews.size(); i++) {
                                    if (imageStickerViews.get(i).getId() == view.getId()) {
                                        imageStickerViews.get(i).setControlItemsHidden(false);
                                        imageStickerViews.get(i).bringToFront();
                                    } else {
                                        imageStickerViews.get(i).setControlItemsHidden(true);
                                    }
                                }
                                for (int i = 0; i < textStickerViews.size(); i++) {
                                    TextStickerView textStickerView = textStickerViews.get(i);
                                    if (textStickerView != null) {
                                        textStickerView.setControlItemsHidden(true);
                                    }
                                }
                            }
                        }
                    });
                    // Tracked in imageStickerViews for the click handler and the save paths, then
                    // shown in stickerLayout.
                    imageStickerViews.add(sticker);
                    stickerLayout.addView(sticker);
                }
            }
        });
    }

    /**
     * Renders view into a new ARGB_8888 bitmap of its current width and height. The view must
     * already be laid out, since Bitmap.createBitmap rejects a zero width or height.
     */
    public Bitmap captureView(View view) {
        Bitmap screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(screenshot);
        view.draw(c);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), screenshot);
        // The BitmapDrawable wraps screenshot, and getBitmap returns that same bitmap.
        return bitmapDrawable.getBitmap();
    }

    /**
     * Request code 50 routes the TextFormatActivity result to the text-sticker branch of
     * onActivityResult.
     */
    public void openTextEditor() {
        startActivityForResult(new Intent(getApplicationContext(), TextFormatActivity.class), 50);
    }


    @Override
    public void onDialogDismissed(int dialogId) {

    }

    /**
     * Clearing the drawable lets the new background color show through blurView.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        blurView.setImageDrawable(null);
        blurView.setBackgroundColor(color);
        selectedColor = color;
        colorChanged = true;
    }


    /**
     * Shows a menu for the slot at position, which the long-press detectors in onCreate set to 0
     * to 4. The dialog's which index follows the order the items are added: 0 Edit, 1 Change, 2
     * Set as blur background, 3 Delete, 4 Rotate.
     */
    public void showPhotoOptions(final int position) {
        List<String> dialogItems = new ArrayList<String>();

        dialogItems.add("Edit");
        dialogItems.add("Change");
        dialogItems.add("Set as blur background");
        dialogItems.add("Delete");
        dialogItems.add("Rotate");

        // AlertDialog.Builder.setItems takes an array, so the list is converted once here.
        final CharSequence[] dialog_items = dialogItems.toArray(new String[dialogItems.size()]);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");
        builder.setItems(dialog_items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // Edit sends the slot's temp file to FilterActivity with request code 11 +
                    // position; e.g. slot 3 uses 14, which onActivityResult maps back to
                    // tempImagePaths[3] and photoView4.
                    case 0:
                        if (position == 0) {
                            Intent intent1 = new Intent(getApplicationContext(), FilterActivity.class);
                            intent1.putExtra("image", tempImagePaths[0]);
                            startActivityForResult(intent1, 11);
                        } else if (position == 1) {
                            Intent intent2 = new Intent(getApplicationContext(), FilterActivity.class);
                            intent2.putExtra("image", tempImagePaths[1]);
                            startActivityForResult(intent2, 12);
                        } else if (position == 2) {
                            Intent intent3 = new Intent(getApplicationContext(), FilterActivity.class);
                            intent3.putExtra("image", tempImagePaths[2]);
                            startActivityForResult(intent3, 13);
                        } else if (position == 3) {
                            Intent intent1 = new Intent(getApplicationContext(), FilterActivity.class);
                            intent1.putExtra("image", tempImagePaths[3]);
                            startActivityForResult(intent1, 14);
                        } else if (position == 4) {
                            Intent intent2 = new Intent(getApplicationContext(), FilterActivity.class);
                            intent2.putExtra("image", tempImagePaths[4]);
                            startActivityForResult(intent2, 15);
                        } else if (position == 5) {
                            Intent intent3 = new Intent(getApplicationContext(), FilterActivity.class);
                            intent3.putExtra("image", tempImagePaths[5]);
                            startActivityForResult(intent3, 16);
                        }


                        break;
                    // Change reopens the gallery with the slot's pick code, 1000 for slot 0
                    // through 5000 for slot 4. photoPickCallback then rewrites that slot's temp
                    // file.
                    case 1:
                        if (position == 0) {
                            gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), photoLoader, themeConfig).setFunctionConfig(galleryConfig).setPauseOnScrollListener(new CropOptions(false, true)).build();
                            GalleryFinal.init(gallerySession);
                            GalleryFinal.openGallerySingle(pickRequest1, galleryConfig, photoPickCallback);
                        } else if (position == 1) {
                            gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), photoLoader, themeConfig).setFunctionConfig(galleryConfig).setPauseOnScrollListener(new CropOptions(false, true)).build();
                            GalleryFinal.init(gallerySession);
                            GalleryFinal.openGallerySingle(pickRequest2, galleryConfig, photoPickCallback);
                        } else if (position == 2) {
                            gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), photoLoader, themeConfig).setFunctionConfig(galleryConfig).setPauseOnScrollListener(new CropOptions(false, true)).build();
                            GalleryFinal.init(gallerySession);
                            GalleryFinal.openGallerySingle(pickRequest3, galleryConfig, photoPickCallback);
                        }else if (position == 3) {
                            gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), photoLoader, themeConfig).setFunctionConfig(galleryConfig).setPauseOnScrollListener(new CropOptions(false, true)).build();
                            GalleryFinal.init(gallerySession);
                            GalleryFinal.openGallerySingle(pickRequest4, galleryConfig, photoPickCallback);
                        }else if (position == 4) {
                            gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), photoLoader, themeConfig).setFunctionConfig(galleryConfig).setPauseOnScrollListener(new CropOptions(false, true)).build();
                            GalleryFinal.init(gallerySession);
                            GalleryFinal.openGallerySingle(pickRequest5, galleryConfig, photoPickCallback);
                        }
                        break;
                    // Blurs the slot's temp file into blurView. The path stays the same after
                    // edits, so NO_CACHE makes Picasso read the file's current contents.
                    case 2:
                        blurView.setImageDrawable(null);
                        Picasso.with(getApplicationContext()).load(new File(tempImagePaths[position])).transform(new BlurTransformation(getApplicationContext(), 5, 5)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurView);
                        break;
                    // Delete only hides the photo and brings back the placeholder. The temp file
                    // stays on disk, and tapping the placeholder picks a new photo.
                    case 3:
                        if (position == 0) {
                            photoView1.setVisibility(View.GONE);
                            placeholder1.setVisibility(View.VISIBLE);
                        } else if (position == 1) {
                            photoView2.setVisibility(View.GONE);
                            placeholder2.setVisibility(View.VISIBLE);
                        } else if (position == 2) {
                            photoView3.setVisibility(View.GONE);
                            placeholder3.setVisibility(View.VISIBLE);
                        }else if (position == 3) {
                            photoView4.setVisibility(View.GONE);
                            placeholder4.setVisibility(View.VISIBLE);
                        }else if (position == 4) {
                            photoView5.setVisibility(View.GONE);
                            placeholder5.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Turns the slot a further 90 degrees through rotateImage.
                    case 4:
                        rotateImage(position);
                        break;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Only RESULT_OK results are handled, dispatched by request code: 50 adds a text sticker, and
     * 11 to 15 copy an edited image over a slot's temp file. A cancelled result changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 50) {
                if (resultCode == RESULT_OK) {

                    stickerText = data.getStringExtra("Text");
                    // A color of 0 is read as no color chosen, so the view keeps its default; the
                    // same happens when the extra is missing.
                    stickerColor = data.getIntExtra("Color", 0);
                    stickerFont = data.getStringExtra("Font");

                    final TextStickerView textStickerView = new TextStickerView(getApplicationContext());
                    // Incrementing before setId gives ids 1, 2, 3 and so on, unique within
                    // textStickerViews.
                    textStickerCounter++;
                    textStickerView.setId(textStickerCounter);
                    textStickerView.setText(stickerText);

                    if (stickerColor != 0) {
                        textStickerView.setTextColor(stickerColor);
                    }

                    if (stickerFont != null) {
                        textStickerView.setTextFamily(stickerFont);
                    }

                    // Added to textStickerViews before its click handler can run, so the handler's
                    // id loop finds it.
                    textStickerViews.add(textStickerView);
                    textStickerView.setControlItemsHidden(true);
                    textStickerView.setOnStickerClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (textStickerView.isControlItemsShown()) {
                                textStickerView.setControlItemsHidden(true);
                            } else {
                                for (int i = 0; i < textStickerViews.size(); i++) {
                                    if (textStickerViews.get(i).getId() == view.getId()) {
                                        textStickerViews.get(i).setControlItemsHidden(false);
                                        textStickerViews.get(i).bringToFront();
                                    } else {
                                        textStickerViews.get(i).setControlItemsHidden(true);
                                    }
                                }
                                for (int i = 0; i < imageStickerViews.size(); i++) {
                                    ImageStickerView imageStickerView = imageStickerViews.get(i);
                                    if (imageStickerView != null) {
                                        imageStickerView.setControlItemsHidden(true);
                                    }
                                }
                            }
                        }
                    });
                    textLayout.addView(textStickerView);
                    // After the sticker is placed, every card is set to unselected and the panel
                    // lists and grids are cleared and hidden, leaving no panel active.
                    unselectCard3.setVisibility(View.VISIBLE);
                    unselectCard2.setVisibility(View.VISIBLE);
                    unselectCard1.setVisibility(View.VISIBLE);
                    unselectCard4.setVisibility(View.VISIBLE);

                    backgroundStickers.clear();
                    backgroundItems.clear();
                    overlayStickers.clear();
                    overlayItems.clear();
                    textStickers.clear();
                    textItems.clear();
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.GONE);
                }
            }
            else if (requestCode == 10) {
                if (resultCode == RESULT_OK) {
                    Uri uri = Uri.parse(data.getStringExtra("ImageUri"));
                    blurView.setImageDrawable(null);
                    blurView.setImageURI(uri);
                }
            }
            else if (requestCode == 11) {
                if (resultCode == RESULT_OK) {
                    String imagePath = Uri.parse(data.getStringExtra("ImageUri")).getPath();
                    File sourceFile = new File(imagePath);
                    String destinationPath = tempImagePaths[0];
                    File destinationFile = new File(destinationPath);
                    try {
                        cn.finalteam.toolsfinal.io.FileUtils.copyFile(sourceFile, destinationFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    photoView1.setImage(ImageSource.uri(tempImagePaths[0]));
                }
            }
            else if (requestCode == 12) {
                if (resultCode == RESULT_OK) {
                    String imagePath = Uri.parse(data.getStringExtra("ImageUri")).getPath();
                    File sourceFile = new File(imagePath);
                    String destinationPath = tempImagePaths[1];
                    File destinationFile = new File(destinationPath);
                    try {
                        cn.finalteam.toolsfinal.io.FileUtils.copyFile(sourceFile, destinationFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    photoView2.setImage(ImageSource.uri(tempImagePaths[1]));
                }
            }
            else if (requestCode == 13) {
                if (resultCode == RESULT_OK) {
                    String imagePath = Uri.parse(data.getStringExtra("ImageUri")).getPath();
                    File sourceFile = new File(imagePath);
                    String destinationPath = tempImagePaths[2];
                    File destinationFile = new File(destinationPath);
                    try {
                        cn.finalteam.toolsfinal.io.FileUtils.copyFile(sourceFile, destinationFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    photoView3.setImage(ImageSource.uri(tempImagePaths[2]));
                }
            }
            else if (requestCode == 14) {
                if (resultCode == RESULT_OK) {
                    String imagePath = Uri.parse(data.getStringExtra("ImageUri")).getPath();
                    File sourceFile = new File(imagePath);
                    String destinationPath = tempImagePaths[3];
                    File destinationFile = new File(destinationPath);
                    try {
                        cn.finalteam.toolsfinal.io.FileUtils.copyFile(sourceFile, destinationFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    photoView4.setImage(ImageSource.uri(tempImagePaths[3]));
                }
            }
            else if (requestCode == 15) {
                if (resultCode == RESULT_OK) {
                    String imagePath = Uri.parse(data.getStringExtra("ImageUri")).getPath();
                    File sourceFile = new File(imagePath);
                    String destinationPath = tempImagePaths[4];
                    File destinationFile = new File(destinationPath);
                    try {
                        cn.finalteam.toolsfinal.io.FileUtils.copyFile(sourceFile, destinationFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    photoView5.setImage(ImageSource.uri(tempImagePaths[4]));
                }
            }
        }
    }
    /**
     * Back does not call super. While isSaved is false it shows a dialog whose buttons decide
     * whether to save, share or finish.
     */
    @Override
    public void onBackPressed() {
        if(!isSaved){
            // Warning dialog: Save writes the collage and turns the dialog into a share prompt,
            // and Exit finishes without saving.
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file!")
                    .setConfirmText("Save")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog sDialog) {
                            // Save repeats saveCollage's steps, hiding all sticker controls before
                            // capturing fullImageLayout, but then asks whether to share instead of
                            // opening the share screen at once.
                            for (int i = 0; i < imageStickerViews.size(); i++) {
                                ImageStickerView imageStickerView = imageStickerViews.get(i);
                                if (imageStickerView != null) {
                                    imageStickerView.setControlItemsHidden(true);
                                }
                            }

                            for (int i = 0; i < textStickerViews.size(); i++) {
                                TextStickerView textStickerView = textStickerViews.get(i);
                                if (textStickerView != null) {
                                    textStickerView.setControlItemsHidden(true);
                                }
                            }

                            Bitmap savedBitmap = null;
                            FileOutputStream outputStream = null;
                            savedBitmap = captureView(fullImageLayout);
                            Date date = new Date();
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                            final String path = Environment.getExternalStorageDirectory() + "/PIPCollage/" + formatter.format(date) + ".jpeg";

                            // If the output file cannot be opened, a toast shows and the click
                            // handler returns before anything is written.
                            try {
                                new File(path).getParentFile().mkdirs();
                                outputStream = new FileOutputStream(path);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Written at JPEG quality 100. As in saveCollage, the date-based name
                            // has one-second resolution.
                            savedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            File file = new File(path);

                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(file));
                            sendBroadcast(intent);

                            Toast.makeText(getApplicationContext(), "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                            // The same dialog is turned into the success prompt
                            sDialog.setTitleText("Image Saved")
                                    .setContentText("Share Image?")
                                    .setConfirmText("Share")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog dialog) {
                                            // Share dismisses the dialog, hands the saved path to
                                            // ShareActivitySingle and finishes this activity.
                                            sDialog.cancel();
                                            Intent newintent = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                            newintent.putExtra("ImagePath",path);
                                            startActivity(newintent);
                                            finish();
                                            if(interstitialAd.isLoaded()){
                                                interstitialAd.show();
                                                loadInterstitialAd();
                                            }
                                        }
                                    })
                                    .setCancelText("Not now")
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog dialog) {
                                            // Not now finishes without opening the share screen;
                                            // the saved file remains.
                                            finish();
                                            if(interstitialAd.isLoaded()){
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
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // Exit finishes without saving. Stickers and edits are discarded,
                            // while the temp slot files stay on disk.
                            finish();
                            if(interstitialAd.isLoaded()){
                                interstitialAd.show();
                                loadInterstitialAd();
                            }
                        }
                    })
                    .show();


        }
    }
    /**
     * Sets up the screen in a fixed order: window flags, layout, toolbar, bindViews, click
     * listeners and ads, then the copy task that fills the slots, and finally gallery settings and
     * per-slot touch handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features and the fullscreen flag are set before super.onCreate and
        // setContentView, because requestWindowFeature must be called before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Selects the frame layout from frameLayouts; a missing extra gives 0.
        int position = getIntent().getIntExtra("Position",0);
        setContentView(frameLayouts[position]);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photo Collage");
        // bindViews must come before setupClickListeners and the CopyImagesTask below, because
        // both read the bound fields at once.
        bindViews();
        setupClickListeners();
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The ad unit id comes from string resources. The first load starts here, so an ad can be
        // ready by the time the user saves or exits.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.full_ad_unit_id));
        loadInterstitialAd();
        // Paths of the chosen photos, one per slot in order; CopyImagesTask copies them to the
        // temp files.
        imagePaths = getIntent().getStringArrayExtra("Path");
        backgroundBlurLayer.setImageResource(CollageAssets.blurLayerImage);
        // The task reads imagePaths, assigned just above, and captures the slot views when it is
        // constructed. Its onPostExecute runs later on the main thread, after onCreate has
        // finished the assignments below.
        CopyImagesTask copyImagesTask = new CopyImagesTask();
        copyImagesTask.execute();
        // These are distinct from the FilterActivity codes 11 to 15, the editor code 50 and
        // blurRequestCode 150.
        pickRequest1 = 1000;
        pickRequest2 = 2000;
        pickRequest3 = 3000;
        pickRequest4 = 4000;
        pickRequest5 = 5000;
        selectedPhotos = new ArrayList<>();
        selectedPhotos.clear();
        // All panels start collapsed, with only the unselected cards showing.
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);


        // Theme for every gallery opened from this screen. Each open builds a CoreConfig from it,
        // photoLoader and galleryConfig.
        themeConfig = new ThemeConfig.Builder().a(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .b(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .a(R.color.transpent)
                .d(R.color.transpent)
                .b(R.color.transpent)
                .a(R.color.white)
                .g(R.color.transpent)
                .c(Color.BLACK).build();

        // Each icon gets its own Animation instance, so the listener set on bounceAnim in
        // setupClickListeners does not fire when the panel icons animate.
        stickerAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        bounceAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);

        backgroundAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        overlayAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        // photoLoader and galleryConfig, like themeConfig, are shared by every GalleryFinal.init
        // call on this screen.
        photoLoader = new DefaultImageLoader();
        pickerOptions = new CropOptions(false, true);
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

        // Tapping an empty slot opens the single-photo gallery with that slot's code, and the
        // result arrives in photoPickCallback. The other four placeholders differ only in code and
        // slot.
        placeholder1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), photoLoader, themeConfig).setFunctionConfig(galleryConfig).setPauseOnScrollListener(new CropOptions(false, true)).build();
                GalleryFinal.init(gallerySession);
                GalleryFinal.openGallerySingle(pickRequest1, galleryConfig, photoPickCallback);
            }
        });

        placeholder2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), photoLoader, themeConfig).setFunctionConfig(galleryConfig).setPauseOnScrollListener(new CropOptions(false, true)).build();
                GalleryFinal.init(gallerySession);
                GalleryFinal.openGallerySingle(pickRequest2, galleryConfig, photoPickCallback);
            }
        });
        placeholder3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), photoLoader, themeConfig).setFunctionConfig(galleryConfig).setPauseOnScrollListener(new CropOptions(false, true)).build();
                GalleryFinal.init(gallerySession);
                GalleryFinal.openGallerySingle(pickRequest3, galleryConfig, photoPickCallback);
            }
        });
        placeholder4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), photoLoader, themeConfig).setFunctionConfig(galleryConfig).setPauseOnScrollListener(new CropOptions(false, true)).build();
                GalleryFinal.init(gallerySession);
                GalleryFinal.openGallerySingle(pickRequest4, galleryConfig, photoPickCallback);
            }
        });
        placeholder5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallerySession = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), photoLoader, themeConfig).setFunctionConfig(galleryConfig).setPauseOnScrollListener(new CropOptions(false, true)).build();
                GalleryFinal.init(gallerySession);
                GalleryFinal.openGallerySingle(pickRequest5, galleryConfig, photoPickCallback);
            }
        });

        // One detector per slot, each calling showPhotoOptions with its fixed index; only long
        // press is overridden.
        final GestureDetector gestureDetector1 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent e) {
                showPhotoOptions(0);
            }
        });

        final GestureDetector gestureDetector2 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent e) {
                showPhotoOptions(1);
            }
        });

        final GestureDetector gestureDetector3 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent e) {
                showPhotoOptions(2);
            }
        });

        final GestureDetector gestureDetector4 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent e) {
                showPhotoOptions(3);
            }
        });

        final GestureDetector gestureDetector5 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent e) {
                showPhotoOptions(4);
            }
        });


        // The detector's return value is passed on, so events it does not handle fall through to
        // the view's own pan and zoom handling, while long presses still reach the detector.
        photoView1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector1.onTouchEvent(event);
            }
        });

        photoView2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector2.onTouchEvent(event);
            }
        });

        photoView3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector3.onTouchEvent(event);
            }
        });

        photoView4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector4.onTouchEvent(event);
            }
        });

        photoView5.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector5.onTouchEvent(event);
            }
        });

    }

    /**
     * Inflates R.menu.save, which supplies the R.id.save item handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    /**
     * Save calls saveCollage; any other item is passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case R.id.save:
                saveCollage();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * Copies the incoming photos to the temp slot files off the main thread, then loads them into
     * the slot views. onPreExecute shows the gear overlay, and the listener attached in
     * onPostExecute removes it once the last filled slot finishes loading or fails.
     */
    public class CopyImagesTask extends AsyncTask<Void, Void, Void> {

        /**
         * These arrays copy the field values at construction, so the task must be created after
         * bindViews.
         */
        SubsamplingScaleImageView[] photoViews = {photoView1, photoView2, photoView3, photoView4, photoView5};
        ImageView[] placeholderViews = {placeholder1, placeholder2, placeholder3, placeholder4, placeholder5};

        @Override
        protected Void doInBackground(Void... params) {
            // imagePaths[i] goes to tempImagePaths[i] in order. A failed copy is only printed, and
            // the loop moves on to the next path.
            for (int i = 0; i < imagePaths.length; i++) {
                String sourcePath = imagePaths[i];
                File sourceFile = new File(sourcePath);
                String destinationPath = tempImagePaths[i];
                File destinationFile = new File(destinationPath);
                try {
                    cn.finalteam.toolsfinal.io.FileUtils.copyFile(sourceFile, destinationFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            for (int i = 0; i < placeholderViews.length; i++) {
                if (i < imagePaths.length) {
                    photoViews[i].setImage(ImageSource.uri(tempImagePaths[i]));
                    photoViews[i].setVisibility(View.VISIBLE);
                    placeholderViews[i].setVisibility(View.GONE);
                    // The listener goes on the last filled slot only; with 3 paths that is index
                    // 2.
                    if (i == imagePaths.length - 1) {
                        photoViews[i].setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
                            @Override
                            public void onReady() {

                            }

                            @Override
                            public void onPreviewLoadError(Exception e) {

                            }

                            @Override
                            public void onImageLoaded() {
                                // Fires once the last slot's image is ready. It, or
                                // onImageLoadError(Exception) on a failed load, stops both gears
                                // and hides the overlay that onPreExecute showed.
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
            processLayout.setVisibility(View.VISIBLE);
            Animation smallGearAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.rotate_clockwise);
            Animation bigGearAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.rotate_anticlockwise);
            // bigGear gets the animation loaded from rotate_clockwise, and smallGear the one from
            // rotate_anticlockwise.
            bigGear.startAnimation(smallGearAnimation);
            smallGear.startAnimation(bigGearAnimation);
        }
    }

    /**
     * Resets the panel UI to its collapsed state before pausing, so returning from the text
     * editor, the gallery or another screen starts with no panel active.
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
        backgroundStickers.clear();
        backgroundItems.clear();
        overlayItems.clear();
        overlayStickers.clear();
        textStickers.clear();
        textItems.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onPause();
    }

    /**
     * Repeats the onPause reset. onActivityResult runs before onResume, so a text sticker result
     * is also followed by this reset.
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
        backgroundStickers.clear();
        backgroundItems.clear();
        overlayItems.clear();
        overlayStickers.clear();
        textStickers.clear();
        textItems.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onResume();
    }
}
