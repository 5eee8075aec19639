// Stand-in for the image loading library: a change applied to a decoded picture before it is shown.
package com.a.a;

import android.graphics.Bitmap;

public interface Transformation {
    Bitmap transform(Bitmap source);
}
