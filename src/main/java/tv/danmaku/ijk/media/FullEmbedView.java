/*
 * Full-screen host layer for the player: a RelativeLayout that starts hidden and consumes every
 * touch while visible. On landscape it empties the player's parent, adds itself into the player
 * view, shows itself and applies full-screen system UI flags. On portrait it hides and empties
 * itself, then moves the player container back under the player view. doHandleConfigurationChanged
 * reacts to the view's own configuration callback, but only when the full control view is visible.
 */
package tv.danmaku.ijk.media;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalvavex.utils.Logger2;

public class FullEmbedView extends RelativeLayout {
    public static final String TAG = "full_embed_view_tag";
    private PlayerView playerView;
    private Context context;

    /**
     * Chains to the three-argument constructor, so init runs before playerView is set. The other
     * constructors leave playerView null, and the handlers below dereference it.
     */
    public FullEmbedView(Context context, PlayerView playerView) {
        this(context, null, 0);
        this.playerView = playerView;
    }

    public FullEmbedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FullEmbedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        this.setVisibility(View.GONE);
    }

    /**
     * Consuming every event stops touches from reaching views underneath while this layer is
     * shown.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Returns true when the layout change was applied or there was nothing to do. It returns false
     * when the container has no parent or any Throwable is thrown, which is caught here.
     */
    public boolean onConfigurationChanged(PlayerView playerView, boolean isPortrait) {
        try {
            if (isPortrait) {
                Logger2.debug(TAG, "onConfigurationChanged portrait = " + isPortrait);
                this.setVisibility(GONE);
                this.removeAllViews();

                // These layout flags exist from API 16, hence the version guard.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
                ViewGroup playerContainer = playerView.getPlayerContainer();
                // The container's children are cleared before it is added back to the player view.
                if (playerContainer != null && playerContainer.getParent() != null) {
                    playerContainer.removeAllViews();
                    playerView.addView(playerContainer);
                    return true;
                } else {
                    return false;
                }
            } else {
                ViewGroup playerContainer = (ViewGroup) playerView.getParent();
                // Already hosted here, or not attached at all: nothing to move.
                if (playerContainer == null || playerContainer.equals(this)) {
                    return true;
                }
                Logger2.debug(TAG, "onConfigurationChanged portrait = " + isPortrait);
                // Clears every child of the player's parent, which detaches the player view from
                // it.
                playerContainer.removeAllViews();
                playerView.addView(this);
                this.setVisibility(VISIBLE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // KITKAT and newer also get SYSTEM_UI_FLAG_IMMERSIVE, which only exists from
                    // API 19.
                    setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                            ? View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE
                            : View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
                return true;
            }
        } catch (Throwable e) {
            Logger2.debug(TAG, "onConfigurationChanged e = " + e);
            return false;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        doHandleConfigurationChanged(portrait);
    }

    /**
     * Requires a non-null parent. Only portrait is handled, and only when the view tagged
     * "player_control_full_view_tag" is visible. Otherwise it returns false and changes nothing.
     */
    public boolean doHandleConfigurationChanged(boolean isPortrait) {
        if (isPortrait) {
            ViewGroup parent = (ViewGroup) this.getParent();
            View view = parent.findViewWithTag("player_control_full_view_tag");
            if (view != null && view.getVisibility() == VISIBLE) {
                View viewEnd = view.findViewWithTag("player_control_end_view_tag");
                boolean end = false;
                if (viewEnd != null && viewEnd.getVisibility() == VISIBLE) {
                    end = true;
                }
                // The tag passed on tells the player which state to restore: the end view if it
                // was showing, otherwise the idle view.
                String env = end ? "player_control_end_view_tag" : "player_control_idle_view_tag";
                view.setVisibility(GONE);

                this.removeAllViews();

                playerView.doOnConfigurationChanged(true, false, env);

                return true;
            }
        }

        return false;
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        Logger2.debug(TAG, "removeAllViews");
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
        Logger2.debug(TAG, "removeView");
    }
}
