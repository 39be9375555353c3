/*
 * Drives the player list screen under Robolectric. The setup stores two players and opens the list
 * from the navigation drawer. Each test then adds, edits or deletes players through the floating
 * button, the row options and the dialogs, and checks the rows, the gender icons and the stored
 * names. Rows are read by adapter position through the list field, so that field is read again
 * whenever the screen is rebuilt.
 */
package in.dalvidex.scoreboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.dalvidex.scoreboard.db.ScoreProvider;
import in.dalvidex.scoreboard.util.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    private PlayerListActivity activity;
    private RecyclerView list;

    @Before
    public void openPlayersFromTheDrawer() {
        // Called before any activity is built, so the drawer starts from a launch already marked
        // as past the first.
        PrefUtil.makeFirstLaunchOver(RuntimeEnvironment.getApplication());
        Ui.player("Asha", 2);
        Ui.player("Ravi", 1);
        activity = Ui.fromDrawer(R.id.nav_players, PlayerListActivity.class);
        list = activity.findViewById(R.id.rv_players);
        // Lets the list bind its rows, because findViewHolderForAdapterPosition returns null for a
        // row that is not laid out yet.
        Ui.settle();
    }

    @Test
    public void listAddEditAndDeletePlayers() {
        assertEquals("Asha", text(0, R.id.tv_player_name));
        assertEquals(R.drawable.ic_female_selected, icon(0));
        assertEquals(R.drawable.ic_male_selected, icon(1));

        Ui.tap(activity.findViewById(R.id.fab));
        ((EditText) Ui.dialogView(R.id.et_player_name)).setText("Meera");
        ((RadioButton) Ui.dialogView(R.id.rb_female)).setChecked(true);
        Ui.tap(Ui.dialogView(R.id.iv_save));
        // A new player is appended after the two stored ones, so it lands at position 2.
        assertEquals("Meera", text(2, R.id.tv_player_name));

        // The edit and delete icons can be tapped only after that row's options are opened.
        IntroTest.openOptions(list, 2);
        Ui.tap(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_edit));
        ((EditText) Ui.dialogView(R.id.et_player_name)).setText("Meera S");
        ((RadioButton) Ui.dialogView(R.id.rb_male)).setChecked(true);
        Ui.tap(Ui.dialogView(R.id.iv_save));
        assertEquals("Meera S", text(2, R.id.tv_player_name));
        assertEquals(R.drawable.ic_male_selected, icon(2));

        IntroTest.openOptions(list, 0);
        Ui.tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete));
        Ui.tap(Ui.dialogView(cn.pedant.SweetAlert.R.id.confirm_button));
        // Confirming the delete at position 0 removes the first stored player, and the edited
        // player keeps the new name and the male mark.
        assertEquals(List.of("Ravi (m)", "Meera S (m)"), IntroTest.names());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void saveStaysDisabledForInvalidNames() {
        Ui.tap(activity.findViewById(R.id.fab));
        EditText name = (EditText) Ui.dialogView(R.id.et_player_name);
        View save = Ui.dialogView(R.id.iv_save);
        // Each value must keep save disabled: an empty name, a single character, a name already
        // stored, and names holding '#', '/' or '-'.
        for (String invalid : new String[]{"", "R", "Asha", "Ra#vi", "Ra/vi", "Ra-vi"}) {
            name.setText(invalid);
            assertFalse(invalid, save.isEnabled());
        }
        name.setText(" Kiran");
        // A leading space is not kept, so the field reads back empty and save stays off.
        assertEquals("", name.getText().toString());
        assertFalse(save.isEnabled());
        name.setText("Kiran");
        assertTrue(save.isEnabled());
    }

    @Test
    public void deleteIsRefusedForAPlayerInAPlay() {
        // With a stored play that refers to stored players, deleting the row at position 0 must
        // end in the Failed dialog and leave both players listed.
        ContentValues play = new ContentValues();
        play.put(ScoreProvider.PlayTable.COL_C_GAME_ID, 1);
        play.put(ScoreProvider.PlayTable.COL_E_PLAYERS, "3#1");
        activity.getContentResolver().insert(ScoreProvider.PlayTable.CONTENT_URI, play);

        IntroTest.openOptions(list, 0);
        Ui.tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete));
        Ui.tap(Ui.dialogView(cn.pedant.SweetAlert.R.id.confirm_button));
        assertEquals("Failed", ((TextView) Ui.dialogView(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
        assertEquals(List.of("Asha (f)", "Ravi (m)"), IntroTest.names());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void theListIsRefilledWhenTheScreenIsRecreated() {
        // setup followed by recreate builds the screen twice, and the rebuilt list must fill again
        // from storage.
        activity = Robolectric.buildActivity(PlayerListActivity.class, activity.getIntent()).setup().recreate().get();
        list = activity.findViewById(R.id.rv_players);
        assertEquals("Ravi", text(1, R.id.tv_player_name));
    }

    private String text(int position, int id) {
        // Settles first so that the row at this position exists before its view holder is read.
        Ui.settle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private int icon(int position) {
        return Ui.icon(list.findViewHolderForAdapterPosition(position).itemView, R.id.iv_gender);
    }
}
