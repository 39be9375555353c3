/*
 * A ContentProvider exposing four SQLite tables (games, plays, rounds and players) under one
 * authority, each with a directory URI and a numeric item URI. A static UriMatcher turns each URI
 * into a code, and query, insert, update and delete switch on that code to choose the table. For
 * item codes they also add an _id condition taken from the last path segment. The inner open
 * helper builds the schema, seeds the games table with preset rows and adds later presets on
 * upgrade. The nested table classes supply the column names and content URIs that callers such as
 * DbOps use.
 */
package in.dalvidex.scoreboard.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import in.dalvidex.scoreboard.R;

public class ScoreProvider extends ContentProvider {

    /**
     * MIME types returned by getType. The "dir" form describes a collection URI and the "item"
     * form describes a single-row URI.
     */
    private static final String CONTENT_TYPE_DIR_GAME = "vnd.android.cursor.dir/vnd.in.dalvidex.scoreboard.game";
    private static final String CONTENT_TYPE_ITEM_GAME = "vnd.android.cursor.item/vnd.in.dalvidex.scoreboard.game";

    private static final String CONTENT_TYPE_DIR_PLAY = "vnd.android.cursor.dir/vnd.in.dalvidex.scoreboard.play";
    private static final String CONTENT_TYPE_ITEM_PLAY = "vnd.android.cursor.item/vnd.in.dalvidex.scoreboard.play";

    private static final String CONTENT_TYPE_DIR_ROUND = "vnd.android.cursor.dir/vnd.in.dalvidex.scoreboard.round";
    private static final String CONTENT_TYPE_ITEM_ROUND = "vnd.android.cursor.item/vnd.in.dalvidex.scoreboard.round";

    private static final String CONTENT_TYPE_DIR_PLAYER = "vnd.android.cursor.dir/vnd.in.dalvidex.scoreboard.player";
    private static final String CONTENT_TYPE_ITEM_PLAYER = "vnd.android.cursor.item/vnd.in.dalvidex.scoreboard.player";

    /**
     * Every URI below is built on this authority, so it must match the provider's declared
     * authority for the resolver to route requests here.
     */
    public static final String AUTHORITY = "in.dalvidex.scoreboard.provider";
    public static final String DB_FILE_NAME = "score.db";
    /**
     * Base URI; each table class appends its table name. Those names equal the matcher paths
     * GAMES, PLAYS, ROUNDS and PLAYERS, so GameTable.CONTENT_URI matches the GAME code.
     */
    private static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    /**
     * Shared with the inner helper, which reads string resources through it while building the
     * seed rows. It must therefore be set before the helper is constructed.
     */
    private Context mContext;

    private ScoreOpenHelper mDbHelper = null;

    /**
     * Directory URIs map to odd codes and single-row URIs to even codes.
     */
    private static final int GAME = 1;
    private static final int GAME_ID = 2;
    private static final int PLAY = 3;
    private static final int PLAY_ID = 4;
    private static final int ROUND = 5;
    private static final int ROUND_ID = 6;
    private static final int PLAYER = 7;
    private static final int PLAYER_ID = 8;

