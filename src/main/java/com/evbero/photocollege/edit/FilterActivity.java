package com.evbero.photocollege.edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.appstarworld.pip.collage.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Applies a colour filter to the photo at the "image" extra. Done writes the result to a new JPEG
 * in the cache directory and returns its file URI as "ImageUri"; the input file is never changed.
 */
public class FilterActivity extends AppCompatActivity {

    /** 4x5 colour matrices in the order of the buttons in filter_group: None, Grayscale, Sepia, Invert. */
    static final float[][] FILTERS = {
            {1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0},
            {0.299f, 0.587f, 0.114f, 0, 0, 0.299f, 0.587f, 0.114f, 0, 0, 0.299f, 0.587f, 0.114f, 0, 0, 0, 0, 0, 1, 0},
            {0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0},
            {-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0}
    };

    Bitmap photo;
    ImageView filterImage;
    int filter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        photo = BitmapFactory.decodeFile(getIntent().getStringExtra("image"));
        filterImage = (ImageView) findViewById(R.id.filter_image);
        filterImage.setImageBitmap(photo);

        RadioGroup group = (RadioGroup) findViewById(R.id.filter_group);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                filter = group.indexOfChild(group.findViewById(checkedId));
                filterImage.setColorFilter(new ColorMatrixColorFilter(FILTERS[filter]));
            }
        });

        findViewById(R.id.filter_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap result = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
                Paint paint = new Paint();
                paint.setColorFilter(new ColorMatrixColorFilter(FILTERS[filter]));
                new Canvas(result).drawBitmap(photo, 0, 0, paint);

                File file = new File(getCacheDir(), "filter_" + System.currentTimeMillis() + ".jpg");
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    result.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                    Intent data = new Intent();
                    data.putExtra("ImageUri", Uri.fromFile(file).toString());
                    setResult(RESULT_OK, data);
                } catch (IOException e) {
                    // Without a result the editors keep the photo as it was.
                    e.printStackTrace();
                }
                finish();
            }
        });
    }
}
