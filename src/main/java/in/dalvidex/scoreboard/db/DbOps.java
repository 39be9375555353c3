/*
 * Static helpers that read and write the scoreboard's game, play, round and player rows through
 * the content resolver instead of opening SQLite directly. The single-value getters query the
 * games table, move to the first row and read one column. If the resolver returns no cursor, they
 * fall back to an empty string or -1. The cursor getters return the open cursor, and the caller
 * must close it. The player helpers take ids either as a '#'-joined string, split by
 * Util.parseItems, or as an array, and resolve each id through PlayerModel.
 */
package in.dalvidex.scoreboard.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import in.dalvidex.scoreboard.db.ScoreProvider.GameTable;
import in.dalvidex.scoreboard.db.ScoreProvider.PlayTable;
import in.dalvidex.scoreboard.db.ScoreProvider.PlayerTable;
import in.dalvidex.scoreboard.db.ScoreProvider.RoundTable;
import in.dalvidex.scoreboard.model.GameModel;
import in.dalvidex.scoreboard.model.PlayerModel;
import in.dalvidex.scoreboard.util.Util;

import java.util.ArrayList;
import java.util.List;

public class DbOps {
    /**
     * Matches on COL_A_TYPE rather than _ID, so gameId here is compared with the game's type
     * value. Only the first matching row is read.
     */
    public static String getGameSettingNames(Context context, int gameId) {
        Cursor cursor = context.getContentResolver().query(ScoreProvider.GameTable.CONTENT_URI, new String[]{ScoreProvider.GameTable._ID, ScoreProvider.GameTable.COL_A_TYPE, ScoreProvider.GameTable.COL_F_SETTING_NAMES}, ScoreProvider.GameTable.COL_A_TYPE + " = " + gameId, null, null);

        String settingNames = "";
        if (cursor != null) {
            cursor.moveToFirst();
            settingNames = cursor.getString(cursor.getColumnIndex(ScoreProvider.GameTable.COL_F_SETTING_NAMES));
            cursor.close();
        }
        Util.log("getGameSettingNames() :: output: " + settingNames);
        return settingNames;
    }

    /**
     * Same lookup as getGameSettingNames, but reads the '#'-joined setting values column instead
     * of the names.
     */
    public static String getGameSettingValues(Context context, int gameId) {
        Cursor cursor = context.getContentResolver().query(ScoreProvider.GameTable.CONTENT_URI, new String[]{ScoreProvider.GameTable._ID, ScoreProvider.GameTable.COL_A_TYPE, ScoreProvider.GameTable.COL_G_SETTING_VALUES}, ScoreProvider.GameTable.COL_A_TYPE + " = " + gameId, null, null);

        String settingValues = "";
        if (cursor != null) {
            cursor.moveToFirst();
            settingValues = cursor.getString(cursor.getColumnIndex(ScoreProvider.GameTable.COL_G_SETTING_VALUES));
            cursor.close();
        }
        Util.log("getGameSettingValues() :: output: " + settingValues);
        return settingValues;
    }

    /**
     * Selects by _ID and reads both type and icon, because Util.getGameIconResourceId needs the
     * pair to pick a resource. With a null cursor it receives (-1, -1).
     */
    public static int getGameIcon(Context context, int gameId) {
        Cursor cursor = context.getContentResolver().query(ScoreProvider.GameTable.CONTENT_URI, new String[]{ScoreProvider.GameTable._ID, ScoreProvider.GameTable.COL_E_ICON, ScoreProvider.GameTable.COL_A_TYPE}, ScoreProvider.GameTable._ID + " = " + gameId, null, null);

        int icon = -1, type = -1;
        if (cursor != null) {
            cursor.moveToFirst();
            type = cursor.getInt(cursor.getColumnIndex(ScoreProvider.GameTable.COL_A_TYPE));
            icon = cursor.getInt(cursor.getColumnIndex(ScoreProvider.GameTable.COL_E_ICON));
            cursor.close();
        }
        return Util.getGameIconResourceId(type, icon);
    }

    /**
     * Selects by _ID, unlike the settings getters, and returns "" when the resolver gives no
     * cursor.
     */
    public static String getGameName(Context context, int gameId) {
        Cursor cursor = context.getContentResolver().query(ScoreProvider.GameTable.CONTENT_URI, new String[]{ScoreProvider.GameTable._ID, ScoreProvider.GameTable.COL_D_NAME}, ScoreProvider.GameTable._ID + " = " + gameId, null, null);

        String name = "";
        if (cursor != null) {
            cursor.moveToFirst();
            name = cursor.getString(cursor.getColumnIndex(ScoreProvider.GameTable.COL_D_NAME));
            cursor.close();
        }
        return name;
    }


    public static Cursor getPlayCursorForGameId(Context context, int gameId) {
        // A gameId of -1 drops the filter and returns every play. Ordering by _ID DESC lists the
        // newest plays first, because the ids are autoincrement.
        String selection = gameId == -1 ? null : PlayTable.COL_C_GAME_ID + " = " + gameId;
        return context.getContentResolver().query(PlayTable.CONTENT_URI, null, selection, null, PlayTable._ID + " DESC");
    }