    /**
     * URIs that are not registered match NO_MATCH, which reaches the default branch of each switch
     * and throws IllegalArgumentException.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final String GAMES = "games";
    private static final String PLAYS = "plays";
    private static final String ROUNDS = "rounds";
    private static final String PLAYERS = "players";

    static {
        uriMatcher.addURI(AUTHORITY, GAMES, GAME);
        // "#" matches a numeric path segment only, so "games/5" maps to GAME_ID while "games/x"
        // matches nothing.
        uriMatcher.addURI(AUTHORITY, GAMES + "/#", GAME_ID);
        uriMatcher.addURI(AUTHORITY, PLAYS, PLAY);
        uriMatcher.addURI(AUTHORITY, PLAYS + "/#", PLAY_ID);
        uriMatcher.addURI(AUTHORITY, ROUNDS, ROUND);
        uriMatcher.addURI(AUTHORITY, ROUNDS + "/#", ROUND_ID);
        uriMatcher.addURI(AUTHORITY, PLAYERS, PLAYER);
        uriMatcher.addURI(AUTHORITY, PLAYERS + "/#", PLAYER_ID);
    }

    public ScoreProvider() {
    }

    @Override
    public boolean onCreate() {
        if (mContext == null) {
            // Assigned before the helper is built, because the helper's constructor calls
            // mContext.getString for the seed rows.
            mContext = getContext();
        }

        // The helper's constructor opens the writable database, so creation or upgrade happens
        // here at provider startup rather than on the first query.
        mDbHelper = new ScoreOpenHelper(mContext);
        return (mDbHelper != null);
    }


    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case GAME:
                return CONTENT_TYPE_DIR_GAME;
            case GAME_ID:
                return CONTENT_TYPE_ITEM_GAME;
            case PLAY:
                return CONTENT_TYPE_DIR_PLAY;
            case PLAY_ID:
                return CONTENT_TYPE_ITEM_PLAY;
            case ROUND:
                return CONTENT_TYPE_DIR_ROUND;
            case ROUND_ID:
                return CONTENT_TYPE_ITEM_ROUND;
            case PLAYER:
                return CONTENT_TYPE_DIR_PLAYER;
            case PLAYER_ID:
                return CONTENT_TYPE_ITEM_PLAYER;
            default:
                throw new IllegalArgumentException("Unsupported URI:" + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // Only directory URIs are accepted; an item URI such as "plays/3" falls into the else
        // branch and throws.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        long id;
        if (uriMatcher.match(uri) == GAME) {
            id = db.insert(GameTable.TABLE_NAME, null, contentValues);
        } else if (uriMatcher.match(uri) == PLAY) {
            id = db.insert(PlayTable.TABLE_NAME, null, contentValues);
        } else if (uriMatcher.match(uri) == ROUND) {
            id = db.insert(RoundTable.TABLE_NAME, null, contentValues);
        } else if (uriMatcher.match(uri) == PLAYER) {
            id = db.insert(PlayerTable.TABLE_NAME, null, contentValues);
        } else {
            throw new IllegalArgumentException("Unsupported URI:" + uri);
        }
        // SQLiteDatabase.insert returns -1 on failure, and that case yields null. Otherwise the
        // new id is appended, so a row 7 in plays gives ".../plays/7", and observers are notified
        // on that row URI.
        if (id > 0) {
            uri = ContentUris.withAppendedId(uri, id);
            mContext.getContentResolver().notifyChange(uri, null);
            return uri;
        } else {
            return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case GAME:
                builder.setTables(GameTable.TABLE_NAME);
                break;
            case GAME_ID:
                builder.setTables(GameTable.TABLE_NAME);
                // SQLiteQueryBuilder ANDs this appended condition with the caller's selection, so
                // an item URI can only narrow the result to that one row.
                builder.appendWhere(GameTable._ID + " = " + uri.getLastPathSegment());
                break;
            case PLAY:
                builder.setTables(PlayTable.TABLE_NAME);
                break;
            case PLAY_ID:
                builder.setTables(PlayTable.TABLE_NAME);
                builder.appendWhere(PlayTable._ID + " = " + uri.getLastPathSegment());
                break;
            case ROUND:
                builder.setTables(RoundTable.TABLE_NAME);
                break;
            case ROUND_ID:
                builder.setTables(RoundTable.TABLE_NAME);
                builder.appendWhere(RoundTable._ID + " = " + uri.getLastPathSegment());
                break;
            case PLAYER:
                builder.setTables(PlayerTable.TABLE_NAME);
                break;
            case PLAYER_ID:
                builder.setTables(PlayerTable.TABLE_NAME);
                builder.appendWhere(PlayerTable._ID + " = " + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI:" + uri);
        }
        try {
            // Passes no GROUP BY or HAVING. Any exception is swallowed and null is returned, which
            // is why DbOps checks cursors for null.
            Cursor cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            // Registers the cursor for change notifications on the queried URI, so a later
            // notifyChange from update or delete reaches it.
            cursor.setNotificationUri(mContext.getContentResolver(), uri);
            return cursor;
        } catch (Exception ignored) {
            return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        // Unlike insert, update accepts both directory and item URIs.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int nCount;
        switch (uriMatcher.match(uri)) {
            case GAME:
                nCount = db.update(GameTable.TABLE_NAME, contentValues, selection, selectionArgs);
                break;
            case GAME_ID:
                // The caller's selection is wrapped in parentheses after the _id test so that an
                // OR inside it cannot widen the match. For example, "games/2" with selection "a =
                // 1" becomes "_id = 2 AND (a = 1)". An empty selection leaves just "_id = 2".
                selection = GameTable._ID + " = " + uri.getLastPathSegment() + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
                nCount = db.update(GameTable.TABLE_NAME, contentValues, selection, selectionArgs);
                break;
            case PLAY:
                nCount = db.update(PlayTable.TABLE_NAME, contentValues, selection, selectionArgs);
                break;
            case PLAY_ID:
                selection = PlayTable._ID + " = " + uri.getLastPathSegment() + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
                nCount = db.update(PlayTable.TABLE_NAME, contentValues, selection, selectionArgs);
                break;
            case ROUND:
                nCount = db.update(RoundTable.TABLE_NAME, contentValues, selection, selectionArgs);
                break;
            case ROUND_ID:
                selection = RoundTable._ID + " = " + uri.getLastPathSegment() + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
                nCount = db.update(RoundTable.TABLE_NAME, contentValues, selection, selectionArgs);
                break;
            case PLAYER:
                nCount = db.update(PlayerTable.TABLE_NAME, contentValues, selection, selectionArgs);
                break;
            case PLAYER_ID:
                selection = PlayerTable._ID + " = " + uri.getLastPathSegment() + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
                nCount = db.update(PlayerTable.TABLE_NAME, contentValues, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI:" + uri);
        }
        // Observers are notified only when rows actually changed, and on the URI the caller passed
        // rather than on each row's URI.
        if (nCount > 0) {
            mContext.getContentResolver().notifyChange(uri, null);
        }
        return nCount;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int nCount;
        switch (uriMatcher.match(uri)) {
            case GAME:
                // SQLiteDatabase.delete with a null selection removes every row of the table.
                nCount = db.delete(GameTable.TABLE_NAME, selection, selectionArgs);
                break;
            case GAME_ID:
                // Builds the combined _id condition the same way as the matching case in update.
                selection = GameTable._ID + " = " + uri.getLastPathSegment() + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
                nCount = db.delete(GameTable.TABLE_NAME, selection, selectionArgs);
                break;
            case PLAY:
                nCount = db.delete(PlayTable.TABLE_NAME, selection, selectionArgs);
                break;
            case PLAY_ID:
                selection = PlayTable._ID + " = " + uri.getLastPathSegment() + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
                nCount = db.delete(PlayTable.TABLE_NAME, selection, selectionArgs);
                break;
            case ROUND:
                nCount = db.delete(RoundTable.TABLE_NAME, selection, selectionArgs);
                break;
            case ROUND_ID:
                selection = RoundTable._ID + " = " + uri.getLastPathSegment() + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
                nCount = db.delete(RoundTable.TABLE_NAME, selection, selectionArgs);
                break;
            case PLAYER:
                nCount = db.delete(PlayerTable.TABLE_NAME, selection, selectionArgs);
                break;
            case PLAYER_ID:
                selection = PlayerTable._ID + " = " + uri.getLastPathSegment() + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
                nCount = db.delete(PlayerTable.TABLE_NAME, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI:" + uri);
        }
        // Notification follows the same rule as in update: only when at least one row was deleted.
        if (nCount > 0) {
            mContext.getContentResolver().notifyChange(uri, null);
        }
        return nCount;
    }

    /**
     * A non-static inner class, because its seed rows read localized strings through the
     * provider's mContext.
     */
    private class ScoreOpenHelper extends SQLiteOpenHelper {
        /**
         * Value lists for the preset game rows. They are assigned in the constructor because they
         * need localized strings from the context.
         */
        private final String RUMMY_ENTRY;
        private final String CARROMS_ENTRY;
        private final String BADMINTON_ENTRY;
        private final String TENNIS_ENTRY;

