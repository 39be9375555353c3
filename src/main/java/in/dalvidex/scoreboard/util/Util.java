package in.dalvidex.scoreboard.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.dalvidex.scoreboard.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Util class having utility functions used in all over the places
 */

public class Util {
    public static final String DEV_EMAIL = "support@mail.example";

    public static final String PKG_NAME = "in.dalvidex.scoreboard";

    public static final int IDX_0 = 0;
    public static final int IDX_15 = 1;
    public static final int IDX_30 = 2;
    public static final int IDX_40 = 3;
    public static final int IDX_AD = 4;

    public static final int IDX_BDM_SETS = 0;
    public static final int IDX_BDM_GP = 1;
    public static final int IDX_BDM_UGP = 2;
    public static final int IDX_BDM_SERVICE = 3;
    public static final int IDX_PLAYER_ORDER = 4;


    public static final int INDEX_TARGET = 0;
    public static final int INDEX_RUMMY_DROP = 1;
    public static final int INDEX_RUMMY_MIDDLE = 2;
    public static final int INDEX_RUMMY_FULL = 3;

    public static final int TYPE_RUMMY = 1;
    public static final int TYPE_CARROMS = 2;
    public static final int TYPE_BADMINTON = 3;
    public static final int TYPE_TENNIS = 4;

    public static final int MOOD_CRY = 1;
    public static final int MOOD_BAD = 2;
    public static final int MOOD_AVG = 3;
    public static final int MOOD_HAPPY = 4;
    public static final int MOOD_LOVE = 5;

    private static final String PUB_NAME = "Sample+Publisher";

    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;
    public static final int GENDER_GROUP = 3;

    public static final int STATUS_STARTED = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_FINISHED = 3;
    public static final int STATUS_CANCELLED = 4;

    public static final int NOT_VALID = -1;
    public static final int ADD_PLAYER_ID = -2;
    public static final int REQ_PERM_WRITE_STORAGE = 1;

    public static final String DELIMITER_L1 = "#";
    public static final String DELIMITER_L2 = "/";
    public static final String DELIMITER_L3 = "-";
    public static final String DELIMITER_JOIN = " / ";
    public static final String DELIMITER_VS = "  vs  ";
    public static final String PLACE_HOLDER = "-";

    public static final String TNS_POINT_U_ERROR = "1";
    public static final String TNS_POINT_F_ERROR = "2";
    public static final String TNS_POINT_D_FAULT = "3";
    public static final String TNS_POINT_FAULT = "4";
    public static final String TNS_POINT_ACE = "5";

    public static final String SETTING_RUMMY = "200#20#40#80";
    public static final String SETTING_CARROM = "25#3#1";
    public static final String SETTING_TENNIS = "3#6#7#1";
    public static final String SETTING_BADMINTON = "3#21#30#1";

    public static final String DEFAULT_TIME_FORMAT = "EEE, dd MMM, HH:mm";
    public static final String TIME_FORMAT_BACKUP_FILE = "dd/MM/yyyy    HH:mm";
    public static final String[] TNS_POINTS = {"00", "15", "30", "40", "Ad"};

    public static final int[] RUMMY_ICONS = {R.drawable.ic_nav_games, R.drawable.ic_playing_cards};
    public static final int[] CARROMS_ICONS = {R.drawable.ic_nav_games, R.drawable.ic_carroms};
    public static final int[] BADMINTON_ICONS = {R.drawable.ic_nav_games, R.drawable.ic_badminton};
    private static final int[] TENNIS_ICONS = {R.drawable.ic_nav_games, R.drawable.ic_tennis};

    public static final String PLAY_STORE_SITE_URL = "https://play.google.com/store/apps/details?id=in.dalvidex.scoreboard";
    public static final String PLAY_STORE_APP_URL = "market://details?id=in.dalvidex.scoreboard";
    public static final String PLAY_STORE_SITE_PUB_URL = "https://play.google.com/store/apps/developer?id=" + PUB_NAME;
    public static final String PLAY_STORE_APP_PUB_URL = "market://search?q=pub:" + PUB_NAME;


