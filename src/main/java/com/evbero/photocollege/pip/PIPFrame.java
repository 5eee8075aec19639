/*
 * Lets the user build a picture-in-picture photo. The "position" extra picks one of ten frame
 * layouts. The photo at the "Path" extra is copied to a fixed working file and shown in a zoomable
 * view with a blurred copy behind it, and image or text stickers can be layered on top. A long
 * press on the photo opens options to edit, replace, blur or rotate it; edit and replace results
 * come back through onActivityResult or the gallery callback and are written over that same
 * working file. Saving hides every sticker's controls, renders the layout to a JPEG, announces it
 * to the media scanner and moves on to the share screen, while the card views switch between the
 * sticker picker and the text editor.
 */
package com.evbero.photocollege.pip;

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

public class PIPFrame extends AppCompatActivity {

    /**
     * Set only by saveImage after a successful write; while it is false, the back button offers to
     * save first.
     */
    Boolean saved = false;
    FunctionConfig galleryOptions;
    ImageView imageWithoutText, imageWithText;

    /**
     * Indexed by the "position" intent extra in onCreate, so that extra must be 0 to 9, and each
     * layout must supply every view id that findViews looks up.
     */
    public Integer[] frameLayouts = {
            R.layout.pip_frame1,
            R.layout.pip_frame2,
            R.layout.pip_frame3,
            R.layout.pip_frame4,
            R.layout.pip_frame5,
            R.layout.pip_frame6,
            R.layout.pip_frame7,
            R.layout.pip_frame8,
            R.layout.pip_frame9,
            R.layout.pip_frame10,
    };
    /**
     * mainImage shows the working copy with its own pan and zoom; blurImage holds the blurred copy
     * of the same file as a background.
     */
    SubsamplingScaleImageView mainImage;
    ImageView blurImage;
    private ArrayList<CollageItem> categoryItems = new ArrayList<CollageItem>();
    private ArrayList<StickerItem> subItems = new ArrayList<StickerItem>();
    String imagePath;
    private TwoWayGridView categoryGrid;
    private TwoWayGridView itemGrid;
    /**
     * Fixed working copy of the current photo. LoadImageTask, the filter result and the gallery
     * callback all overwrite this one file, and the views reload from it; the gallery callback
     * builds the same path by hand, so both must change together.
     */
    String tempImagePath = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG1.jpeg";
    /**
     * findViews assigns it in onCreate.
     */
    private ImageView backButton;
    /**
     * The select and unselect forms act as two toggling cards: card 1 opens the sticker category
     * grid and card 2 opens the text editor.
     */
    LinearLayout cardSelect1, cardSelect2, cardUnselect1, cardUnselect2;
    ImageView blurLayer;
    CollageItem collageItem;
    StickerItem stickerItem;
    TextView idText;
    String text = null, font = null;
    int color = 0;
    Animation cardSelectAnimation, cardUnselectAnimation;
    FrameLayout stickerLayout, textLayout;
    RelativeLayout fullImageLayout;

