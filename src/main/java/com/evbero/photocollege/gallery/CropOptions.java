package com.evbero.photocollege.gallery;

import cn.finalteam.galleryfinal.PauseOnScrollListener;

/**
 * The picker's scroll listener: thumbnails pause loading while scrolling and/or flinging.
 */
public class CropOptions extends PauseOnScrollListener {

    public CropOptions(boolean pauseOnScroll, boolean pauseOnFling) {
        super(pauseOnScroll, pauseOnFling);
    }
}