    /**
     * Debug log hook, currently a no-op
     *
     * @param _msg
     */
    public static final void log(String _msg) {
    }

    /**
     * Used to show toast
     *
     * @param context
     * @param _msg
     */
    public static final void toast(Context context, String _msg) {
        Toast.makeText(context, _msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Used to show toast
     *
     * @param _context
     * @param _msgId
     */
    public static final void toast(Context _context, int _msgId) {
        toast(_context, _context.getString(_msgId));
    }

    /**
     * To get all slide titles
     *
     * @param context
     * @return
     */
    public static String[] getSlideTitles(Context context) {
        return new String[]{context.getString(R.string.slide_title_1),
                context.getString(R.string.slide_title_2),
                context.getString(R.string.slide_title_3),
                context.getString(R.string.slide_title_4),
                context.getString(R.string.slide_title_5),
                context.getString(R.string.slide_title_6)};
    }

    /**
     * To get slide descriptions
     *
     * @param context
     * @return
     */
    public static String[] getSlideDesc(Context context) {
        return new String[]{context.getString(R.string.slide_desc_1),
                context.getString(R.string.slide_desc_2),
                context.getString(R.string.slide_desc_3),
                context.getString(R.string.slide_desc_4),
                context.getString(R.string.slide_desc_5),
                context.getString(R.string.slide_desc_6)};
    }

    /**
     * Returns image resource id(s)
     *
     * @return
     */
    public static int[] getSlideDrawableResIds() {
        return new int[]{R.drawable.ic_launcher_512, R.drawable.slide_2_nav, R.drawable.slide_3_scores,
                R.drawable.slide_4_game, R.drawable.slide_5_mood, R.drawable.slide_6_carrom};
    }

    /**
     * Log firebase events
     *
     * @param mFirebaseAnalytics
     * @param bundle
     */
    public static void logFireBaseEvent(FirebaseAnalytics mFirebaseAnalytics, Bundle bundle) {
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * To obtain Drawable based on sdk version of device
     *
     * @param _ctx
     * @param _drawableId
     * @return drawable
     */
    public static Drawable getDrawable(Context _ctx, int _drawableId) {
        return Util.hasL21() ? _ctx.getDrawable(_drawableId) : _ctx.getResources().getDrawable(_drawableId);
    }

    /**
     * To obtain color based on sdk version of device
     *
     * @param _ctx
     * @param _colorId
     * @return color
     */
    public static int getColor(Context _ctx, int _colorId) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? _ctx.getColor(_colorId) : _ctx.getResources().getColor(_colorId);
    }

    /**
     * To get formatted one string separated using delimiter
     *
     * @param items
     * @param deli
     * @return
     */
    public static String formatItems(List<String> items, String deli) {
        return TextUtils.join(deli, items);
    }


    /**
     * To get formatted one string separated using delimiter
     *
     * @param items
     * @param deli
     * @return
     */
    public static String formatItems(String[] items, String deli) {
        return TextUtils.join(deli, items);
    }

    /**
     * To get parsed items in string array using delimiter
     *
     * @param count
     * @param items
     * @param deli
     * @return
     */
    public static String[] parseItems(int count, String items, String deli) {
        String[] names = null;
        if (!TextUtils.isEmpty(items)) {
            names = TextUtils.split(items, deli);
            if (count == -1)
                return names;
            if (count != names.length) {
                names = new String[count];
                for (int i = 0; i < count; i++)
                    names[i] = PLACE_HOLDER;
            }
        } else if (count != -1) {
            names = new String[count];
            for (int i = 0; i < count; i++)
                names[i] = PLACE_HOLDER;
        }
        return names;
    }

    /**
     * Is player name is not empty and not contains any delimiter
     *
     * @param s
     * @return True if player name is valid
     */
    public static boolean isPlayerNameValid(String s) {
        if (isEmpty(s))
            return false;
        return !s.contains(DELIMITER_L1) && !s.contains(DELIMITER_L2) && !s.contains(DELIMITER_L3)
                && !s.contains(DELIMITER_JOIN) && !s.contains(DELIMITER_VS);
    }

    /**
     * Check is data empty or not
     *
     * @param data
     * @return True if data is empty, null or the placeholder
     */
    public static boolean isEmpty(String data) {
        return TextUtils.isEmpty(data) || data.equals(PLACE_HOLDER);
    }

    /**
     * Get game icon resource id
     *
     * @param gameType
     * @param index
     * @return
     */
    public static int getGameIconResourceId(int gameType, int index) {
        switch (gameType) {
            case TYPE_BADMINTON:
                return BADMINTON_ICONS[index];
            case TYPE_CARROMS:
                return CARROMS_ICONS[index];
            case TYPE_RUMMY:
                return RUMMY_ICONS[index];
            case TYPE_TENNIS:
                return TENNIS_ICONS[index];
            default:
                return R.drawable.ic_nav_games;
        }
    }

    /**
     * Get formatted time from timeInMillis
     *
     * @param timeInMillis
     * @return time in formatted way
     */
    public static String getFormattedTime(long timeInMillis) {
        return new SimpleDateFormat(DEFAULT_TIME_FORMAT, Locale.getDefault()).format(timeInMillis);
    }

    /**
     * Get formatted time from timeInMillis
     *
     * @param timeInMillis
     * @return time in formatted way
     */
    public static String getFormattedTime(String format, long timeInMillis) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(timeInMillis);
    }

    /**
     * To check is nw available or not
     *
     * @param _context
     * @return
     */
    public static boolean isNwAvailable(Context _context) {
        ConnectivityManager manager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isNwActive = false;
        if (manager != null) {
            if (Util.hasL21()) {
                Network[] allNetworks = manager.getAllNetworks();
                for (Network network : allNetworks) {
                    NetworkInfo ni = manager.getNetworkInfo(network);
                    isNwActive = (ni != null && ni.getState() == NetworkInfo.State.CONNECTED);
                    if (isNwActive)
                        break;
                }
            } else {
                NetworkInfo[] allNetworkInfo = manager.getAllNetworkInfo();
                if (allNetworkInfo != null) {
                    for (NetworkInfo info : allNetworkInfo) {
                        isNwActive = (info.getState() == NetworkInfo.State.CONNECTED);
                        if (isNwActive)
                            break;
                    }
                }
            }
        }
        return isNwActive;
    }


    /**
     * To get human readable format of byte count string
     *
     * @param bytes
     * @param si
     * @return
     */
    private static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }


