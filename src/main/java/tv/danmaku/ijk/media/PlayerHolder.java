/*
 * Process-wide registry handing out one PlayerView per Context. The map has weak keys, so an entry
 * can disappear once its Context is no longer strongly held. createPlayerView builds a view with
 * its own NetMonitor on first request. destroy and destroyAll call onDestroy on the views they
 * remove.
 */
package tv.danmaku.ijk.media;

import android.content.Context;

import java.util.WeakHashMap;

import tv.danmaku.ijk.media.support.NetMonitor;

public class PlayerHolder {
    private static PlayerHolder instance = new PlayerHolder();
    private WeakHashMap<Context, PlayerView> playMap = new WeakHashMap<>();

    private PlayerHolder() {

    }

    public static PlayerHolder getInstance() {
        return instance;
    }

    /**
     * An existing view for the context is returned as is, even if a different tag is passed.
     */
    public PlayerView createPlayerView(Context context, String tag) {
        if (playMap.containsKey(context)) {
            return playMap.get(context);
        }
        NetMonitor netMonitor = new NetMonitor();
        PlayerView playerView = new PlayerView(context, netMonitor, tag);
        playMap.put(context, playerView);
        return playerView;
    }

    public PlayerView getPlayerView(Context context) {
        if (playMap.containsKey(context)) {
            return playMap.get(context);
        }
        return null;
    }

    public void onBackPressed() {

    }

    public void destroy(Context context){
        PlayerView playerView = playMap.remove(context);
        if(playerView != null){
            playerView.onDestroy();
        }
    }

    /**
     * Each view is destroyed first, and the map is cleared afterwards, not during the loop.
     */
    public void destroyAll(){
        for(Context context : playMap.keySet()){
            PlayerView playerView = playMap.get(context);
            if(playerView != null){
                playerView.onDestroy();
            }
        }
        playMap.clear();
    }
}
