/*
 * Covers the first launch. With no first-launch record, the main screen finishes at once and
 * starts IntroActivity, whose slides are stepped through with Next or left with Skip. One slide
 * manages players through add, edit and delete dialogs, checked against the players read back with
 * DbOps. Done or Skip starts MainActivity, and a later start of MainActivity no longer goes to the
 * intro, so the first launch was recorded.
 */
package in.dalvidex.scoreboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.florent37.materialviewpager.MaterialViewPager;

import in.dalvidex.scoreboard.db.DbOps;
import in.dalvidex.scoreboard.intro.IntroActivity;
import in.dalvidex.scoreboard.model.PlayerModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Test
    public void firstStartOpensIntroAndDoneOpensTheFourGamePages() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no first-launch record, the main screen finishes itself at once.
        assertTrue(first.isFinishing());
        Intent intro = shadowOf(first).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());

        IntroActivity introActivity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        View root = introActivity.getWindow().getDecorView();
        String[] titles = {"Welcome to Scoreboard", "Navigate", "Scores", "Games", "Mood", "Carroms"};
        // Each title must be on screen before Next moves on, so the slides are checked in this
        // order.
        for (String title : titles) {
            assertTrue(title, Ui.byText(root, title) != null);
            Ui.tap(Ui.byText(root, "Next"));
        }
        // the add-player slide: add Asha and Ravi, rename Ravi, delete Asha
        addPlayer(root, "Asha", false);
        addPlayer(root, "Ravi", true);
        RecyclerView players = root.findViewById(R.id.rv_players);
        // Positions follow the order of adding, Asha 0 and Ravi 1; the tap shows Ravi's options,
        // including the edit button used next.
        openOptions(players, 1);
        Ui.tap(players.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_edit));
        ((EditText) Ui.dialogView(R.id.et_player_name)).setText("Ravi K");
        Ui.tap(Ui.dialogView(R.id.iv_save));
        openOptions(players, 0);
        Ui.tap(players.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete));
        // Confirms the delete in the alert dialog.
        Ui.tap(Ui.dialogView(cn.pedant.SweetAlert.R.id.confirm_button));
        // Only the renamed male player is left; gender 1 prints as (m).
        assertEquals(List.of("Ravi K (m)"), names());
        assertEquals(1, players.getAdapter().getItemCount());

        Ui.tap(Ui.byText(root, "Done"));
        Intent main = shadowOf(introActivity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // After Done, the main screen stays open.
        assertFalse(mainActivity.isFinishing());
        ViewPager pager = ((MaterialViewPager) mainActivity.findViewById(R.id.materialViewPager)).getViewPager();
        String[] pages = new String[pager.getAdapter().getCount()];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = pager.getAdapter().getPageTitle(i).toString();
        }
        // The pager shows one page per game, in this order.
        assertArrayEquals(new String[]{"Rummy", "Carroms", "Badminton", "Tennis"}, pages);
    }

    @Test
    public void skipOnAnySlideEndsTheFirstLaunch() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class,
                shadowOf(first).getNextStartedActivity()).setup().get();
        View root = intro.getWindow().getDecorView();
        // Skip is used on the second slide, not the first.
        Ui.tap(Ui.byText(root, "Next"));
        Ui.tap(Ui.byText(root, "Skip"));
        assertTrue(intro.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        // A later plain start neither finishes nor starts the intro, so Skip recorded the first
        // launch as over.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(again.isFinishing());
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    /**
     * Fills in the add-player dialog: male checks rb_male, otherwise rb_female.
     */
    private static void addPlayer(View root, String name, boolean male) {
        Ui.tap(root.findViewById(R.id.tv_add_player));
        ((EditText) Ui.dialogView(R.id.et_player_name)).setText(name);
        ((RadioButton) Ui.dialogView(male ? R.id.rb_male : R.id.rb_female)).setChecked(true);
        Ui.tap(Ui.dialogView(R.id.iv_save));
    }

    static void openOptions(RecyclerView list, int position) {
        Ui.settle();
        Ui.tap(list.findViewHolderForAdapterPosition(position).itemView);
        Ui.settle();
    }

    /**
     * Reads every stored player as the name plus (m) for gender 1 or (f) for any other value.
     */
    static List<String> names() {
        List<String> names = new ArrayList<>();
        for (PlayerModel player : DbOps.getAllPlayers(org.robolectric.RuntimeEnvironment.getApplication())) {
            names.add(player._name + (player._gender == 1 ? " (m)" : " (f)"));
        }
        return names;
    }
}
