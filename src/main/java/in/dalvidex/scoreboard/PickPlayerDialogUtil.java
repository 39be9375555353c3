/*
 * Shows a dialog listing the stored players, leaving out those whose ids are in the given list,
 * with a "new player" row always placed first. Tapping a stored player passes it to the pick
 * listener. Tapping the first row opens the add-player dialog instead, and the player created
 * there is saved and passed to the same listener. The dialog is built and shown inside the
 * constructor, but the listener is only read when a tap or completion happens, so it can be set
 * after construction. Any row tap also closes the dialog.
 */
package in.dalvidex.scoreboard;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import in.dalvidex.scoreboard.db.DbOps;
import in.dalvidex.scoreboard.model.PlayerModel;
import in.dalvidex.scoreboard.util.Util;

import java.util.List;

public class PickPlayerDialogUtil implements AddPlayerDialogUtil.OnAddPlayerCompleteListener{

    interface OnPickPlayerClickedListener{
        void onPickPlayerClicked(PlayerModel player);
    }

    private Context context;
    private SweetAlertDialog dialog;
    private List<PlayerModel> players;
    private OnPickPlayerClickedListener listener;

    public void setOnPickPlayerClickedListener(OnPickPlayerClickedListener listener) {
        this.listener = listener;
    }

    public PickPlayerDialogUtil(Context context, List<Integer> existingIds) {
        this.context = context;
        this.players = DbOps.getAllPlayers(context);
        // Removes the first player matching each excluded id. The break is required because
        // removing from the list while a for-each loop keeps iterating over it would throw a
        // ConcurrentModificationException. For example, ids [3,5,7] with existingIds [5] leave
        // [3,7].
        for(int id : existingIds){
            for(PlayerModel model : players){
                if(id == model._id){
                    players.remove(model);
                    break;
                }
            }
        }
        // The placeholder row is recognised by its position, not its id: both the binder and the
        // click handler treat position 0 as "new player". It must therefore stay at index 0.
        PlayerModel newPlayerModel = new PlayerModel();
        newPlayerModel._id = Util.ADD_PLAYER_ID;
        newPlayerModel._name = context.getString(R.string.new_player);
        players.add(0, newPlayerModel);

        dialog = new SweetAlertDialog(context);
        View layout = LayoutInflater.from(context)
                .inflate(R.layout.dialog_pick_player, null);
        BaseApplication.loadFonts(layout);

        ImageView ivClose = layout.findViewById(R.id.iv_close);
        RecyclerView rvPlayers = layout.findViewById(R.id.rv_players);

        rvPlayers.setAdapter(new PickPlayerAdapter());
        rvPlayers.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false));

        // Hides the dialog's own positive button once the dialog is shown. This leaves the close
        // icon and row taps as the only ways to leave.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button btnDone = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                btnDone.setVisibility(View.GONE);
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismissWithAnimation();
            }
        });
        dialog.setCustomView(layout);
        dialog.show();
    }

    class PickPlayerAdapter extends RecyclerView.Adapter<PickPlayerAdapter.PlayerItemHolder>{
        PickPlayerAdapter(){
            notifyDataSetChanged();
        }

        @Override
        public PlayerItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View playerItem = LayoutInflater.from(context)
                    .inflate(R.layout.item_player, viewGroup, false);
            return new PlayerItemHolder(playerItem);
        }

        class PlayerItemHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener{
            private ImageView ivGender;
            private TextView playerName;

            public PlayerItemHolder(View itemView) {
                super(itemView);
                BaseApplication.loadFonts(itemView);
                playerName = itemView.findViewById(R.id.tv_player_name);
                ivGender = itemView.findViewById(R.id.iv_gender);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Position 0 is the placeholder inserted in the constructor. Every other position
                // maps directly into players.
                if(getAdapterPosition() == 0){
                    onNewPlayerClicked();
                }else{
                    if(listener != null)
                        listener.onPickPlayerClicked(players.get(getAdapterPosition()));
                }
                // Runs after either branch, so the picker closes even when no listener is set.
                dialog.dismissWithAnimation();
            }
        }

        @Override
        public void onBindViewHolder(PlayerItemHolder playerItemHolder, int pos) {
            playerItemHolder.playerName.setText(players.get(pos)._name);
            // Row 0 shows the close icon turned 45 degrees, which reads as a plus sign. The else
            // branch resets the rotation because holders are recycled, and a holder that once
            // showed row 0 would otherwise keep its tilt.
            if(pos == 0){
                playerItemHolder.ivGender.setImageResource(R.drawable.ic_close);
                playerItemHolder.ivGender.setRotation(45F);
            }else{
                playerItemHolder.ivGender.setRotation(0F);
                playerItemHolder.ivGender.setImageResource(players.get(pos)._gender == Util.GENDER_MALE?
                        R.drawable.ic_male_selected : R.drawable.ic_female_selected);
            }
        }

        @Override
        public int getItemCount() {
            return players.size();
        }
    }

    /**
     * Re-reads every player from the database rather than using the filtered list. This means the
     * add dialog receives the names of excluded players too. Only after addPlayer runs is this
     * object registered to receive the result.
     */
    private void onNewPlayerClicked(){
        List<PlayerModel> existingPlayers = DbOps.getAllPlayers(context);
        Util.log("***players size: "+existingPlayers.size());
        String[] playerNames = new String[existingPlayers.size()];
        for(int i=0; i<existingPlayers.size(); i++){
            playerNames[i] = existingPlayers.get(i)._name;
            Util.log("***player name: "+playerNames[i]);
        }
        AddPlayerDialogUtil utilDialog = new AddPlayerDialogUtil(context, AddPlayerDialogUtil.ARG_ADD,
                playerNames);
        utilDialog.addPlayer();
        utilDialog.setOnAddPlayerCompleteListener(this);
    }

    @Override
    public void OnAddPlayerComplete(int mode, PlayerModel player) {
        if(mode == AddPlayerDialogUtil.ARG_ADD){
            player._id = PlayerModel.save2Db(context.getContentResolver(),
                    player, true);
            if(listener != null)
                listener.onPickPlayerClicked(player);
        }
    }
}
