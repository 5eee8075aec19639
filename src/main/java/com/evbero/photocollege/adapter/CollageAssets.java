package com.evbero.photocollege.adapter;

import com.appstarworld.pip.collage.R;

/**
 * The drawables of the editors' panels. The editors branch on category positions:
 * backgroundCategoryIcons is gallery, colour, set 1, set 2; overlayCategoryIcons is none, set 1,
 * set 2; stickerCategoryIcons is set 1, set 2. Each set's Thumbs array shares the art of its
 * Images array.
 */
public class CollageAssets {
    public static int[] backgroundCategoryIcons = {R.drawable.cat_bg_gallery, R.drawable.cat_bg_color,
            R.drawable.cat_bg_set1, R.drawable.cat_bg_set2};
    public static int[] backgroundImages1 = {R.drawable.bg1_1, R.drawable.bg1_2, R.drawable.bg1_3};
    public static int[] backgroundThumbs1 = backgroundImages1;
    public static int[] backgroundImages2 = {R.drawable.bg2_1, R.drawable.bg2_2, R.drawable.bg2_3};
    public static int[] backgroundThumbs2 = backgroundImages2;

    public static int[] overlayCategoryIcons = {R.drawable.cat_overlay_none, R.drawable.cat_overlay_set1,
            R.drawable.cat_overlay_set2};
    public static int[] overlayImages1 = {R.drawable.overlay1_1, R.drawable.overlay1_2, R.drawable.overlay1_3};
    public static int[] overlayThumbs1 = overlayImages1;
    public static int[] overlayImages2 = {R.drawable.overlay2_1, R.drawable.overlay2_2, R.drawable.overlay2_3};
    public static int[] overlayThumbs2 = overlayImages2;

    public static int[] stickerCategoryIcons = {R.drawable.cat_sticker_set1, R.drawable.cat_sticker_set2};
    public static int[] stickerImages1 = {R.drawable.sticker1_1, R.drawable.sticker1_2, R.drawable.sticker1_3};
    public static int[] stickerThumbs1 = stickerImages1;
    public static int[] stickerImages2 = {R.drawable.sticker2_1, R.drawable.sticker2_2, R.drawable.sticker2_3};
    public static int[] stickerThumbs2 = stickerImages2;

    public static int blurLayerImage = R.drawable.blur_layer;
}
