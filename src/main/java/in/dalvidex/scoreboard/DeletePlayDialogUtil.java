/*
 * Asks the user to confirm deleting one stored game, showing its mood colors, formatted first
 * time, player names and winner. On confirm, it deletes all rounds whose column a equals the game
 * id, then deletes the game row by id URI. It then notifies the listener and turns the same dialog
 * into a success alert that reports the number of deleted rounds. Cancelling leaves the data
 * untouched.
 */
package in.dalvidex.scoreboard;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import in.dalvidex.scoreboard.db.DbOps;
import in.dalvidex.scoreboard.db.ScoreProvider;
import in.dalvidex.scoreboard.model.PlayModel;
import in.dalvidex.scoreboard.util.Util;

public class DeletePlayDialogUtil {

  private OnDeleteConfirmListener listener;

  public void setOnDeleteConfirmListener(OnDeleteConfirmListener listener) {
    this.listener = listener;
  }

  public DeletePlayDialogUtil(final Context context, final PlayModel play) {

    String[] playerNames = DbOps.getPlayerNames(context, play._players);
    String[] players = Util.parseItems(-1, play._players, "#");
    // Stays -1 when the winner value matches none of the ids, for example when it holds a
    // '#'-joined team pair, and the result line is then hidden.
    int indexOfWinner = -1;
    for (int i = 0; i < players.length; i++) {
      // With players "3#5" and a winner of 5, the match is at index 1, so the second player name
      // is shown.
      if (String.valueOf(play._winner)
          .equals(players[i])) {
        indexOfWinner = i;
        break;
      }
    }
    String playerNameString = Util.formatItems(playerNames, "  vs  ");
    String winnerName = null;
    if (indexOfWinner != -1) winnerName = playerNames[indexOfWinner];
    SweetAlertDialog alert = new SweetAlertDialog(context);
    View root = LayoutInflater.from(context).inflate(R.layout.dialog_delete_play, null);
    BaseApplication.loadFonts(root);
    LinearLayout layoutMood = root.findViewById(R.id.ll_mood);
    ImageView ivMood = root.findViewById(R.id.iv_mood);
    TextView tvTime = root.findViewById(R.id.tv_game_time);
    TextView tvPlayerNames = root.findViewById(R.id.tv_player_names);
    TextView tvMatchResult = root.findViewById(R.id.tv_match_result);
    layoutMood.setBackgroundColor(
        Util.getColor(context, Util.getBgColorResForMood(play._mood)));
    tvTime.setTextColor(Util.getColor(context, Util.getTextColorResForMood(play._mood)));
    // Only the first of the '#'-separated time items is used, parsed as a long.
    String[] times = Util.parseItems(2, play._times, "#");
    tvTime.setText(Util.getFormattedTime(Long.parseLong(times[0])));
    ivMood.setImageResource(Util.getMoodResId(play._mood));
    tvPlayerNames.setText(playerNameString);
    if (TextUtils.isEmpty(winnerName)) {
      tvMatchResult.setVisibility(View.GONE);
    } else {
      tvMatchResult.setText(winnerName);
    }

    alert.setTitleText(context.getString(R.string.delete_game))
        .setCustomView(root)
        .setConfirmText(context.getString(R.string.delete))
        .setCancelText(context.getString(android.R.string.cancel))
        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
          @Override
          public void onClick(SweetAlertDialog sweetAlertDialog) {
            // Rounds are removed before their game row; the returned count feeds the success
            // message.
            int roundCount = context.getContentResolver()
                .delete(ScoreProvider.RoundTable.CONTENT_URI, "a = " + play._id, null);
            int playCount = context.getContentResolver()
                .delete(Uri.withAppendedPath(ScoreProvider.PlayTable.CONTENT_URI, String.valueOf(play._id))
                    , null, null);
            Util.log("delete round count: " + roundCount + ", play count: " + playCount);
            // The listener is notified after both deletes, whatever counts they return.
            if (listener != null) listener.onDeleted(play);
            // The same dialog is reused, and its confirm button is switched so it only dismisses.
            sweetAlertDialog.setTitleText(context.getString(R.string.deleted))
                .setContentText(
                    context.getString(R.string.game_deleted_alert_content_formatter, roundCount))
                .setConfirmText(context.getString(android.R.string.ok))
                .showCancelButton(false)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                  @Override
                  public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                  }
                })
                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
          }
        });
    alert.setCanceledOnTouchOutside(false);
    alert.show();
  }

  public interface OnDeleteConfirmListener {
    void onDeleted(PlayModel playModel);
  }
}
