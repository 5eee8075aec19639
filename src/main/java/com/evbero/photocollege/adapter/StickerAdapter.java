/*
 * Feeds a row of item tiles from a list of StickerItem: each tile inflates item_sticker once,
 * shows the item's thumbnail, and is identified by its position.
 */
package com.evbero.photocollege.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.appstarworld.pip.collage.R;

import java.util.ArrayList;

/**
 * Adapter of the item row: each tile shows the item's thumbnail.
 */
public class StickerAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The list is kept as given, and getCount and getView read it on every call.
     */
    private final ArrayList<StickerItem> items;

    public StickerAdapter(Context context, ArrayList<StickerItem> items) {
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
        // A recycled tile is reused as it is, and only its thumbnail is set again, so what a tile
        // shows comes from the item at position alone.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.StickerThumb)).setImageResource(items.get(position).getThumbnail());
        return convertView;
    }
}
