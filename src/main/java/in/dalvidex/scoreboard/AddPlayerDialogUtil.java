/*
 * Shows a modal dialog for entering a player's name and gender, then hands the filled-in
 * PlayerModel to a listener. The constructor builds the view and wires validation, and addPlayer
 * or updatePlayer must be called next: they set the player that the confirm and gender handlers
 * write to, then show the dialog. The custom confirm button is enabled only while the typed name
 * passes the checks against the playerNames array given at construction. A confirm press stores
 * the trimmed name and gender into the player, reports it with the mode, and dismisses the dialog.
 */
package in.dalvidex.scoreboard;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import in.dalvidex.scoreboard.model.PlayerModel;
import in.dalvidex.scoreboard.util.Util;

public class AddPlayerDialogUtil {
    public static final int ARG_ADD = 1;
    public static final int ARG_EDIT = 2;

    private PlayerModel player;
    private int mode;
    private SweetAlertDialog addPlayerAlert;
    private TextView tvTitle;
    private View confirmBtn;
    private RadioButton rbMale;
    private RadioButton rbFemale;
    private AppCompatEditText etAddPlayerName;
    private OnAddPlayerCompleteListener listener;
    private String[] playerNames;
    /**
     * Only acts in edit mode, so changing gender alone can enable saving. The name passes if its
     * trimmed form equals the player's stored name, or if it is not a duplicate, has more than one
     * trimmed character and passes Util.isPlayerNameValid; since && binds tighter than ||, an
     * unchanged name such as "Ann" is accepted even when "Ann" is in playerNames.
     */
    private CompoundButton.OnCheckedChangeListener genderChanged = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            String name = etAddPlayerName.getText().toString();
            if (mode == ARG_EDIT)
                confirmBtn.setEnabled(name.trim().equals(player._name) || !isDuplicatedName(name.trim())
                        && name.trim().length() > 1 && Util.isPlayerNameValid(name));
        }
    };
    /**
     * Writes into the player set by addPlayer or updatePlayer, so it must not fire before one of
     * them runs. Any radio state other than male checked is stored as female.
     */
    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String name = null;
            if (etAddPlayerName != null)
                name = etAddPlayerName.getText().toString().trim();
            player._name = name;
            if (rbMale.isChecked()) {
                player._gender = Util.GENDER_MALE;
            } else
                player._gender = Util.GENDER_FEMALE;
            if (listener != null) {
                listener.OnAddPlayerComplete(mode, player);
            }
            addPlayerAlert.dismissWithAnimation();
        }
    };

    /**
     * mode and playerNames are saved first because the text and gender handlers read them on every
     * change. player stays null until addPlayer or updatePlayer.
     */
    public AddPlayerDialogUtil(Context context, int mode, String[] playerNames) {
        this.mode = mode;
        this.playerNames = playerNames;
        addPlayerAlert = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
        View addPlayerDialog = LayoutInflater.from(context).inflate(R.layout.dialog_add_player, null);
        BaseApplication.loadFonts(addPlayerDialog);
        tvTitle = addPlayerDialog.findViewById(R.id.tv_title);
        confirmBtn = addPlayerDialog.findViewById(R.id.iv_save);
        rbMale = addPlayerDialog.findViewById(R.id.rb_male);
        rbFemale = addPlayerDialog.findViewById(R.id.rb_female);
        rbMale.setOnCheckedChangeListener(genderChanged);
        rbFemale.setOnCheckedChangeListener(genderChanged);
        etAddPlayerName = addPlayerDialog.findViewById(R.id.et_player_name);
        View cancel = addPlayerDialog.findViewById(R.id.iv_close);
        addPlayerAlert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The dialog's built-in positive button is hidden so the layout's own confirm view
                // is the only way to save. Confirm starts disabled on every show, even after
                // updatePlayer prefilled a name, so a later text or gender change is needed to
                // enable it.
                addPlayerAlert.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                confirmBtn.setEnabled(false);
            }
        });
        etAddPlayerName.requestFocus();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPlayerAlert.dismissWithAnimation();
            }
        });
        etAddPlayerName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (confirmBtn == null)
                    return;
                // A name such as " Bob" is wiped entirely, not just trimmed. The nested
                // setText("") fires this callback again with empty text, and the local is also
                // cleared so the check below disables confirm.
                if (charSequence.toString().startsWith(" ")) {
                    // not allowed to begin with space.
                    etAddPlayerName.setText("");           // set empty. because there can be further spaces after first letter
                    charSequence = "";
                }
                // Enabled only for a non-empty name that is not a duplicate, whose trimmed length
                // is not 1, and that passes Util.isPlayerNameValid; for example "A" and "A " stay
                // disabled.
                if (!TextUtils.isEmpty(charSequence) && !isDuplicatedName(charSequence.toString().trim())
                        && charSequence.toString().trim().length() != 1 && Util.isPlayerNameValid(charSequence.toString()))
                    confirmBtn.setEnabled(true);
                else
                    confirmBtn.setEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        addPlayerAlert.setCanceledOnTouchOutside(false);
        addPlayerAlert.setCustomView(addPlayerDialog);
    }

    /**
     * Exact, case-sensitive match against each entry, so playerNames must be non-null; "bob" is
     * not a duplicate of "Bob".
     */
    private boolean isDuplicatedName(String name) {
        for (String n : playerNames) {
            if (n.equals(name))
                return true;
        }
        return false;
    }

    public void setOnAddPlayerCompleteListener(OnAddPlayerCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * The title and a fresh PlayerModel are set before show so the confirm handler has a target.
     */
    public void addPlayer() {
        tvTitle.setText(R.string.new_player);
        player = new PlayerModel();
        addPlayerAlert.show();
        confirmBtn.setOnClickListener(addClickListener);
    }

    /**
     * Edits the given PlayerModel in place. Prefilling the name and checking a radio button runs
     * the text and gender handlers before the dialog is shown.
     */
    public void updatePlayer(PlayerModel player) {
        tvTitle.setText(R.string.edit_player);
        this.player = player;
        etAddPlayerName.setText(player._name);
        etAddPlayerName.setSelectAllOnFocus(true);
        if (player._gender == Util.GENDER_MALE) {
            rbMale.setChecked(true);
        } else {
            rbFemale.setChecked(true);
        }
        addPlayerAlert.show();
        confirmBtn.setOnClickListener(addClickListener);
    }

    public interface OnAddPlayerCompleteListener {
        void OnAddPlayerComplete(int mode, PlayerModel player);
    }
}
