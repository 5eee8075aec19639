package com.evbero.photocollege.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import cn.finalteam.galleryfinal.ImageLoader;

/**
 * The picker's image loader: shows the placeholder, then the photo at the path, decoded down to
 * about the asked size.
 */
public class DefaultImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, Drawable defaultDrawable, int width, int height) {
        imageView.setImageDrawable(defaultDrawable);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Halve while the photo stays at least as large as the asked size.
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= Math.max(width, 1)
                && options.outHeight / (sampleSize * 2) >= Math.max(height, 1)) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