    public static Cursor getPlayCursorForPlayId(Context context, int playId) {
        return context.getContentResolver().query(PlayTable.CONTENT_URI, null, PlayTable._ID + " = " + playId, null, null);
    }

    public static Cursor getRoundCursorForPlayId(Context context, int playId) {
        return context.getContentResolver().query(RoundTable.CONTENT_URI, null, RoundTable.COL_A_PLAY_ID + " = " + playId, null, null);
    }

    public static Cursor getPlayerCursor(Context context) {
        return context.getContentResolver().query(PlayerTable.CONTENT_URI, null, null, null, PlayerTable._ID + " ASC");
    }

    public static Cursor getGameCursor(Context context) {
        return context.getContentResolver().query(GameTable.CONTENT_URI, null, null, null, GameTable.COL_B_ORDER + " ASC");
    }

    /**
     * Writes only the setting values column. It returns the model's own id whatever the update
     * count is, and returns -1 only for a null model.
     */
    public static int save2GameDb(ContentResolver resolver, GameModel gameModel) {
        if (gameModel == null)
            return -1;
        ContentValues values = new ContentValues();
        values.put(GameTable.COL_G_SETTING_VALUES, gameModel._settingValues);
        resolver.update(GameTable.CONTENT_URI, values, GameTable._ID + " = " + gameModel._id, null);

        return gameModel._id;
    }

    public static void savePlayTimes(ContentResolver resolver, int playId, String times) {
        ContentValues values = new ContentValues();
        values.put(PlayTable.COL_H_TIMES, times);
        // Goes through the directory URI with an _id selection, so the provider notifies observers
        // of the whole plays URI.
        resolver.update(PlayTable.CONTENT_URI, values, PlayTable._ID + " = " + playId, null);
    }

    /**
     * Sets the finished status and the winners string in one update, so a play row never has one
     * without the other.
     */
    public static void makePlayOver(ContentResolver resolver, int playId, String winners) {
        ContentValues values = new ContentValues();
        values.put(PlayTable.COL_D_STATUS, Util.STATUS_FINISHED);
        values.put(PlayTable.COL_A_WINNER, winners);
        resolver.update(PlayTable.CONTENT_URI, values, PlayTable._ID + " = " + playId, null);
    }

    public static String[] getPlayerNames(Context context, String playerIds) {
        // Splits the '#'-joined id list and delegates to the array overload, so both forms give
        // identical results.
        return getPlayerNames(context, Util.parseItems(-1, playerIds, "#"));
    }

    public static String[] getPlayerNames(Context context, String[] playerIds) {
        String[] names = new String[playerIds.length];
        for (int i = 0; i < names.length; i++) {
            // Each name from PlayerModel is passed through Util.formatItems with "#" before it is
            // stored. The output array keeps the order of the input ids.
            names[i] = Util.formatItems(PlayerModel.getName(context, playerIds[i]), "#");
        }
        return names;
    }

    public static int[] getPlayerGenders(Context context, String playerIds) {
        return getPlayerGenders(context, Util.parseItems(-1, playerIds, "#"));
    }

    public static int[] getPlayerGenders(Context context, String[] playerIds) {
        int[] genders = new int[playerIds.length];
        for (int i = 0; i < genders.length; i++) {
            // Every id must be a decimal integer, because Integer.parseInt throws
            // NumberFormatException otherwise.
            genders[i] = PlayerModel.getGender(context, Integer.parseInt(playerIds[i]));
        }
        return genders;
    }

    public static List<PlayerModel> getAllPlayers(Context context) {
        List<PlayerModel> players = new ArrayList<>();
        Cursor cursor = getPlayerCursor(context);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // A fresh cursor starts before the first row, so moveToNext visits each row once
                // in ascending _ID order.
                while (cursor.moveToNext()) {
                    PlayerModel playerModel = PlayerModel.get(cursor);
                    players.add(playerModel);
                }
            }
            cursor.close();
        }
        return players;
    }

    /**
     * Rescans the player cursor from its first row for each requested id. The result therefore
     * follows the order of playerIds, not table order. Ids with no matching row are skipped, and a
     * repeated id is added again. For example, ids {"3","1"} against rows 1, 2, 3 give player 3
     * and then player 1.
     */
    public static List<PlayerModel> getPlayers(Context context, String[] playerIds) {
        List<PlayerModel> players = new ArrayList<>();
        Cursor cursor = getPlayerCursor(context);
        if (cursor != null) {
            for (String id : playerIds) {
                // An empty cursor ends the outer loop at once, leaving the list empty.
                if (!cursor.moveToFirst()) {
                    break;
                }
                do {
                    if (cursor.getInt(cursor.getColumnIndex(PlayerTable._ID)) == Integer.parseInt(id)) {
                        PlayerModel playerModel = PlayerModel.get(cursor);
                        players.add(playerModel);
                        break;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return players;
    }
}
