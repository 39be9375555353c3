package in.dalvidex.scoreboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import in.dalvidex.scoreboard.db.ScoreProvider;
import in.dalvidex.scoreboard.model.PlayerModel;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test steps as a user takes them: tap a view, find one by its text, take the dialog on top.
 */
final class Ui {

    private Ui() {
    }

    /** Taps the enabled view and lets the main looper run the animations and posts that follow. */
    static void tap(View view) {
        if (!view.isEnabled() || !view.performClick()) {
            throw new AssertionError("not enabled or clickable: " + view);
        }
        settle();
    }

    /** Starts MainActivity, taps the drawer item and starts the screen it opens, of this class. */
    static <T extends Activity> T fromDrawer(int item, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void settle() {
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** The first view under root showing exactly this text, or null. */
    static TextView byText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())
                && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = byText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static View dialogView(int id) {
        return dialog().findViewById(id);
    }

    /** Radio buttons have no click listener, so performClick reports false. */
    static void check(View radio) {
        radio.performClick();
        settle();
    }

    /** The text of the view with this id in an activity, a dialog or a view. */
    static String text(Object screen, int id) {
        View root = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView()
                : screen instanceof Dialog ? ((Dialog) screen).getWindow().getDecorView() : (View) screen;
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of the shown text views under view, in order, each in brackets. */
    static String texts(View view) {
        if (view instanceof TextView) {
            return view.isShown() ? "[" + ((TextView) view).getText() + "]" : "";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** The drawable resource the image view with this id shows. */
    static int icon(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Saves a player as the app does; returns its id. */
    static int player(String name, int gender) {
        PlayerModel player = new PlayerModel();
        player._name = name;
        player._gender = gender;
        return PlayerModel.save2Db(RuntimeEnvironment.getApplication().getContentResolver(), player, true);
    }

    /** The players' ids joined by '#', each saved as the app does. */
    static String players(String... names) {
        String[] ids = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            ids[i] = String.valueOf(player(names[i], 1));
        }
        return String.join("#", ids);
    }

    /** A play row of the game as AddPlayActivity inserts it, with the scores so far; returns its id. */
    static int play(int game, String players, String settings, String scores) {
        ContentValues values = new ContentValues();
        values.put("c", game);
        values.put("d", 1);
        values.put("e", players);
        values.put("f", settings);
        values.put("g", scores);
        values.put("h", System.currentTimeMillis() + "#" + System.currentTimeMillis());
        return Integer.parseInt(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(ScoreProvider.PlayTable.CONTENT_URI, values).getLastPathSegment());
    }

    /** The values in this column of the play's rounds, oldest first, read through ScoreProvider. */
    static List<String> rounds(int playId, String column) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                ScoreProvider.RoundTable.CONTENT_URI, null, "a = ?", new String[]{String.valueOf(playId)}, "_id")) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(cursor.getColumnIndex(column)));
            }
        }
        return values;
    }

    /** The play's values in these columns, joined by '|', read through ScoreProvider. */
    static String col(int playId, String... columns) {
        Uri uri = Uri.withAppendedPath(ScoreProvider.PlayTable.CONTENT_URI, String.valueOf(playId));
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            String[] values = new String[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = cursor.getString(cursor.getColumnIndex(columns[i]));
            }
            return String.join("|", values);
        }
    }
}
