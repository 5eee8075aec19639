// Stand-in for the gallery picker library: keeps the config and opens the picker screen.
package cn.finalteam.galleryfinal;

import android.content.Intent;

import java.util.List;

import cn.finalteam.galleryfinal.b.b;

public class c_2 {
    /** Read by PhotoPickerActivity. */
    static a_2 config;
    static a callback;
    static int requestCode;

    public static void a(a_2 config) {
        c_2.config = config;
    }

    /** Opens the picker; the result goes to callback with requestCode. */
    public static void a(int requestCode, b_2 options, a callback) {
        c_2.requestCode = requestCode;
        c_2.callback = callback;
        Intent intent = new Intent(config.context, PhotoPickerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        config.context.startActivity(intent);
    }

    public interface a {
        /** The picked photos. */
        void a(int requestCode, List<b> photos);

        /** Nothing could be picked; message says why. */
        void a(int requestCode, String message);
    }
}
