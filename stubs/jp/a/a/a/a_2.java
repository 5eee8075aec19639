// Stand-in for the blur transformation library: scales the picture down and blurs it.
package jp.a.a.a;

import android.content.Context;
import android.graphics.Bitmap;

import com.a.a.Transformation;

public class a_2 implements Transformation {
    private static final int PASSES = 3;
    private final int radius;
    private final int sampling;

    public a_2(Context context, int radius, int sampling) {
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = Math.max(1, source.getWidth() / sampling);
        int height = Math.max(1, source.getHeight() / sampling);
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        int[] turned = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        // Three box blurs come close to a Gaussian blur. Each pair of passes blurs the rows and
        // then the columns, turning the picture twice so it ends the right way round.
        for (int pass = 0; pass < PASSES; pass++) {
            blurRows(pixels, turned, width, height);
            blurRows(turned, pixels, height, width);
        }
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /** Box-blurs each row of source (width x height) and writes it turned into target (height x width). */
    private void blurRows(int[] source, int[] target, int width, int height) {
        int span = 2 * radius + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = source[row + Math.min(Math.max(i, 0), width - 1)];
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int x = 0; x < width; x++) {
                target[x * height + y] = (a / span) << 24 | (r / span) << 16 | (g / span) << 8 | b / span;
                int out = source[row + Math.max(x - radius, 0)];
                int in = source[row + Math.min(x + radius + 1, width - 1)];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }
}
