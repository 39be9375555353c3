/*
 * Shows a result dialog for one finished set, or for the whole game when set is -1, naming the
 * player with the higher score and both scores. When mood is not -1, a mood scale is also shown
 * with that mood preselected. On confirm, the continue listener runs first, then the mood listener
 * gets the checked mood constant, and then the dialog closes. Listeners are read only at click
 * time, so setting them after the constructor, which already shows the dialog, still works.
 */
package in.dalvidex.scoreboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import in.dalvidex.scoreboard.util.Util;

public class BdmSetOverDialogUtil {

  /**
   * Read when the confirm button is clicked, so it may be set after the dialog is shown.
   */
  private OnGameResumeClickListener continueListener;
  private SweetAlertDialog dialog;
  private RateGameDialogUtil.OnMoodSelectedListener moodListener;
  /**
   * Looked up only when mood is not -1; otherwise it stays null.
   */
  private RadioGroup rgMoodScale;

  public void setOnMoodSelectedListener(RateGameDialogUtil.OnMoodSelectedListener listener) {
    this.moodListener = listener;
  }

  public void setOnGameResumeClickListener(OnGameResumeClickListener listener) {
    this.continueListener = listener;
  }

  /**
   * The dialog is built and shown at once; scores holds the two sides at indexes 0 and 1, matched
   * to players by index.
   */
  public BdmSetOverDialogUtil(Context context, int set, String[] players, int[] scores, int mood) {

    dialog = new SweetAlertDialog(context);
    // A tie goes to index 1, because the test is strictly greater: scores {21, 19} gives 0, and
    // {20, 20} gives 1.
    int winner = (scores[0] > scores[1] ? 0 : 1);
    View root = LayoutInflater.from(context).inflate(R.layout.dialog_bdm_set_over, null);
    BaseApplication.loadFonts(root);
    TextView tvSetResult = root.findViewById(R.id.tv_bdm_set_result);
    if (set == -1) {
      dialog.setConfirmText(context.getString(R.string.dialog_ok));
      dialog.setTitle(context.getString(R.string.bdm_game_result_title));
      // The loser's score is the other index, so {19, 21} formats as players[1], 21, 19.
      tvSetResult.setText(context.getString(R.string.bdm_game_result, players[winner],
          scores[winner], winner == 0 ? scores[1] : scores[0]));
    } else {
      dialog.setConfirmText(context.getString(R.string.continue_game));
      dialog.setTitle(context.getString(R.string.bdm_set_result_title, set));
      tvSetResult.setText(context.getString(R.string.bdm_set_result, players[winner],
          scores[winner], winner == 0 ? scores[1] : scores[0]));
    }
    if (mood != -1) {
      rgMoodScale = root.findViewById(R.id.rg_mood_scale);
      rgMoodScale.setVisibility(View.VISIBLE);
      setMood(root, mood);
    }

    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
      @Override
      public void onClick(SweetAlertDialog sweetAlertDialog) {
        // The continue callback fires before the mood callback, so a mood listener sees the game
        // already resumed.
        if (continueListener != null) continueListener.onGameContinueClick();
        if (moodListener != null) {
          // A checked id matching none of the five buttons reports no mood.
          switch (rgMoodScale.getCheckedRadioButtonId()) {
            case R.id.rb_cry:
              moodListener.onMoodSelected(Util.MOOD_CRY);
              break;
            case R.id.rb_bad:
              moodListener.onMoodSelected(Util.MOOD_BAD);
              break;
            case R.id.rb_avg:
              moodListener.onMoodSelected(Util.MOOD_AVG);
              break;
            case R.id.rb_happy:
              moodListener.onMoodSelected(Util.MOOD_HAPPY);
              break;
            case R.id.rb_love:
              moodListener.onMoodSelected(Util.MOOD_LOVE);
              break;
            default:
              break;
          }
        }
        dialog.dismissWithAnimation();
      }
    });
    dialog.setCanceledOnTouchOutside(false);
    dialog.setCustomView(root);
    dialog.show();
  }

  /**
   * Any mood value that matches no listed constant, including the average one, checks the average
   * button.
   */
  private void setMood(View root, int mood) {
    RadioButton radioButton;
    switch (mood) {
      default:
        radioButton = root.findViewById(R.id.rb_avg);
        break;
      case Util.MOOD_BAD:
        radioButton = root.findViewById(R.id.rb_bad);
        break;
      case Util.MOOD_CRY:
        radioButton = root.findViewById(R.id.rb_cry);
        break;
      case Util.MOOD_HAPPY:
        radioButton = root.findViewById(R.id.rb_happy);
        break;
      case Util.MOOD_LOVE:
        radioButton = root.findViewById(R.id.rb_love);
        break;
    }
    radioButton.setChecked(true);
  }

  /**
   * Package-private callback fired when the confirm button is pressed.
   */
  interface OnGameResumeClickListener {
    void onGameContinueClick();
  }
}
