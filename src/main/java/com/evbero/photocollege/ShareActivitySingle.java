/*
 * Shows a downscaled preview of the saved image whose path arrives in the "ImagePath" extra. The
 * button sends that same file as a JPEG stream through the system chooser.
 */
package com.evbero.photocollege;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.appstarworld.pip.collage.R;

import java.io.File;

/**
 * Shows the saved picture at the "ImagePath" extra and shares it through a chooser.
 */
public class ShareActivitySingle extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        final String path = getIntent().getStringExtra("ImagePath");

        // Decoded at most about 1024 pixels on its longer side, which is enough for the preview.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The sample size is the longer side divided by 1024, rounded down and at least 1: a
        // 4000x3000 photo gives 3, and an 800x600 photo gives 0, which is raised to 1.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1024);
        options.inJustDecodeBounds = false;
        ((ImageView) findViewById(R.id.share_image)).setImageBitmap(BitmapFactory.decodeFile(path, options));

        findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                // The stream is a file URI built from the path read in onCreate.
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                startActivity(Intent.createChooser(share, getString(R.string.share_title)));
            }
        });
    }
}
