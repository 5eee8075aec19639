package com.evbero.photocollege.adapter;

/**
 * One category tile: its icon and its id, the category's position as a string.
 */
public class CollageItem {
    private int imageResource;
    private boolean available;
    private String id;

    public int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
