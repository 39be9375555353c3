/*
 * Tests a rummy-style scoring flow under Robolectric. It creates a play from the main page, enters
 * rounds on the in-play keypad, finishes with a winner and a mood, and reopens plays whose stored
 * totals, stats and times must carry over. Plays are either stored directly through the provider
 * or built through the screens. They are then read back column by column and checked against what
 * the screens show. The round helper taps each player's entry and then OK in turn, so one call can
 * continue a round that was left open after an error.
 */
package in.dalvidex.scoreboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.dalvidex.scoreboard.db.ScoreProvider;
import in.dalvidex.scoreboard.util.PrefUtil;
import in.dalvidex.scoreboard.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RummyPlayTest {

    /**
     * Indexed by digit value: the character '4' gives '4' - '0' = 4, which selects tv_key_4.
     */
    private static final int[] DIGITS = {R.id.tv_key_0, R.id.tv_key_1, R.id.tv_key_2, R.id.tv_key_3,
            R.id.tv_key_4, R.id.tv_key_5, R.id.tv_key_6, R.id.tv_key_7, R.id.tv_key_8, R.id.tv_key_9};

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void fabOnTheRummyPageSetsUpAPlayThatOpensAtTheTop() {
        PrefUtil.makeFirstLaunchOver(app);
        int ann = Ui.player("Ann", 1), bob = Ui.player("Bob", 1);
        // An earlier play is stored first, so after the new play is saved the list holds two rows,
        // with the new one on top.
        Ui.play(1, ann + "#" + bob, "100#20#40#80", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.tap(main.findViewById(R.id.fab));
        IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        AddPlayActivity addPlay = Robolectric.buildActivity(AddPlayActivity.class, add.intent).setup().get();
        View root = addPlay.getWindow().getDecorView();
        View save = addPlay.findViewById(R.id.iv_save);
        assertEquals("New Rummy", Ui.text(addPlay, R.id.tv_title));

        Ui.tap(label(root, "Ann"));
        // One chosen player is not enough to save; save turns on when the second is chosen.
        assertFalse(save.isEnabled());
        Ui.tap(label(root, "Bob"));
        assertTrue(save.isEnabled());
        // The created player is stored at once, so its id follows the last stored one, which is
        // why the stored player string below ends in bob + 1.
        Ui.tap(label(root, "New player"));
        ((TextView) Ui.dialogView(R.id.et_player_name)).setText("Cid");
        Ui.tap(Ui.dialogView(R.id.iv_save));
        ViewGroup target = ((ViewGroup) addPlay.findViewById(R.id.ll_bs_settings_content)).getChildAt(0)
                .findViewById(R.id.snp_game_setting_value);
        for (int i = 0; i < 10; i++) {
            Ui.tap(target.getChildAt(0));
        }
        Ui.tap(save);

        int playId = addPlay.getIntent().getIntExtra("playId", -1);
        assertEquals("1|1|" + ann + "#" + bob + "#" + (bob + 1) + "|100#20#40#80", Ui.col(playId, "c", "d", "e", "f"));
        assertEquals(Ui.col(playId, "h").split("#")[0], Ui.col(playId, "h").split("#")[1]);
        // Hands the add screen's result to the main screen, which refreshes its list and then
        // starts the in-play screen for the new play.
        shadowOf(main).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(addPlay).getResultIntent());
        Ui.settle();
        RecyclerView plays = main.findViewById(R.id.rv_games_page);
        assertEquals(2, plays.getAdapter().getItemCount());
        assertEquals("Ann  vs  Bob  vs  Cid", Ui.text(plays.getChildAt(0), R.id.tv_player_names));

        IntentForResult inPlay = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(playId, inPlay.intent.getIntExtra(InPlayActivity.EXTRA_PLAY_ID, -1));
        InPlayActivity screen = Robolectric.buildActivity(InPlayActivity.class, inPlay.intent).setup().get();
        assertEquals("3", Ui.text(screen, R.id.tv_no_of_players));
        assertEquals("100", Ui.text(screen, R.id.tv_target_score));
    }

    @Test
    public void roundsOnTheKeypadEndWithTheLastPlayerUnderTheTargetAndAMood() {
        int playId = Ui.play(1, Ui.players("Ann", "Bob", "Cid"), "100#20#40#80", null);
        InPlayActivity screen = open(playId).get();

        // Round 1: the first player shows (0), the second drops (20) and the third takes 45.
        round(screen, "show", "drop", "45");
        assertEquals("[1][0][20][45]", newestRound(screen));
        assertTrue(currentScores(screen).startsWith("[Ann][0][Won/Lost][1/0][High/Low][0/0][Bob][20]"));
        // Round 2 gives the second player a full (80). The totals become 0, 100 and 105 against
        // the target of 100, so only the first player stays under it and wins, and the mood dialog
        // opens.
        round(screen, "show", "full", "60");
        assertEquals("[2][0][80][60]", newestRound(screen));

        assertEquals("Won by", Ui.text(screen, R.id.st_in_play_status));
        assertEquals("Ann", Ui.text(screen, R.id.tv_in_play_status));
        assertFalse(screen.findViewById(R.id.fab_add_score).isShown());
        assertEquals("3|" + Ui.col(playId, "e").split("#")[0] + "|0#100#105", Ui.col(playId, "d", "a", "g"));
        // The love choice is stored as 5 and displayed as Great.
        Ui.dialogView(R.id.rb_love).performClick();
        Ui.tap(Ui.dialogView(R.id.iv_save));
        assertEquals("5", Ui.col(playId, "b"));
        assertEquals("Great", Ui.text(screen, R.id.tv_mood));
    }

    @Test
    public void finishingAPlayOpenedFromItsRowUpdatesTheRow() {
        PrefUtil.makeFirstLaunchOver(app);
        int playId = Ui.play(1, Ui.players("Ann", "Bob"), "100#20#40#80", "0#90");
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView plays = mc.get().findViewById(R.id.rv_games_page);
        // Tapping the row first opens its options, which exposes the edit icon tapped next.
        Ui.tap(plays.getChildAt(0));
        Ui.tap(plays.getChildAt(0).findViewById(R.id.iv_edit_view));
        IntentForResult edit = shadowOf(mc.get()).getNextStartedActivityForResult();
        // The main screen is paused and stopped as it would be behind the in-play screen, and it
        // is restarted after receiving the result.
        mc.pause().stop();

        InPlayActivity screen = Robolectric.buildActivity(InPlayActivity.class, edit.intent).setup().get();
        // Sixty-five seconds pass during play, so the row's play time must start with 1m.
        ShadowLooper.idleMainLooper(65, TimeUnit.SECONDS);
        // The drop adds 20 to the second player's 90, giving 110, which is past the target of 100,
        // so the first player wins at once.
        round(screen, "show", "drop");
        Ui.dialogView(R.id.rb_love).performClick();
        Ui.tap(Ui.dialogView(R.id.iv_save));
        screen.onBackPressed();
        shadowOf(mc.get()).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        mc.restart().resume();
        Ui.settle();

        View row = plays.getChildAt(0);
        assertEquals("Ann  vs  Bob", Ui.text(row, R.id.tv_player_names));
        assertEquals(Util.getFormattedTime(Long.parseLong(Ui.col(playId, "h").split("#")[0])),
                Ui.text(row, R.id.tv_game_time));
        assertTrue(Ui.text(row, R.id.tv_play_time).startsWith("1m "));
        assertEquals(app.getColor(R.color.mood_rad),
                ((ColorDrawable) row.findViewById(R.id.rl_game_mood).getBackground()).getColor());
        assertEquals(R.drawable.ic_love, Ui.icon(row, R.id.iv_mood));
        assertEquals(R.drawable.ic_status_finished, Ui.icon(row, R.id.iv_game_status));
        assertEquals("[Ann][0][Bob][110]", Ui.texts(row.findViewById(R.id.ll_hsv_player_scores)));
        assertEquals("Ann", Ui.text(row, R.id.tv_match_result));
    }

    @Test
    public void timePlayedIsKeptWhenThePlayIsLeftAndReopened() {
        int playId = Ui.play(1, Ui.players("Ann", "Bob"), "100#20#40#80", null);
        ActivityController<InPlayActivity> first = open(playId);
        ShadowLooper.idleMainLooper(65, TimeUnit.SECONDS);
        first.pause().stop().destroy();
        // The time column holds two millisecond values, and their difference is the time spent on
        // the screen: it must fall between 65000 and 65999.
        long played = Long.parseLong(Ui.col(playId, "h").split("#")[1]) - Long.parseLong(Ui.col(playId, "h").split("#")[0]);
        assertTrue(String.valueOf(played), played >= 65000 && played < 66000);

        // Thirty seconds pass with no screen open. The reopened chronometer counts on from the
        // stored played time, so it shows 01:05 and not 01:35.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        Chronometer chronometer = open(playId).get().findViewById(R.id.chronometer);
        long shown = SystemClock.elapsedRealtime() - chronometer.getBase();
        assertTrue(shown + " after " + played, shown >= played && shown < played + 1000);
        assertEquals("01:05", chronometer.getText().toString());
    }

    @Test
    public void keypadRefusesASecondShowAndADigitPastTheFullCount() {
        InPlayActivity screen = open(Ui.play(1, Ui.players("Ann", "Bob", "Cid"), "100#20#40#80", null)).get();
        round(screen, "show");
        // A second show in the same round is refused, and the keypad stays on the second player.
        round(screen, "show");
        assertEquals("Only one winner allowed in a round", Ui.text(Ui.dialog(), R.id.tv_error_message));
        assertEquals("Bob", Ui.text(Ui.dialog(), R.id.ts_player_name));
        Ui.tap(Ui.dialogView(R.id.ll_key_drop));
        // After a drop of 20, the further digit 1 is not appended, so the score stays 20 and does
        // not become 201.
        Ui.tap(Ui.dialogView(R.id.tv_key_1));
        assertEquals("20", Ui.text(Ui.dialog(), R.id.tv_score));
    }

    @Test
    public void roundWithoutShowGoesBackToTheLastPlayerUnderTheTarget() {
        // The third player already stands at the target of 100 and is left out of the round.
        int playId = Ui.play(1, Ui.players("Ann", "Bob", "Cid"), "100#20#40#80", "0#30#100");
        InPlayActivity screen = open(playId).get();
        // The first player drops (20) and the second takes 5, so the round closes without a show.
        // The keypad reports that no winner was chosen and goes back to the second player, the
        // last one under the target.
        round(screen, "drop", "5");
        assertEquals("Winner not selected", Ui.text(Ui.dialog(), R.id.tv_error_message));
        assertEquals("Bob", Ui.text(Ui.dialog(), R.id.ts_player_name));
        // The dialog is still open, so no new round is started: the show replaces the 5. The round
        // is saved as 20, 0 and a dash, the totals become 20#30#100, and only the second player
        // gains a win.
        round(screen, "show");
        assertFalse(Ui.dialog().isShowing());
        assertEquals("[1][20][0][-]", newestRound(screen));
        assertEquals("20#30#100", Ui.col(playId, "g"));
        assertEquals("0/1#1/0#0/0", Ui.col(playId, "i"));
    }

    @Test
    public void totalsAndStatsGoOnFromTheStoredOnes() {
        int playId = Ui.play(1, Ui.players("Ann", "Bob", "Cid"), "100#20#40#80", "0#20#45");
        set(playId, "i", "1/0#0/1#0/1", "j", "0/0#20/20#45/45");
        ContentValues round = new ContentValues();
        round.put("a", playId);
        round.put("c", "0#20#45");
        round.put("d", Ui.col(playId, "h"));
        app.getContentResolver().insert(ScoreProvider.RoundTable.CONTENT_URI, round);
        InPlayActivity screen = open(playId).get();
        // Round 2 enters 10, a show and 30, which raises the totals to 10, 20 and 75. High/Low
        // changes only where a score was entered: 0/0 becomes 10/10 and 45/45 becomes 45/30, while
        // the show's 0 leaves 20/20 unchanged.
        round(screen, "10", "show", "30");
        assertEquals("[2][10][0][30]", newestRound(screen));
        assertEquals("[Ann][10][Won/Lost][1/1][High/Low][10/10][Bob][20][Won/Lost][1/1][High/Low][20/20]"
                + "[Cid][75][Won/Lost][0/2][High/Low][45/30]", currentScores(screen));
        assertEquals("10#20#75|1/1#1/1#0/2|10/10#20/20#45/30", Ui.col(playId, "g", "i", "j"));
    }

    @Test
    public void playGoesOnWhileTwoAreUnderTheTargetAndAnOverPlayReopensOver() {
        int playId = Ui.play(1, Ui.players("Ann", "Bob", "Cid"), "100#20#40#80", "0#30#90");
        InPlayActivity screen = open(playId).get();
        // The totals become 0, 50 and 110: one player is over the target but two are still under,
        // so the play stays in progress.
        round(screen, "show", "20", "20");
        assertEquals("1", Ui.col(playId, "d"));
        assertEquals("In progress", Ui.text(screen, R.id.tv_in_play_status));
        assertTrue(screen.findViewById(R.id.fab_add_score).isShown());

        set(playId, "a", Ui.col(playId, "e").split("#")[0], "d", "3", "g", "0#100#110");
        screen = open(playId).get();
        assertEquals("Ann", Ui.text(screen, R.id.tv_in_play_status));
        assertFalse(screen.findViewById(R.id.fab_add_score).isShown());
        assertFalse(screen.findViewById(R.id.ll_mood_selector).hasOnClickListeners());
    }

    @Test
    public void moodChosenDuringPlayStaysWhenTheScreenComesBack() {
        int playId = Ui.play(1, Ui.players("Ann", "Bob"), "100#20#40#80", null);
        ActivityController<InPlayActivity> ctl = open(playId);
        Ui.tap(ctl.get().findViewById(R.id.ll_mood_selector));
        Ui.dialogView(R.id.rb_love).performClick();
        Ui.tap(Ui.dialogView(R.id.iv_save));
        // Cycles the same activity through pause, stop and restart, and the mood must survive
        // without a new activity being built.
        ctl.pause().stop().restart().start().resume();
        assertEquals("Great", Ui.text(ctl.get(), R.id.tv_mood));
        Ui.tap(ctl.get().findViewById(R.id.ll_mood_selector));
        assertTrue(((android.widget.RadioButton) Ui.dialogView(R.id.rb_love)).isChecked());
    }

    /** Taps each player's entry then OK: show, drop, full or the digits of a number. */
    private static void round(InPlayActivity screen, String... entries) {
        // Opens the keypad only when no dialog is showing, so a call made after a refused OK
        // continues the same round.
        if (Ui.dialog() == null || !Ui.dialog().isShowing()) {
            Ui.tap(screen.findViewById(R.id.fab_add_score));
        }
        for (String entry : entries) {
            // An entry that starts with a digit is typed one digit at a time. Any other entry is
            // show, drop or, for every other word, full.
            if (Character.isDigit(entry.charAt(0))) {
                for (char digit : entry.toCharArray()) {
                    Ui.tap(Ui.dialogView(DIGITS[digit - '0']));
                }
            } else {
                Ui.tap(Ui.dialogView(entry.equals("show") ? R.id.ll_key_show
                        : entry.equals("drop") ? R.id.ll_key_drop : R.id.ll_key_full));
            }
            Ui.tap(Ui.dialogView(R.id.iv_ok));
        }
    }

    /** The pick-list label of that player (its NameLabel holds the name's text view). */
    private static View label(View root, String name) {
        return (View) Ui.byText(root, name).getParent();
    }

    private void set(int playId, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        // Reads columns and values in pairs, so an odd count reads past the end of the array.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        app.getContentResolver().update(uri(playId), values, null, null);
    }

    private ActivityController<InPlayActivity> open(int playId) {
        // setup takes the activity through create, start and resume, and the controller is
        // returned so tests can drive the later lifecycle steps.
        return Robolectric.buildActivity(InPlayActivity.class, InPlayActivity.createIntent(app, playId)).setup();
    }

    private static Uri uri(int playId) {
        return Uri.withAppendedPath(ScoreProvider.PlayTable.CONTENT_URI, String.valueOf(playId));
    }

    private static String newestRound(Activity screen) {
        // In these tests, child 1 of the score table holds the newest round.
        return Ui.texts(((ViewGroup) screen.findViewById(R.id.tl_all_scores)).getChildAt(1));
    }

    private static String currentScores(Activity screen) {
        RecyclerView scores = screen.findViewById(R.id.rv_current_scores);
        // Measuring and laying out makes the RecyclerView create and bind its rows; before a
        // layout pass it has no children to read.
        scores.measure(0, 0);
        scores.layout(0, 0, 2000, 400);
        return Ui.texts(scores);
    }
}
