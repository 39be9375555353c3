/*
 * Seeds players, plays and a round straight through the content provider, then checks what
 * MainActivity shows: one page per game, rows with names, times, mood, status, scores and winner,
 * row options for edit and delete, and the navigation drawer. The seeding runs before each test
 * and keeps each play's row id in a field so tests can target a row. The player ids 1 to 4 in the
 * seeded plays rely on the four players being stored with those ids in insert order, as the
 * expected names show. list() lays out a page's RecyclerView by hand so rows can be found by
 * adapter position.
 */
package in.dalvidex.scoreboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.florent37.materialviewpager.MaterialViewPager;
import com.google.android.material.navigation.NavigationView;

import in.dalvidex.scoreboard.db.ScoreProvider.PlayTable;
import in.dalvidex.scoreboard.db.ScoreProvider.RoundTable;
import in.dalvidex.scoreboard.util.PrefUtil;
import in.dalvidex.scoreboard.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * A fixed start time keeps shown dates and durations predictable; each play ends at START plus
     * its duration.
     */
    private static final long START = 1700000000000L;

    /**
     * Row ids returned by the provider, used to find and delete particular plays.
     */
    private int rummyOld, rummyNew, carroms, badminton, tennis;

    @Before
    public void seed() {
        PrefUtil.makeFirstLaunchOver(RuntimeEnvironment.getApplication());
        for (String name : new String[]{"Asha", "Ravi", "Kiran", "Meera"}) {
            Ui.player(name, 1);
        }
        // Rummy, finished (status 3), mood 4, won by player 1, with three scores and a duration of
        // 95 s.
        rummyOld = play(1, "1#2#3", "30#80#201", 3, 4, "1", 95000);
        // A second Rummy play in progress (status 1), with no scores and no winner, so - is
        // stored.
        rummyNew = play(1, "1#2", null, 1, 3, null, 0);
        // Carroms doubles, 25 to 12, won by team 1#2, lasting 3723 s.
        carroms = play(2, "1#2#3#4", "25#12", 3, 5, "1#2", 3723000);
        // Badminton doubles with three games stored as side/side scores, won by players 1 and 3.
        badminton = play(3, "1#2#3#4", "21/18#15/21#21/19", 3, 2, "1#3", 600000);
        tennis = play(4, "1#2", "6/4#3/2", 1, 3, null, 60000);
        // One round tied to rummyOld, so the delete test can check that rounds are removed with
        // their play.
        ContentValues round = new ContentValues();
        round.put(RoundTable.COL_A_PLAY_ID, rummyOld);
        round.put(RoundTable.COL_C_SCORES, "0#20#45");
        resolver().insert(RoundTable.CONTENT_URI, round);
    }

    @Test
    public void pagesListTheirGamesPlaysNewestFirstAndTheFabAddsToTheShownGame() {
        MainActivity main = main().get();
        MaterialViewPager mvp = main.findViewById(R.id.materialViewPager);
        ViewPager pager = mvp.getViewPager();
        RecyclerView rummy = list(main, 0);
        // Rummy lists both of its plays, with the later insert, rummyNew, at row 0.
        assertEquals(2, rummy.getAdapter().getItemCount());
        assertEquals("Asha  vs  Ravi", text(rummy, 0, R.id.tv_player_names));
        assertEquals("Asha  vs  Ravi  vs  Kiran", text(rummy, 1, R.id.tv_player_names));
        assertEquals(1, list(main, 1).getAdapter().getItemCount());
        assertEquals(1, list(main, 2).getAdapter().getItemCount());
        assertEquals(View.GONE, page(main, 0).findViewById(R.id.ll_empty_view).getVisibility());
        // The header image follows the shown page: Rummy's on page 0.
        assertEquals(R.drawable.plx_rummy, header(mvp));

        pager.setCurrentItem(2);
        Ui.settle();
        assertEquals(R.drawable.plx_badminton, header(mvp));
        // Page 2 is Badminton, so the add screen gets game id 3 (position + 1).
        Ui.tap(main.findViewById(R.id.fab));
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(AddPlayActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(3, add.getIntExtra("extraGameId", -1));
    }

    @Test
    public void theFabStillAddsAfterTheScreenIsRecreated() {
        // After recreation the first page shows again, so the button adds a Rummy play (game id
        // 1).
        MainActivity main = main().recreate().get();
        Ui.tap(main.findViewById(R.id.fab));
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("extraGameId", -1));
    }

    @Test
    public void rowsShowEachGamesPlayers_time_mood_status_scoresAndWinner() {
        MainActivity main = main().get();
        RecyclerView rummy = list(main, 0);
        View row = rummy.findViewHolderForAdapterPosition(1).itemView;
        // Row 1 is rummyOld, whose start time is formatted by the app's own helper.
        assertEquals(Util.getFormattedTime(START), text(rummy, 1, R.id.tv_game_time));
        // 95000 ms shows as 1m 35s.
        assertEquals("1m 35s", text(rummy, 1, R.id.tv_play_time));
        // Mood 4 shows the happy icon; status 3 shows the finished icon, and status 1 the
        // in-progress one.
        assertEquals(R.drawable.ic_happy, Ui.icon(row, R.id.iv_mood));
        assertEquals(R.drawable.ic_status_finished, Ui.icon(row, R.id.iv_game_status));
        assertEquals(R.drawable.ic_status_progress, Ui.icon(rummy.findViewHolderForAdapterPosition(0).itemView, R.id.iv_game_status));
        // Rummy scores pair each player's name with the matching #-separated value.
        assertEquals("Asha 30 Ravi 80 Kiran 201", scores(row.findViewById(R.id.ll_hsv_player_scores)));
        assertEquals(BaseApplication.getFontRegular(), ((TextView) row.findViewById(R.id.tv_item_player_score)).getTypeface());
        // Winner id 1 is Asha, while the in-progress play, whose winner is -, hides the result.
        assertEquals("Asha", text(rummy, 1, R.id.tv_match_result));
        assertEquals(View.GONE, rummy.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_match_result).getVisibility());

        RecyclerView carromList = list(main, 1);
        // Four Carroms players form teams of the first two and the last two.
        assertEquals("Asha / Ravi  vs  Kiran / Meera", text(carromList, 0, R.id.tv_player_names));
        assertEquals("Asha / Ravi 25 Kiran / Meera 12",
                scores(carromList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_hsv_player_scores)));
        // 3723000 ms is 1 h, 2 min and 3 s.
        assertEquals("1h 2m 3s", text(carromList, 0, R.id.tv_play_time));

        RecyclerView badmintonList = list(main, 2);
        View bdm = badmintonList.findViewHolderForAdapterPosition(0).itemView;
        // Badminton pairs players 1 and 3 against 2 and 4, unlike Carroms.
        assertEquals("Asha / Kiran  vs  Ravi / Meera", text(badmintonList, 0, R.id.tv_player_names));
        assertEquals("Asha / Kiran Ravi / Meera", scores(bdm.findViewById(R.id.ll_hsv_bdm_names)));
        // Each game's side/side score is split into two numbers.
        assertEquals("21 18 15 21 21 19", scores(bdm.findViewById(R.id.ll_hsv_bdm_scores)));
        assertEquals("Asha / Kiran", text(badmintonList, 0, R.id.tv_match_result));

        RecyclerView tennisList = list(main, 3);
        assertEquals("6 4 3 2", scores(tennisList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_hsv_bdm_scores)));
    }

    @Test
    public void aTapShowsTheOptionsAndEditOpensThePlayByGame() {
        MainActivity main = main().get();
        RecyclerView rummy = list(main, 0);
        // The first tap shows the row's options, and the next tap hides them.
        View options = options(rummy, 0);
        assertEquals(View.VISIBLE, options.getVisibility());
        Ui.tap(rummy.findViewHolderForAdapterPosition(0).itemView);
        assertEquals(View.GONE, rummy.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_play_options).getVisibility());

        Ui.tap(options(rummy, 0).findViewById(R.id.iv_edit_view));
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(InPlayActivity.class.getName(), edit.getComponent().getClassName());
        ContentValues mood = new ContentValues();
        mood.put(PlayTable.COL_B_MOOD, 1);
        // The mood is changed in storage behind the screen's back. Only delivering the edit result
        // with the play id makes the row show it, as the cry icon for mood 1.
        resolver().update(PlayTable.CONTENT_URI, mood, PlayTable._ID + " = " + rummyNew, null);
        shadowOf(main).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("playId", rummyNew));
        Ui.settle();
        assertEquals(R.drawable.ic_cry, Ui.icon(rummy.findViewHolderForAdapterPosition(0).itemView, R.id.iv_mood));

        RecyclerView badmintonList = list(main, 2);
        // Edit opens a different in-play screen per game, and Badminton and Tennis each have their
        // own.
        Ui.tap(options(badmintonList, 0).findViewById(R.id.iv_edit_view));
        assertEquals(InPlayBadmintonActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        RecyclerView tennisList = list(main, 3);
        Ui.tap(options(tennisList, 0).findViewById(R.id.iv_edit_view));
        assertEquals(InPlayTennisActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // a second tap before the list is laid out again, when the row has no adapter position
        View row = rummy.findViewHolderForAdapterPosition(0).itemView;
        row.performClick();
        row.performClick();
        // The options are expected to be shown after both clicks; list() lays the list out again
        // before the check.
        assertEquals(View.VISIBLE, list(main, 0).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_play_options).getVisibility());
    }

    @Test
    public void deleteRemovesThePlayItsRoundsAndRowOnly() {
        MainActivity main = main().get();
        RecyclerView rummy = list(main, 0);
        Ui.tap(options(rummy, 1).findViewById(R.id.iv_delete));
        // The delete dialog repeats the row's players and winner.
        assertEquals("Asha  vs  Ravi  vs  Kiran", ((TextView) Ui.dialogView(R.id.tv_player_names)).getText().toString());
        assertEquals("Asha", ((TextView) Ui.dialogView(R.id.tv_match_result)).getText().toString());
        Ui.tap(Ui.dialogView(cn.pedant.SweetAlert.R.id.confirm_button));

        // The play and its round are gone, while the other four plays remain.
        assertEquals(0, count(PlayTable.CONTENT_URI, PlayTable._ID + " = " + rummyOld));
        assertEquals(0, count(RoundTable.CONTENT_URI, RoundTable.COL_A_PLAY_ID + " = " + rummyOld));
        assertEquals(4, count(PlayTable.CONTENT_URI, null));
        // Only the deleted row leaves the Rummy list.
        assertEquals(1, rummy.getAdapter().getItemCount());
        assertEquals("Asha  vs  Ravi", text(rummy, 0, R.id.tv_player_names));
    }

    @Test
    public void theDrawerOpensTheOtherScreensAndBackClosesItFirst() {
        ActivityController<MainActivity> controller = main();
        MainActivity main = controller.get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_games, R.id.nav_players, R.id.nav_backup_restore};
        Class<?>[] screens = {GameListActivity.class, PlayerListActivity.class, BackupRestoreActivity.class};
        for (int i = 0; i < items.length; i++) {
            // Menu items are triggered directly, and each must start its own screen, checked in
            // order.
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is fully open before the listener is added.
        drawer.openDrawer(GravityCompat.START, false);
        // A one-element array lets the anonymous listener write the state; -1 means no change was
        // seen.
        int[] state = {-1};
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                state[0] = newState;
            }
        });
        main.onBackPressed();
        // the drawer starts sliding shut (Robolectric draws no frames to finish the slide)
        assertEquals(DrawerLayout.STATE_SETTLING, state[0]);
        // Back with the drawer open only closes the drawer.
        assertFalse(main.isFinishing());
        // Closed without animation, so the next back press reaches the activity, which finishes.
        drawer.closeDrawer(GravityCompat.START, false);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private static ActivityController<MainActivity> main() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Ui.settle();
        return controller;
    }

    private static android.content.ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static int play(int game, String players, String scores, int status, int mood, String winner, long duration) {
        ContentValues values = new ContentValues();
        values.put(PlayTable.COL_C_GAME_ID, game);
        values.put(PlayTable.COL_E_PLAYERS, players);
        values.put(PlayTable.COL_G_SCORES, scores);
        values.put(PlayTable.COL_D_STATUS, status);
        values.put(PlayTable.COL_B_MOOD, mood);
        // A missing winner is stored as -, the value for which a row hides its result.
        values.put(PlayTable.COL_A_WINNER, winner == null ? "-" : winner);
        // Times are stored as start#end in milliseconds.
        values.put(PlayTable.COL_H_TIMES, START + "#" + (START + duration));
        // The provider returns the new row's URI, whose last segment is the row id.
        Uri uri = resolver().insert(PlayTable.CONTENT_URI, values);
        return Integer.parseInt(uri.getLastPathSegment());
    }

    private static int count(Uri uri, String selection) {
        try (Cursor cursor = resolver().query(uri, null, selection, null, null)) {
            // A null selection counts every row; try-with-resources closes the cursor.
            return cursor.getCount();
        }
    }

    private static View page(MainActivity main, int position) {
        ViewPager pager = ((MaterialViewPager) main.findViewById(R.id.materialViewPager)).getViewPager();
        for (androidx.fragment.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Every fragment is cast to GamePageFragment, so any other fragment would throw; the
            // game type is the position plus 1.
            if (((GamePageFragment) fragment).getGameType() == position + 1) {
                return fragment.getView();
            }
        }
        // The pager's child count is used only in the failure message.
        throw new AssertionError("no page " + position + " of " + pager.getChildCount());
    }

    private static RecyclerView list(MainActivity main, int position) {
        RecyclerView list = page(main, position).findViewById(R.id.rv_games_page);
        // Exact specs of 320 by 2000 make the list create and bind its rows, so they can be found
        // by adapter position.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        return list;
    }

    private static View options(RecyclerView list, int position) {
        // The row is tapped first so that its options are shown before they are looked up.
        Ui.tap(list.findViewHolderForAdapterPosition(position).itemView);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ll_play_options);
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static int header(MaterialViewPager mvp) {
        // The header image is read as the first child of the pager view's second child, so it
        // depends on the library's layout.
        ImageView image = (ImageView) ((ViewGroup) mvp.getChildAt(1)).getChildAt(0);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** The texts of all text views under the group, in order, space-separated. */
    private static String scores(View group) {
        StringBuilder s = new StringBuilder();
        collect(group, s);
        // trim drops the final space.
        return s.toString().trim();
    }

    /**
     * Walks depth first, so texts come in layout order; views that are neither text views nor
     * groups add nothing.
     */
    private static void collect(View view, StringBuilder s) {
        if (view instanceof TextView) {
            s.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), s);
            }
        }
    }
}
