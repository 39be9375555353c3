/*
 * Binds players to rows that show a name and a gender icon, and lets one row at a time open an
 * option strip. currentClickedPos, shared by all holders, records the open row. A row tap changes
 * it and rebinds every row, while edit and delete taps hand the player at that position to an
 * optional listener and close the strip.
 */
package in.dalvidex.scoreboard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import in.dalvidex.scoreboard.BaseApplication;
import in.dalvidex.scoreboard.R;
import in.dalvidex.scoreboard.model.PlayerModel;
import in.dalvidex.scoreboard.util.Util;

public class PlayerAdapter extends BaseRecyclerAdapter<PlayerModel, PlayerAdapter.PlayerViewHolder> {

    /**
     * Position of the row whose options are open, or -1 when none.
     */
    private int currentClickedPos = -1;

    /**
     * May stay null; option taps then only close the strip.
     */
    private OnOptionItemClicked listener;

    public PlayerAdapter(Context context) {
        super(context);
    }

    public void setOnOptionClicked(OnOptionItemClicked listener) {
        this.listener = listener;
    }

    @Override
    public PlayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the layoutInflater inherited from BaseRecyclerAdapter and does not attach, leaving
        // that to RecyclerView.
        return new PlayerViewHolder(layoutInflater.inflate(R.layout.item_player, parent,false));
    }

    @Override
    public void onBindViewHolder(PlayerViewHolder holder, int position) {
        PlayerModel player = getItem(position);
        if (player == null) {
            return;
        }
        holder.playerName.setText(player._name);
        // Any gender value other than GENDER_MALE gets the female icon.
        holder.ivGender.setImageResource(player._gender == Util.GENDER_MALE ? R.drawable.ic_male_selected : R.drawable.ic_female_selected);
        // If this row is rebound while its strip is already visible, the strip closes and the
        // selection clears. Otherwise the selected row opens and every other row, recycled ones
        // included, is closed.
        if (position == currentClickedPos) {
            if (holder.llOptions.isShown()) {
                holder.llOptions.setVisibility(View.GONE);
                currentClickedPos = -1;
            } else {
                holder.llOptions.setVisibility(View.VISIBLE);
            }
        } else {
            holder.llOptions.setVisibility(View.GONE);
        }
    }

    class PlayerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView playerName;
        private ImageView ivGender;
        private LinearLayout llOptions;
        private ImageView ivDetails, ivEdit, ivDelete;

        PlayerViewHolder(View itemView) {
            super(itemView);
            // Fonts are applied once when the holder is created rather than on each bind.
            BaseApplication.loadFonts(itemView);
            playerName = itemView.findViewById(R.id.tv_player_name);
            ivGender = itemView.findViewById(R.id.iv_gender);

            llOptions = itemView.findViewById(R.id.ll_player_options);

            ivDetails = itemView.findViewById(R.id.iv_details);
            ivEdit = itemView.findViewById(R.id.iv_edit);
            ivDelete = itemView.findViewById(R.id.iv_delete);


            itemView.setOnClickListener(this);
            ivDetails.setOnClickListener(this);
            ivEdit.setOnClickListener(this);
            ivDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int adapterPosition = getAdapterPosition();
            // Clicks at NO_POSITION are ignored, so getItem is never called with it.
            if (adapterPosition == RecyclerView.NO_POSITION) return;
            switch (v.getId()) {
                // Toggles selection of this row; notifyDataSetChanged rebinds all rows, so a
                // previously open strip closes.
                case R.id.cv_player:
                    if (currentClickedPos != adapterPosition) {
                        currentClickedPos = getAdapterPosition();
                    } else {
                        currentClickedPos = -1;
                    }
                    notifyDataSetChanged();
                    break;
                case R.id.iv_details:
                    Snackbar.make(v, "Under development!", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    llOptions.setVisibility(View.GONE);
                    currentClickedPos = -1;
                    break;
                // Edit and delete pass the current player to the listener, then close this
                // holder's strip directly without a rebind.
                case R.id.iv_edit:
                    if (listener != null) {
                        listener.onEditOptionClick(getItem(adapterPosition));
                    }
                    llOptions.setVisibility(View.GONE);
                    currentClickedPos = -1;
                    break;
                case R.id.iv_delete:
                    if (listener != null) {
                        listener.onDeleteOptionClick(getItem(adapterPosition));
                    }
                    llOptions.setVisibility(View.GONE);
                    currentClickedPos = -1;
                    break;
            }
        }
    }

    /**
     * Implemented by the host to edit or delete the player picked from an option strip.
     */
    public interface OnOptionItemClicked {
        void onEditOptionClick(PlayerModel player);
        void onDeleteOptionClick(PlayerModel player);
    }
}
