/*
 * Screen for choosing the players of a rummy game from two label groups. The pick group holds an
 * add-new-player entry plus every player read from the database. Clicking a pick label adds that
 * player to the selected group, and a cross click on a selected label puts the player back into
 * the pick group. The selected group's size drives whether the host activity's save view is
 * enabled.
 */
package in.dalvidex.scoreboard;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.dalvidex.scoreboard.db.DbOps;
import in.dalvidex.scoreboard.model.PlayerModel;
import in.dalvidex.scoreboard.util.Util;
import in.dalvidex.scoreboard.view.AutoLabelUI;

import java.util.List;

public class AddRummyFragment extends BaseAddPlayFragment implements AutoLabelUI.OnLabelClickListener,
        AutoLabelUI.OnCrossClickListener, AutoLabelUI.OnAddLabelClickListener,
        AddPlayerDialogUtil.OnAddPlayerCompleteListener, AutoLabelUI.OnViewCountChangedListener {

    private AutoLabelUI aluiPlayers;
    private AutoLabelUI aluiPickPlayers;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_rummy, container, false);
        BaseApplication.loadFonts(view);

        aluiPlayers = view.findViewById(R.id.al_ui_players);
        aluiPlayers.setOnCrossClickListener(this);
        aluiPlayers.setOnViewCountChangedListener(this);

        aluiPickPlayers = view.findViewById(R.id.al_ui_pick_players);
        aluiPickPlayers.setOnLabelClickListener(this);
        aluiPickPlayers.setOnAddLabelClickListener(this);

        preparePickPlayers();

        return view;
    }

    /**
     * The add-player entry is added before the database rows and is marked by Util.ADD_PLAYER_ID.
     * With a null cursor only that entry appears; otherwise every row becomes a pick label and the
     * cursor is closed afterwards.
     */
    private void preparePickPlayers() {
        PlayerModel pm = new PlayerModel();
        pm._id = Util.ADD_PLAYER_ID;
        pm._name = getString(R.string.new_player);
        aluiPickPlayers.addAddPlayer(pm);

        Cursor cursor = DbOps.getPlayerCursor(getContext());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PlayerModel player = PlayerModel.get(cursor);
                aluiPickPlayers.addPickPlayer(player);
            }
            cursor.close();
        }
    }


    @Override
    public List<PlayerModel> getPlayers() {
        return aluiPlayers.getAllPlayers();
    }

    @Override
    public String getConfigurations() {
        return null;
    }

    @Override
    public void onLabelClick(PlayerModel player) {
        aluiPlayers.addLabel(player);
    }

    @Override
    public void onCrossClick(PlayerModel player) {
        aluiPickPlayers.addPickPlayer(player);
    }

    /**
     * Gathers names from both label groups so the dialog rejects a new name that matches any shown
     * player. The listener is attached after the dialog is shown, which works because it is read
     * only when confirm is pressed.
     */
    @Override
    public void onAddLabelClick(PlayerModel player) {
        Util.log("Add label clicked");
        List<PlayerModel> pickPlayerList = aluiPickPlayers.getAllPlayers();
        pickPlayerList.addAll(getPlayers());
        Util.log("***players size: " + pickPlayerList.size());
        String[] playerNames = new String[pickPlayerList.size()];
        for (int i = 0; i < pickPlayerList.size(); i++) {
            playerNames[i] = pickPlayerList.get(i)._name;
        }
        AddPlayerDialogUtil apu = new AddPlayerDialogUtil(getContext(), AddPlayerDialogUtil.ARG_ADD, playerNames);
        apu.addPlayer();
        apu.setOnAddPlayerCompleteListener(this);
    }

    /**
     * Only new players are handled: the player is saved first so the id returned by the database
     * is stored on it, then it goes straight into the selected group.
     */
    @Override
    public void OnAddPlayerComplete(int mode, PlayerModel player) {
        if (mode == AddPlayerDialogUtil.ARG_ADD) {
            player._id = PlayerModel.save2Db(getContext().getContentResolver(), player, true);
            aluiPlayers.addLabel(player);
        }
    }

    /**
     * At least two players are needed to save; a count of 1 disables the save view and 2 enables
     * it. The host activity must be an AddPlayActivity for the cast.
     */
    @Override
    public void onViewCountChanged(int count) {
        if (count <2) {
            ((AddPlayActivity) getActivity()).getSaveView().setEnabled(false);
        } else {
            ((AddPlayActivity) getActivity()).getSaveView().setEnabled(true);
        }
    }
}
