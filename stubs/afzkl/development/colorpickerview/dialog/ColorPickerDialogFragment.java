// Stand-in for the colour-picker library's dialog: sliders for alpha, red, green and blue with a
// preview swatch; it answers its host activity, which implements ColorPickerDialogListener.
package afzkl.development.colorpickerview.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPickerDialogFragment extends DialogFragment {

    /** The host activity's answer: the picked colour on OK, and the dismissal. */
    public interface ColorPickerDialogListener {
        void onColorSelected(int dialogId, int colour);
        void onDialogDismissed(int dialogId);
    }

    private int colour;
    private View preview;
    private SeekBar alphaBar, redBar, greenBar, blueBar;

    /** Makes the dialog; a null title or okText takes a plain default. */
    public static ColorPickerDialogFragment newInstance(int dialogId, String title, String okText, int initialColour, boolean showAlpha) {
        Bundle args = new Bundle();
        args.putInt("id", dialogId);
        args.putString("title", title != null ? title : "Pick a colour");
        args.putString("ok", okText != null ? okText : "OK");
        args.putInt("colour", initialColour);
        args.putBoolean("alpha", showAlpha);
        ColorPickerDialogFragment dialog = new ColorPickerDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        colour = args.getInt("colour");
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(getActivity());
        title.setText(args.getString("title"));
        title.setTextSize(20);
        root.addView(title);
        preview = new View(getActivity());
        preview.setBackgroundColor(colour);
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3 * pad));

        alphaBar = addBar(root, Color.alpha(colour));
        alphaBar.setVisibility(args.getBoolean("alpha") ? View.VISIBLE : View.GONE);
        redBar = addBar(root, Color.red(colour));
        greenBar = addBar(root, Color.green(colour));
        blueBar = addBar(root, Color.blue(colour));

        Button ok = new Button(getActivity());
        ok.setText(args.getString("ok"));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ColorPickerDialogListener) getActivity()).onColorSelected(getArguments().getInt("id"), colour);
                dismiss();
            }
        });
        root.addView(ok);
        return root;
    }

    private SeekBar addBar(LinearLayout root, int value) {
        SeekBar bar = new SeekBar(getActivity());
        bar.setMax(255);
        bar.setProgress(value);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                colour = Color.argb(alphaBar.getProgress(), redBar.getProgress(), greenBar.getProgress(), blueBar.getProgress());
                preview.setBackgroundColor(colour);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        root.addView(bar);
        return bar;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        ((ColorPickerDialogListener) getActivity()).onDialogDismissed(getArguments().getInt("id"));
    }
}
