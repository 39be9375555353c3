package in.dalvidex.scoreboard.util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class PrefUtil {
    private static final String PREF_BOOL_FIRST_LAUNCH = "veryFirstLaunch";
    public static final String PREF_BOOL_REQ_RATE_SHOW = "last_req_rate_show";

    /**
     * App's first Launch or not
     *
     * @param context
     * @return True if us the first launch else False
     */
    public static boolean isVeryFirstLaunch(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_BOOL_FIRST_LAUNCH, true);
    }

    /**
     * To make first launch complete
     *
     * @param context
     */
    public static void makeFirstLaunchOver(Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_BOOL_FIRST_LAUNCH, false).apply();
    }

    /**
     * Boolean preference put
     *
     * @param context
     * @param key
     * @param val
     */
    public static void setBoolean(Context context, String key, boolean val) {
        if (context != null && !TextUtils.isEmpty(key))
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, val).apply();
    }
}
