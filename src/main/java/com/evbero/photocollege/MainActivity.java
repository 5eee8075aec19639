/*
 * Builds the start screen's list of editors and runs one chain from a tap to a started editor.
 * chooseFrame asks for a frame, pickNextPhoto opens the gallery picker once for each photo the
 * editor needs, and startEditor launches the editor class with the collected paths. The fields
 * editor, frame, pickedPaths and pickedCount carry that chain's state between the dialog and the
 * picker callbacks, and choosing a frame resets them.
 */
package com.evbero.photocollege;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.appstarworld.pip.collage.R;
import com.evbero.photocollege.collage.FiveCollageFrame;
import com.evbero.photocollege.collage.FourCollageFrame;
import com.evbero.photocollege.collage.OneCollageFrame;
import com.evbero.photocollege.collage.SixCollageFrame;
import com.evbero.photocollege.collage.ThreeCollageFrame;
import com.evbero.photocollege.collage.TwoCollageFrame;
import com.evbero.photocollege.gallery.CropOptions;
import com.evbero.photocollege.gallery.DefaultImageLoader;
import com.evbero.photocollege.pip.PIPFrame;

import java.util.List;

/**
 * The start screen: lists the seven editors, asks for a frame, picks the editor's photos one by
 * one in the gallery and starts the editor with them.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * editorNames and editors are parallel arrays: a list position indexes both, so they must keep
     * the same order and length.
     */
    static final String[] editorNames = {"PIP Photo", "1 Photo", "2 Photos", "3 Photos", "4 Photos", "5 Photos", "6 Photos"};
    static final Class<?>[] editors = {PIPFrame.class, OneCollageFrame.class, TwoCollageFrame.class, ThreeCollageFrame.class,
            FourCollageFrame.class, FiveCollageFrame.class, SixCollageFrame.class};
    int editor, frame;
    String[] pickedPaths;
    int pickedCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ListView editorList = (ListView) findViewById(R.id.editor_list);
        editorList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, editorNames));
        editorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                chooseFrame(position);
            }
        });
    }

    private void chooseFrame(final int position) {
        // The PIP editor (position 0) offers ten frames and the collage editors offer eight; the
        // chosen index is passed on as the frame.
        String[] frames = new String[position == 0 ? 10 : 8];
        for (int k = 0; k < frames.length; k++) {
            frames[k] = "Frame " + (k + 1);
        }
        new AlertDialog.Builder(this)
                .setTitle(editorNames[position])
                .setItems(frames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        editor = position;
                        frame = which;
                        // The photo count equals the position, except for PIP, which also needs
                        // one photo: positions 0 and 1 give one slot, and position 4 gives four.
                        pickedPaths = new String[Math.max(position, 1)];
                        pickedCount = 0;
                        pickNextPhoto();
                    }
                })
                .show();
    }

    private void pickNextPhoto() {
        ThemeConfig displayOptions = new ThemeConfig.Builder()
                .a(getResources().getDrawable(R.drawable.background_image))
                .b(getResources().getDrawable(R.drawable.background_image))
                .a(R.color.white)
                .b(R.color.transpent)
                .d(R.color.transpent)
                .c(Color.BLACK)
                .build();
        FunctionConfig galleryOptions = new FunctionConfig.Builder().build();
        // The picker is configured and initialised again before each pick; CropOptions(false,
        // true) pauses thumbnail loading only while flinging.
        cn.finalteam.galleryfinal.CoreConfig galleryConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), new DefaultImageLoader(), displayOptions)
                .setFunctionConfig(galleryOptions)
                .setPauseOnScrollListener(new CropOptions(false, true))
                .build();
        GalleryFinal.init(galleryConfig);
        // The request code counts up from 1000 with the photo being picked, so the second pick
        // uses 1001.
        GalleryFinal.openGallerySingle(1000 + pickedCount, galleryOptions, new GalleryFinal.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int requestCode, List<PhotoInfo> photos) {
                // Only the first photo of the result is kept, and pickedCount advances here so the
                // next call fills the next slot; once every slot is filled, the editor starts.
                pickedPaths[pickedCount++] = photos.get(0).getPhotoPath();
                if (pickedCount < pickedPaths.length) {
                    pickNextPhoto();
                } else {
                    startEditor();
                }
            }

            @Override
            public void onHanlderFailure(int requestCode, String message) {
                // A failure shows the message and ends the chain: no further picker opens and no
                // editor starts until a new frame is chosen.
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void startEditor() {
        Intent intent = new Intent(this, editors[editor]);
        // The PIP editor reads the frame under "position", and the collage editors read it under
        // "Position".
        if (editor == 0) {
            intent.putExtra("position", frame);
        } else {
            intent.putExtra("Position", frame);
        }
        // PIP and the one-photo editor get a single path string; the others get the whole array
        // under the same key.
        if (editor <= 1) {
            intent.putExtra("Path", pickedPaths[0]);
        } else {
            intent.putExtra("Path", pickedPaths);
        }
        startActivity(intent);
    }
}
