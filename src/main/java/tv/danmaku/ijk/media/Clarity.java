/*
 * Keeps the selected video clarity as one process-wide value. It is read once from the "player"
 * preferences file when the class loads, and written back on every set.
 */
package tv.danmaku.ijk.media;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.SharedPrefsUtils;

public class Clarity {
    public static final int CLARITY_NORMAL = 0;
    public static final int CLARITY_AUTO = 1;
    public static final int CLARITY_HIGH = 2;
    public static final int CLARITY_SAVING = 3;

    private static final String PLAYER_SP = "player";
    private static final String KEY_PLAYER_ = "key_clarity";
    /**
     * Read during class initialisation, so AppContextHolder must already hold a context.
     * CLARITY_NORMAL is passed as the default.
     */
    private static volatile int clarity = (int) SharedPrefsUtils.getFromFile(PLAYER_SP, AppContextHolder.getContext(), KEY_PLAYER_, Clarity.CLARITY_NORMAL);

    public static synchronized int getClarity() {
        return clarity;
    }

    public static synchronized void setClarity(int clarity) {
        Clarity.clarity = clarity;
        SharedPrefsUtils.putInFile(PLAYER_SP, AppContextHolder.getContext(), KEY_PLAYER_, Clarity.clarity);
    }
}
