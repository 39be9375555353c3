/*
 * Collects one round of rummy scores through a keypad dialog, entering a score for each player in
 * turn. The constructor parses the '#'-separated config and the players' prior totals, then init
 * builds the views and wires every key to this dialog's onClick. Players whose prior total already
 * meets the target score get '-' and are skipped. The OK icon stores the keypad value for the
 * current player and moves on. After the last eligible player, exactly one '0' (the show) must be
 * present before the scores are joined with '#' and passed to the listener as a RoundModel.
 */
package in.dalvidex.scoreboard.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import in.dalvidex.scoreboard.BaseApplication;
import in.dalvidex.scoreboard.OnScoresPickedListener;
import in.dalvidex.scoreboard.R;
import in.dalvidex.scoreboard.model.RoundModel;
import in.dalvidex.scoreboard.util.Util;

public class RummyScorePickDialog extends SweetAlertDialog implements DialogInterface.OnShowListener {
    private String[] players;
    private String[] initialScores;
    private String[] finalScores;
    /**
     * Index of the player whose score the keypad is currently entering; it advances only through
     * the OK handler and moves back when no show was picked.
     */
    private int playerIndex = 0;
    private String[] settings;
    /**
     * Largest value the keypad accepts, taken from the configured full-count setting; writeScore
     * caps typed numbers at it.
     */
    private int fullCount;
    private OnScoresPickedListener scoresPickedListener;
    private int targetScore;
    private LinearLayout llPlayerScores;
    private TextView tvScore;
    /**
     * Set once a '0' (show) is stored, so a second player cannot also be given the show.
     */
    private boolean isUniqueScorePicked = false;
    private TextView tvErrorMessage;
    /**
     * Highest index whose prior total is below the target; reaching it swaps the OK icon to a
     * tick.
     */
    private int lastPlayerIndex;

    public RummyScorePickDialog(Context context, String configString, String[] players, String initialScoresString) {
        super(context, NORMAL_TYPE);
        // If config setup fails (no players), the dialog is dismissed and init is never run, so
        // its views stay unbuilt.
        if (!initConfig(configString, players, initialScoresString)) {
            dismiss();
            return;
        }
        // init returns false only when every player already meets the target score, leaving nobody
        // to score.
        if (!init()) {
            dismiss();
            Util.log("***should not come here***");
        }
    }

    public void setOnScoresAddedListener(OnScoresPickedListener listener) {
        this.scoresPickedListener = listener;
    }

    private boolean initConfig(String configString, String[] players, String initialScoresString) {
        // A null or empty player list is rejected before any parsing, so the later arrays always
        // have at least one slot.
        if (players == null || players.length == 0) {
            return false;
        }
        settings = Util.parseItems(-1, configString, "#");
        fullCount = Integer.parseInt(settings[Util.INDEX_RUMMY_FULL]);
        targetScore = Integer.parseInt(settings[Util.INDEX_TARGET]);
        this.players = players;
        // With no prior totals, every player starts at zero: for three players the string becomes
        // '0#0#0', which is then parsed back like any supplied string.
        if (TextUtils.isEmpty(initialScoresString)) {
            String[] buffer = new String[this.players.length];
            for (int i = 0; i < buffer.length; i++) {
                buffer[i] = "0";
            }
            initialScoresString = Util.formatItems(buffer, "#");
        }
        this.initialScores = Util.parseItems(-1, initialScoresString, "#");
        // Starts with one null slot per player; each slot later gets a typed score or '-' for a
        // skipped player.
        finalScores = new String[this.players.length];
        return true;
    }

