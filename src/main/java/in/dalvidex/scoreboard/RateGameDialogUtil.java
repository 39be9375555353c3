/*
 * Shows a dialog of five mood radio buttons, preselected from initialValue, with a save icon. When
 * save is tapped, the checked button is reported as a Util.MOOD_* constant. Tapping outside the
 * dialog does not close it. The listener is read only when save is tapped, so it can be set after
 * construction.
 */
package in.dalvidex.scoreboard;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.pedant.SweetAlert.SweetAlertDialog;

import in.dalvidex.scoreboard.util.Util;

public class RateGameDialogUtil {
    private SweetAlertDialog rateGameAlert;
    private RadioGroup rgMoodScale;
    private OnMoodSelectedListener listener;

    public interface OnMoodSelectedListener{
        void onMoodSelected(int mood);
    }

    public void setOnMoodSelectedListener(OnMoodSelectedListener listener) {
        this.listener = listener;
    }

    public RateGameDialogUtil(Context context, int initialValue) {
        rateGameAlert = new SweetAlertDialog(context,
                SweetAlertDialog.NORMAL_TYPE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_rate_game,
                null);
        BaseApplication.loadFonts(view);
        rgMoodScale = view.findViewById(R.id.rg_mood_scale);
        ImageView ivSave = view.findViewById(R.id.iv_save);
        ivSave.setOnClickListener(saveClickListener);
        rateGameAlert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button btnDone = rateGameAlert.getButton(DialogInterface.BUTTON_POSITIVE);
                btnDone.setVisibility(View.GONE);
            }
        });
        setMood(view, initialValue);
        rateGameAlert.setTitle(R.string.how_is_the_game);
        rateGameAlert.setCanceledOnTouchOutside(false);
        rateGameAlert.setCustomView(view);
        rateGameAlert.show();
    }

    /**
     * Field initializers run before the constructor body, so this listener is already non-null
     * when the constructor attaches it to the save icon.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // With no listener set, tapping save does nothing and the dialog stays open.
            if(listener == null)
                return;
            // If no button is checked, the id is -1, no case matches, and the dialog closes
            // without a callback.
            switch (rgMoodScale.getCheckedRadioButtonId()){
                case R.id.rb_cry:
                    listener.onMoodSelected(Util.MOOD_CRY);
                    break;
                case R.id.rb_bad:
                    listener.onMoodSelected(Util.MOOD_BAD);
                    break;
                case R.id.rb_avg:
                    listener.onMoodSelected(Util.MOOD_AVG);
                    break;
                case R.id.rb_happy:
                    listener.onMoodSelected(Util.MOOD_HAPPY);
                    break;
                case R.id.rb_love:
                    listener.onMoodSelected(Util.MOOD_LOVE);
                    break;
            }
            rateGameAlert.dismissWithAnimation();
        }
    };

    /**
     * The default label falls into the MOOD_AVG case, so any unknown value preselects average. For
     * example, an initialValue of 99 checks rb_avg. Because every path assigns rb, the final call
     * always has a button.
     */
    private void setMood(View root, int mood){
        RadioButton rb;
        switch (mood){
            case Util.MOOD_CRY:
                rb = root.findViewById(R.id.rb_cry);
                break;
            case Util.MOOD_BAD:
                rb = root.findViewById(R.id.rb_bad);
                break;
            default:
            case Util.MOOD_AVG:
                rb = root.findViewById(R.id.rb_avg);
                break;
            case Util.MOOD_HAPPY:
                rb = root.findViewById(R.id.rb_happy);
                break;
            case Util.MOOD_LOVE:
                rb = root.findViewById(R.id.rb_love);
                break;
        }
        rb.setChecked(true);
    }
}
