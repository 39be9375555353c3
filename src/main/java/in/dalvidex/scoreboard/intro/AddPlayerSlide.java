/*
 * Intro slide that lets the user build a player list before the main screen opens. onCreate reads
 * the layout id from the arguments and creates a PlayerAdapter with this fragment as its edit and
 * delete handler. onCreateView binds that adapter to an EmptyRecyclerView that shows a placeholder
 * while there are no players. Adding and editing open an AddPlayerDialogUtil whose completion
 * callback saves through PlayerModel.save2Db and then updates the adapter. Deleting goes through
 * DeletePlayerDialogUtil, whose onDeletedPlayer callback removes the row.
 */
package in.dalvidex.scoreboard.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import in.dalvidex.scoreboard.AddPlayerDialogUtil;
import in.dalvidex.scoreboard.BaseApplication;
import in.dalvidex.scoreboard.DeletePlayerDialogUtil;
import in.dalvidex.scoreboard.R;
import in.dalvidex.scoreboard.adapter.PlayerAdapter;
import in.dalvidex.scoreboard.model.PlayerModel;
import in.dalvidex.scoreboard.util.Util;
import in.dalvidex.scoreboard.view.EmptyRecyclerView;

public class AddPlayerSlide extends Fragment implements PlayerAdapter.OnOptionItemClicked, DeletePlayerDialogUtil.OnDeletePlayerListener {
    private static final String ARG_LAYOUT_RES_ID = "layoutResId";
    private int layoutResId;
    private PlayerAdapter adapter;

    /**
     * The layout id travels in the arguments bundle, so the fragment can be recreated with it.
     */
    public static AddPlayerSlide newInstance(int layoutResId) {
        AddPlayerSlide addPlayerSlide = new AddPlayerSlide();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_RES_ID, layoutResId);
        addPlayerSlide.setArguments(args);
        return addPlayerSlide;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the adapter and its players across configuration changes,
        // because the adapter is created here rather than in onCreateView.
        setRetainInstance(true);

        // The argument must be present; otherwise layoutResId stays 0, which is not a layout that
        // onCreateView can inflate.
        if (getArguments() != null && getArguments().containsKey(ARG_LAYOUT_RES_ID)) {
            layoutResId = getArguments().getInt(ARG_LAYOUT_RES_ID);
        }

        adapter = new PlayerAdapter(getContext());
        adapter.setOnOptionClicked(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(layoutResId, container, false);
        BaseApplication.loadFonts(rootView);
        EmptyRecyclerView rvPlayers = rootView.findViewById(R.id.rv_players);
        rvPlayers.setAdapter(adapter);
        rvPlayers.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // ll_empty_view is shown in place of the list while the adapter has no items.
        rvPlayers.setEmptyView(rootView.findViewById(R.id.ll_empty_view));

        TextView tvAddPlayer = rootView.findViewById(R.id.tv_add_player);
        tvAddPlayer.setOnClickListener(addPlayerClickListener);
        return rootView;
    }

    private View.OnClickListener addPlayerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The names already in the adapter are handed to the dialog along with the add mode.
            AddPlayerDialogUtil addPlayerDialogUtil = new AddPlayerDialogUtil(getContext(),
                    AddPlayerDialogUtil.ARG_ADD, getPlayerNames());
            addPlayerDialogUtil.addPlayer();
            addPlayerDialogUtil.setOnAddPlayerCompleteListener(addPlayerCompleteListener);
        }
    };

    private AddPlayerDialogUtil.OnAddPlayerCompleteListener addPlayerCompleteListener = new AddPlayerDialogUtil.OnAddPlayerCompleteListener() {
        @Override
        public void OnAddPlayerComplete(int actionType, PlayerModel player) {
            // On add, save2Db is called with true and its return value becomes the player's id
            // before the row is appended. With three players, the new row is therefore notified at
            // position 3.
            if (actionType == AddPlayerDialogUtil.ARG_ADD) {
                player._id = PlayerModel.save2Db(getContext().getContentResolver(), player, true);
                adapter.addItem(player);
                adapter.notifyItemInserted(adapter.getItemCount()-1);
                Util.log("item "+player._id+" inserted at "+(adapter.getItemCount()-1));
            } else if (actionType == AddPlayerDialogUtil.ARG_EDIT) {
                // On edit the id is already set; the position is looked up after updateItem, so
                // the refresh targets that player's row.
                PlayerModel.save2Db(getContext().getContentResolver(), player, false);
                adapter.updateItem(player);
                Util.log("updated item "+player._id+", name: "+player._name+", pos: "+adapter.position(player));
                adapter.notifyItemChanged(adapter.position(player));
            }
        }
    };

    /**
     * Get the list of player names which is already added
     */
    private String[] getPlayerNames() {
        // With no players this returns an empty array.
        int count = adapter.getItemCount();
        String[] playerNames = new String[count];
        for (int i = 0; i < count; i++) {
            PlayerModel player = adapter.getItem(i);
            Util.log("->"+player._name+"<-");
            playerNames[i] = player._name;
        }
        return playerNames;
    }

    @Override
    public void onEditOptionClick(PlayerModel player) {
        AddPlayerDialogUtil addPlayerDialogUtil = new AddPlayerDialogUtil(getContext(),
                AddPlayerDialogUtil.ARG_EDIT, getPlayerNames());
        Util.log("onEdit: "+player._id+", name: "+player._name);
        addPlayerDialogUtil.updatePlayer(player);
        addPlayerDialogUtil.setOnAddPlayerCompleteListener(addPlayerCompleteListener);
    }

    @Override
    public void onDeleteOptionClick(PlayerModel player) {
        // The row is not removed here; the delete dialog reports back through onDeletedPlayer.
        DeletePlayerDialogUtil deletePlayerDialogUtil = new DeletePlayerDialogUtil(getContext(), player);
        deletePlayerDialogUtil.setOnDeletePlayerListener(this);
    }

    @Override
    public void onDeletedPlayer(PlayerModel player) {
        // The position is read before removeItem, so notifyItemRemoved gets the index the row had
        // while it was still in the list.
        int position = adapter.position(player);
        adapter.removeItem(player);
        adapter.notifyItemRemoved(position);
    }
}