    InterstitialAd interstitialAd;
    /**
     * Wires the back arrow and the cards. The handlers read the view and animation fields only
     * when clicked, so this must run after findViews, while the animations can be loaded later in
     * onCreate.
     */
    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back from a sticker set to the category list; setupCategories rebuilds the
                // items because the card handlers and onPause or onResume may have cleared them.
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                setupCategories();
            }
        });

        // Closes the sticker picker: both grids and the back arrow are hidden and both cards
        // return to their unselected form.
        cardSelect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageWithoutText.startAnimation(cardSelectAnimation);
                cardSelect1.setVisibility(View.GONE);
                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect2.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });

        cardUnselect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageWithText.startAnimation(cardSelectAnimation);
                cardUnselect1.setVisibility(View.GONE);
                cardSelect1.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                // Rebuilt on every opening because other paths clear categoryItems and subItems;
                // the call also reattaches both grid click listeners.
                setupCategories();
                cardUnselect2.setVisibility(View.VISIBLE);
                cardSelect2.setVisibility(View.GONE);
            }
        });


        cardUnselect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardUnselect2.startAnimation(cardUnselectAnimation);
                // A fresh listener replaces the previous one on each click, so the text editor
                // opens once per click, only when the jump animation ends.
                cardUnselectAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        openTextEditor();
                        itemGrid.setVisibility(View.GONE);
                        backButton.setVisibility(View.GONE);
                        categoryGrid.setVisibility(View.GONE);
                        cardSelect1.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            }
        });

    }

    /**
     * Looks up every view field in the inflated frame layout; an id missing from the chosen layout
     * leaves its field null until first use fails.
     */
    private void findViews() {
        mainImage = (SubsamplingScaleImageView) findViewById(R.id.img_main);
        blurImage = (ImageView) findViewById(R.id.img_blur);
        fullImageLayout = (RelativeLayout) findViewById(R.id.rlout_full_img);
        categoryGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTCatagory);
        itemGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTItem);
        backButton = (ImageView) findViewById(R.id.back);
        cardSelect1 = (LinearLayout) findViewById(R.id.card_view_select1);
        cardSelect2 = (LinearLayout) findViewById(R.id.card_view_select2);
        cardUnselect1 = (LinearLayout) findViewById(R.id.card_view_unselect1);
        cardUnselect2 = (LinearLayout) findViewById(R.id.card_view_unselect2);
        blurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        textLayout = (FrameLayout) findViewById(R.id.TextLayout);
        stickerLayout = (FrameLayout) findViewById(R.id.StickerLayout);
        processLayout = (RelativeLayout) findViewById(R.id.processLout);
        bigGear = (ImageView) findViewById(R.id.bigGear);
        smallGear = (ImageView) findViewById(R.id.smallGear);
        imageWithoutText = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        imageWithText = (ImageView) findViewById(R.id.ImageWithTextSticker);
    }

    Toolbar toolbar;
    /**
     * Renders fullImageLayout to a bitmap and writes it as a full-quality JPEG named from the
     * current time into the PIPCollage folder of external storage. On success it marks saved,
     * opens ShareActivitySingle with the path and file name, finishes this activity and shows the
     * interstitial if one has loaded.
     */
    private void saveImage() {
        // Controls are hidden first so their handles are not drawn into the captured bitmap.
        for (int i = 0; i < imageStickers.size(); i++) {
            final ImageStickerView stickerView = imageStickers.get(i);
            if (stickerView != null) {
                stickerView.setControlItemsHidden(true);
            }
        }
        for (int i = 0; i < textStickers.size(); i++) {
            final TextStickerView stickerView = textStickers.get(i);
            if (stickerView != null) {
                stickerView.setControlItemsHidden(true);
            }
        }

        try {
            Bitmap b = captureView(fullImageLayout);
            Date date = new Date();
            // The name has second precision, so two saves within the same second map to one file
            // and the second write replaces the first.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            String fileName = sdf.format(date) + ".jpeg";
            String savedPicSearchUrl = Environment.getExternalStorageDirectory() + "/PIPCollage/" + fileName;
            // The PIPCollage folder is created if missing. If the stream still cannot open, a toast
            // says so, saved stays false and the activity stays open.
            new File(savedPicSearchUrl).getParentFile().mkdirs();
            FileOutputStream fileOutputStream = new FileOutputStream(savedPicSearchUrl);
            b.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.close();
            File imageFile = new File(savedPicSearchUrl);

            // Tells the media scanner about the new file so gallery apps can list it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(imageFile);
            intent.setData(contentUri);
            this.sendBroadcast(intent);
            Toast.makeText(getApplicationContext(), "Image Saved in " + imageFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
            saved = true;
            Intent goToShare = new Intent(getApplicationContext(), ShareActivitySingle.class);
            goToShare.putExtra("ImagePath", savedPicSearchUrl);
            goToShare.putExtra("FileName", fileName);
            startActivity(goToShare);
            // The share screen is started before finish(); a loaded interstitial is then shown and
            // requestAd starts loading the next one.
            finish();
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                requestAd();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        if(!saved) {
            // Confirm saves the picture instead of leaving; Exit leaves without saving.
            new cn.pedant.SweetAlert.SweetAlertDialog(this, cn.pedant.SweetAlert.SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file!")
                    .setConfirmText("Save")
                    .setConfirmClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final cn.pedant.SweetAlert.SweetAlertDialog sweetAlertDialog) {
                            // Same hiding as in saveImage, so the handles do not appear in the
                            // saved picture.
                            for (int i = 0; i < imageStickers.size(); i++) {
                                final ImageStickerView stickerView = imageStickers.get(i);
                                if (stickerView != null) {
                                    stickerView.setControlItemsHidden(true);
                                }
                            }
                            for (int i = 0; i < textStickers.size(); i++) {
                                final TextStickerView stickerView = textStickers.get(i);
                                if (stickerView != null) {
                                    stickerView.setControlItemsHidden(true);
                                }
                            }

                            Bitmap b = captureView(fullImageLayout);
                            Date date = new Date();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                            String fileName = sdf.format(date) + ".jpeg";
                            final String savedPicSearchUrl = Environment.getExternalStorageDirectory() + "/PIPCollage/" + fileName;

                            // Each step fails on its own terms here: an open failure shows a toast
                            // and returns with the dialog still showing, while a close failure is
                            // only logged and the success path goes on.
                            FileOutputStream fileOutputStream = null;
                            try {
                                new File(savedPicSearchUrl).getParentFile().mkdirs();
                                fileOutputStream = new FileOutputStream(savedPicSearchUrl);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
                                return;
                            }
                            b.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                            try {
                                fileOutputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            File imageFile = new File(savedPicSearchUrl);

                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(imageFile);
                            intent.setData(contentUri);
                            sendBroadcast(intent);
                            Toast.makeText(getApplicationContext(), "Image Saved in " + imageFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
                            // The same dialog is reused: its text and buttons are replaced and
                            // changeAlertType switches it to the success style. saved is not set,
                            // since both of its choices finish the activity.
                            sweetAlertDialog
                                    .setTitleText("Image Saved")
                                    .setContentText("Share Image?")
                                    .setConfirmText("Share")
                                    .setConfirmClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(cn.pedant.SweetAlert.SweetAlertDialog dialog1) {
                                            sweetAlertDialog.cancel();
                                            // Only ImagePath is passed here, not the FileName
                                            // extra that saveImage adds.
                                            Intent goToShare = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                            goToShare.putExtra("ImagePath", savedPicSearchUrl);
                                            startActivity(goToShare);
                                            finish();
                                            if (interstitialAd.isLoaded()) {
                                                interstitialAd.show();
                                                requestAd();
                                            }
                                        }
                                    })
                                    .setCancelText("Not now")
                                    .setCancelClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(cn.pedant.SweetAlert.SweetAlertDialog dialog1) {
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
                        @Override
                        public void onClick(cn.pedant.SweetAlert.SweetAlertDialog exitDialog) {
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
     * Loads the next interstitial; the emulator is registered as a test device, so it receives
     * test ads. It runs in onCreate and again after each show, because a shown ad must be loaded
     * anew.
     */
    private void requestAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Rebuilds the category list from CollageAssets.stickerCategoryIcons, giving each item its
     * index as a string id, then sets a new adapter and new click listeners on both grids. Calling
     * it again replaces the adapter and listeners instead of adding to them.
     */
    private void setupCategories() {
        categoryItems.clear();
        subItems.clear();

        for (int i = 0; i < CollageAssets.stickerCategoryIcons.length; i++) {
            collageItem = new CollageItem();
            collageItem.setImageResource(CollageAssets.stickerCategoryIcons[i]);
            collageItem.setAvailable(true);
            collageItem.setId("" + i);
            categoryItems.add(collageItem);
        }

        CategoryAdapter adapter = new CategoryAdapter(getApplicationContext(), categoryItems);
        categoryGrid.setAdapter(adapter);
        // A category tap refills subItems with one sticker set: position 0 uses set 1 and position
        // 1 uses set 2. Any other position leaves subItems empty, so the item grid opens with
        // nothing in it, and a third category icon needs its own branch here.
        categoryGrid.setOnItemClickListener(new com.jess.ui.b.c() {
            @Override
            public void a(com.jess.ui.b<?> parent, View view, int position, long id) {
                idText = (TextView) view.findViewById(R.id.IDText);
                subItems.clear();
                if (position == 0) {
                    // stickerImages1 is indexed with the same j, so it must be at least as long as
                    // stickerThumbs1. The same holds for set 2.
                    for (int j = 0; j < CollageAssets.stickerThumbs1.length; j++) {
                        stickerItem = new StickerItem();
                        stickerItem.setId("0");
                        stickerItem.setAvailable(true);
                        stickerItem.setThumbnail(CollageAssets.stickerThumbs1[j]);
                        stickerItem.setImageResource(CollageAssets.stickerImages1[j]);
                        subItems.add(stickerItem);
                    }
                } else if (position == 1) {
                    for (int j = 0; j < CollageAssets.stickerThumbs2.length; j++) {
                        stickerItem = new StickerItem();
                        stickerItem.setId("1");
                        stickerItem.setAvailable(true);
                        stickerItem.setThumbnail(CollageAssets.stickerThumbs2[j]);
                        stickerItem.setImageResource(CollageAssets.stickerImages2[j]);
                        subItems.add(stickerItem);
                    }
                }
                categoryGrid.setVisibility(View.GONE);
                // A new adapter is built over subItems on each tap, after the list has been
                // refilled above.
                itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), subItems));
                itemGrid.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }
        });

        itemGrid.setOnItemClickListener(new com.jess.ui.b.c() {
            @Override
            public void a(com.jess.ui.b<?> parent, View view, int position, long id) {
                // The counter rises on every tap, even for an unavailable item, so image sticker
                // ids are unique and increasing but may have gaps. Text stickers count separately
                // with textCount, so an image sticker and a text sticker can share an id; the
                // click handlers compare ids only within their own list.
                stickerCount++;
                if (subItems.get(position).isAvailable()) {
                    final ImageStickerView imageStickerView = new ImageStickerView(getApplicationContext());
                    imageStickerView.setId(stickerCount);
                    // New stickers start with their controls hidden; tapping one shows them.
                    imageStickerView.setControlItemsHidden(true);
                    imageStickerView.setImageResource(subItems.get(position).getImageResource());

                    imageStickerView.setOnStickerClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping a sticker whose controls are visible hides them. Otherwise
                            // it becomes the only selected sticker: its controls show and it is
                            // raised above its siblings, while every other image sticker and every
                            // text sticker hides its controls. Example: with stickers 1, 2 and 3
                            // and a tap on 2, only sticker 2 shows controls.
                            if (imageStickerView.isControlItemsShown()) {
                                imageStickerView.setControlItemsHidden(true);
                            } else {
                                for (int i = 0; i < imageStickers.size(); i++) {
                                    if(imageStickers.get(i).getId() == v.getId()) {
                                        imageStickers.get(i).setControlItemsHidden(false);
                                        imageStickers.get(i).bringToFront();
                                    } else {
                                        imageStickers.get(i).setControlItemsHidden(true);
                                    }
                                }
                                for (int i = 0; i < textStickers.size(); i++) {
                                    final TextStickerView stickerView = textStickers.get(i);
                                    if (stickerView != null) {
                                        stickerView.setControlItemsHidden(true);
                                    }
                                }
                            }
                        }
                    });

                    // Kept in imageStickers so that saving and the click handlers can reach it to
                    // hide its controls.
                    imageStickers.add(imageStickerView);
                    stickerLayout.addView(imageStickerView);
                }
            }
        });
    }

    /**
     * Draws the view as it currently looks into a new ARGB_8888 bitmap of the view's size. The
     * view must already be laid out, because Bitmap.createBitmap rejects a zero width or height.
     * The BitmapDrawable hands back the same bitmap it wraps.
     */
    public Bitmap captureView(View view) {
        final Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        BitmapDrawable screendrawable = new BitmapDrawable(getResources(), returnedBitmap);
        return screendrawable.getBitmap();
    }

    /**
     * Request code 1 sends the result to the text-sticker branch of onActivityResult.
     */
    public void openTextEditor() {
        Intent formatIntent = new Intent(getApplicationContext(), TextFormatActivity.class);
        startActivityForResult(formatIntent, 1);
    }

    /**
     * Shows the long-press menu for the main photo. Edit, Change and Set as blur background act
     * only when target is 0, which is what the long press passes, while Rotate acts for any
     * target.
     */
    public void showOptionsDialog(final int target) {
        List<String> menuList = new ArrayList<>();
        menuList.add("Edit");
        menuList.add("Change");
        menuList.add("Set as blur background");
        menuList.add("Rotate");

        CharSequence[] items = menuList.toArray(new String[menuList.size()]);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(PIPFrame.this);
        dialogBuilder.setTitle("Choose Option");
        dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        if (target == 0) {
                            Intent goToFilter = new Intent(getApplicationContext(), FilterActivity.class);
                            goToFilter.putExtra("image", tempImagePath);
                            // Request code 11: onActivityResult copies the filtered image over
                            // tempImagePath and reloads mainImage.
                            startActivityForResult(goToFilter, 11);
                        }
                        break;
                    case 1:
                        if (target == 0) {
                            // The gallery library is set up again on every Change, using the
                            // theme, loader and options built in onCreate; the pick comes back to
                            // galleryListener under requestId.
                            galleryConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                    .setFunctionConfig(galleryOptions)
                                    .setPauseOnScrollListener(new CropOptions(false, true)).
                                            build();
                            GalleryFinal.init(galleryConfig);
                            GalleryFinal.openGallerySingle(requestId, galleryOptions, galleryListener);
                        }
                        break;
                    case 2:
                        if (target == 0) {
                            // The drawable is cleared first, and NO_CACHE below makes Picasso read
                            // the working file again, since its path never changes while its
                            // content does.
                            blurImage.setImageDrawable(null);
                            Picasso.with(getApplicationContext())
                                    .load(new File(tempImagePath))
                                    .transform(new BlurTransformation(getApplicationContext(), 5, 5))
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .into(blurImage);
                        }
                        break;

                    case 3:
                        // Steps through 0, 90, 180 and 270 degrees; for example, 270 + 90 = 360,
                        // and % 360 wraps that back to 0.
                        mainImage.setOrientation((mainImage.getOrientation() + 90) % 360);
                        break;
                }
            }
        });

        AlertDialog imagePickDialog = dialogBuilder.create();
        imagePickDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch needs RESULT_OK, so a cancelled editor, filter or picker leaves everything
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {

                    // Missing extras give a null text or font and a colour of 0. A colour of 0 and
                    // a null font keep the sticker's defaults, so a returned colour whose int
                    // value is 0 is treated as no colour.
                    text = data.getStringExtra("Text");
                    color = data.getIntExtra("Color", 0);
                    font = data.getStringExtra("Font");
                    final TextStickerView textStickerView = new TextStickerView(getApplicationContext());
                    // textCount gives each text sticker a new id, 1 for the first, which the click
                    // handler below uses to find the tapped sticker.
                    textCount++;
                    textStickerView.setId(textCount);
                    textStickerView.setText(text);
                    if (color != 0)
                        textStickerView.setTextColor(color);
                    if (font != null)
                        textStickerView.setTextFamily(font);
                    textStickers.add(textStickerView);
                    textStickerView.setControlItemsHidden(true);

                    textStickerView.setOnStickerClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (textStickerView.isControlItemsShown()) {
                                textStickerView.setControlItemsHidden(true);
                            } else {
                                for (int i = 0; i < textStickers.size(); i++) {
                                    if(textStickers.get(i).getId() == v.getId()) {
                                        textStickers.get(i).setControlItemsHidden(false);
                                        textStickers.get(i).bringToFront();
                                    } else {
                                        textStickers.get(i).setControlItemsHidden(true);
                                    }
                                }
                                for (int i = 0; i < imageStickers.size(); i++) {
                                    final ImageStickerView stickerView = imageStickers.get(i);
                                    if (stickerView != null) {
                                        stickerView.setControlItemsHidden(true);
                                    }
                                }
                            }
                        }
                    });

                    textLayout.addView(textStickerView);
                    // Returns the card panel to its idle state, with both cards unselected and the
                    // sticker grids closed.
                    cardUnselect1.setVisibility(View.VISIBLE);
                    cardUnselect2.setVisibility(View.VISIBLE);
                    subItems.clear();
                    categoryItems.clear();
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.GONE);
                }
            } else if (requestCode == 10) {
                if (resultCode == RESULT_OK) {
                    Uri selectedImage = Uri.parse(data.getStringExtra("ImageUri"));
                    blurImage.setImageDrawable(null);
                    blurImage.setImageURI(selectedImage);
                }
            } else if (requestCode == 11) {
                if (resultCode == RESULT_OK) {
                    // Only the path part of the ImageUri extra is used, so it must be a file URI,
                    // and that file is copied over the working copy. A copy failure is only
                    // logged, and mainImage then reloads whatever the working file holds.
                    final String resultPath = Uri.parse(data.getStringExtra("ImageUri")).getPath();
                    File sourceFile = new File(resultPath);
                    File destinationFile = new File(tempImagePath);
                    try {
                        cn.finalteam.toolsfinal.io.FileUtils.copyFile(sourceFile, destinationFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mainImage.setImage(ImageSource.uri(tempImagePath));
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // The "position" extra picks the frame layout and defaults to the first; a value outside 0
        // to 9 throws an ArrayIndexOutOfBoundsException.
        setContentView(frameLayouts[getIntent().getIntExtra("position", 0)]);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("PIP Photo");

        // findViews must run before setListeners and LoadImageTask, because both use the view
        // fields.
        findViews();
        setListeners();

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        // The interstitial unit id comes from string resources, and the first ad starts loading
        // now so one may be ready when the user saves or leaves.
        interstitialAd.setAdUnitId(getString(R.string.full_ad_unit_id));
        requestAd();

        // Source photo for LoadImageTask, which copies it to tempImagePath in the background.
        imagePath = getIntent().getStringExtra("Path");
        blurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        blurLayer.setImageResource(CollageAssets.blurLayerImage);
        cardSelect1.setVisibility(View.GONE);
        cardSelect2.setVisibility(View.GONE);
        // The copy runs off the main thread, and processLayout with its gears covers the screen
        // until the image loads or fails.
        new LoadImageTask().execute();


        photoItems = new ArrayList<>();
        photoItems.clear();
        // The request id is passed to the gallery and checked again in galleryListener, so both
        // sides must agree.
        requestId = 1000;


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
        cropOptions = new CropOptions(false, true);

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


        // Only long presses are handled. The other callbacks keep their false defaults, so the
        // detector reports events as unhandled and mainImage keeps its own pan and zoom.
        final GestureDetector detector = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent event) {
                        showOptionsDialog(0);
                    }
                });

        mainImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });


        // Two separate instances of the same jump animation, so the listener placed on
        // cardUnselectAnimation never fires for runs of cardSelectAnimation.
        cardSelectAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        cardUnselectAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnStatus;
        switch (item.getItemId()) {
            case R.id.save:
                saveImage();
                // Returns false after starting a save; the save itself and its navigation happen
                // in saveImage.
                returnStatus = false;
                break;
            default:
                returnStatus = super.onOptionsItemSelected(item);
                break;
        }
        return returnStatus;
    }

    @Override
    protected void onPause() {
        // onPause and onResume both reset the card panel to its idle state and empty the sticker
        // lists, so a return from the text editor, filter or gallery starts with the grids closed.
        cardUnselect1.setVisibility(View.VISIBLE);
        cardUnselect2.setVisibility(View.VISIBLE);
        cardSelect1.setVisibility(View.GONE);
        cardSelect2.setVisibility(View.GONE);
        subItems.clear();
        categoryItems.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onPause();
    }

    @Override
    protected void onResume() {
        cardUnselect1.setVisibility(View.VISIBLE);
        cardUnselect2.setVisibility(View.VISIBLE);
        cardSelect1.setVisibility(View.GONE);
        cardSelect2.setVisibility(View.GONE);
        subItems.clear();
        categoryItems.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onResume();
    }

    /**
     * Copies the source photo to the working path off the main thread, then hands it to mainImage
     * on the main thread. The gears spin from onPreExecute until the listener's onImageLoaded()
     * callback stops them.
     */
    public class LoadImageTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // A failed copy is only logged. onPostExecute still points mainImage at the working
            // path, and onImageLoadError then clears the progress overlay.
            final String srcImgPath = imagePath;
            File sourceFile = new File(srcImgPath);
            File destinationFile = new File(tempImagePath);
            try {
                cn.finalteam.toolsfinal.io.FileUtils.copyFile(sourceFile, destinationFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void Void) {
            super.onPostExecute(Void);
            // The blurred background is built only after the main image reports that it has
            // loaded, from the same working file.
            mainImage.setImage(ImageSource.uri(tempImagePath));
            mainImage.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
                @Override
                public void onReady() {
                }

                @Override
                public void onPreviewLoadError(Exception e) {
                }

                @Override
                public void onImageLoaded() {
                    // NO_CACHE keeps Picasso from reusing a bitmap decoded from an earlier file at
                    // this same path.
                    Picasso.with(getApplicationContext())
                            .load(new File(tempImagePath))
                            .transform(new BlurTransformation(getApplicationContext(), 5, 5))
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(blurImage);

                    // The gears stop and processLayout hides here, or in onImageLoadError(Exception)
                    // when the photo cannot be loaded.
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

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The overlay shows before doInBackground starts, so the user sees progress during the
            // copy.
            processLayout.setVisibility(View.VISIBLE);
            Animation anim_d = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            Animation anim_a = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);
            bigGear.startAnimation(anim_d);
            smallGear.startAnimation(anim_a);
        }
    }

    /**
     * Every sticker added to the layouts; these lists are used to hide all controls before a save
     * and to find the tapped sticker by id.
     */
    private ArrayList<ImageStickerView> imageStickers = new ArrayList<>();
    private ArrayList<TextStickerView> textStickers = new ArrayList<>();
    /**
     * Id counters for new image and text stickers; they only increase, and the first sticker of
     * each kind gets 1.
     */
    int stickerCount = 0;
    int textCount = 0;
    RelativeLayout processLayout;
    ImageView bigGear, smallGear;

    cn.finalteam.galleryfinal.CoreConfig galleryConfig;
    ImageLoader imageLoader;
    CropOptions cropOptions;

    /**
     * Handles the Change pick. The first photo is decoded and re-encoded as a full-quality JPEG
     * into the working file, which turns any format BitmapFactory can read into that JPEG, and
     * then mainImage reloads it.
     */
    private GalleryFinal.OnHanlderResultCallback galleryListener = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> photoList) {
            photoItems.clear();
            photoItems.addAll(photoList);
            // Only the first photo in the returned list is used.
            final String path = photoItems.get(0).getPhotoPath();

            if (requestCode == requestId) {
                if (photoList != null) {
                    Bitmap sourceBitmap = BitmapFactory.decodeFile(path);
                    // A file that cannot be decoded stops here with a toast, leaving the working
                    // copy and mainImage unchanged.
                    if (sourceBitmap == null) {
                        Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Same folder and name as tempImagePath, so the reload below reads the file
                    // written here; mkdir creates only this one folder.
                    String destFolderPath = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File folder = new File(destFolderPath);
                    if (!folder.exists()) {
                        folder.mkdir();
                    }
                    File file = new File(destFolderPath + File.separator + "IMG1.jpeg");
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mainImage.setVisibility(View.VISIBLE);
                    // recycle() clears the view's current image and state, so setImage loads the
                    // rewritten file even though its path is unchanged.
                    mainImage.recycle();
                    mainImage.setImage(ImageSource.uri(tempImagePath));
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // A gallery error only shows the library's message; the current photo stays in place.
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    };
    private ArrayList<String> pathList = new ArrayList<>();
    /**
     * Refilled from each gallery result and cleared first, so index 0 is always the newest pick.
     */
    private List<PhotoInfo> photoItems;
    ThemeConfig themeConfig;
    /**
     * Set to 1000 in onCreate and compared with each gallery result's request code.
     */
    Integer requestId;
}
