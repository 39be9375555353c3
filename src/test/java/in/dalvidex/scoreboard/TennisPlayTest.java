/*
 * Plays tennis matches through the screens under Robolectric. The setup stores four named players.
 * Each test then either builds a play from the tennis page of the main pager through the add
 * screen, or stores one with start and opens it directly. A point is entered by tapping the side
 * where a named player currently stands and then a shot, so the helpers follow players as they
 * change ends. The fields main, addRequest and playRequest are set by openNewPlay and save, so
 * tennisRow and the result handoffs work only after those have run.
 */
package in.dalvidex.scoreboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.florent37.materialviewpager.MaterialViewPager;

import in.dalvidex.scoreboard.db.ScoreProvider;
import in.dalvidex.scoreboard.model.PlayerModel;
import in.dalvidex.scoreboard.util.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TennisPlayTest {

    /**
     * Saved in this order in setUp; the player strings 1#2 and 1#2#3#4 used below line up with
     * these names in this order.
     */
    private static final String[] NAMES = {"Anna", "Bert", "Cara", "Dave"};
    private static final Uri PLAYS = ScoreProvider.PlayTable.CONTENT_URI;
    private static final Uri ROUNDS = ScoreProvider.RoundTable.CONTENT_URI;
    private MainActivity main;
    private ShadowActivity.IntentForResult addRequest;
    /**
     * Kept so that the in-play screen's result can be handed back to the same request the main
     * screen made.
     */
    private Intent playRequest;

    @Before
    public void setUp() {
        PrefUtil.makeFirstLaunchOver(RuntimeEnvironment.getApplication());
        for (String name : NAMES) {
            PlayerModel player = new PlayerModel();
            player._name = name;
            PlayerModel.save2Db(RuntimeEnvironment.getApplication().getContentResolver(), player, true);
        }
    }

    @Test
    public void doublesPlayIsSetUpFromTheTennisPage() {
        AddPlayActivity add = openNewPlay();
        assertEquals("New Tennis", Ui.text(add, R.id.tv_title));
        assertEquals("3 sets, 6 points", Ui.text(add, R.id.tv_badminton_game_settings));
        Ui.tap(add.findViewById(R.id.tv_badminton_game_settings));
        ViewGroup rows = (ViewGroup) Ui.dialogView(R.id.ll_dialog_game_details);
        // Tapping the first child of the second row's number picker lowers the summary from 6
        // points to 5.
        Ui.tap(((ViewGroup) rows.getChildAt(1).findViewById(R.id.snp_game_setting_value)).getChildAt(0));
        Ui.tap(Ui.dialogView(R.id.iv_save));
        assertEquals("3 sets, 5 points", Ui.text(add, R.id.tv_badminton_game_settings));
        Ui.check(add.findViewById(R.id.rb_doubles));
        // With the right side chosen, the serve marker shows at top right, as the last checks
        // confirm.
        Ui.check(add.findViewById(R.id.rb_right));
        pick(add, R.id.tv_bottom_left, "Anna");
        pick(add, R.id.tv_top_right, "Bert");
        pick(add, R.id.tv_top_left, "Cara");
        // For doubles, save stays disabled until all four court slots are filled.
        assertFalse(add.findViewById(R.id.iv_save).isEnabled());
        pick(add, R.id.tv_bottom_right, "Dave");
        InPlayTennisActivity play = save(add);

        assertEquals("1#2#3#4", column(PLAYS, "e"));
        assertEquals("3#5#7#2#1234", column(PLAYS, "f"));
        assertEquals("1", column(PLAYS, "d"));
        assertEquals("Tennis, set 1", Ui.text(play, R.id.tv_title));
        // Each side row lists both partners joined by a slash, followed by that side's games.
        assertEquals("Anna / Cara 0", rowText(play, R.id.tr_left_player));
        assertEquals("Bert / Dave 0", rowText(play, R.id.tr_right_player));
        assertNotNull(Ui.byText(play.findViewById(R.id.fl_top_right), "Bert"));
        assertNotNull(Ui.byText(play.findViewById(R.id.fl_top_left), "Cara"));
        assertEquals(View.VISIBLE, play.findViewById(R.id.iv_top_right_serve).getVisibility());
        assertEquals(View.INVISIBLE, play.findViewById(R.id.iv_bottom_left_serve).getVisibility());
    }

    @Test
    public void singlesPlayIsPlayedToItsEndAndRatedAndTheRowShowsTheSets() {
        AddPlayActivity add = openNewPlay();
        pick(add, R.id.tv_bottom_left, "Anna");
        pick(add, R.id.tv_top_right, "Bert");
        InPlayTennisActivity play = save(add);
        assertEquals("3#6#7#1#12", column(PLAYS, "f"));

        // Four rounds of one game each make 4-4, and two more games for the left player end set 1
        // at 6 - 4.
        for (int i = 0; i < 4; i++) {
            games(play, "Anna", "Bert");
        }
        games(play, "Anna", "Anna");
        assertNotNull(inDialog("Set 1 over"));
        assertNotNull(inDialog("Anna won the set 6 - 4"));
        assertFalse(Ui.rounds(play.getIntent().getIntExtra("playId", -1), "d").get(0).startsWith("0#"));
        Ui.tap(inDialog("Continue"));
        assertEquals("Tennis, set 2", Ui.text(play, R.id.tv_title));

        // Set 2 reaches 5-5 and then 6-5 with no dialog, because a one-game lead does not end the
        // set. It then goes to 6-6, and the next game ends the set at 7-6.
        for (int i = 0; i < 5; i++) {
            games(play, "Anna", "Bert");
        }
        games(play, "Anna");
        assertFalse(Ui.dialog().isShowing());
        games(play, "Bert", "Anna");
        assertEquals("Anna 6 7", rowText(play, R.id.tr_left_player));
        assertEquals("Bert 4 6", rowText(play, R.id.tr_right_player));
        // Winning two sets ends the play, so the dialog reports sets 2 - 0 and asks for a rating;
        // Great is stored as 5.
        assertNotNull(inDialog("Anna won the game 2 - 0"));
        Ui.check(inDialog("Great"));
        Ui.tap(inDialog("OK"));

        assertEquals("3", column(PLAYS, "d"));
        assertEquals("1", column(PLAYS, "a"));
        assertEquals("5", column(PLAYS, "b"));
        assertEquals("6/4#7/6", column(PLAYS, "g"));
        assertFalse(play.findViewById(R.id.fab_left).isEnabled());
        assertFalse(play.findViewById(R.id.fab_right).isEnabled());
        assertEquals(View.VISIBLE, play.findViewById(R.id.iv_game_over).getVisibility());

        // Leaving the screen produces a result, which is passed to the main screen's stored
        // request so that its tennis row refreshes.
        Ui.tap(play.findViewById(R.id.iv_back));
        shadowOf(main).receiveResult(playRequest, Activity.RESULT_OK, shadowOf(play).getResultIntent());
        Ui.settle();
        View row = tennisRow();
        assertEquals("Anna  vs  Bert", ((TextView) row.findViewById(R.id.tv_player_names)).getText().toString());
        ViewGroup sets = row.findViewById(R.id.ll_hsv_bdm_scores);
        // One child per set: the loser's 4 shows in the first set and the winner's 7 in the
        // second.
        assertEquals(2, sets.getChildCount());
        assertNotNull(Ui.byText(sets.getChildAt(0), "4"));
        assertNotNull(Ui.byText(sets.getChildAt(1), "7"));
        assertEquals("Anna", ((TextView) row.findViewById(R.id.tv_match_result)).getText().toString());
    }

    @Test
    public void pointsRunThroughDeuceAndAdvantageAndAreStoredInTheSetsRound() {
        InPlayTennisActivity play = start("3#6#7#1#12");
        point(play, "Anna", R.id.tv_ace);
        assertEquals("15-00", points(play));
        // The point goes to the side tapped, whatever the shot, so after this double fault and the
        // forced and unforced errors the score reads 40-15.
        point(play, "Bert", R.id.tv_d_fault);
        point(play, "Anna", R.id.tv_f_error);
        point(play, "Anna", R.id.tv_u_error);
        assertEquals("40-15", points(play));
        point(play, "Bert", R.id.tv_ace);
        point(play, "Bert", R.id.tv_ace);
        // Three points each shows as 40-40. One more point gives advantage, and a point for the
        // other side returns the score to 40-40.
        assertEquals("40-40", points(play));
        point(play, "Bert", R.id.tv_ace);
        assertEquals("40-Ad", points(play));
        // The set's round row is rewritten at every point, not only when a game ends.
        assertEquals("5021000/40#0300555/Ad", column(ROUNDS, "c"));
        point(play, "Anna", R.id.tv_ace);
        assertEquals("40-40", points(play));
        point(play, "Anna", R.id.tv_ace);
        assertEquals("Ad-40", points(play));
        // Winning from advantage ends the game: the points reset, the left side has one game, and
        // the stored value checked below reads 1/0.
        point(play, "Anna", R.id.tv_ace);
        assertEquals("00-00", points(play));
        assertEquals("Anna 1", rowText(play, R.id.tr_left_player));
        assertEquals("Bert 0", rowText(play, R.id.tr_right_player));
        assertEquals("1/0", column(PLAYS, "g"));
        assertEquals("5021000555/00#0300555000/00", column(ROUNDS, "c"));
    }

    @Test
    public void serviceMovesEachPointAndEndsChangeAfterAnOddGameKeepingEachSidesShots() {
        InPlayTennisActivity play = start("3#6#7#1#12");
        assertEquals(View.VISIBLE, play.findViewById(R.id.iv_bottom_left_serve).getVisibility());
        point(play, "Anna", R.id.tv_ace);
        // After a point, the server moves to the other half of the same end.
        assertNotNull(Ui.byText(play.findViewById(R.id.fl_top_left), "Anna"));
        assertEquals(View.VISIBLE, play.findViewById(R.id.iv_top_left_serve).getVisibility());
        assertEquals(View.INVISIBLE, play.findViewById(R.id.iv_bottom_left_serve).getVisibility());
        for (int i = 0; i < 3; i++) {
            point(play, "Anna", R.id.tv_ace);
        }
        // 1 game played: Bert serves from the left, Anna has gone to the right
        assertNotNull(Ui.byText(play.findViewById(R.id.fl_bottom_left), "Bert"));
        assertNotNull(Ui.byText(play.findViewById(R.id.fl_top_right), "Anna"));
        assertEquals(View.VISIBLE, play.findViewById(R.id.iv_bottom_left_serve).getVisibility());
        point(play, "Bert", R.id.tv_f_error);
        point(play, "Anna", R.id.tv_ace);
        assertEquals("15-15", points(play));
        assertEquals("555505/15#000020/15", column(ROUNDS, "c"));

        // A new screen built from the same intent must restore the points, games and court
        // positions from storage.
        InPlayTennisActivity reopened = Robolectric.buildActivity(InPlayTennisActivity.class,
                play.getIntent()).setup().get();
        assertEquals("15-15", points(reopened));
        assertEquals("Anna 1", rowText(reopened, R.id.tr_left_player));
        point(reopened, "Bert", R.id.tv_ace);
        point(reopened, "Bert", R.id.tv_ace);
        point(reopened, "Bert", R.id.tv_ace);
        // 2 games played: same ends, Anna serves from the right
        assertEquals("Bert 1", rowText(reopened, R.id.tr_right_player));
        assertNotNull(Ui.byText(reopened.findViewById(R.id.fl_top_right), "Anna"));
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.iv_top_right_serve).getVisibility());
    }

    @Test
    public void setsAreWonAtTheGamesWithATwoGameLeadOrAtTheTieBreakerAndTheMajorityEndsThePlay() {
        // With these settings a set is won at 2 games with a two-game lead, or at 3 games: 2-0
        // ends set 1, 2-1 does not end set 2, and 3-2 does.
        InPlayTennisActivity play = start("3#2#3#1#12");
        games(play, "Bert", "Bert");
        assertNotNull(inDialog("Bert won the set 2 - 0"));
        Ui.tap(inDialog("Continue"));
        games(play, "Anna", "Bert", "Anna");
        assertFalse(Ui.dialog().isShowing());
        games(play, "Bert", "Anna");
        assertNotNull(inDialog("Anna won the set 3 - 2"));
        Ui.tap(inDialog("Continue"));
        assertEquals("Tennis, set 3", Ui.text(play, R.id.tv_title));
        assertTrue(play.findViewById(R.id.fab_left).isEnabled());
        // After one set each, set 3 decides the play: the dialog reports sets 2 - 1 and the
        // winning player's id is stored.
        games(play, "Bert", "Bert");
        assertNotNull(inDialog("Bert won the game 2 - 1"));
        Ui.tap(inDialog("OK"));
        assertEquals("2", column(PLAYS, "a"));
        assertEquals("0/2#3/2#0/2", column(PLAYS, "g"));

        // Reopening a finished play keeps the last set's title, disables scoring and shows the
        // game-over mark.
        InPlayTennisActivity reopened = Robolectric.buildActivity(InPlayTennisActivity.class,
                play.getIntent()).setup().get();
        assertEquals("Anna 0 3 0", rowText(reopened, R.id.tr_left_player));
        assertEquals("Tennis, set 3", Ui.text(reopened, R.id.tv_title));
        assertFalse(reopened.findViewById(R.id.fab_right).isEnabled());
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.iv_game_over).getVisibility());
    }

    /* ---- helpers ---- */

    /** A play stored as AddPlayActivity stores it, opened as GamePageFragment opens it. */
    private static InPlayTennisActivity start(String settings) {
        ContentValues values = new ContentValues();
        values.put("c", 4);
        values.put("d", 1);
        values.put("e", "1#2");
        values.put("f", settings);
        String time = String.valueOf(System.currentTimeMillis());
        // Both parts of the time value start equal, as they do for a newly created play.
        values.put("h", time + "#" + time);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(PLAYS, values);
        Intent open = InPlayTennisActivity.createIntent(RuntimeEnvironment.getApplication(),
                Integer.parseInt(uri.getLastPathSegment()));
        return Robolectric.buildActivity(InPlayTennisActivity.class, open).setup().get();
    }

    private AddPlayActivity openNewPlay() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = ((MaterialViewPager) main.findViewById(R.id.materialViewPager)).getViewPager();
        // Page index 3 is the tennis page; settling lets the page change reach the floating button
        // before it is tapped.
        pager.setCurrentItem(3);
        Ui.settle();
        Ui.tap(main.findViewById(R.id.fab));
        // Captured so that save can hand the add screen's result back to this same request.
        addRequest = shadowOf(main).getNextStartedActivityForResult();
        return Robolectric.buildActivity(AddPlayActivity.class, addRequest.intent).setup().get();
    }

    private static void pick(AddPlayActivity add, int slot, String name) {
        // Tapping a court slot opens a dialog that lists the players, and the item holding the
        // name is tapped.
        Ui.tap(add.findViewById(R.id.view_tennis_court).findViewById(slot));
        RecyclerView list = (RecyclerView) Ui.dialogView(R.id.rv_players);
        Ui.tap(list.findContainingItemView(Ui.byText(list, name)));
    }

    private InPlayTennisActivity save(AddPlayActivity add) {
        Ui.tap(add.findViewById(R.id.iv_save));
        // The main screen reacts to the add result by starting the in-play screen, and that intent
        // is captured and built next.
        shadowOf(main).receiveResult(addRequest.intent, shadowOf(add).getResultCode(),
                shadowOf(add).getResultIntent());
        Ui.settle();
        playRequest = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(InPlayTennisActivity.class, playRequest).setup().get();
    }

    private View tennisRow() {
        ViewPager pager = ((MaterialViewPager) main.findViewById(R.id.materialViewPager)).getViewPager();
        // Searches the pager's children for the first games list that has rows, and returns null
        // if none does. In these tests only the tennis play exists, so that list holds its row.
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = pager.getChildAt(i).findViewById(R.id.rv_games_page);
            if (list != null && list.getChildCount() > 0) {
                return list.getChildAt(0);
            }
        }
        return null;
    }

    /** A point for the side where this player stands, with the given shot. */
    private static void point(InPlayTennisActivity play, String name, int shot) {
        // Only the two left frames are searched, and a name found in neither is taken to stand on
        // the right, so positions are followed after a change of ends.
        boolean left = Ui.byText(play.findViewById(R.id.fl_bottom_left), name) != null
                || Ui.byText(play.findViewById(R.id.fl_top_left), name) != null;
        Ui.tap(play.findViewById(left ? R.id.fab_left : R.id.fab_right));
        Ui.tap(play.findViewById(shot));
    }

    private static void games(InPlayTennisActivity play, String... winners) {
        for (String winner : winners) {
            // Four straight aces win a game at love, provided the game starts from 00-00.
            for (int i = 0; i < 4; i++) {
                point(play, winner, R.id.tv_ace);
            }
        }
    }

    private static String points(InPlayTennisActivity play) {
        return ((TextView) play.findViewById(R.id.tv_left_point_score)).getText() + "-"
                + ((TextView) play.findViewById(R.id.tv_right_point_score)).getText();
    }

    private static String rowText(Activity activity, int rowId) {
        ViewGroup row = activity.findViewById(rowId);
        StringBuilder text = new StringBuilder();
        // Every child must be a TextView. Their texts are joined by single spaces, so a row reads
        // as the name followed by the games per set, for example 6 7.
        for (int i = 0; i < row.getChildCount(); i++) {
            text.append(i == 0 ? "" : " ").append(((TextView) row.getChildAt(i)).getText());
        }
        return text.toString();
    }

    /** The column of the newest row of the table, read through ScoreProvider. */
    private static String column(Uri table, String column) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                table, null, null, null, "_id DESC");
        c.moveToFirst();
        String value = c.getString(c.getColumnIndex(column));
        c.close();
        return value;
    }

    private static TextView inDialog(String text) {
        // Searches only the dialog that is currently showing, so callers rely on one being open.
        return Ui.byText(Ui.dialog().getWindow().getDecorView(), text);
    }
}
