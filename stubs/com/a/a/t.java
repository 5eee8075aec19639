// Stand-in for the image loading library: decodes a picture file, scaled down, optionally
// transforms it, and shows it in an ImageView. Works synchronously on the calling thread.
package com.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

public class t {
    /** The longer side of a decoded picture is at most this. */
    private static final int MAX_SIZE = 1024;
    private static final t LOADER = new t();

    public static t a(Context context) {
        return LOADER;
    }

    public Request a(File file) {
        return new Request(file);
    }

    public static class Request {
        private final File file;
        private Transformation transformation;

        Request(File file) {
            this.file = file;
        }

        public Request a(Transformation transformation) {
            this.transformation = transformation;
            return this;
        }

        /** Nothing is cached anyway. */
        public Request a(p policy, p... more) {
            return this;
        }

        /** Shows the picture in target; leaves target as it is when the file cannot be decoded. */
        public void a(ImageView target) {
            String path = file.getAbsolutePath();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return;
            }
            if (transformation != null) {
                bitmap = transformation.transform(bitmap);
            }
            target.setImageBitmap(bitmap);
        }
    }
}
