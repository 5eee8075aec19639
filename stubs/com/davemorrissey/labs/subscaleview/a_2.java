// Stand-in for the image source of the zoomable photo view library: names a photo file.
package com.davemorrissey.labs.subscaleview;

public final class a_2 {

    final String path;

    private a_2(String path) {
        this.path = path;
    }

    /** Names the photo file at the given absolute path. */
    public static a_2 b(String path) {
        return new a_2(path);
    }
}
