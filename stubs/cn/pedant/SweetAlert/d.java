// Stand-in for the alert-dialog library's dialog: a mark of its type, a title, a content text and
// confirm/cancel buttons, all changeable while it is open.
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class d extends Dialog {

    /** Told when one of the dialog's buttons is tapped. */
    public interface a {
        void a(d dialog);
    }

    private static final int SUCCESS_TYPE = 2;
    private static final int WARNING_TYPE = 3;

    private final TextView mark, title, content;
    private final Button confirmButton, cancelButton;
    private a confirmListener, cancelListener;

    public d(Context context, int type) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        mark = addText(root, 40);
        title = addText(root, 20);
        content = addText(root, 16);
        content.setVisibility(View.GONE);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        cancelButton = new Button(context);
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelListener != null) {
                    cancelListener.a(d.this);
                } else {
                    dismiss();
                }
            }
        });
        confirmButton = new Button(context);
        confirmButton.setText("OK");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (confirmListener != null) {
                    confirmListener.a(d.this);
                } else {
                    dismiss();
                }
            }
        });
        buttons.addView(cancelButton);
        buttons.addView(confirmButton);
        root.addView(buttons);
        setContentView(root);
        a(type);
    }

    private TextView addText(LinearLayout root, int sizeSp) {
        TextView text = new TextView(getContext());
        text.setTextSize(sizeSp);
        text.setGravity(Gravity.CENTER);
        root.addView(text);
        return text;
    }

    /** Changes the type: 2 success, 3 warning; any other shows no mark. */
    public d a(int type) {
        mark.setVisibility(View.VISIBLE);
        if (type == SUCCESS_TYPE) {
            mark.setText("\u2713");
            mark.setTextColor(Color.rgb(0xA5, 0xDC, 0x86));
        } else if (type == WARNING_TYPE) {
            mark.setText("!");
            mark.setTextColor(Color.rgb(0xF8, 0xBB, 0x86));
        } else {
            mark.setVisibility(View.GONE);
        }
        return this;
    }

    /** Sets the title. */
    public d a(String text) {
        title.setText(text);
        return this;
    }

    /** Sets the content text. */
    public d b(String text) {
        content.setText(text);
        content.setVisibility(View.VISIBLE);
        return this;
    }

    /** Sets the cancel button's text and shows that button. */
    public d c(String text) {
        cancelButton.setText(text);
        cancelButton.setVisibility(View.VISIBLE);
        return this;
    }

    /** Sets the confirm button's text. */
    public d d(String text) {
        confirmButton.setText(text);
        return this;
    }

    /** Sets what the cancel button does; without one it just closes the dialog. */
    public d a(a listener) {
        cancelListener = listener;
        return this;
    }

    /** Sets what the confirm button does; without one it just closes the dialog. */
    public d b(a listener) {
        confirmListener = listener;
        return this;
    }
}
