/*
 * Holds the per-player rows of a current score table (gender icon, name, score, won/lost and
 * high/low text) and binds them to item_current_score views. It keeps its own list directly
 * instead of using BaseRecyclerAdapter. setItems and addItems both swap in the caller's list, and
 * no method here notifies RecyclerView of changes.
 */
package in.dalvidex.scoreboard.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.dalvidex.scoreboard.BaseApplication;
import in.dalvidex.scoreboard.R;
import in.dalvidex.scoreboard.model.CurrentScoresModel;
import in.dalvidex.scoreboard.util.Util;

import java.util.ArrayList;
import java.util.List;

public class CurrentScoresAdapter extends RecyclerView.Adapter<CurrentScoresAdapter.CurrentScoresHolder> {

  private List<CurrentScoresModel> currentScores = new ArrayList<>();

  public CurrentScoresAdapter() {
  }

  public CurrentScoresAdapter(List<CurrentScoresModel> scoresModels) {
    currentScores = scoresModels;
  }

  public void addItem(CurrentScoresModel _model) {
    currentScores.add(_model);
  }

  public void addItemAt(int position, CurrentScoresModel _model) {
    // -1 is ignored; any other index past the list size is left to List.add, which throws
    // IndexOutOfBoundsException.
    if (position == -1) return;
    currentScores.add(position, _model);
  }

  public void deleteItemAt(int position) {
    // -1 and indexes at or past the end are ignored without error.
    if (position == -1 || position >= currentScores.size()) return;
    currentScores.remove(position);
  }

  public void setItems(List<CurrentScoresModel> scoresModelList) {
    // Keeps the caller's list object itself, so later changes through either reference show in
    // both.
    currentScores = scoresModelList;
  }

  @Override
  public CurrentScoresHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_current_score, viewGroup, false);
    BaseApplication.loadFonts(view);
    return new CurrentScoresHolder(view);
  }

  @Override
  public void onBindViewHolder(CurrentScoresHolder holder, int position) {
    CurrentScoresModel scoresModel = currentScores.get(position);

    holder.ivGender.setImageResource(Util.getGenderResId(scoresModel._gender));
    holder.playerName.setText(scoresModel._playerName);
    // String.valueOf is needed because setText(int) would treat the number as a string resource
    // id.
    holder.score.setText(String.valueOf(scoresModel._score));
    holder.wonLost.setText(scoresModel._wonLost);
    holder.highLow.setText(scoresModel._highLow);
  }

  @Override
  public int getItemCount() {
    return currentScores == null ? 0 : currentScores.size();
  }

  class CurrentScoresHolder extends RecyclerView.ViewHolder {

    private ImageView ivGender;
    private TextView playerName, score, wonLost, highLow;

    CurrentScoresHolder(View itemView) {
      super(itemView);
      ivGender = itemView.findViewById(R.id.iv_gender);
      playerName = itemView.findViewById(R.id.tv_player_name);
      score = itemView.findViewById(R.id.tv_current_score);
      wonLost = itemView.findViewById(R.id.tv_won_lost);
      highLow = itemView.findViewById(R.id.tv_high_low);
    }
  }


  public void clearItems() {
    // Clears whichever list is held now, which after setItems or addItems is the caller's own
    // list.
    currentScores.clear();
  }

  public void addItems(List<CurrentScoresModel> scoresModelList) {
    // Replaces the list rather than appending to it, exactly like setItems.
    currentScores = scoresModelList;
  }
}
