/*
 * Lists games as name-and-icon cards on top of BaseRecyclerAdapter. Each icon is looked up in
 * DbOps by game id at bind time, and a tapped card is reported to an OnGameItemClickedListener.
 */
package in.dalvidex.scoreboard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.dalvidex.scoreboard.BaseApplication;
import in.dalvidex.scoreboard.R;
import in.dalvidex.scoreboard.db.DbOps;
import in.dalvidex.scoreboard.model.GameModel;

public class GameAdapter extends BaseRecyclerAdapter<GameModel, GameAdapter.GameViewHolder> {

  /**
   * Null until setOnGameItemClickedListener is called.
   */
  private OnGameItemClickedListener listener;

  public GameAdapter(Context context) {
    super(context);
  }

  public void setOnGameItemClickedListener(OnGameItemClickedListener _listener) {
    listener = _listener;
  }

  @Override
  public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = layoutInflater.inflate(R.layout.item_game, parent, false);
    BaseApplication.loadFonts(view);
    return new GameViewHolder(view);
  }

  @Override
  public void onBindViewHolder(GameViewHolder holder, int position) {
    GameModel model = getItem(position);
    holder.tvGame.setText(model._name);
    // A result of -1 from the lookup means no icon, and the ImageView is then left as it was.
    int imageResId = DbOps.getGameIcon(context, model._id);

    if (imageResId != -1) {
      holder.ivGame.setImageResource(imageResId);
    }
  }

  public interface OnGameItemClickedListener {
    void onGameItemClicked(GameModel gameModel);
  }

  class GameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageView ivGame;
    private TextView tvGame;

    public GameViewHolder(View itemView) {
      super(itemView);
      ivGame = itemView.findViewById(R.id.iv_game);
      tvGame = itemView.findViewById(R.id.tv_game_name);

      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      // If the holder has no position (NO_POSITION), getItem returns null, and that null is what
      // the listener receives.
      int position = getAdapterPosition();

      switch (v.getId()) {
        // Only the row view registers this listener, so this case runs when the inflated row's id
        // is cv_game.
        case R.id.cv_game: {
          // With no listener set, taps do nothing.
          if (listener != null) {
            listener.onGameItemClicked(getItem(position));
          }
          break;
        }
      }
    }
  }
}
