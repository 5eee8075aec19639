// Stand-in for the gallery picker library: the grid scroll listener that pauses thumbnail loading.
package cn.finalteam.galleryfinal;

import android.widget.AbsListView;

/**
 * Paused while the grid scrolls or flings (as configured). When the pause ends, the visible
 * thumbnails are loaded again.
 */
public abstract class PauseOnScrollListener implements AbsListView.OnScrollListener {
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;
    private boolean paused;

    public PauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        boolean wasPaused = paused;
        paused = scrollState == SCROLL_STATE_TOUCH_SCROLL && pauseOnScroll
                || scrollState == SCROLL_STATE_FLING && pauseOnFling;
        if (wasPaused && !paused) {
            view.invalidateViews();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
