/*
 * Pauses and resumes a Fresco ImagePipeline as a RecyclerView scrolls, then passes every scroll
 * callback on to an optional wrapped listener. Going idle always resumes the pipeline, and
 * dragging or settling pauses it only when the matching flag is set.
 */
package com.dalvavex.video.image;

import android.support.v7.widget.RecyclerView;

import com.facebook.imagepipeline.core.ImagePipeline;

public class RecyclerScrollPauseListener extends RecyclerView.OnScrollListener {
    private final RecyclerView.OnScrollListener delegate;
    private ImagePipeline imagePipeline;
    private final boolean pauseOnDragging;
    /**
     * Set from the pauseOnFling constructor argument. A fling shows up as the SETTLING state,
     * which also covers programmatic smooth scrolls.
     */
    private final boolean pauseOnSettle;

    public RecyclerScrollPauseListener(ImagePipeline imagePipeline, boolean pauseOnDragging, boolean pauseOnFling) {
        this(imagePipeline, pauseOnDragging, pauseOnFling, (RecyclerView.OnScrollListener) null);
    }

    public RecyclerScrollPauseListener(ImagePipeline imagePipeline, boolean pauseOnDragging, boolean pauseOnFling, RecyclerView.OnScrollListener customOnScrollListener) {
        this.imagePipeline = imagePipeline;
        this.pauseOnDragging = pauseOnDragging;
        this.pauseOnSettle = pauseOnFling;
        this.delegate = customOnScrollListener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (this.delegate != null) {
            this.delegate.onScrolled(recyclerView, dx, dy);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Pipeline handling runs after the base class call and before the delegate. States outside
        // the three cases change nothing.
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                this.imagePipeline.resume();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if (this.pauseOnDragging) {
                    this.imagePipeline.pause();
                }
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (this.pauseOnSettle) {
                    this.imagePipeline.pause();
                }
                break;
        }
        // Forwarded for every state, including any the switch ignores; a null delegate just skips
        // this step.
        if (this.delegate != null) {
            this.delegate.onScrollStateChanged(recyclerView, newState);
        }
    }
}
