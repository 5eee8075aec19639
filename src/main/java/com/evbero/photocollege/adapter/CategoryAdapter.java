package com.evbero.photocollege.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.appstarworld.pip.collage.R;

import java.util.ArrayList;

/**
 * Adapter of the category row. Each tile shows the category icon and keeps the category id in
 * the hidden TextView R.id.IDText, which the editors read from the clicked view.
 */
public class CategoryAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<CollageItem> items;

    public CategoryAdapter(Context context, ArrayList<CollageItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false);
        }
        CollageItem item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.CategoryImage)).setImageResource(item.getImageResource());
        ((TextView) convertView.findViewById(R.id.IDText)).setText(item.getId());
        return convertView;
    }
}
