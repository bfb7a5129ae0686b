/*
 * Pauses and resumes a Fresco ImagePipeline as an AbsListView scrolls, then passes every scroll
 * callback on to an optional wrapped listener. Going idle always resumes the pipeline. Touch
 * scrolling and flinging pause it only when the matching constructor flag is set.
 */
package com.dalvavex.video.image;

import android.widget.AbsListView;

import com.facebook.imagepipeline.core.ImagePipeline;

public class AbsListScrollPauseListener implements AbsListView.OnScrollListener {
    /**
     * Optional listener that gets every callback after the pipeline handling; it is null when
     * built with the three-argument constructor.
     */
    private final AbsListView.OnScrollListener delegate;
    private ImagePipeline imagePipeline;
    private final boolean pauseOnDragging;
    private final boolean pauseOnFling;

    public AbsListScrollPauseListener(ImagePipeline imagePipeline, boolean pauseOnDragging, boolean pauseOnFling) {
        this(imagePipeline, pauseOnDragging, pauseOnFling, (AbsListView.OnScrollListener) null);
    }

    public AbsListScrollPauseListener(ImagePipeline imagePipeline, boolean pauseOnDragging, boolean pauseOnFling,
                                      AbsListView.OnScrollListener customOnScrollListener) {
        this.imagePipeline = imagePipeline;
        this.pauseOnDragging = pauseOnDragging;
        this.pauseOnFling = pauseOnFling;
        this.delegate = customOnScrollListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // States other than these three leave the pipeline alone. Idle resumes even when both
        // flags are false, so resume may be called when nothing was paused.
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                this.imagePipeline.resume();
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                if (this.pauseOnDragging) {
                    this.imagePipeline.pause();
                }
                break;
            case SCROLL_STATE_FLING:
                if (this.pauseOnFling) {
                    this.imagePipeline.pause();
                }
                break;
        }
        // Forwarded after the pipeline call, for every state, including ones the switch ignores.
        if (this.delegate != null) {
            this.delegate.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (this.delegate != null) {
            this.delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
