package com.evbero.photocollege;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.appstarworld.pip.collage.R;

/**
 * Asks for the text of a text sticker, its colour and its font family. Done returns "Text",
 * "Color" (0 when no colour was chosen) and "Font" (null when no font was chosen).
 */
public class TextFormatActivity extends AppCompatActivity {

    EditText textInput;
    int color = 0;
    String font;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_format);

        textInput = (EditText) findViewById(R.id.text_input);

        // A colour button's text colour is the colour it stands for; it is previewed on the input.
        ((RadioGroup) findViewById(R.id.text_colors)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                color = ((RadioButton) group.findViewById(checkedId)).getCurrentTextColor();
                textInput.setTextColor(color);
            }
        });

        // A font button's text is the family name.
        ((RadioGroup) findViewById(R.id.text_fonts)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                font = ((RadioButton) group.findViewById(checkedId)).getText().toString();
                textInput.setTypeface(Typeface.create(font, Typeface.NORMAL));
            }
        });

        findViewById(R.id.text_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("Text", textInput.getText().toString());
                data.putExtra("Color", color);
                data.putExtra("Font", font);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
