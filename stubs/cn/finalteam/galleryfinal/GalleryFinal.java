// Stand-in for the gallery picker library: keeps the config and opens the picker screen.
package cn.finalteam.galleryfinal;

import android.content.Intent;

import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class GalleryFinal {
    /** Read by PhotoPickerActivity. */
    static CoreConfig config;
    static OnHanlderResultCallback callback;
    static int requestCode;

    public static void init(CoreConfig config) {
        GalleryFinal.config = config;
    }

    /** Opens the picker; the result goes to callback with requestCode. */
    public static void openGallerySingle(int requestCode, FunctionConfig options, OnHanlderResultCallback callback) {
        GalleryFinal.requestCode = requestCode;
        GalleryFinal.callback = callback;
        Intent intent = new Intent(config.context, PhotoPickerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        config.context.startActivity(intent);
    }

    public interface OnHanlderResultCallback {
        /** The picked photos. */
        void onHanlderSuccess(int requestCode, List<PhotoInfo> photos);

        /** Nothing could be picked; message says why. */
        void onHanlderFailure(int requestCode, String message);
    }
}
