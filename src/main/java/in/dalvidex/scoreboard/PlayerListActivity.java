/*
 * Screen that lists all saved players and lets the user add, edit or delete them. The adapter is
 * filled once from a database cursor in onCreate. After that, each dialog callback writes the
 * change through PlayerModel.save2Db, or relies on the delete dialog, and then mirrors it in the
 * adapter with the matching notify call, so the list stays in sync without reloading. The floating
 * add button hides while scrolling down and reappears when scrolling up. A banner ad is also
 * requested.
 */
package in.dalvidex.scoreboard;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import in.dalvidex.scoreboard.adapter.PlayerAdapter;
import in.dalvidex.scoreboard.db.DbOps;
import in.dalvidex.scoreboard.model.PlayerModel;
import in.dalvidex.scoreboard.util.Util;
import in.dalvidex.scoreboard.view.EmptyRecyclerView;

public class PlayerListActivity extends AppCompatActivity
        implements PlayerAdapter.OnOptionItemClicked,
                    AddPlayerDialogUtil.OnAddPlayerCompleteListener,
                    DeletePlayerDialogUtil.OnDeletePlayerListener {
    private PlayerAdapter adapter;
    private FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_players);
        setTitle(R.string.players);
        // The adapter reports the edit and delete menu choices back to this activity through
        // onEditOptionClick and onDeleteOptionClick.
        adapter = new PlayerAdapter(this);
        adapter.setOnOptionClicked(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if(ab != null){
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayShowTitleEnabled(true);
            ab.setDisplayUseLogoEnabled(false);
            ab.setHomeButtonEnabled(true);
        }
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The add dialog receives the names currently in the adapter, taken from
                // getPlayerNames.
                AddPlayerDialogUtil utilDialog = new AddPlayerDialogUtil(PlayerListActivity.this,
                        AddPlayerDialogUtil.ARG_ADD, getPlayerNames());
                utilDialog.addPlayer();
                utilDialog.setOnAddPlayerCompleteListener(PlayerListActivity.this);
            }
        });
        EmptyRecyclerView rvPlayers = findViewById(R.id.rv_players);
        rvPlayers.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A negative dy means the user is scrolling up, so the button is shown; a positive
                // dy hides it. A dy of 0 leaves the button as it is.
                if (dy < 0) {
                    showFab(true);
                } else if (dy > 0) {
                    showFab(false);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        rvPlayers.setAdapter(adapter);
        rvPlayers.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        rvPlayers.setEmptyView(findViewById(R.id.ll_empty_view));
        // Rows are loaded only when the adapter holds none, so they are not added twice. Each
        // cursor row is appended and announced at the last index. The cursor is closed whether or
        // not it held any rows.
        if(adapter.getItemCount() == 0){
            Cursor cursor = DbOps.getPlayerCursor(PlayerListActivity.this);
            if(cursor != null){
                if(cursor.getCount() > 0){
                    while(cursor.moveToNext()){
                        adapter.addItem(PlayerModel.get(cursor));
                        adapter.notifyItemInserted(adapter.getItemCount()-1);
                    }
                }
                cursor.close();
            }
        }

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }

    public void showFab(boolean show){
        if(show){
            fab.show();
        } else {
            fab.hide();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up arrow finishes the activity and returns true. Any other item falls through to the
        // superclass result.
        switch (itemId) {
            case android.R.id.home:
                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onEditOptionClick(PlayerModel player) {
        AddPlayerDialogUtil utilDialog = new AddPlayerDialogUtil(this,
                AddPlayerDialogUtil.ARG_EDIT, getPlayerNames());
        Util.log("onEdit: "+player._id+", name: "+player._name);
        utilDialog.updatePlayer(player);
        utilDialog.setOnAddPlayerCompleteListener(this);
    }

    @Override
    public void onDeleteOptionClick(PlayerModel player) {
        DeletePlayerDialogUtil utilDialog = new DeletePlayerDialogUtil(this,
                player);
        utilDialog.setOnDeletePlayerListener(this);
    }

    @Override
    public void OnAddPlayerComplete(int mode, PlayerModel player) {
        // The id from save2Db is set before the player is added, so the adapter entry carries it.
        // The insert index is count minus one after adding: with 4 rows, the new player is
        // notified at position 4.
        if(mode == AddPlayerDialogUtil.ARG_ADD) {
            player._id = PlayerModel.save2Db(getContentResolver(), player, true);
            adapter.addItem(player);
            adapter.notifyItemInserted(adapter.getItemCount() - 1);
            Util.log("item "+player._id+" inserted at "+(adapter.getItemCount()-1));
        } else if(mode == AddPlayerDialogUtil.ARG_EDIT){
            PlayerModel.save2Db(getContentResolver(), player, false);
            adapter.updateItem(player);
            Util.log("updated item "+player._id+", name: "+player._name+", pos: "+
                                adapter.position(player));
            adapter.notifyItemChanged(adapter.position(player));
        }
    }

    /**
     * Returns names in adapter order, one per row. If there are no players, the array is empty.
     */
    private String[] getPlayerNames(){
        String[] names = new String[adapter.getItemCount()];
        for(int i=0; i<names.length; i++){
            PlayerModel m = adapter.getItem(i);
            Util.log("->"+m._name+"<-");
            names[i] = m._name;
        }
        return names;
    }

    @Override
    public void onDeletedPlayer(PlayerModel player) {
        // The position must be read before removeItem, because afterwards the player is no longer
        // in the adapter to look up.
        int pos = adapter.position(player);
        adapter.removeItem(player);
        adapter.notifyItemRemoved(pos);
    }
}
