/*
 * Robolectric tests of badminton plays, game type 3: setting one up on AddPlayActivity's court,
 * playing it in InPlayBadmintonActivity, and how it is listed on MainActivity's Badminton page.
 * Plays and players are made with Ui.player and Ui.play, and the results are checked both against
 * what the screens show and against values from Ui.col and Ui.rounds. The private helpers turn
 * screens into strings: dump quotes each shown text under a view, court marks the service court
 * with a star, and board joins the two score rows. points taps the side buttons, waiting each time
 * for a button to be enabled again.
 */
package in.dalvidex.scoreboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.florent37.materialviewpager.MaterialViewPager;

import in.dalvidex.scoreboard.db.DbOps;
import in.dalvidex.scoreboard.db.ScoreProvider;
import in.dalvidex.scoreboard.model.PlayerModel;
import in.dalvidex.scoreboard.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class BadmintonPlayTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void newBadmintonPlayIsSetUpOnTheCourtAndOpened() {
        Ui.player("Ann", 1);
        Ui.player("Bob", 1);
        MainActivity main = mainOnBadminton();
        Ui.tap(main.findViewById(R.id.fab));
        // The FAB starts the setup screen for a result, and the screen is built here from that
        // intent.
        IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        AddPlayActivity setup = Robolectric.buildActivity(AddPlayActivity.class, add.intent).setup().get();
        View court = setup.findViewById(R.id.view_bdm_court);
        assertEquals("New Badminton", Ui.text(setup, R.id.tv_title));
        // The defaults are 3 sets of 21 points.
        assertEquals("3 sets, 21 points", Ui.text(setup, R.id.tv_badminton_game_settings));

        // The picker lists 'New player' and then each player not yet placed, so once Ann is placed
        // only Bob remains.
        assertEquals("'New player' 'Ann' 'Bob' ", pick(court, R.id.tv_bottom_left, "Ann"));
        // Save stays off while one side is empty.
        assertFalse(setup.findViewById(R.id.iv_save).isEnabled());
        // New player opens a naming dialog, and the saved name fills the slot.
        assertEquals("'New player' 'Bob' ", pick(court, R.id.tv_top_right, "New player"));
        ((TextView) Ui.dialogView(R.id.et_player_name)).setText("Dee");
        Ui.tap(Ui.dialogView(R.id.iv_save));
        assertTrue(setup.findViewById(R.id.iv_save).isEnabled());

        // Checking rb_right moves the service star to the right side's player, Dee.
        Ui.check(setup.findViewById(R.id.rb_right));
        assertEquals("TL: TR:'Dee'* BL:'Ann' BR:", court(court));
        Ui.tap(setup.findViewById(R.id.tv_badminton_game_settings));
        ViewGroup settings = (ViewGroup) Ui.dialogView(R.id.ll_dialog_game_details);
        // Tapping the third child of the first setting's picker raises the sets from 3 to 5.
        Ui.tap(((ViewGroup) settings.getChildAt(0).findViewById(R.id.snp_game_setting_value)).getChildAt(2));
        Ui.tap(Ui.dialogView(R.id.iv_save));
        assertEquals("5 sets, 21 points", Ui.text(setup, R.id.tv_badminton_game_settings));

        Ui.tap(setup.findViewById(R.id.iv_save));
        int id = shadowOf(setup).getResultIntent().getIntExtra("playId", -1);
        assertEquals("3|1|1#3|5#21#30#2", Ui.col(id, "c", "d", "e", "f"));
        shadowOf(main).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(setup).getResultIntent());
        // The main page lists the new play as Ann vs Dee and then opens it in play with the same
        // id.
        assertEquals("Ann  vs  Dee", Ui.text(rows(main).getChildAt(0), R.id.tv_player_names));
        Intent inPlay = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(id, inPlay.getIntExtra("playId", -1));
        Activity bdm = open(inPlay);
        assertEquals("Badminton, set 1", Ui.text(bdm, R.id.tv_title));
        // The opened play starts at set 1 with both scores at 0.
        assertEquals("'Ann' '0' |'Dee' '0' ", board(bdm));
    }

    @Test
    public void doublesNeedFourPlacedAndTheCrossReturnsAPlayer() {
        for (String name : new String[]{"Ann", "Bob", "Cid", "Dee"}) {
            Ui.player(name, 1);
        }
        // Built straight from getInstance for game type 3, without going through the main page.
        AddPlayActivity setup = Robolectric.buildActivity(AddPlayActivity.class,
                AddPlayActivity.getInstance(app, 3)).setup().get();
        View court = setup.findViewById(R.id.view_bdm_court);
        View save = setup.findViewById(R.id.iv_save);
        Ui.check(setup.findViewById(R.id.rb_doubles));
        pick(court, R.id.tv_bottom_left, "Ann");
        pick(court, R.id.tv_top_right, "Bob");
        // Doubles need all four slots filled, so two placed players keep save off.
        assertFalse(save.isEnabled());
        pick(court, R.id.tv_top_left, "Cid");
        pick(court, R.id.tv_bottom_right, "Dee");
        assertTrue(save.isEnabled());

        // The cross in the slot's second child empties the slot, which turns save off and puts Cid
        // back in the picker.
        Ui.tap(((ViewGroup) court.findViewById(R.id.fl_top_left)).getChildAt(1).findViewById(R.id.ivCross));
        assertFalse(save.isEnabled());
        // The service star stays on Ann's court while the slot is empty.
        assertEquals("TL:'Pick player' TR:'Bob' BL:'Ann'* BR:'Dee'", court(court));
        assertEquals("'New player' 'Cid' ", pick(court, R.id.tv_top_left, "Cid"));
        assertTrue(save.isEnabled());
        Ui.tap(save);
        // The stored value lists the four player ids in the order the players were added, Ann,
        // Bob, Cid, Dee, not the order they were placed.
        assertEquals("1#2#3#4", Ui.col(shadowOf(setup).getResultIntent().getIntExtra("playId", -1), "e"));
    }

    @Test
    public void aPlayIsPlayedToItsEndRatedAndListed() {
        int id = Ui.play(3, Ui.player("Ann", 1) + "#" + Ui.player("Bob", 1), "3#21#30#1", null);
        MainActivity main = mainOnBadminton();
        Ui.tap(rows(main).getChildAt(0));
        Ui.tap(rows(main).getChildAt(0).findViewById(R.id.iv_edit_view));
        IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        Activity bdm = open(edit.intent);
        // A mood picked before any point is stored at once.
        Ui.tap(bdm.findViewById(R.id.ll_mood_selector));
        Ui.check(Ui.dialogView(R.id.rb_happy));
        Ui.tap(Ui.dialogView(R.id.iv_save));
        assertEquals("4", Ui.col(id, "b"));

        // 21 taps on the left win set 1 by 21 - 0 and bring up the set-over dialog.
        points(bdm, "LLLLLLLLLLLLLLLLLLLLL");
        assertEquals("'Set 1 over' 'Ann won the set 21 - 0' 'Continue' ", dump(dialog()));
        assertFalse(Ui.rounds(id, "d").get(0).startsWith("0#"));
        confirm();
        assertEquals("Badminton, set 2", Ui.text(bdm, R.id.tv_title));
        // After Continue the board keeps set 1's 21 and 0 and adds a fresh 0 for each side in set
        // 2.
        assertEquals("'Ann' '21' '0' |'Bob' '0' '0' ", board(bdm));
        points(bdm, "LLLLLLLLLLLLLLLLLLLLL");
        // A second set won ends the 3-set game at 2 - 0, and the result dialog comes with the mood
        // picked earlier already checked.
        assertEquals("Ann won the game 2 - 0", result());
        assertTrue(((CompoundButton) Ui.dialogView(R.id.rb_happy)).isChecked());
        Ui.check(Ui.dialogView(R.id.rb_love));
        confirm();
        assertEquals("3|1|5|21/0#21/0", Ui.col(id, "d", "a", "b", "g"));
        // Once the game is over both buttons stay off, the game-over mark shows, and the mood
        // selector shows a single text.
        assertFinished(bdm);

        Ui.tap(bdm.findViewById(R.id.iv_back));
        // The finished play goes back to the main page, whose row shows both names, each set's
        // scores and the winner.
        shadowOf(main).receiveResult(edit.intent, shadowOf(bdm).getResultCode(), shadowOf(bdm).getResultIntent());
        View row = rows(main).getChildAt(0);
        assertEquals("Ann  vs  Bob|'Ann' 'Bob' |'21' '0' '21' '0' |Ann", Ui.text(row, R.id.tv_player_names) + "|"
                + dump(row.findViewById(R.id.ll_hsv_bdm_names)) + "|" + dump(row.findViewById(R.id.ll_hsv_bdm_scores))
                + "|" + Ui.text(row, R.id.tv_match_result));
        Ui.tap(row);
        Ui.tap(rows(main).getChildAt(0).findViewById(R.id.iv_edit_view));
        // Reopening the finished play from its row shows it as finished again.
        assertFinished(open(shadowOf(main).getNextStartedActivity()));
    }

    @Test
    public void aSetIsWonAtTheGamePointTwoAheadOrAtTheUltimatePoint() {
        String singles = Ui.player("Ann", 1) + "#" + Ui.player("Bob", 1);
        int id = Ui.play(3, singles, "3#21#30#1", "20/19");
        Activity bdm = open(id);
        // From 20 - 19, one point reaches 21 two ahead and wins the set.
        points(bdm, "L");
        assertEquals("Ann won the set 21 - 19", result());
        confirm();
        assertEquals("21/19#0/0", Ui.col(id, "g"));
        assertEquals("'Ann' '21' '0' |'Bob' '19' '0' ", board(bdm));

        bdm = open(Ui.play(3, singles, "3#21#30#1", "20/20"));
        // From 20 - 20, a point to 21 - 20 isn't two ahead, so no new dialog appears; the next
        // point wins it 22 - 20.
        Dialog before = Ui.dialog();
        points(bdm, "L");
        assertSame(before, Ui.dialog());
        points(bdm, "L");
        assertEquals("Ann won the set 22 - 20", result());

        bdm = open(Ui.play(3, singles, "3#21#30#1", "29/29"));
        // From 29 - 29 the next point wins at 30 even though it is only one ahead.
        points(bdm, "R");
        assertEquals("Bob won the set 30 - 29", result());
    }

    @Test
    public void theGameIsOverOnceASideHasWonMostOfTheSets() {
        String doubles = Ui.player("Ann", 1) + "#" + Ui.player("Bob", 1) + "#" + Ui.player("Cid", 1) + "#" + Ui.player("Dee", 1);
        // Sets stand at 1 - 1, and the right pair, Bob and Dee, trail 19 - 20 in the third.
        int id = Ui.play(3, doubles, "3#21#30#1", "21/19#19/21#19/20");
        Activity bdm = open(id);
        // as on a slow phone, the winning point's writes outlast the buttons' 0.3 s lock
        app.getContentResolver().registerContentObserver(ScoreProvider.PlayTable.CONTENT_URI, true,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        LockSupport.parkNanos(400_000_000L);
                    }
                });
        points(bdm, "R");
        assertEquals("Bob / Dee won the game 2 - 1", result());
        assertEquals("3|2#4", Ui.col(id, "d", "a"));
        // Neither button comes back on after the slow writes end, so no point can follow the end
        // of the game.
        assertFalse(bdm.findViewById(R.id.bt_left).isEnabled() || bdm.findViewById(R.id.bt_right).isEnabled());

        // In a 5-set game with one set already won, winning set 2 makes 2 - 0, short of the three
        // needed, so a set-over dialog shows and the game goes on.
        id = Ui.play(3, doubles, "5#21#30#1", "21/0#20/0");
        points(open(id), "L");
        assertEquals("Set 2 over", Ui.text(dialog(), cn.pedant.SweetAlert.R.id.title_text));
        assertEquals("1", Ui.col(id, "d"));
    }

    @Test
    public void theServiceCourtMovesWithEachPoint() {
        int ann = Ui.player("Ann", 1), bob = Ui.player("Bob", 1), cid = Ui.player("Cid", 1), dee = Ui.player("Dee", 1);
        Activity bdm = open(Ui.play(3, ann + "#" + bob, "3#21#30#1", null));
        // In singles, when the serving side scores, both players switch slot; when the service
        // changes sides, only the star moves.
        assertEquals("TL: TR:'Bob' BL:'Ann'* BR:", court(bdm));
        points(bdm, "L");
        assertEquals("TL:'Ann'* TR: BL: BR:'Bob'", court(bdm));
        points(bdm, "R");
        assertEquals("TL:'Ann' TR: BL: BR:'Bob'*", court(bdm));
        points(bdm, "R");
        assertEquals("TL: TR:'Bob'* BL:'Ann' BR:", court(bdm));

        // doubles: the serving pair swaps courts on each point it wins, not on winning the service back
        bdm = open(Ui.play(3, ann + "#" + bob + "#" + cid + "#" + dee, "3#21#30#2", null));
        assertEquals("TL:'Cid' TR:'Bob'* BL:'Ann' BR:'Dee'", court(bdm));
        // Bob and Dee's pair wins the first point on its own serve, so it swaps courts and Bob
        // serves again from BR.
        points(bdm, "R");
        assertEquals("TL:'Cid' TR:'Dee' BL:'Ann' BR:'Bob'*", court(bdm));
        // Ann and Cid win the service back without a swap, and Cid serves from TL.
        points(bdm, "L");
        assertEquals("TL:'Cid'* TR:'Dee' BL:'Ann' BR:'Bob'", court(bdm));
        // Ann and Cid win again on their own serve, so they swap and Cid serves from BL.
        points(bdm, "L");
        assertEquals("TL:'Ann' TR:'Dee' BL:'Cid'* BR:'Bob'", court(bdm));
    }

    @Test
    public void thePlayersOfAPlayAreReadPastAnIdNoLongerSaved() {
        // With no players saved, looking up ids 1 and 2 gives an empty list; an id with no player
        // behind it is skipped rather than failing the read.
        assertTrue(DbOps.getPlayers(app, new String[]{"1", "2"}).isEmpty());
        int bob = Ui.player("Bob", 1);
        List<PlayerModel> players = DbOps.getPlayers(app, new String[]{"7", String.valueOf(bob)});
        assertEquals(1, players.size());
        assertEquals("Bob", players.get(0)._name);
    }

    private Activity open(int playId) {
        return open(InPlayBadmintonActivity.createIntent(app, playId));
    }

    private static Activity open(Intent intent) {
        return Robolectric.buildActivity(InPlayBadmintonActivity.class, intent).setup().get();
    }

    /**
     * Moves the pager to index 2 before the page's list is read.
     */
    private MainActivity mainOnBadminton() {
        PrefUtil.makeFirstLaunchOver(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((MaterialViewPager) main.findViewById(R.id.materialViewPager)).getViewPager().setCurrentItem(2);
        Ui.settle();
        return main;
    }

    /** The Badminton page's list, laid out. */
    private static RecyclerView rows(MainActivity main) {
        Ui.settle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof GamePageFragment && ((GamePageFragment) f).getGameType() == 3) {
                RecyclerView rv = f.getView().findViewById(R.id.rv_games_page);
                // The list is measured and laid out by hand at 2000 px square, so its rows exist
                // as children that getChildAt can reach.
                int size = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY);
                rv.measure(size, size);
                rv.layout(0, 0, 2000, 2000);
                return rv;
            }
        }
        throw new AssertionError("no Badminton page");
    }

    /** Picks the named player for a court slot; returns the names listed. */
    private static String pick(View court, int slot, String name) {
        Ui.tap(court.findViewById(slot));
        View list = dialog();
        // The names are read before the tap, while the picker still shows them.
        String names = dump(list);
        tapRow(Ui.byText(list, name));
        return names;
    }

    /** Taps 'L'/'R' in turn, each once its button is enabled again. */
    private static void points(Activity bdm, String taps) {
        for (char side : taps.toCharArray()) {
            View button = bdm.findViewById(side == 'L' ? R.id.bt_left : R.id.bt_right);
            // Tries up to 400 rounds of 5 ms, about 2 s in all, running the main looper each round
            // so the delayed re-enable can happen, and then taps regardless.
            for (int i = 0; i < 400 && !button.isEnabled(); i++) {
                ShadowLooper.idleMainLooper();
                LockSupport.parkNanos(5_000_000L);
            }
            Ui.tap(button);
        }
    }

    private static void assertFinished(Activity bdm) {
        assertFalse(bdm.findViewById(R.id.bt_left).isEnabled() || bdm.findViewById(R.id.bt_right).isEnabled());
        assertEquals(View.VISIBLE, bdm.findViewById(R.id.iv_game_over).getVisibility());
        assertEquals("'Great' ", dump(bdm.findViewById(R.id.ll_mood_selector)));
    }

    private static String result() {
        return Ui.text(dialog(), R.id.tv_bdm_set_result);
    }

    private static void confirm() {
        Ui.tap(Ui.dialogView(cn.pedant.SweetAlert.R.id.confirm_button));
    }

    private static void tapRow(View v) {
        // Climbs from the matched text to its first clickable ancestor, the row that takes the
        // tap.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        Ui.tap(v);
    }

    private static View dialog() {
        return Ui.dialog().getWindow().getDecorView();
    }

    private static View root(Object screen) {
        // Lets court() read either the setup screen's court view or a whole activity.
        return screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : (View) screen;
    }

    private static String board(Activity a) {
        return dump(a.findViewById(R.id.tr_left_player)) + "|" + dump(a.findViewById(R.id.tr_right_player));
    }

    /** Each court slot as "TL:'name'" with '*' on the service court. */
    private static String court(Object screen) {
        StringBuilder sb = new StringBuilder();
        String[] names = {"TL:", " TR:", " BL:", " BR:"};
        int[] ids = {R.id.fl_top_left, R.id.fl_top_right, R.id.fl_bottom_left, R.id.fl_bottom_right};
        for (int i = 0; i < 4; i++) {
            View slot = root(screen).findViewById(ids[i]);
            // A slot counts as the service court when its background is a ColorDrawable with a
            // non-zero color.
            boolean serve = slot.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) slot.getBackground()).getColor() != 0;
            sb.append(names[i]).append(dump(slot).trim()).append(serve ? "*" : "");
        }
        return sb.toString();
    }

    /** The texts shown under v, in order, each quoted. */
    private static String dump(View v) {
        if (v instanceof TextView) {
            // Hidden texts add nothing, so the string holds only what is shown; each shown text
            // ends in a space, hence the trailing spaces in the expected strings.
            return v.isShown() ? "'" + ((TextView) v).getText() + "' " : "";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(dump(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
