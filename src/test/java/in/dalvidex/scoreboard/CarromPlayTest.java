/*
 * Drives the Carroms screens under Robolectric: setting up a play from the main screen's floating
 * button or a fresh AddPlayActivity, picking singles or doubles players, scoring boards in
 * InPlayActivity until one side reaches the target, and reading the stored play back. Each test
 * builds its activities by hand and passes results between them with shadowOf(...).receiveResult,
 * so the order of start, result and settle matters. A settings string reads target#queen#coin, so
 * "25#3#1" means a target of 25, a queen worth 3 and coins worth 1 each. The private helpers at
 * the end tap through the pick list and the score dialog.
 */
package in.dalvidex.scoreboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.florent37.materialviewpager.MaterialViewPager;

import in.dalvidex.scoreboard.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class CarromPlayTest {

    /**
     * The application context, shared by the first-launch preference calls and the helpers that
     * build intents.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void fabOnTheCarromsPageSetsUpASinglesPlay() {
        // Without this the main screen finishes and opens the intro instead, as IntroTest shows.
        PrefUtil.makeFirstLaunchOver(app);
        String ids = Ui.players("Ann", "Bob");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((MaterialViewPager) main.findViewById(R.id.materialViewPager)).getViewPager().setCurrentItem(1);
        Ui.tap(main.findViewById(R.id.fab));
        // The add screen is started for a result; its intent is replayed into a real
        // AddPlayActivity below and reused when the result is delivered back.
        IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        AddPlayActivity addPlay = Robolectric.buildActivity(AddPlayActivity.class, add.intent).setup().get();
        View save = addPlay.findViewById(R.id.iv_save);
        assertEquals("New Carroms", Ui.text(addPlay, R.id.tv_title));
        // Blue marks the slot the next pick fills; it moves to slot 2 once Ann is picked.
        assertEquals(Color.BLUE, ((TextView) addPlay.findViewById(R.id.tv_player_1)).getCurrentTextColor());

        pick(addPlay, "Ann");
        assertNotNull(Ui.byText(addPlay.findViewById(R.id.fl_player_1), "Ann"));
        assertEquals(Color.BLUE, ((TextView) addPlay.findViewById(R.id.tv_player_2)).getCurrentTextColor());
        // Singles needs both slots filled before saving is allowed.
        assertFalse(save.isEnabled());
        pick(addPlay, "Bob");
        // The settings sheet shows the Carroms defaults, target 25, queen 3 and coin 1, each
        // between minus and plus controls.
        assertEquals("[Target score][-][25][+][Queen][-][3][+][Coin][-][1][+]",
                Ui.texts(addPlay.findViewById(R.id.ll_bs_settings_content)));
        Ui.tap(save);

        int playId = addPlay.getIntent().getIntExtra("playId", -1);
        // Expected: game id 2 (Carroms), status 1 (in progress), the two player ids and the
        // settings string.
        assertEquals("2|1|" + ids + "|25#3#1", Ui.col(playId, "c", "d", "e", "f"));
        // Delivering the add screen's result makes the main screen refresh its list and then start
        // InPlayActivity for the new play, which the next lines pick up.
        shadowOf(main).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(addPlay).getResultIntent());
        Ui.settle();
        // Singles rows join the names with two spaces around vs.
        assertEquals("Ann  vs  Bob", Ui.text(carromRows(main).getChildAt(0), R.id.tv_player_names));
        InPlayActivity screen = Robolectric.buildActivity(InPlayActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("Singles", Ui.text(screen, R.id.tv_no_of_players));
        assertEquals("25", Ui.text(screen, R.id.tv_target_score));
    }

    @Test
    public void boardsAreScoredUntilTheFirstTeamReachesTheTarget() {
        PrefUtil.makeFirstLaunchOver(app);
        String[] ids = Ui.players("Ann", "Bob", "Cid", "Dan").split("#");
        // Four players make a doubles play: team one is the first two ids, team two the last two.
        int playId = Ui.play(2, String.join("#", ids), "25#3#1", null);
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView rows = carromRows(mc.get());
        // The first tap shows the row's options, and the second taps its edit button.
        Ui.tap(rows.getChildAt(0));
        Ui.tap(rows.getChildAt(0).findViewById(R.id.iv_edit_view));
        IntentForResult edit = shadowOf(mc.get()).getNextStartedActivityForResult();
        // The main screen is paused and stopped as if covered by InPlayActivity, so
        // restart().resume() below exercises its return path.
        mc.pause().stop();
        InPlayActivity screen = Robolectric.buildActivity(InPlayActivity.class, edit.intent).setup().get();
        assertEquals("Doubles", Ui.text(screen, R.id.tv_no_of_players));

        // Only the side that scores a board gets points: its coins left times the coin value, plus
        // the queen's 3 if that side took the queen. Board 1 gives Ann / Bob 5 x 1 + 3 = 8. Board
        // 2 gives Cid / Dan 9, and nothing for the queen taken by side 1.
        board(screen, 1, 5, 1);
        board(screen, 2, 9, 1);
        // Row 1 of the score table is board 2: its number, then 0 for side 1 and 9 for side 2.
        assertEquals("[2][0][9]", Ui.texts(((ViewGroup) screen.findViewById(R.id.tl_all_scores)).getChildAt(1)));
        // The standings list the leader first, so Cid / Dan on 9 come ahead of Ann / Bob on 8.
        assertEquals("[Cid / Dan][9][Won/Lost][1/1][High/Low][9/9][Ann / Bob][8][Won/Lost][1/1][High/Low][8/8]",
                currentScores(screen));
        // Board 3 brings Ann / Bob to 8 + 9 + 3 = 20, still under 25, so the play stays in
        // progress (status 1).
        board(screen, 1, 9, 1);
        assertEquals("1", Ui.col(playId, "d"));
        // Board 4 adds 5 + 3 = 8 for a total of 28, which reaches 25. Ann / Bob win, the add-score
        // button goes, and the status becomes 3 with scores 28#9.
        board(screen, 1, 5, 1);
        assertEquals("Ann / Bob", Ui.text(screen, R.id.tv_in_play_status));
        assertFalse(screen.findViewById(R.id.fab_add_score).isShown());
        assertEquals("3|" + ids[0] + "#" + ids[1] + "|28#9", Ui.col(playId, "d", "a", "g"));
        String team1 = ids[0] + "#" + ids[1];
        // Each board's winning team is stored per round, in board order.
        assertEquals("[" + team1 + ", " + ids[2] + "#" + ids[3] + ", " + team1 + ", " + team1 + "]",
                Ui.rounds(playId, "b").toString());
        // Finishing the play opens a mood dialog; happy is stored as 4, the mood MainScreenTest
        // seeds for the happy icon.
        Ui.dialogView(R.id.rb_happy).performClick();
        Ui.tap(Ui.dialogView(R.id.iv_save));
        assertEquals("4", Ui.col(playId, "b"));

        // Leaving the finished play returns a result to the main screen, which is then brought
        // back to the front so its row reloads.
        screen.onBackPressed();
        shadowOf(mc.get()).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        mc.restart().resume();
        Ui.settle();
        View row = rows.getChildAt(0);
        assertEquals("Ann / Bob  vs  Cid / Dan", Ui.text(row, R.id.tv_player_names));
        // The row's scores follow team order, not the leader-first order of the in-play standings.
        assertEquals("[Ann / Bob][28][Cid / Dan][9]", Ui.texts(row.findViewById(R.id.ll_hsv_player_scores)));
        assertEquals("Ann / Bob", Ui.text(row, R.id.tv_match_result));
    }

    @Test
    public void doublesNeedsFourAndSinglesReturnsSlotsThreeAndFour() {
        // No first-launch call is needed here, because the test builds AddPlayActivity directly
        // and never opens the main screen.
        String[] ids = Ui.players("Ann", "Bob", "Cid").split("#");
        AddPlayActivity addPlay = newCarroms();
        View save = addPlay.findViewById(R.id.iv_save);
        pick(addPlay, "Ann");
        pick(addPlay, "Bob");
        assertTrue(save.isEnabled());
        // Doubles needs four players, so two picks no longer allow saving, and slot 3 becomes the
        // next to fill.
        Ui.check(addPlay.findViewById(R.id.rb_doubles));
        assertFalse(save.isEnabled());
        assertEquals(Color.BLUE, ((TextView) addPlay.findViewById(R.id.tv_player_3)).getCurrentTextColor());
        pick(addPlay, "Cid");
        // Picking New player opens a dialog that creates Dan and places him in slot 4; his id is
        // not among ids.
        pick(addPlay, "New player");
        ((TextView) Ui.dialogView(R.id.et_player_name)).setText("Dan");
        Ui.tap(Ui.dialogView(R.id.iv_save));
        assertNotNull(Ui.byText(addPlay.findViewById(R.id.rl_player_4), "Dan"));
        assertTrue(save.isEnabled());

        // Going back to singles empties slots 3 and 4 and returns Cid and Dan to the pick list, so
        // only the first two players are saved.
        Ui.check(addPlay.findViewById(R.id.rb_singles));
        assertEquals("[Cid][Dan]", Ui.texts(addPlay.findViewById(R.id.al_ui_pick_players)));
        assertTrue(save.isEnabled());
        Ui.tap(save);
        assertEquals(ids[0] + "#" + ids[1], Ui.col(addPlay.getIntent().getIntExtra("playId", -1), "e"));
    }

    @Test
    public void crossReturnsThePlayerAndReopensItsSlot() {
        String[] ids = Ui.players("Ann", "Bob", "Cid").split("#");
        AddPlayActivity addPlay = newCarroms();
        pick(addPlay, "Ann");
        pick(addPlay, "Bob");
        // The picked player sits as the second child of the slot's frame; its cross removes Ann.
        Ui.tap(((ViewGroup) addPlay.findViewById(R.id.fl_player_1)).getChildAt(1).findViewById(R.id.ivCross));
        // Ann returns to the pick list after Cid and ahead of the New player entry.
        assertEquals("[Cid][Ann][New player]", Ui.texts(addPlay.findViewById(R.id.al_ui_pick_players)));
        TextView slot1 = addPlay.findViewById(R.id.tv_player_1);
        assertTrue(slot1.isShown());
        // The reopened slot 1 is visible and blue again, so the next pick, Cid, fills it while Bob
        // stays in slot 2.
        assertEquals(Color.BLUE, slot1.getCurrentTextColor());
        assertFalse(addPlay.findViewById(R.id.iv_save).isEnabled());
        pick(addPlay, "Cid");
        Ui.tap(addPlay.findViewById(R.id.iv_save));
        assertEquals(ids[2] + "#" + ids[1], Ui.col(addPlay.getIntent().getIntExtra("playId", -1), "e"));
    }

    @Test
    public void boardScoreIsCoinsTimesCoinPointsPlusTheQueen() {
        // Settings 29#5#2 make the queen worth 5 and each coin worth 2.
        int playId = Ui.play(2, Ui.players("Ann", "Bob"), "29#5#2", null);
        InPlayActivity screen = open(playId);
        Ui.tap(screen.findViewById(R.id.fab_add_score));
        assertEquals("Who pocketed the queen? (5 points)", Ui.text(Ui.dialog(), R.id.tv_queen_points));
        assertEquals("Coins left on the board (2 points each)", Ui.text(Ui.dialog(), R.id.tv_coin_points));
        coins(1, 4);
        // Saving stays off while coins are set but no queen is chosen.
        assertFalse(Ui.dialogView(R.id.iv_save).isEnabled());
        Ui.check(Ui.dialogView(R.id.rb_queen_player_2));
        // Side 1, with 4 coins and no queen, scores 4 x 2 = 8; the other side shows a dash.
        assertEquals("8|-", Ui.text(Ui.dialog(), R.id.tv_player_score_1) + "|" + Ui.text(Ui.dialog(), R.id.tv_player_score_2));
        coins(2, 3);
        // Moving the coins to side 2, which took the queen, gives 3 x 2 + 5 = 11 and clears side
        // 1.
        assertEquals("-|11", Ui.text(Ui.dialog(), R.id.tv_player_score_1) + "|" + Ui.text(Ui.dialog(), R.id.tv_player_score_2));
        Ui.tap(Ui.dialogView(R.id.iv_save));
        // Expected: totals 0#11, and won/lost of 0/1 for side 1 and 1/0 for side 2.
        assertEquals("0#11|0/1#1/0", Ui.col(playId, "g", "i"));
    }

    @Test
    public void teamTwoReachingTheTargetWinsTheDoubles() {
        String[] ids = Ui.players("Ann", "Bob", "Cid", "Dan").split("#");
        // The last argument starts the play at 20 to 22.
        int playId = Ui.play(2, String.join("#", ids), "25#3#1", "20#22");
        InPlayActivity screen = open(playId);
        // Cid / Dan leave 3 coins and take the queen, 3 + 3 = 6, which brings them from 22 to 28
        // and past the target of 25.
        board(screen, 2, 3, 2);
        assertEquals("Cid / Dan", Ui.text(screen, R.id.tv_in_play_status));
        assertEquals("3|" + ids[2] + "#" + ids[3] + "|20#28", Ui.col(playId, "d", "a", "g"));
    }

    /** One board: the queen to side queenSide, coins left on the board scored by side. */
    private static void board(InPlayActivity screen, int side, int coins, int queenSide) {
        Ui.tap(screen.findViewById(R.id.fab_add_score));
        // The queen side and the scoring side are chosen separately, so a board can give the queen
        // to the side that does not score; that queen then adds nothing.
        Ui.check(Ui.dialogView(queenSide == 1 ? R.id.rb_queen_player_1 : R.id.rb_queen_player_2));
        coins(side, coins);
        Ui.tap(Ui.dialogView(R.id.iv_save));
    }

    private static void coins(int side, int coins) {
        // Tapping a side's coins-left field opens the list of counts for that side.
        Ui.tap(Ui.dialogView(side == 1 ? R.id.tv_no_of_cm_left_1 : R.id.tv_no_of_cm_left_2));
        RecyclerView list = (RecyclerView) Ui.dialogView(R.id.rv_coins_left);
        // The list has no child views until it is measured and laid out; 2000 by 200 pixels leaves
        // room for the counts tapped in these tests, up to 9.
        list.measure(0, 0);
        list.layout(0, 0, 2000, 200);
        // Child coins - 1 is tapped, so the first item means one coin, as the asserted scores
        // show.
        Ui.tap(list.getChildAt(coins - 1));
    }

    /** Taps the player's label in the pick list (its NameLabel holds the name's text view). */
    private static void pick(Activity addPlay, String name) {
        Ui.tap((View) Ui.byText(addPlay.findViewById(R.id.al_ui_pick_players), name).getParent());
    }

    private AddPlayActivity newCarroms() {
        // Game id 2 opens the add screen for Carroms.
        return Robolectric.buildActivity(AddPlayActivity.class, AddPlayActivity.getInstance(app, 2)).setup().get();
    }

    private static RecyclerView carromRows(MainActivity main) {
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            // Pages are told apart by game type, not pager position; type 2 is Carroms.
            if (page instanceof GamePageFragment && ((GamePageFragment) page).getGameType() == 2) {
                return page.getView().findViewById(R.id.rv_games_page);
            }
        }
        throw new AssertionError("no Carroms page");
    }

    private InPlayActivity open(int playId) {
        return Robolectric.buildActivity(InPlayActivity.class, InPlayActivity.createIntent(app, playId)).setup().get();
    }

    private static String currentScores(Activity screen) {
        RecyclerView scores = screen.findViewById(R.id.rv_current_scores);
        // The list is laid out by hand so the standings rows exist before their texts are read.
        scores.measure(0, 0);
        scores.layout(0, 0, 2000, 400);
        return Ui.texts(scores);
    }
}
