/*
 * Asks the user to confirm deleting a player, showing the name and a gender icon. On confirm, it
 * scans every game's '#'-separated player-id column e. If the id appears in any game, the dialog
 * becomes an error and nothing is deleted. Otherwise the player row is deleted by id URI, the
 * listener is notified, and the dialog shows success. In both cases the confirm button then just
 * dismisses.
 */
package in.dalvidex.scoreboard;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import in.dalvidex.scoreboard.db.ScoreProvider;
import in.dalvidex.scoreboard.model.PlayerModel;
import in.dalvidex.scoreboard.util.Util;

public class DeletePlayerDialogUtil {

  private OnDeletePlayerListener listener;
  /**
   * Only the id and the player-id list of each game are read in the scan.
   */
  private static final String[] projection = new String[]{"_id", "e",};

  public void setOnDeletePlayerListener(OnDeletePlayerListener listener) {
    this.listener = listener;
  }

  public DeletePlayerDialogUtil(final Context context, final PlayerModel player) {
    View root = LayoutInflater.from(context).inflate(R.layout.dialog_delete_player, null);
    BaseApplication.loadFonts(root);
    ImageView ivGender = root.findViewById(R.id.iv_gender);
    TextView tvPlayerName = root.findViewById(R.id.tv_player_name);
    tvPlayerName.setText(player._name);
    // Any gender value other than male shows the female icon.
    ivGender.setImageResource(
        player._gender == Util.GENDER_MALE ? R.drawable.ic_male_selected : R.drawable.ic_female_selected);

    final SweetAlertDialog alert = new SweetAlertDialog(context);
    alert.setTitleText(context.getString(R.string.delete_player))
        .setCustomView(root)
        .setConfirmText(context.getString(R.string.delete))
        .setCancelText(context.getString(android.R.string.cancel))
        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
          @Override
          public void onClick(SweetAlertDialog sweetAlertDialog) {
            boolean playerExistsInPlays = false;
            Cursor cursor = context.getContentResolver()
                .query(ScoreProvider.PlayTable.CONTENT_URI, projection, null, null, null);
            // With no games or a null cursor, the player counts as unused and is deleted.
            if (cursor != null && cursor.getCount() > 0) {
              while (cursor.moveToNext()) {
                String players = cursor.getString(cursor.getColumnIndex("e"));
                for (String id : Util.parseItems(-1, players, "#")) {
                  // Each stored id must parse as an int; the scan stops at the first game
                  // containing the player.
                  if (player._id == Integer.parseInt(id)) {
                    playerExistsInPlays = true;
                    break;
                  }
                }
                if (playerExistsInPlays) break;
              }
            }
            // Closed before any delete runs, whichever path follows.
            if (cursor != null) cursor.close();
            if (playerExistsInPlays) {
              sweetAlertDialog.setTitleText(context.getString(R.string.failed));
              sweetAlertDialog.setContentText(
                  context.getString(R.string.player_appeared_in_games));
              sweetAlertDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
            } else {
              context.getContentResolver()
                  .delete(Uri.withAppendedPath(ScoreProvider.PlayerTable.CONTENT_URI,
                      String.valueOf(player._id)), null, null);
              // Called only when the delete path was taken, not on the error path.
              if (listener != null) listener.onDeletedPlayer(player);
              sweetAlertDialog.setTitleText(context.getString(R.string.deleted));
              // Clears any leftover content text so the success state shows only the title.
              sweetAlertDialog.setContentText("");
              sweetAlertDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
            }
            sweetAlertDialog.setConfirmText(context.getString(android.R.string.ok));
            sweetAlertDialog.showCancelButton(false);
            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
              @Override
              public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
              }
            });
          }
        });
    alert.setCanceledOnTouchOutside(false);
    alert.show();
  }

  public interface OnDeletePlayerListener {
    void onDeletedPlayer(PlayerModel playerModel);
  }
}