        /**
         * From the onUpgrade steps, version 2 adds the badminton preset and version 3 adds the
         * tennis preset.
         */
        private static final int DB_VERSION = 3;
        private final String CREATE_GAME_TABLE = "create table " + GameTable.TABLE_NAME + " ("
                + GameTable._ID + " integer primary key autoincrement, "
                + GameTable.COL_A_TYPE + " int, "
                + GameTable.COL_B_ORDER + " int, "
                + GameTable.COL_C_SHOW + " int, "
                + GameTable.COL_D_NAME + " text, "
                + GameTable.COL_E_ICON + " int, "
                + GameTable.COL_F_SETTING_NAMES + " text, "
                + GameTable.COL_G_SETTING_VALUES + " text, "
                + GameTable.COL_H_CREATED_ON + " long, "
                + GameTable.COL_I_CHECKSUM + " text"
                + ");";
        private final String CREATE_PLAY_TABLE = "create table " + PlayTable.TABLE_NAME + " ("
                + PlayTable._ID + " integer primary key autoincrement, "
                + PlayTable.COL_A_WINNER + " text, "
                + PlayTable.COL_B_MOOD + " int, "
                + PlayTable.COL_C_GAME_ID + " int, "
                + PlayTable.COL_D_STATUS + " int, "
                + PlayTable.COL_E_PLAYERS + " text, "
                + PlayTable.COL_F_SETTING_VALUES + " text, "
                + PlayTable.COL_G_SCORES + " text, "
                + PlayTable.COL_H_TIMES + " long, "
                + PlayTable.COL_I_WON_LOST + " text, "
                + PlayTable.COL_J_HIGH_LOW + " text, "
                + PlayTable.COL_K_REFEREE + " text, "
                + PlayTable.COL_L_CHECKSUM + " text"
                + ");";
        private final String CREATE_ROUND_TABLE = "create table " + RoundTable.TABLE_NAME + " ("
                + RoundTable._ID + " integer primary key autoincrement, "
                + RoundTable.COL_A_PLAY_ID + " int, "
                + RoundTable.COL_B_WINNER + " text, "
                + RoundTable.COL_C_SCORES + " text, "
                + RoundTable.COL_D_TIMES + " text, "
                + RoundTable.COL_E_CHECKSUM + " text"
                + ");";
        private final String CREATE_PLAYER_TABLE = "create table " + PlayerTable.TABLE_NAME + " ("
                + PlayerTable._ID + " integer primary key autoincrement, "
                + PlayerTable.COL_A_NAME + " text, "
                + PlayerTable.COL_B_GENDER + " int, "
                + PlayerTable.COL_D_IMAGE + " text, "
                + PlayerTable.COL_E_CREATED_ON + " long, "
                + PlayerTable.COL_F_CHECKSUM + " text"
                + ");";

