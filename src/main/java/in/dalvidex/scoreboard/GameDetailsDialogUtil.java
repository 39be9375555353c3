/*
 * Builds and runs a settings editor dialog for one game. The constructor inflates the layout and
 * adds one row per setting, parsed from the game's '#'-separated names and values, and showDialog
 * sets the title and shows the dialog. Each row holds a number picker, except that for badminton
 * and tennis the service-side row's picker is swapped for a left/right radio group. Save reads the
 * rows back by child index, rebuilds the '#'-joined string, validates it and reports to the
 * registered listener, while reset writes built-in defaults into the rows. The save icon starts
 * disabled, and a picker, radio or reset change enables it.
 */
package in.dalvidex.scoreboard;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.michaelmuenzer.android.scrollablennumberpicker.ScrollableNumberPicker;
import com.michaelmuenzer.android.scrollablennumberpicker.ScrollableNumberPickerListener;

import in.dalvidex.scoreboard.model.GameModel;
import in.dalvidex.scoreboard.util.Util;

public class GameDetailsDialogUtil {

    private GameModel game;
    /**
     * Number of setting rows built; save and reset both loop over it and read row i as child i of
     * llRootView.
     */
    private int settingsCount;
    private SweetAlertDialog gameDetailDialog;
    private Context context;
    /**
     * Only read on save; when it is null, save skips validation and just closes the dialog.
     */
    private OnGameSettingsChangedListener listener;
    private LinearLayout llRootView;
    private TextView tvTitle, tvErrorMsg;
    private View confirmBtn;

    public void setOnGameSettingsChangedListener(OnGameSettingsChangedListener l) {
        listener = l;
    }

    public interface OnGameSettingsChangedListener {
        void onGameSettingsChanged(boolean isChanged, GameModel game);
    }

