/*
 * Pauses the image loader on some scroll states and resumes it on others, then passes each event
 * to an optional listener. A drag pauses loading only when pauseOnScroll is set, and a settle only
 * when pauseOnFling is set. Reaching idle always resumes. externalListener may be null, in which
 * case events stop here.
 */
package com.mivara.homemerchant.widget;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Pauses image loading while a RecyclerView is dragged (pauseOnScroll) or flung (pauseOnFling)
 * and resumes it when the list comes to rest. Every event is also passed to the wrapped listener.
 */
public class ImageLoadScrollListener extends RecyclerView.OnScrollListener {

    private final ImageLoader imageLoader;
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;
    private final RecyclerView.OnScrollListener externalListener;

    public ImageLoadScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling,
                                   RecyclerView.OnScrollListener externalListener) {
        this.imageLoader = imageLoader;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
        this.externalListener = externalListener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                // Resumes regardless of the flags, so a pause from either motion is lifted once
                // the list stops.
                imageLoader.resume();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if (pauseOnScroll) {
                    imageLoader.pause();
                }
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (pauseOnFling) {
                    imageLoader.pause();
                }
                break;
        }
        // Called after the loader has switched, so the outside listener sees the loader already
        // paused or resumed.
        if (externalListener != null) {
            externalListener.onScrollStateChanged(recyclerView, newState);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (externalListener != null) {
            externalListener.onScrolled(recyclerView, dx, dy);
        }
    }
}
