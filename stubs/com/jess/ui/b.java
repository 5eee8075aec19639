// Stand-in for the two-way grid library's adapter-view base: holds the item tap listener.
package com.jess.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

public abstract class b<T extends Adapter> extends HorizontalScrollView {

    /** Told which item was tapped. */
    public interface c {
        void a(b<?> parent, View view, int position, long id);
    }

    c onItemClickListener;

    public b(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(c listener) {
        onItemClickListener = listener;
    }
}
