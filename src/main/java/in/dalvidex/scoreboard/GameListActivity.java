/*
 * Lists every stored game and lets the user edit a game's settings. Games are read from a database
 * cursor into the adapter, a click opens a GameDetailsDialogUtil with this activity as its
 * listener, and a changed result is saved to the database before the matching row is refreshed.
 */
package in.dalvidex.scoreboard;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import in.dalvidex.scoreboard.adapter.GameAdapter;
import in.dalvidex.scoreboard.db.DbOps;
import in.dalvidex.scoreboard.model.GameModel;
import in.dalvidex.scoreboard.util.Util;
import in.dalvidex.scoreboard.view.EmptyRecyclerView;

public class GameListActivity extends AppCompatActivity implements GameAdapter.OnGameItemClickedListener,
        GameDetailsDialogUtil.OnGameSettingsChangedListener {

    private GameAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_games);
        setTitle(R.string.games);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayShowTitleEnabled(true);
            ab.setDisplayUseLogoEnabled(false);
            ab.setHomeButtonEnabled(true);
        }

        adapter = new GameAdapter(this);
        adapter.setOnGameItemClickedListener(this);
        EmptyRecyclerView rvGames = findViewById(R.id.rv_games);
        rvGames.setAdapter(adapter);
        rvGames.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvGames.setEmptyView(findViewById(R.id.st_no_games));

        // Games load into the new, empty list on every create, a recreate included; each one is
        // appended and announced at the new last position.
        if (adapter.getItemCount() == 0) {
            Cursor gameCursor = DbOps.getGameCursor(this);
            if (gameCursor != null) {
                if (gameCursor.getCount() > 0) {
                    while (gameCursor.moveToNext()) {
                        adapter.addItem(GameModel.get(gameCursor));
                        adapter.notifyItemInserted(adapter.getItemCount() - 1);
                    }
                }
                // The cursor is closed whether or not it held rows.
                gameCursor.close();
            }
        }
        AdView mAdView = findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow just finishes, returning to the previous screen.
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onGameItemClicked(GameModel game) {
        GameDetailsDialogUtil gdud = new GameDetailsDialogUtil(this, game);
        gdud.showDialog();
        // Registering after showDialog works because the listener is only read when the save icon
        // is clicked.
        gdud.setOnGameSettingsChangedListener(this);
    }

    @Override
    public void onGameSettingsChanged(boolean isChanged, GameModel game) {
        Util.log("game setting changed: " + isChanged);
        if (isChanged) {
            // A result of -1 from the save leaves the list untouched.
            if (DbOps.save2GameDb(getContentResolver(), game) != -1) {
                adapter.updateItem(game);
                // The game's _order is used as its adapter position, so it must match where the
                // game sits in the list.
                adapter.notifyItemChanged(game._order);
            }
        }
    }
}
