/*
 * Keeps a cover image switching between a video's cover URL and its backup cover URL until one of
 * them loads or the switch limit is reached. startCycle loads the main cover and arms a two-second
 * timer. If the timer fires or Fresco reports a failure, the view moves to the other URL. A final
 * image or a released controller cancels the timer and drops the view's state. The singleton
 * shares one map of per-view state with its timer tasks and Fresco listeners, which find their
 * state by view.
 */
package com.dalvavex.video.cover;

import android.graphics.drawable.Animatable;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.dalvavex.video.datamanager.VideoResInfo;

import java.util.HashMap;

/**
 加载失败或超时未完成时，在封面图与备用封面图之间轮换，轮换次数达到3次后停止
 */
public class ImageCycler {
  /**
   * How long one load may run before the timer switches to the other URL.
   */
  private static final long CYCLE_DELAY_MS = 2 * 1000; // 2000ms
  /**
   * Switches allowed before the next failure or timeout ends the cycle: cover at count 0, backup
   * at 1, cover at 2, backup at 3, then stop, so there are at most four loads.
   */
  private  static final int MAX_CYCLE_COUNT = 3;

  private static final ImageCycler INSTANCE = new ImageCycler();

  // 每个view的轮换状态
  private HashMap<SimpleDraweeView, CycleState> cycleStates = new HashMap<>(6);
  /**
   * A Handler built with no arguments uses the Looper of the thread that creates the singleton, so
   * the delayed tasks run on that thread.
   */
  private Handler handler = new Handler();

  private ImageCycler(){};

  public static ImageCycler getInstance(){
    return INSTANCE;
  }

  // 对外接口
  public void startCycle(SimpleDraweeView view, VideoResInfo info){
    CycleState state = null;
    // A restart cancels the old state's pending timer. It then builds a fresh state, so clickCount
    // starts again at 0 for the new video.
    if(cycleStates.containsKey(view)){
      state = cycleStates.get(view);
      handler.removeCallbacks(state.cycleTask);
    }
    state =new CycleState(info);

    showImage(view, state, info.coverUrl);
  }

  private void advance(SimpleDraweeView view){
    CycleState state = null;
    String url;

    // If the state was already dropped, nothing is loaded. Otherwise an odd count picks the backup
    // and an even count the main cover: count 1 gives backupCoverUrl, count 2 gives coverUrl.
    if(cycleStates.containsKey(view)) {
      state = cycleStates.get(view);
      state.clickCount++;
      url = (state.clickCount % 2 == 0) ? state.info.coverUrl : state.info.backupCoverUrl;

      showImage(view, state, url);
    }

  }

  private void showImage(SimpleDraweeView view, CycleState state, String url){

    // Passing the old controller lets Fresco reuse it. Each load gets its own listener bound to
    // this view.
    view.setController((
            Fresco.newDraweeControllerBuilder()
                            .setUri(url)
                            .setOldController(view.getController()))
                            .setControllerListener(new ImageLoadListener(view)).build());


    // The state is stored before the timer is posted, so both the new task and the listener can
    // look it up.
    state.cycleTask = new CycleTask(view);
    cycleStates.put(view, state);
    handler.postDelayed(state.cycleTask, CYCLE_DELAY_MS);
  }

  class CycleTask implements  Runnable{
    private SimpleDraweeView view;
    public CycleTask(SimpleDraweeView v){
      view = v;
    }
    @Override
    public void run() {
      CycleState state;
      if(cycleStates.containsKey(view)){
        state = cycleStates.get(view);
        handler.removeCallbacks(state.cycleTask);
        // Timeout path. At the limit the state is removed and no further URL is tried; below it,
        // the other URL is loaded with a new timer.
        if(state.clickCount >= MAX_CYCLE_COUNT){
          cycleStates.remove(view);
        }else{
          advance(view);
        }
      }
    }
  }

  // fresco listener
  class ImageLoadListener extends BaseControllerListener{
    private SimpleDraweeView view;
    ImageLoadListener(SimpleDraweeView v){
      this.view = v;
    }

    @Override
    public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
      // Fresco reports the image info as Object, so it is cast before handing it on.
      handleFinalImage(id, (ImageInfo) imageInfo, animatable);
    }

    /**
     * A successful final image ends the cycle for this view. The timer is cancelled and the state
     * removed, so no later switch replaces the loaded image.
     */
    public void handleFinalImage(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable){
      CycleState state;
      if(cycleStates.containsKey(view)) {
        state = cycleStates.get(view);
        handler.removeCallbacks(state.cycleTask);
        cycleStates.remove(view);
      }
    }

    @Override
    public void onFailure(String id, Throwable throwable){
      CycleState state;
      if(cycleStates.containsKey(view)) {
        state = cycleStates.get(view);
        // The pending timeout is cancelled before switching, so one failed load raises the count
        // only once.
        handler.removeCallbacks(state.cycleTask);
        if(state.clickCount >= MAX_CYCLE_COUNT){
          cycleStates.remove(view);
        }else{
          advance(view);
        }
      }
    }

    @Override
    public void onRelease(String id) {
      CycleState state;
      if(cycleStates.containsKey(view)){
        state = cycleStates.get(view);
        // When the controller is released, the view's timer and state are discarded.
        handler.removeCallbacks(state.cycleTask);
        cycleStates.remove(view);
      }
    }
  }
}