    public GameDetailsDialogUtil(Context context, GameModel gameModel) {
        this.context = context;
        game = gameModel;
        gameDetailDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_game_details, null);
        BaseApplication.loadFonts(contentView);
        llRootView = contentView.findViewById(R.id.ll_dialog_game_details);
        confirmBtn = contentView.findViewById(R.id.iv_save);
        confirmBtn.setOnClickListener(saveClickListener);
        tvTitle = contentView.findViewById(R.id.tv_title);
        tvErrorMsg = contentView.findViewById(R.id.tv_error_message);
        contentView.findViewById(R.id.tv_reset).setOnClickListener(resetClickListener);
        contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameDetailDialog.dismissWithAnimation();
            }
        });
        prepareDialogContent();
        // Runs after the content is built, so the dialog's own positive button is hidden in favour
        // of the custom save icon, and the icon starts disabled whatever setup did; later user
        // edits re-enable it.
        gameDetailDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                gameDetailDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                confirmBtn.setEnabled(false);
            }
        });
        gameDetailDialog.setCustomView(contentView);
        // Touching outside never closes the dialog; only the close icon or a valid save dismisses
        // it.
        gameDetailDialog.setCanceledOnTouchOutside(false);
    }

    private void prepareDialogContent() {
        Util.log("GameDetail::prepareDialogContent:: " + game._settingNames + ", " + game._settingValues);
        // game name and values
        String[] names = Util.parseItems(-1, game._settingNames, "#"),
                values = Util.parseItems(-1, game._settingValues, "#");
        // Names and values are paired by index, so the values string must hold a number for every
        // name or the setValue step fails.
        settingsCount = names.length;
        for (int i = 0; i < settingsCount; i++) {
            // Rows are appended in order, so row i becomes child i of llRootView, which the save
            // and reset handlers rely on.
            View settingView = LayoutInflater.from(context).inflate(R.layout.item_game_settings, null);
            BaseApplication.loadFonts(settingView);
            ((TextView) settingView.findViewById(R.id.tv_game_setting_name)).setText(names[i]);
            ScrollableNumberPicker snp = settingView.findViewById(R.id.snp_game_setting_value);
            snp.setListener(new ScrollableNumberPickerListener() {
                @Override
                public void onNumberPicked(int value) {
                    // Any picked number enables saving; the onShow handler turns it off again when
                    // the dialog opens.
                    confirmBtn.setEnabled(true);
                }
            });
            snp.setMinValue(1);
            // Step sizes and maxima depend on game id and row index; other ids keep the picker
            // defaults apart from the minimum of 1.
            if (game._id == Util.TYPE_RUMMY) {
                snp.setStepSize(10);
            } else if (game._id == Util.TYPE_CARROMS) {
                snp.setStepSize(1);
            } else if (game._id == Util.TYPE_BADMINTON || game._id == Util.TYPE_TENNIS) {
                // For badminton and tennis, the sets row steps by 2 up to 5, the two point rows
                // step by 1 with caps of 30 (badminton) or 7 (tennis), and the service row keeps
                // defaults because its picker is replaced below.
                if (i == Util.IDX_BDM_SETS) {
                    snp.setStepSize(2);
                    snp.setMaxValue(5);
                } else if (i == Util.IDX_BDM_GP || i == Util.IDX_BDM_UGP) {
                    snp.setStepSize(1);
                    // game point - maxvalue for badminton=30, tennis=7
                    if (game._id == Util.TYPE_BADMINTON) snp.setMaxValue(30);
                    else if (game._id == Util.TYPE_TENNIS) snp.setMaxValue(7);
                }
            }
            // Stored values are parsed as plain integers, so a non-numeric item throws
            // NumberFormatException here.
            snp.setValue(Integer.parseInt(values[i]));
            llRootView.addView(settingView);
        }
        if (game._id == Util.TYPE_BADMINTON || game._id == Util.TYPE_TENNIS) {
            // the fourth setting (service side) is shown as a left/right radio group
            View serviceSideView = llRootView.getChildAt(Util.IDX_BDM_SERVICE);
            if (serviceSideView != null) {
                FrameLayout fl = serviceSideView.findViewById(R.id.fl_game_setting_value);
                if (fl != null) {
                    RadioGroup rgServiceSide = (RadioGroup) LayoutInflater.from(context).inflate(R.layout.view_2rb_horizontal, null);
                    // Stored value 2 checks the right button; any other value leaves the layout's
                    // default, and save writes 1 for left and 2 otherwise.
                    if (Integer.parseInt(values[Util.IDX_BDM_SERVICE]) == 2) {
                        ((RadioButton) rgServiceSide.findViewById(R.id.rb_right)).setChecked(true);
                    }
                    rgServiceSide.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            confirmBtn.setEnabled(true);
                        }
                    });
                    // The frame's first child is dropped and the radio group put in its place, so
                    // the save loop skips the service row's picker for these ids.
                    fl.removeViewAt(0);
                    fl.addView(rgServiceSide);
                }
            }
        }
    }

    public void showDialog() {
        tvTitle.setText(game._name);
        gameDetailDialog.show();
    }

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Util.log("child count: " + llRootView.getChildCount());
            // The service slot is left null by the loop for badminton and tennis and filled from
            // the radio group afterwards.
            String[] values = new String[settingsCount];
            for (int i = 0; i < settingsCount; i++) {
                if ((i == Util.IDX_BDM_SERVICE) && (game._id == Util.TYPE_BADMINTON || game._id == Util.TYPE_TENNIS)) {
                    continue;
                }
                values[i] = String.valueOf(((ScrollableNumberPicker) llRootView.getChildAt(i).
                        findViewById(R.id.snp_game_setting_value)).getValue());
            }
            if (game._id == Util.TYPE_BADMINTON || game._id == Util.TYPE_TENNIS) {
                // If the radio group is missing, the service value stays null when the string is
                // joined.
                RadioGroup rg = llRootView.getChildAt(Util.IDX_BDM_SERVICE).findViewById(R.id.rg_service_side);
                if (rg != null) {
                    if (rg.getCheckedRadioButtonId() == R.id.rb_left) {
                        values[Util.IDX_BDM_SERVICE] = String.valueOf(1);
                    } else {
                        values[Util.IDX_BDM_SERVICE] = String.valueOf(2);
                    }
                }
            }
            // For example, pickers reading 3, 21 and 30 with left checked give "3#21#30#1".
            String updatedSettingValue = Util.formatItems(values, "#");
            Util.log("initial value: " + game._settingValues);
            Util.log("setting value: " + updatedSettingValue);

            if (listener != null) {
                // Compared with the stored string, so re-picking the same numbers counts as
                // unchanged.
                boolean valuesChanged = !game._settingValues.equals(updatedSettingValue);
                // Row 1 must not exceed row 2; for example 25 against 21 shows the error text and
                // returns, keeping the dialog open with no listener call.
                if ((game._id == Util.TYPE_BADMINTON || game._id == Util.TYPE_TENNIS)
                        && (Integer.parseInt(values[Util.IDX_BDM_GP]) > Integer.parseInt(values[Util.IDX_BDM_UGP]))) {
                    Util.log("ultimate game point is less than game point");
                    tvErrorMsg.setVisibility(View.VISIBLE);
                    if (game._id == Util.TYPE_BADMINTON) {
                        String ultGP = context.getString(R.string.ultimate_game_point);
                        String gp = context.getString(R.string.game_point);
                        tvErrorMsg.setText(context.getString(R.string.bdm_tennis_set_error_formatter, ultGP, gp));
                    } else if (game._id == Util.TYPE_TENNIS) {
                        String ultGP = context.getString(R.string.tie_breaker);
                        String gp = context.getString(R.string.games_per_set);
                        tvErrorMsg.setText(context.getString(R.string.bdm_tennis_set_error_formatter, ultGP, gp));
                    }
                    return;
                }
                // The game object is updated in place, and the listener receives that same object.
                if (valuesChanged) {
                    // update setting value
                    game._settingValues = updatedSettingValue;
                }
                // Called on every valid save, with false when nothing changed, so the receiver
                // decides whether to persist.
                listener.onGameSettingsChanged(valuesChanged, game);
            }
            gameDetailDialog.dismissWithAnimation();
        }
    };

    private View.OnClickListener resetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Defaults exist for ids 1 to 4; any other id leaves this null, and the click then only
            // enables saving.
            String defaultSettings = null;
            switch (game._id) {
                case Util.TYPE_RUMMY:
                    Util.log("rummy settings: 200#20#40#80");
                    defaultSettings = Util.SETTING_RUMMY;
                    break;
                case Util.TYPE_CARROMS:
                    Util.log("rummy settings: 25#3#1");
                    defaultSettings = Util.SETTING_CARROM;
                    break;
                case Util.TYPE_BADMINTON:
                    defaultSettings = Util.SETTING_BADMINTON;
                    break;
                case Util.TYPE_TENNIS:
                    defaultSettings = Util.SETTING_TENNIS;
                    break;
            }
            confirmBtn.setEnabled(true);
            if (Util.isEmpty(defaultSettings)) {
                return;
            }
            String[] defaultValues = Util.parseItems(-1, defaultSettings, "#");
            // Defaults are written by row index and need an item for every row; for badminton and
            // tennis the service item checks left when 1 and right otherwise, so "3#21#30#1" sets
            // pickers to 3, 21 and 30 and checks left.
            for (int i = 0; i < settingsCount; i++) {
                if (i == Util.IDX_BDM_SERVICE && (game._id == Util.TYPE_BADMINTON || game._id == Util.TYPE_TENNIS)) {
                    RadioGroup rg = llRootView.getChildAt(Util.IDX_BDM_SERVICE).findViewById(R.id.rg_service_side);
                    if (rg != null) {
                        if (Integer.parseInt(defaultValues[i]) == 1) {
                            ((RadioButton) rg.findViewById(R.id.rb_left)).setChecked(true);
                        } else {
                            ((RadioButton) rg.findViewById(R.id.rb_right)).setChecked(true);
                        }
                    }
                } else {
                    ((ScrollableNumberPicker) llRootView.getChildAt(i).
                            findViewById(R.id.snp_game_setting_value)).setValue(Integer.parseInt(defaultValues[i]));
                }
            }
        }
    };
}