        /**
         * A prefix ending in "values (". Each *_ENTRY string supplies the nine values and the
         * closing parenthesis, so the two are concatenated before execSQL.
         */
        private static final String INSERT_INTO_GAME_TABLE = "insert into " + GameTable.TABLE_NAME + " ("
                + GameTable.COL_A_TYPE + ","
                + GameTable.COL_B_ORDER + ","
                + GameTable.COL_C_SHOW + ","
                + GameTable.COL_D_NAME + ","
                + GameTable.COL_E_ICON + ","
                + GameTable.COL_F_SETTING_NAMES + ","
                + GameTable.COL_G_SETTING_VALUES + ","
                + GameTable.COL_H_CREATED_ON + ","
                + GameTable.COL_I_CHECKSUM
                + ") values (";


        public ScoreOpenHelper(Context context) {
            super(context, DB_FILE_NAME, null, DB_VERSION);
            // Values follow the INSERT column order: type, order, show, name, icon, setting names,
            // setting values, creation time in milliseconds, and checksum. The names and values
            // are '#'-joined and align by position, so Rummy gets target score 200, drop count 20,
            // middle drop 40 and full count 80.
            RUMMY_ENTRY = "1" + ","
                    + "0" + ","
                    + 1 + ","
                    + "'" + mContext.getString(R.string.rummy) + "'" + ","
                    + 1 + ","
                    + "'"
                    + mContext.getString(R.string.target_score) + "#"
                    + mContext.getString(R.string.drop_count) + "#"
                    + mContext.getString(R.string.middle_drop) + "#"
                    + mContext.getString(R.string.full_count)
                    + "'" + ","
                    + "'" + "200" + "#"
                    + "20" + "#"
                    + "40" + "#"
                    + "80" + "'" + ","
                    + System.currentTimeMillis() + ","
                    + "'" + "0" + "'" + ")";
            // Order value 1 places Carroms second when DbOps.getGameCursor sorts by COL_B_ORDER.
            // Its settings are target score 25, queen 3 and coin 1.
            CARROMS_ENTRY = "2" + ","
                    + "1" + ","
                    + 1 + ","
                    + "'" + mContext.getString(R.string.carroms) + "'" + ","
                    + 1 + ","
                    + "'"
                    + mContext.getString(R.string.target_score) + "#"
                    + mContext.getString(R.string.queen) + "#"
                    + mContext.getString(R.string.coin)
                    + "'" + ","
                    + "'" + "25" + "#"
                    + "3" + "#"
                    + "1" + "'" + ","
                    + System.currentTimeMillis() + ","
                    + "'" + "0" + "'" + ")";
            // Settings are aligned by position: 3 sets, game point 21, ultimate game point 30 and
            // serve side 1.
            BADMINTON_ENTRY = "3" + ","
                    + "2" + ","
                    + 1 + ","
                    + "'" + mContext.getString(R.string.badminton) + "'" + ","
                    + 1 + ","
                    + "'"
                    + mContext.getString(R.string.sets) + "#"
                    + mContext.getString(R.string.game_point) + "#"
                    + mContext.getString(R.string.ultimate_game_point) + "#"
                    + mContext.getString(R.string.serve_side)
                    + "'" + ","
                    + "'" + "3" + "#"
                    + "21" + "#"
                    + "30" + "#"
                    + "1" + "'" + ","
                    + System.currentTimeMillis() + ","
                    + "'" + "0" + "'" + ")";
            // Tennis reuses the "sets" and "serve side" names. Its values are 3 sets, 6 games per
            // set, tie breaker 7 and serve side 1.
            TENNIS_ENTRY = "4" + ","
                    + "3" + ","
                    + 1 + ","
                    + "'" + mContext.getString(R.string.tennis) + "'" + ","
                    + 1 + ","
                    + "'"
                    + mContext.getString(R.string.sets) + "#"
                    + mContext.getString(R.string.games_per_set) + "#"
                    + mContext.getString(R.string.tie_breaker) + "#"
                    + mContext.getString(R.string.serve_side)
                    + "'" + ","
                    + "'" + "3" + "#"
                    + "6" + "#"
                    + "7" + "#"
                    + "1" + "'" + ","
                    + System.currentTimeMillis() + ","
                    + "'" + "0" + "'" + ")";

            mContext = context;
            // Opening the writable database here runs onCreate or onUpgrade during construction.
            // If the stored version still reads below DB_VERSION afterwards, the upgrade steps are
            // called directly.
            if (getWritableDatabase().getVersion() < DB_VERSION)
                onUpgrade(getWritableDatabase(), getWritableDatabase().getVersion(), DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            // Runs only when the database file is first created. It builds every table and inserts
            // all four presets, so a fresh install never goes through onUpgrade. The tables must
            // exist before the inserts run.
            sqLiteDatabase.execSQL(CREATE_GAME_TABLE);
            sqLiteDatabase.execSQL(CREATE_PLAY_TABLE);
            sqLiteDatabase.execSQL(CREATE_ROUND_TABLE);
            sqLiteDatabase.execSQL(CREATE_PLAYER_TABLE);
            sqLiteDatabase.execSQL(INSERT_INTO_GAME_TABLE + RUMMY_ENTRY);
            sqLiteDatabase.execSQL(INSERT_INTO_GAME_TABLE + CARROMS_ENTRY);
            sqLiteDatabase.execSQL(INSERT_INTO_GAME_TABLE + BADMINTON_ENTRY);
            sqLiteDatabase.execSQL(INSERT_INTO_GAME_TABLE + TENNIS_ENTRY);
        }
        @Override
        public void onConfigure(SQLiteDatabase db) {
            super.onConfigure(db);
            // Keeps this database in rollback-journal mode instead of write-ahead logging.
            db.disableWriteAheadLogging();
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The default SQLiteOpenHelper behaviour throws on downgrade, so opening a database
            // file with a newer version fails.
            super.onDowngrade(db, oldVersion, newVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            // The steps are cumulative. From version 1 both the badminton and tennis rows are
            // inserted; from version 2 only tennis is inserted.
            if (oldVersion < 2) {
                sqLiteDatabase.execSQL(INSERT_INTO_GAME_TABLE + BADMINTON_ENTRY);
            }

            if (oldVersion < 3) {
                sqLiteDatabase.execSQL(INSERT_INTO_GAME_TABLE + TENNIS_ENTRY);
            }
        }
    }

    public static class GameTable {
        public static final String TABLE_NAME = "games";

        public static final String _ID = "_id";
        public static final String COL_A_TYPE = "a"; // int
        public static final String COL_B_ORDER = "b"; // int
        public static final String COL_C_SHOW = "c"; // int
        public static final String COL_D_NAME = "d"; // text
        public static final String COL_E_ICON = "e"; // int
        public static final String COL_F_SETTING_NAMES = "f"; // text
        public static final String COL_G_SETTING_VALUES = "g"; // text
        public static final String COL_H_CREATED_ON = "h"; // long
        public static final String COL_I_CHECKSUM = "i"; // text

        public static final Uri CONTENT_URI = Uri.withAppendedPath(ScoreProvider.CONTENT_URI, TABLE_NAME);
        /**
         * Lists _id and the nine data columns in schema order.
         */
        public static final String[] ALL_COLUMN_KEYS = {_ID, COL_A_TYPE, COL_B_ORDER, COL_C_SHOW, COL_D_NAME, COL_E_ICON, COL_F_SETTING_NAMES, COL_G_SETTING_VALUES, COL_H_CREATED_ON, COL_I_CHECKSUM};
    }

    public static class PlayTable {
        /**
         * Private, yet still readable by the enclosing provider, which needs it for SQL.
         */
        private static final String TABLE_NAME = "plays";

        public static final String _ID = "_id";
        public static final String COL_A_WINNER = "a"; // text
        public static final String COL_B_MOOD = "b"; // int
        /**
         * Holds a games-table _id, which DbOps.getPlayCursorForGameId filters on.
         */
        public static final String COL_C_GAME_ID = "c"; // int
        public static final String COL_D_STATUS = "d"; // int
        public static final String COL_E_PLAYERS = "e"; // text
        public static final String COL_F_SETTING_VALUES = "f"; // text
        public static final String COL_G_SCORES = "g"; // text
        public static final String COL_H_TIMES = "h"; // long
        public static final String COL_I_WON_LOST = "i"; // text
        public static final String COL_J_HIGH_LOW = "j"; // text
        public static final String COL_K_REFEREE = "k"; // text
        public static final String COL_L_CHECKSUM = "l"; // text

        public static final Uri CONTENT_URI = Uri.withAppendedPath(ScoreProvider.CONTENT_URI, TABLE_NAME);
    }

    public static class RoundTable {
        private static final String TABLE_NAME = "rounds";

        public static final String _ID = "_id";
        /**
         * Links each round to a play's _id; DbOps.getRoundCursorForPlayId filters on this column.
         */
        public static final String COL_A_PLAY_ID = "a"; // int
        public static final String COL_B_WINNER = "b"; // text
        public static final String COL_C_SCORES = "c"; // text
        public static final String COL_D_TIMES = "d"; // text
        public static final String COL_E_CHECKSUM = "e"; // text

        public static final Uri CONTENT_URI = Uri.withAppendedPath(ScoreProvider.CONTENT_URI, TABLE_NAME);
    }

    public static class PlayerTable {
        private static final String TABLE_NAME = "players";

        public static final String _ID = "_id";
        public static final String COL_A_NAME = "a"; // text
        /**
         * Read per player through PlayerModel.getGender, as called from DbOps.getPlayerGenders.
         */
        public static final String COL_B_GENDER = "b"; // int
        public static final String COL_D_IMAGE = "d"; // text
        public static final String COL_E_CREATED_ON = "e"; // long
        public static final String COL_F_CHECKSUM = "f"; // text

        public static final Uri CONTENT_URI = Uri.withAppendedPath(ScoreProvider.CONTENT_URI, TABLE_NAME);
    }
}
