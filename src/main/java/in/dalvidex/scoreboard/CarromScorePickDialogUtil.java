/*
 * Shows a dialog for entering one round's result between two sides, each a single player or a team
 * of two. The user taps one side's coins-left counter, picks 1 to 9 from a shared horizontal list,
 * and marks who pocketed the queen. Only the side with coins left scores: its coins times the
 * per-coin points, plus the queen points if that same side has the queen checked, while the other
 * side scores 0. Saving packs the scores and winner ids into a RoundModel for the picked listener.
 * The counter text "-" marks the side without coins, and the two selection flags keep at most one
 * counter active at a time.
 */
package in.dalvidex.scoreboard;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import in.dalvidex.scoreboard.db.DbOps;
import in.dalvidex.scoreboard.model.RoundModel;
import in.dalvidex.scoreboard.util.Util;

public class CarromScorePickDialogUtil implements View.OnClickListener {

  private SweetAlertDialog alert;
  private TextView tvPlayerScore1, tvPlayerScore2, tvCoinsLeft1, tvCoinsLeft2;
  private RadioButton rbPlayer1, rbPlayer2;
  private String[] playerIds;
  /**
   * True while counter 1 is waiting for a value from the list; it is cleared when a value is
   * picked or the counter is tapped again.
   */
  private boolean isCoinsLeftSelected1 = false;
  private boolean isCoinsLeftSelected2 = false;
  /**
   * Parsed from a '#'-separated string; index 1 holds the queen points and index 2 the points per
   * coin.
   */
  private String[] configs;
  private RecyclerView rvCoinsLeft;
  private View confirmBtn;
  private OnScoresPickedListener scoresPickedListener;
  /**
   * Filled only by displayScore, and save stays disabled until displayScore has run past its
   * checks, so both entries are set before they are read.
   */
  private String[] finalScores = new String[2];
  private OnScorePickDismissListener dismissListener;
  /**
   * Fires on both checking and unchecking, so the score is recomputed whenever the queen choice
   * changes.
   */
  private CompoundButton.OnCheckedChangeListener queenSelectedListener =
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
          if (compoundButton.getId() == R.id.rb_queen_player_1
              || compoundButton.getId() == R.id.rb_queen_player_2) {
            displayScore();
          }
        }
      };

  public CarromScorePickDialogUtil(Context context, String players, String configs) {
    alert = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
    alert.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        // Hides the dialog's own positive button so saving happens only through the custom save
        // icon.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
        // Save stays disabled until a coin count and a queen holder are both chosen.
        confirmBtn.setEnabled(false);
      }
    });
    alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) dismissListener.onDismiss();
      }
    });
    String[] playerNames = DbOps.getPlayerNames(context, players);
    // A players string with four '#'-separated ids means two teams: ids 0 and 1 form side 1, and
    // ids 2 and 3 form side 2.
    playerIds = Util.parseItems(-1, players, "#");
    String[] teamNames;
    if (playerIds.length == 4) {
      teamNames = new String[2];
      // Team names join the two player names, as "A / B".
      teamNames[0] = Util.formatItems(new String[]{playerNames[0], playerNames[1]}, " / ");
      teamNames[1] = Util.formatItems(new String[]{playerNames[2], playerNames[3]}, " / ");
    } else {
      teamNames = new String[2];
      teamNames[0] = playerNames[0];
      teamNames[1] = playerNames[1];
    }
    View root = LayoutInflater.from(context).inflate(R.layout.dialog_carrom_score_pick, null);
    BaseApplication.loadFonts(root);
    ((TextView) root.findViewById(R.id.tv_player_name_1)).setText(teamNames[0]);
    ((TextView) root.findViewById(R.id.tv_player_name_2)).setText(teamNames[1]);
    confirmBtn = root.findViewById(R.id.iv_save);
    confirmBtn.setOnClickListener(this);

    rbPlayer1 = root.findViewById(R.id.rb_queen_player_1);
    rbPlayer2 = root.findViewById(R.id.rb_queen_player_2);
    rbPlayer1.setOnCheckedChangeListener(queenSelectedListener);
    rbPlayer2.setOnCheckedChangeListener(queenSelectedListener);

    this.configs = Util.parseItems(-1, configs, "#");
    ((TextView) root.findViewById(R.id.tv_queen_points))
        .setText(context.getString(R.string.who_pocketed_queen_formatter, this.configs[1]));
    ((TextView) root.findViewById(R.id.tv_coin_points))
        .setText(context.getString(R.string.cm_left_on_board_formatter, this.configs[2]));
    tvCoinsLeft1 = root.findViewById(R.id.tv_no_of_cm_left_1);
    tvCoinsLeft2 = root.findViewById(R.id.tv_no_of_cm_left_2);
    tvCoinsLeft1.setOnClickListener(this);
    tvCoinsLeft2.setOnClickListener(this);

    rvCoinsLeft = root.findViewById(R.id.rv_coins_left);
    rvCoinsLeft.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
    rvCoinsLeft.setAdapter(new CoinsLeftAdapter());

    root.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        alert.dismissWithAnimation();
      }
    });
    tvPlayerScore1 = root.findViewById(R.id.tv_player_score_1);
    tvPlayerScore2 = root.findViewById(R.id.tv_player_score_2);
    alert.setCanceledOnTouchOutside(false);
    alert.setCustomView(root);
    alert.show();
  }

  public void setOnScoresAddedListener(OnScoresPickedListener listener) {
    this.scoresPickedListener = listener;
  }

  public void setOnScorePickDismissListener(OnScorePickDismissListener listener) {
    dismissListener = listener;
  }

  /**
   * Returns early until one counter has a number and one queen button is checked. Example: counter
   * 1 shows 4, per-coin points are 2, queen points are 3, and side 1 has the queen, so side 1 gets
   * 4 * 2 + 3 = 11 and side 2 gets 0. If side 2 had the queen instead, side 1 would get 8.
   */
  private void displayScore() {
    if (tvCoinsLeft1.getText().equals("-") && tvCoinsLeft2.getText().equals("-")) return;
    if (!rbPlayer1.isChecked() && !rbPlayer2.isChecked()) return;
    confirmBtn.setEnabled(true);
    // The counter that is not "-" decides the scoring side; picking a value always sets the other
    // counter to "-".
    if (!tvCoinsLeft1.getText().equals("-")) {
      finalScores[1] = "0";
      int score = Integer.parseInt(tvCoinsLeft1.getText()
          .toString()) * Integer.parseInt(configs[2]) + (rbPlayer1.isChecked() ? Integer.parseInt(
          configs[1]) : 0);
      finalScores[0] = String.valueOf(score);
      tvPlayerScore1.setText(String.valueOf(score));
      tvPlayerScore2.setText("-");
    } else {
      finalScores[0] = "0";
      int score = Integer.parseInt(tvCoinsLeft2.getText()
          .toString()) * Integer.parseInt(configs[2]) + (rbPlayer2.isChecked() ? Integer.parseInt(
          configs[1]) : 0);
      finalScores[1] = String.valueOf(score);
      tvPlayerScore2.setText(String.valueOf(score));
      tvPlayerScore1.setText("-");
    }
  }

  @Override
  public void onClick(View v) {
    // Tapping an active counter closes the list; tapping an inactive one opens the list and takes
    // the selection from the other counter.
    switch (v.getId()) {
      case R.id.tv_no_of_cm_left_1:
        if (isCoinsLeftSelected1) {
          isCoinsLeftSelected1 = false;
          rvCoinsLeft.setVisibility(View.GONE);
          tvCoinsLeft1.setBackgroundResource(R.drawable.bg_corner_rect_stroke_gray);
        } else {
          isCoinsLeftSelected1 = true;
          tvCoinsLeft1.setBackgroundResource(R.drawable.bg_corner_rect_stroke_accent);
          rvCoinsLeft.setVisibility(View.VISIBLE);
          if (isCoinsLeftSelected2) {
            isCoinsLeftSelected2 = false;
            tvCoinsLeft2.setBackgroundResource(R.drawable.bg_corner_rect_stroke_gray);
          }
        }
        break;
      case R.id.tv_no_of_cm_left_2:
        if (isCoinsLeftSelected2) {
          isCoinsLeftSelected2 = false;
          rvCoinsLeft.setVisibility(View.GONE);
          tvCoinsLeft2.setBackgroundResource(R.drawable.bg_corner_rect_stroke_gray);
        } else {
          isCoinsLeftSelected2 = true;
          tvCoinsLeft2.setBackgroundResource(R.drawable.bg_corner_rect_stroke_accent);
          rvCoinsLeft.setVisibility(View.VISIBLE);
          if (isCoinsLeftSelected1) {
            isCoinsLeftSelected1 = false;
            tvCoinsLeft1.setBackgroundResource(R.drawable.bg_corner_rect_stroke_gray);
          }
        }
        break;
      case R.id.iv_save:
        // Disabled first so a quick second tap cannot report the same round twice.
        v.setEnabled(false);
        alert.dismissWithAnimation();
        RoundModel gameRound = new RoundModel();
        gameRound._scores = Util.formatItems(finalScores, "#");
        // The winner is the side whose counter holds a number, written as one id or as a
        // '#'-joined pair of team ids.
        if (playerIds.length == 4) {
          if (!tvCoinsLeft1.getText().equals("-")) {
            gameRound._winner = Util.formatItems(new String[]{playerIds[0], playerIds[1]}, "#");
          } else {
            gameRound._winner = Util.formatItems(new String[]{playerIds[2], playerIds[3]}, "#");
          }
        } else {
          if (!tvCoinsLeft1.getText().equals("-")) {
            gameRound._winner = playerIds[0];
          } else {
            gameRound._winner = playerIds[1];
          }
        }
        // Expects setOnScoresAddedListener to have been called before save.
        scoresPickedListener.onScoresPicked(gameRound);
        break;
    }
  }

  /**
   * Lists the coin counts 1 to 9; position p shows p + 1.
   */
  class CoinsLeftAdapter extends RecyclerView.Adapter<CoinsLeftAdapter.CoinsLeftViewHolder> {

    @Override
    public CoinsLeftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View item =
          LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coins_left, parent, false);
      return new CoinsLeftViewHolder(item);
    }

    @Override
    public void onBindViewHolder(CoinsLeftViewHolder holder, int position) {
      holder.tvCoinsLeft.setText(String.valueOf(position + 1));
    }

    @Override
    public int getItemCount() {
      return 9;
    }

    class CoinsLeftViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
      TextView tvCoinsLeft;

      CoinsLeftViewHolder(View itemView) {
        super(itemView);
        BaseApplication.loadFonts(itemView);
        tvCoinsLeft = itemView.findViewById(R.id.tv_coins_left);
        itemView.setOnClickListener(this);
      }

      @Override
      public void onClick(View view) {
        // Writes the picked count into whichever counter is active and resets the other to "-".
        // The list then closes and the score is recomputed.
        String coinLeft = String.valueOf(getAdapterPosition() + 1);
        if (isCoinsLeftSelected1) {
          isCoinsLeftSelected1 = false;
          tvCoinsLeft1.setText(coinLeft);
          tvCoinsLeft2.setText("-");
          tvCoinsLeft1.setBackgroundResource(R.drawable.bg_corner_rect_stroke_gray);
        } else if (isCoinsLeftSelected2) {
          isCoinsLeftSelected2 = false;
          tvCoinsLeft2.setText(coinLeft);
          tvCoinsLeft1.setText("-");
          tvCoinsLeft2.setBackgroundResource(R.drawable.bg_corner_rect_stroke_gray);
        }
        rvCoinsLeft.setVisibility(View.GONE);
        displayScore();
      }
    }
  }

  public interface OnScorePickDismissListener {
    void onDismiss();
  }
}