    private boolean init() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_rummy_score_pick, null);
        BaseApplication.loadFonts(rootView);
        setCustomView(rootView);
        setOnShowListener(this);
        tvErrorMessage = rootView.findViewById(R.id.tv_error_message);

        rootView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithAnimation();
            }
        });
        final ImageView ivOK = rootView.findViewById(R.id.iv_ok);
        tvScore = rootView.findViewById(R.id.tv_score);
        final TextView tvPlayerName = rootView.findViewById(R.id.ts_player_name);
        llPlayerScores = rootView.findViewById(R.id.ll_hsv_player_scores);
        // Builds one row per player in order, so child index i of llPlayerScores belongs to player
        // i; setPlayerViewScore depends on this.
        prepareRummyPlayerViews(llPlayerScores, players, finalScores);

        // The dialog itself handles every digit, backspace and preset key in its onClick override.
        rootView.findViewById(R.id.tv_key_0).setOnClickListener(this);
        rootView.findViewById(R.id.tv_key_1).setOnClickListener(this);
        rootView.findViewById(R.id.tv_key_2).setOnClickListener(this);
        rootView.findViewById(R.id.tv_key_3).setOnClickListener(this);
        rootView.findViewById(R.id.tv_key_4).setOnClickListener(this);
        rootView.findViewById(R.id.tv_key_5).setOnClickListener(this);
        rootView.findViewById(R.id.tv_key_6).setOnClickListener(this);
        rootView.findViewById(R.id.tv_key_7).setOnClickListener(this);
        rootView.findViewById(R.id.tv_key_8).setOnClickListener(this);
        rootView.findViewById(R.id.tv_key_9).setOnClickListener(this);
        final ImageView backspace = rootView.findViewById(R.id.iv_backspace);
        backspace.setOnClickListener(this);
        final TableRow trConfig = rootView.findViewById(R.id.tr_config);

        final TextView tvKeyDrop = trConfig.findViewById(R.id.tv_key_drop);
        final TextView tvKeyMiddle = trConfig.findViewById(R.id.tv_key_middle);
        final TextView tvKeyFull = trConfig.findViewById(R.id.tv_key_full);

        trConfig.findViewById(R.id.ll_key_show).setOnClickListener(this);
        trConfig.findViewById(R.id.ll_key_drop).setOnClickListener(this);
        trConfig.findViewById(R.id.ll_key_middle).setOnClickListener(this);
        trConfig.findViewById(R.id.ll_key_full).setOnClickListener(this);

        tvScore.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Backspace and OK are disabled when there is no entered text, so an empty score
                // can never be stored.
                if (TextUtils.isEmpty(s) || s.equals("0")) {
                    changeViewState(backspace, false);
                    changeViewState(ivOK, false);
                } else {
                    changeViewState(backspace, true);
                    changeViewState(ivOK, true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The watcher reacts only to later text changes, so OK is disabled here for the initially
        // empty score.
        if (TextUtils.isEmpty(tvScore.getText())) {
            changeViewState(ivOK, false);
        }

        // Skip players who already reached the target score
        playerIndex = 0;
        // Players at or above the target are out of the game; they get '-' until the first player
        // still below the target is found.
        while (playerIndex < players.length) {
            if (Integer.valueOf(initialScores[playerIndex]) < targetScore) {
                break;
            }
            finalScores[playerIndex] = "-";
            setPlayerViewScore(playerIndex, "-");
            playerIndex++;
        }

        if (playerIndex >= players.length) {
            return false;
        }
        // the last player under the target score finishes the round
        lastPlayerIndex = players.length - 1;
        // This loop always stops, because the check above guarantees at least one player below the
        // target.
        while (Integer.valueOf(initialScores[lastPlayerIndex]) >= targetScore) {
            lastPlayerIndex--;
        }
        //Setting up first player name
        tvPlayerName.setText(players[playerIndex]);
        trConfig.setVisibility(View.VISIBLE);
        // The preset keys show their configured values, so the user sees what drop, middle and
        // full will enter.
        tvKeyDrop.setText(settings[Util.INDEX_RUMMY_DROP]);
        tvKeyMiddle.setText(settings[Util.INDEX_RUMMY_MIDDLE]);
        tvKeyFull.setText(settings[Util.INDEX_RUMMY_FULL]);

        ivOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvErrorMessage.setVisibility(View.GONE);
                String currentScore = tvScore.getText().toString();
                // A second '0' is refused while a show is already recorded, and the current player
                // stays unchanged.
                if (isUniqueScorePicked && "0".equals(currentScore)) {
                    /**
                     * WARN: Show already picked
                     */
                    Util.log("Already SHOW picked");

                    showErrorMessage(getContext().getString(R.string.only_one_winner_allowed));

                    return;
                }

                if ("0".equals(currentScore)) {
                    isUniqueScorePicked = true;
                }
                // The typed text is stored as-is, and the keypad is cleared, which also disables
                // OK until a new value is typed.
                finalScores[playerIndex] = currentScore;
                setPlayerViewScore(playerIndex, currentScore);
                tvScore.setText("");

                playerIndex++;

                // Skips any following players who are already out, e.g. with totals 120, 40 and
                // target 100, player 1 follows player 0 and player 0 just shows '-'.
                while (playerIndex < players.length) {
                    if (Integer.valueOf(initialScores[playerIndex]) >= targetScore) {
                        finalScores[playerIndex] = "-";
                        Util.log("Putting place holder at " + playerIndex);
                        setPlayerViewScore(playerIndex, "-");
                        playerIndex++;
                    } else {
                        break;
                    }

                }

                // Players remain, so the dialog stays open and only the name label changes.
                if (playerIndex < players.length) {
                    tvPlayerName.setText(players[playerIndex]);

                    if (playerIndex == lastPlayerIndex) {
                        //Showing the tick mark for last player which will finish the operation.
                        ivOK.setImageResource(R.drawable.ic_tick);
                    }
                    return;
                }

                /**
                 * Validating if winner picked
                 */
                int showCount = 0;
                // Every slot is filled here: each player was either scored or marked '-', so no
                // null reaches equals.
                for (String score : finalScores) {
                    if (score.equals("0")) {
                        showCount++;
                    }
                }

                // If no player was given the show, the dialog cannot finish; since duplicates are
                // blocked earlier, showCount here is either 0 or 1.
                if (showCount != 1) {
                    /**
                     * WARN: No show picked
                     */
                    do {
                        playerIndex--;  // back to the last player who was not skipped
                    } while ("-".equals(finalScores[playerIndex]));
                    Util.log("No SHOW picked");
                    showErrorMessage(getContext().getString(R.string.winner_not_selected));
                    return;
                }


                // The result goes out only if a listener was set; scores like '25#-#0' preserve
                // player order, with '-' for skipped players.
                dismissWithAnimation();
                if (scoresPickedListener != null) {
                    RoundModel roundModel = new RoundModel();
                    roundModel._scores = Util.formatItems(finalScores, "#");
                    scoresPickedListener.onScoresPicked(roundModel);
                }
            }
        });
        return true;
    }

    private void showErrorMessage(String message) {
        // An empty message hides the error line instead of showing a blank one.
        if (TextUtils.isEmpty(message)) {
            tvErrorMessage.setVisibility(View.GONE);
            return;
        }
        tvErrorMessage.setVisibility(View.VISIBLE);
        tvErrorMessage.setText(message);
    }

    /**
     * Both clickable and enabled are changed, so the view ignores taps and also looks disabled.
     */
    private void changeViewState(View view, boolean state) {
        if (view == null) {
            return;
        }
        view.setClickable(state);
        view.setEnabled(state);
    }

    @Override
    public void onClick(View v) {
        // The base dialog's click handling runs first, then the ids below route the keypad keys.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_key_0:
                writeScore(0);
                break;

            case R.id.tv_key_1:
                writeScore(1);
                break;

            case R.id.tv_key_2:
                writeScore(2);
                break;

            case R.id.tv_key_3:
                writeScore(3);
                break;

            case R.id.tv_key_4:
                writeScore(4);
                break;

            case R.id.tv_key_5:
                writeScore(5);
                break;

            case R.id.tv_key_6:
                writeScore(6);
                break;

            case R.id.tv_key_7:
                writeScore(7);
                break;

            case R.id.tv_key_8:
                writeScore(8);
                break;

            case R.id.tv_key_9:
                writeScore(9);
                break;

            case R.id.iv_backspace:
                String text = tvScore.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    // Removes only the last character, e.g. '75' becomes '7' and '7' becomes
                    // empty, which disables OK through the watcher.
                    text = text.substring(0, text.length() - 1);
                    tvScore.setText(text);
                }
                break;

            // Drop, middle and full replace the whole entry with the configured value instead of
            // appending digits.
            case R.id.ll_key_drop:
                tvScore.setText(settings[Util.INDEX_RUMMY_DROP]);
                break;

            case R.id.ll_key_middle:
                tvScore.setText(settings[Util.INDEX_RUMMY_MIDDLE]);
                break;

            case R.id.ll_key_full:
                tvScore.setText(settings[Util.INDEX_RUMMY_FULL]);
                break;

            case R.id.ll_key_show:
                // '0' is the show score that marks the round's winner, which the OK handler checks
                // for.
                tvScore.setText("0");
                break;
        }
    }

    private void writeScore(int digit) {
        // Appends the digit to the current number, e.g. with fullCount 80, '7' then 5 gives '75',
        // but a further 3 would give 753 > 80, so '75' stays.
        String scoreText = tvScore.getText().toString();
        if (!TextUtils.isEmpty(scoreText)) {
            int number = Integer.parseInt(scoreText);
            digit = number * 10 + digit;
            // Ignore the digit if the score would exceed the full count
            if (digit > fullCount) {
                digit = number;
            }
        }
        // With empty text the digit stands alone, so pressing 0 first enters the show score, and a
        // later digit replaces it: '0' then 5 gives '5'.
        tvScore.setText(String.valueOf(digit));
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Hides the base dialog's confirm button, because finishing goes only through the OK icon
        // in the custom view.
        Button btnOK = getButton(BUTTON_POSITIVE);
        btnOK.setVisibility(View.GONE);
    }

    private void prepareRummyPlayerViews(LinearLayout parent, String[] players, String[] scores) {
        parent.removeAllViews();
        for (int i = 0; i < players.length; i++) {
            // Each row starts with the matching finalScores value, so a row stays blank until a
            // score or '-' is set.
            View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_rummy_item_player_details, null);
            BaseApplication.loadFonts(rootView);
            TextView tvPlayerName = rootView.findViewById(R.id.tv_item_player_name);
            TextView tvPlayerScore = rootView.findViewById(R.id.tv_item_player_score);
            tvPlayerName.setText(players[i]);
            tvPlayerScore.setText(scores[i]);
            parent.addView(rootView);
        }
    }

    private void setPlayerViewScore(int playerIndex, String score) {
        Util.log("applying score: " + score);
        // Looks the row up by position, which relies on the row order built in
        // prepareRummyPlayerViews.
        View rootView = llPlayerScores.getChildAt(playerIndex);
        BaseApplication.loadFonts(rootView);
        TextView tvPlayerScore = rootView.findViewById(R.id.tv_item_player_score);
        tvPlayerScore.setText(score);
        llPlayerScores.invalidate();
    }
}