    /**
     * Used to show file size and time
     *
     * @param size
     * @param timeInMillis
     * @return
     */
    public static String getBackupFileSizeAndTime(long size, long timeInMillis) {
        String time = Util.getFormattedTime(TIME_FORMAT_BACKUP_FILE, timeInMillis);
        return Util.humanReadableByteCount(size, true) + "\t\t\t\t\t" + time;
    }

    /**
     * Checks if external storage is available for read and write
     *
     * @return
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Check if Ext Storage readable or not
     *
     * @return True if its readable
     */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }


    /**
     * Check if app needs write permission to continue or not
     *
     * @return True if permission is required to continue
     */
    public static boolean needWritePermission(Context context) {
        return Util.hasM23() && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }
    public static boolean hasK19() {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static boolean hasL21() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static boolean hasM23() {
        return Build.VERSION.SDK_INT >= 23;
    }

    /**
     * Get background color id based on mood
     *
     * @param mood
     * @return
     */
    public static int getBgColorResForMood(int mood) {
        switch (mood) {
            case Util.MOOD_AVG:
                return R.color.mood_avg;
            case Util.MOOD_BAD:
                return R.color.mood_bad;
            case Util.MOOD_CRY:
                return R.color.mood_awful;
            case Util.MOOD_HAPPY:
                return R.color.mood_good;
            case Util.MOOD_LOVE:
                return R.color.mood_rad;
            default:
                return R.color.mood_avg;
        }
    }

    /**
     * Get game name based on game type
     *
     * @param gameType
     * @return
     */
    public static String getGameName(int gameType) {
        switch (gameType) {
            case Util.TYPE_CARROMS:
                return "Carroms";
            case Util.TYPE_RUMMY:
                return "Rummy";
            case Util.TYPE_BADMINTON:
                return "Badminton";
            case Util.TYPE_TENNIS:
                return "Tennis";
            default:
                return "";
        }
    }

    /**
     * Get game status icon
     *
     * @param status
     * @return
     */
    public static int getGameStatusImageRes(int status) {
        switch (status) {
            case Util.STATUS_STARTED:
                return R.drawable.ic_status_progress;
            case Util.STATUS_FINISHED:
                return R.drawable.ic_status_finished;
            case Util.STATUS_PAUSED:
            default:
                return R.drawable.ic_launcher;
        }
    }

    /**
     * Get gender selected icon
     *
     * @param gender
     * @return
     */
    public static int getGenderResId(int gender) {
        switch (gender) {
            case Util.GENDER_FEMALE:
                return R.drawable.ic_female_selected;
            case Util.GENDER_GROUP:
                return R.drawable.ic_doubles_selected;
            case Util.GENDER_MALE:
                return R.drawable.ic_male_selected;
            default:
                return R.drawable.ic_male_selected;
        }
    }

    /**
     * To get mood selected icon
     *
     * @param mood
     * @return
     */
    public static int getMoodResId(int mood) {
        switch (mood) {
            case MOOD_AVG:
                return R.drawable.ic_avg;
            case MOOD_BAD:
                return R.drawable.ic_bad;
            case MOOD_CRY:
                return R.drawable.ic_cry;
            case MOOD_HAPPY:
                return R.drawable.ic_happy;
            case MOOD_LOVE:
                return R.drawable.ic_love;
            default:
                return R.drawable.ic_avg;
        }
    }

    /**
     * Gives mood based on selection
     *
     * @param mood
     * @return
     */
    public static int getMoodTextResId(int mood) {
        switch (mood) {
            case MOOD_AVG:
                return R.string.so_so;
            case MOOD_BAD:
                return R.string.bad;
            case MOOD_CRY:
                return R.string.awful;
            case MOOD_HAPPY:
                return R.string.good;
            case MOOD_LOVE:
                return R.string.great;
            default:
                return R.string.so_so;
        }
    }

    /**
     * Get status
     *
     * @param status
     * @return
     */
    public static int getStatus(int status) {
        switch (status) {
            case STATUS_STARTED:
                return R.string.in_progress;
            case STATUS_PAUSED:
                return R.string.paused;
            case STATUS_CANCELLED:
                return R.string.cancelled;
            default:
                return -1;
        }
    }

    /**
     * Get text color resource id based on mood
     *
     * @param mood
     * @return
     */
    public static int getTextColorResForMood(int mood) {
        switch (mood) {
            case Util.MOOD_AVG:
                return R.color.mood_avg_text;
            case Util.MOOD_BAD:
                return R.color.mood_bad_text;
            case Util.MOOD_CRY:
                return R.color.mood_awful_text;
            case Util.MOOD_HAPPY:
                return R.color.mood_good_text;
            case Util.MOOD_LOVE:
                return R.color.mood_rad_text;
            default:
                return R.color.mood_avg_text;
        }
    }

    /**
     * Checks if id is empty or not
     *
     * @param id
     * @return
     */
    public static boolean isEmpty(int id) {
        return id == NOT_VALID || id == 0;
    }

    /**
     * Checks the value of long
     *
     * @param value
     * @return
     */
    public static boolean isEmpty(long value) {
        return value == NOT_VALID || value == 0;
    }

}
