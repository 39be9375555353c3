/*
 * Checks the game list screen opened from the drawer: its four rows with names and icons, and the
 * settings dialog each row opens, with its number pickers, save, reset and validation. List
 * positions start at 0 for Rummy, while stored settings are read by game id, which is the position
 * plus 1. A stored settings string holds the picker values joined by #; Badminton and Tennis add a
 * fourth value for the service side, 1 for left and 2 for right. The @Before method opens the
 * screen afresh for every test and keeps the activity and its list in fields for the helpers.
 */
package in.dalvidex.scoreboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.michaelmuenzer.android.scrollablennumberpicker.ScrollableNumberPicker;

import in.dalvidex.scoreboard.db.DbOps;
import in.dalvidex.scoreboard.util.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {

    /**
     * These are list positions, not game ids.
     */
    private static final int RUMMY = 0, CARROMS = 1, BADMINTON = 2, TENNIS = 3;

    private GameListActivity activity;
    private RecyclerView list;

    @Before
    public void openGamesFromTheDrawer() {
        PrefUtil.makeFirstLaunchOver(RuntimeEnvironment.getApplication());
        activity = Ui.fromDrawer(R.id.nav_games, GameListActivity.class);
        list = activity.findViewById(R.id.rv_games);
        Ui.settle();
    }

    @Test
    public void listsTheGamesAndSavesAChangedSetting() {
        String[] names = {"Rummy", "Carroms", "Badminton", "Tennis"};
        int[] icons = {R.drawable.ic_playing_cards, R.drawable.ic_carroms, R.drawable.ic_badminton, R.drawable.ic_tennis};
        for (int i = 0; i < 4; i++) {
            // Relies on the rows having been laid out when the @Before method finished.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(names[i], ((TextView) row.findViewById(R.id.tv_game_name)).getText().toString());
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.iv_game)).getDrawable()).getCreatedFromResId());
        }

        openSettings(RUMMY);
        assertEquals("Target score", ((TextView) row(0).findViewById(R.id.tv_game_setting_name)).getText().toString());
        // Rummy defaults: a target of 200, then 20, 40 and 80.
        assertEquals("200 20 40 80", values(4));
        View save = Ui.dialogView(R.id.iv_save);
        // Save stays off until a value differs from what was shown on opening.
        assertFalse(save.isEnabled());
        // Child 2 of a picker raises its value; one tap takes the target from 200 to 210.
        Ui.tap(picker(0).getChildAt(2));
        assertTrue(save.isEnabled());
        Ui.tap(save);
        // Game id 1 is Rummy, and only the changed target differs from the defaults.
        assertEquals("210#20#40#80", DbOps.getGameSettingValues(activity, 1));

        Intent newRummy = AddPlayActivity.getInstance(activity, 1);
        AddPlayActivity add = Robolectric.buildActivity(AddPlayActivity.class, newRummy).setup().get();
        LinearLayout sheet = add.findViewById(R.id.ll_bs_settings_content);
        View target = ((LinearLayout) sheet.getChildAt(0)).findViewById(R.id.snp_game_setting_value);
        // A new Rummy play's settings sheet starts from the saved 210, not the default.
        assertEquals(210, ((ScrollableNumberPicker) target).getValue());
    }

    @Test
    public void gamePointAboveUltimateGamePointIsRefused() {
        openSettings(BADMINTON);
        // Badminton defaults are 3, 21 and 30, with the left service side checked.
        assertEquals("3 21 30", values(3));
        assertTrue(((RadioButton) Ui.dialogView(R.id.rb_left)).isChecked());
        // Nine passes: the first four raise the game point from 21 to 25 with child 2, and all
        // nine lower the ultimate game point from 30 to 21 with child 0.
        for (int i = 0; i < 9; i++) {
            if (i < 4) {
                Ui.tap(picker(1).getChildAt(2));
            }
            Ui.tap(picker(2).getChildAt(0));
        }
        assertEquals("3 25 21", values(3));
        // Saving with a game point of 25 above an ultimate of 21 is refused with a visible
        // message, and the stored settings keep their defaults.
        Ui.tap(Ui.dialogView(R.id.iv_save));
        TextView error = (TextView) Ui.dialogView(R.id.tv_error_message);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Ultimate game point must not be less than Game point", error.getText().toString());
        assertEquals("3#21#30#1", DbOps.getGameSettingValues(activity, 3));
    }

    @Test
    public void serviceSideIsSavedAsOneForLeftAndTwoForRight() {
        openSettings(BADMINTON);
        ((RadioButton) Ui.dialogView(R.id.rb_right)).setChecked(true);
        // Right is stored as 2 in the fourth value.
        Ui.tap(Ui.dialogView(R.id.iv_save));
        assertEquals("3#21#30#2", DbOps.getGameSettingValues(activity, 3));

        // Tennis still opens at its own defaults and on the left side after Badminton was changed.
        openSettings(TENNIS);
        assertEquals("3 6 7", values(3));
        assertTrue(((RadioButton) Ui.dialogView(R.id.rb_left)).isChecked());
    }

    @Test
    public void resetPutsBackTheDefaults() {
        int[] games = {RUMMY, CARROMS, BADMINTON, TENNIS};
        String[] defaults = {"200 20 40 80", "25 3 1", "3 21 30", "3 6 7"};
        for (int g = 0; g < games.length; g++) {
            openSettings(games[g]);
            // The row count follows the defaults: four for Rummy, three for the others.
            int rows = defaults[g].split(" ").length;
            for (int i = 0; i < rows; i++) {
                // Each picker is set to i + 2 so that every value differs from its default before
                // reset.
                picker(i).setValue(i + 2);
            }
            // Only Badminton and Tennis, positions 2 and 3, have service-side buttons.
            if (games[g] >= BADMINTON) {
                ((RadioButton) Ui.dialogView(R.id.rb_right)).setChecked(true);
            }
            // Reset puts the shown values back. The first three games then close the dialog, and
            // Tennis saves.
            Ui.tap(Ui.dialogView(R.id.tv_reset));
            assertEquals(defaults[g], values(rows));
            if (games[g] >= BADMINTON) {
                assertTrue(((RadioButton) Ui.dialogView(R.id.rb_left)).isChecked());
            }
            Ui.tap(Ui.dialogView(games[g] == TENNIS ? R.id.iv_save : R.id.iv_close));
        }
        // Tennis, saved after its reset, holds its defaults and the left side.
        assertEquals("3#6#7#1", DbOps.getGameSettingValues(activity, 4));
    }

    @Test
    public void theListIsRefilledWhenTheScreenIsRecreated() {
        // Recreating builds a new instance, so both fields are pointed at it before the list is
        // checked.
        activity = Robolectric.buildActivity(GameListActivity.class, activity.getIntent()).setup().recreate().get();
        list = activity.findViewById(R.id.rv_games);
        Ui.settle();
        assertEquals(4, list.getAdapter().getItemCount());
    }

    private void openSettings(int position) {
        Ui.tap(list.findViewHolderForAdapterPosition(position).itemView);
    }

    private static LinearLayout row(int i) {
        return (LinearLayout) ((LinearLayout) Ui.dialogView(R.id.ll_dialog_game_details)).getChildAt(i);
    }

    private static ScrollableNumberPicker picker(int i) {
        return row(i).findViewById(R.id.snp_game_setting_value);
    }

    /**
     * Joins the values of the first rows pickers with spaces, e.g. 200 20 40 80 for Rummy.
     */
    private static String values(int rows) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rows; i++) {
            s.append(i == 0 ? "" : " ").append(picker(i).getValue());
        }
        return s.toString();
    }
}
