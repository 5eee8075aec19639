package com.evbero.photocollege.adapter;

/**
 * One item tile of a set: the thumbnail shown in the row and the drawable the editor applies.
 * The id names the set ("0" or "1"); a tap is ignored unless the item is available.
 */
public class StickerItem {
    private String id;
    private boolean available;
    private int thumbnail;
    private int imageResource;

    public void setId(String id) {
        this.id = id;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public int getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(int thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }
}
