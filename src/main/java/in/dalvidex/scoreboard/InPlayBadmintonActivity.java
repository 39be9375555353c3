/*
 * Runs a live badminton match scoreboard for one stored play record: it loads the record by id,
 * reads the match rules from its conditions string, places player labels on four court quadrants
 * and rebuilds the score table from the saved scores. Each tap on a score button adds a point to
 * the last set, writes the scores back through the content provider, moves the service highlight,
 * appends the rally to the current round row, and then checks whether the set and the whole match
 * are won. The in-memory play model is the shared state that every step reads and then saves. A
 * chronometer shows elapsed play time, which is saved on pause and at the end of each set. It runs
 * only while the match is started and no set-over dialog is waiting.
 */
package in.dalvidex.scoreboard;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import in.dalvidex.scoreboard.db.DbOps;
import in.dalvidex.scoreboard.db.ScoreProvider;
import in.dalvidex.scoreboard.model.PlayModel;
import in.dalvidex.scoreboard.model.PlayerModel;
import in.dalvidex.scoreboard.util.Util;
import in.dalvidex.scoreboard.view.AutoViewGroup;
import in.dalvidex.scoreboard.view.NameLabel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The IDX_* court-position constants used unqualified below are not declared in this class and
 * come from a supertype.
 */
public class InPlayBadmintonActivity extends AppCompatActivity implements View.OnClickListener, BdmTnsCommon {

    /**
     * A set is won at gamePoint with a lead of more than one point, or at ultimateGamePoint with
     * any lead. With 21 and 30, the score 21/19 wins, 21/20 does not, and 30/29 wins.
     */
    private int gamePoint;
    /**
     * Number of sets in the match; a side needs more than half of them, so 3 sets means 2 wins.
     */
    private int totalSets;
    private int ultimateGamePoint;
    /**
     * In-memory copy of the play row; its scores, times, status and mood are changed here and
     * written back to the provider.
     */
    private PlayModel play;
    private TextView tvTitle;
    private FrameLayout flTopLeft;
    private FrameLayout flTopRight;
    private FrameLayout flBottomLeft;
    private FrameLayout flBottomRight;
    private TableRow trLeftPlayer;  // score board row of the left side
    private TableRow trRightPlayer; // score board row of the right side
    private int toBeServed; // 1: BOTTOM-LEFT, 2: TOP-RIGHT, 3: TOP-LEFT, 4: BOTTOM-RIGHT
    /**
     * The court each side last served from; it flips only when that side scores, so each side
     * alternates between its own two courts.
     */
    private int prevLeftService = IDX_BOTTOM_LEFT;
    private int prevRightService = IDX_TOP_RIGHT;
    private Chronometer chronometer;
    private LinearLayout llMood;
    private ImageView ivMood;
    private TextView tvMood;
    /**
     * Player ids parsed from the "#"-separated players field: two for singles, four for doubles,
     * with indices 0 and 2 on the left side and 1 and 3 on the right.
     */
    private String[] playerIds;
    private String leftPlayer;
    private String rightPlayer;
    private List<PlayerModel> players;
    /**
     * One-based set number, which is also the child index of that set's score cell in each board
     * row, because child 0 is the name label.
     */
    private int currentSet = 0;
    private int playId;
    /**
     * Re-enables the score buttons after a tap; a cancelled java.util.Timer accepts no new tasks,
     * so it is cancelled only when scoring ends or the activity is destroyed.
     */
    private Timer scoreBtnDisableTimer = new Timer();
    private static final long DELAY_SCORE_BUTTON_CLICK = 300;
    /**
     * Saves the chosen mood into column "b" of this play's row, addressed by appending the id to
     * the play table URI, then mirrors it into the model and the mood view.
     */
    private RateGameDialogUtil.OnMoodSelectedListener rateGameListener = new RateGameDialogUtil.OnMoodSelectedListener() {
        @Override
        public void onMoodSelected(int mood) {
            Util.log("mood selected: " + mood);
            ContentValues values = new ContentValues();
            values.put("b", mood);
            getContentResolver().update(Uri.withAppendedPath(ScoreProvider.PlayTable.CONTENT_URI, String.valueOf(play._id)), values, null, null);
            play._mood = mood;
            updateMoodView(mood);

            // game is already over, show the game over view now
            if (play._status == Util.STATUS_FINISHED) {
                showGameOver();
            }
        }
    };
    /**
     * Starts the next set once the set-over dialog is dismissed.
     */
    private BdmSetOverDialogUtil.OnGameResumeClickListener resumeListener = new BdmSetOverDialogUtil.OnGameResumeClickListener() {
        @Override
        public void onGameContinueClick() {
            // Must be cleared before resumeTimer, because the chronometer only restarts when
            // isTimerActive sees no waiting set.
            isSetOver = false;
            resumeTimer();
            // Incremented before the title and score cells are built, so both refer to the new
            // set.
            currentSet++;

            tvTitle.setText(getString(R.string.set_no_formatter,
                    getString(R.string.badminton), currentSet));

            // Opens a fresh last set for addScore to work on; for example "21/15" becomes
            // "21/15#0/0".
            play._scores += "#0/0";
            updatePlayTableWithPlayScores();

            // create a new round entry with empty score stats
            ContentValues values = new ContentValues();
            values.put("a", playId);
            values.put("c", "#");
            getContentResolver().insert(ScoreProvider.RoundTable.CONTENT_URI, values);

            // The new cells land at child index currentSet, matching updateBoardScoreViews.
            addScoreToBoard(trLeftPlayer, "0");
            addScoreToBoard(trRightPlayer, "0");
        }
    };
    private int leftWins = 0;
    private int rightWins = 0;
    private long roundEndTime;
    private long roundStartTime;
    private boolean isSetOver = false;  // the set-over dialog is shown and the clock waits

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_play_badminton);
        BaseApplication.loadFonts(findViewById(android.R.id.content));
        initViews();
        setScreenOn(true);

        // init some required values
        Intent intent = getIntent();
        if (intent != null) {
            // Falls back to -1 when the launching intent carries no id.
            playId = intent.getIntExtra("playId", -1);
        }

        if (!Util.isEmpty(playId)) {
            Cursor playCursor = DbOps.getPlayCursorForPlayId(this, playId);
            if (playCursor != null) {
                playCursor.moveToFirst();
                play = PlayModel.get(playCursor);
                playCursor.close();
            }
        }

        // Without a play record nothing below can work, so the activity closes straight away.
        if (play == null) {
            finish();
            return;
        }

        // The conditions string is "#"-separated; the Util index constants pick the number of
        // sets, game point, ultimate game point and first server.
        String[] setting = Util.parseItems(-1, play._conditions, "#");
        totalSets = Integer.parseInt(setting[Util.IDX_BDM_SETS]);
        gamePoint = Integer.parseInt(setting[Util.IDX_BDM_GP]);
        ultimateGamePoint = Integer.parseInt(setting[Util.IDX_BDM_UGP]);
        toBeServed = Integer.parseInt(setting[Util.IDX_BDM_SERVICE]);


        // view fetching, binding & chronometer initiation
        chronometer = findViewById(R.id.chronometer);
        // Each tick stores the ticking chronometer back into the field.
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                InPlayBadmintonActivity.this.chronometer = chronometer;
            }
        });

        // Needs play and toBeServed already set, because it draws the court and the first service
        // highlight from them.
        prepareContent();

        // admob adView load ad
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The mood selector is clickable only while the match is not finished.
        if (play._status != Util.STATUS_FINISHED) {
            toggleMoodSelector(true);
        } else {
            toggleMoodSelector(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the shown elapsed time from play._times and starts the clock only when the
        // match is running.
        resumeTimer();
        isTimerActive();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the elapsed time if the clock is running, so time spent away from the screen is
        // not counted.
        stopTimer(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        scoreBtnDisableTimer.cancel();
    }

    /**
     * Sets keep screen on option for a window.
     *
     * @param screenOn {@code true} for screen on option during this activity, {@code false} otherwise.
     */
    private void setScreenOn(boolean screenOn) {
        if (screenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * The clock counts only for a started match with no set-over dialog waiting.
     */
    private boolean isTimerActive() {
        return play._status == Util.STATUS_STARTED && !isSetOver;
    }

    /**
     * play._times holds "start#end" millis, and end minus start is the elapsed play time. For
     * "1000#61000" the base becomes now minus 60000, so the chronometer resumes at 01:00.
     */
    private void resumeTimer() {
        String[] times = Util.parseItems(2, play._times, "#");
        long base = Long.parseLong(times[0]) - Long.parseLong(times[1]);
        chronometer.setBase(SystemClock.elapsedRealtime() + base);
        if (isTimerActive()) {
            chronometer.start();
        }
    }

    private void stopTimer(boolean gameOver) {
        // Returning here when the match is not running keeps the saved end value from being
        // overwritten by a paused clock.
        if (!isTimerActive()) {
            // timer is not running, nothing to save
            return;
        }

        chronometer.stop();
        long currentTimeStamp = SystemClock.elapsedRealtime();
        long base = chronometer.getBase();

        // just to get the difference between two millis
        long difference = currentTimeStamp - base;

        String[] times = Util.parseItems(2, play._times, "#");
        String dbBase = times[0];
        times[1] = String.valueOf(Long.parseLong(dbBase) + difference);
        play._times = Util.formatItems(times, "#");
        Util.log("stopTimer: " + play._times);

        DbOps.savePlayTimes(getContentResolver(), play._id, play._times);
    }

    /**
     * Builds the launch intent carrying the "playId" extra that onCreate reads.
     */
    public static Intent createIntent(Context context, int playId) {
        Intent intent = new Intent(context, InPlayBadmintonActivity.class);
        intent.putExtra("playId", playId);
        return intent;
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        tvTitle = findViewById(R.id.tv_title);
        flTopLeft = findViewById(R.id.fl_top_left);
        flTopRight = findViewById(R.id.fl_top_right);
        flBottomLeft = findViewById(R.id.fl_bottom_left);
        flBottomRight = findViewById(R.id.fl_bottom_right);
        trLeftPlayer = findViewById(R.id.tr_left_player);
        trRightPlayer = findViewById(R.id.tr_right_player);
        findViewById(R.id.bt_left).setOnClickListener(this);
        findViewById(R.id.bt_right).setOnClickListener(this);
        llMood = findViewById(R.id.ll_mood_selector);
        ivMood = findViewById(R.id.iv_mood);
        tvMood = findViewById(R.id.tv_mood);
        ImageView ivUndo = findViewById(R.id.iv_undo);
        // Undo starts disabled; disableAllControls also turns it off once the match ends.
        ivUndo.setEnabled(false);
        ivUndo.setOnClickListener(this);
    }

    private void prepareContent() {
        // Stops early when no names resolve for the stored players string.
        String[] playerNames = DbOps.getPlayerNames(this, play._players);
        if (playerNames == null || playerNames.length == 0) {
            finish();
            return;
        }

        // The expected id count is the number of names found, so singles and doubles parse the
        // same way.
        playerIds = Util.parseItems(playerNames.length, play._players, "#");
        players = new ArrayList<>();
        players = DbOps.getPlayers(this, playerIds);

        // Player 0 starts bottom-left and player 1 top-right, matching the default
        // previous-service fields.
        addPlayerToCourt(flBottomLeft, players.get(0));
        addPlayerToCourt(flTopRight, players.get(1));

        // For doubles add partners
        if (players.size() == 4) {
            addPlayerToCourt(flTopLeft, players.get(2));
            addPlayerToCourt(flBottomRight, players.get(3));
            leftPlayer = Util.formatItems(
                    new String[]{playerNames[0], playerNames[2]}, " / ");
            rightPlayer = Util.formatItems(
                    new String[]{playerNames[1], playerNames[3]}, " / ");
            addPlayerToBoard(trLeftPlayer, R.drawable.ic_doubles_selected, leftPlayer);
            addPlayerToBoard(trRightPlayer, R.drawable.ic_doubles_selected, rightPlayer);
        } else {
            // Single player
            leftPlayer = playerNames[0];
            rightPlayer = playerNames[1];
            addPlayerToBoard(trLeftPlayer, Util.getGenderResId(players.get(0)._gender), playerNames[0]);
            addPlayerToBoard(trRightPlayer, Util.getGenderResId(players.get(1)._gender), playerNames[1]);
        }

        // For a new match only one "0/0" set exists in memory; it is first saved on the first
        // point.
        if (Util.isEmpty(play._scores)) {
            addScoreToBoard(trLeftPlayer, "0");
            addScoreToBoard(trRightPlayer, "0");
            play._scores = "0/0";
            currentSet = 1;
            roundStartTime = System.currentTimeMillis();
        } else {
            // Rebuilds one cell per saved set, so "21/15#8/10" gives two cells per row and sets
            // currentSet to 2.
            String[] sets = Util.parseItems(-1, play._scores, "#");
            for (String st : sets) {
                String[] score = Util.parseItems(2, st, "/");
                addScoreToBoard(trLeftPlayer, score[0]);
                addScoreToBoard(trRightPlayer, score[1]);
            }
            currentSet = sets.length;

            // retrieve round start time
            Cursor roundCursor = DbOps.getRoundCursorForPlayId(this, playId);
            if (roundCursor != null && roundCursor.getCount() > 0) {
                roundCursor.moveToLast();
                String timeString = roundCursor.getString(roundCursor.getColumnIndex("d"));
                String[] times = Util.parseItems(2, timeString, "#");
                // exception while parsing string to long
                try {
                    roundStartTime = Long.parseLong(times[1]);
                } catch (NumberFormatException e) {
                    try {
                        roundStartTime = Long.parseLong(times[0]);
                    } catch (NumberFormatException ex) {
                        roundStartTime = System.currentTimeMillis();
                    }
                }
            }

            if (roundCursor != null) {
                roundCursor.close();
            }

            if (Util.isEmpty(roundStartTime)) {
                // fallback
                roundStartTime = System.currentTimeMillis();
            }

            // game already over: lock the controls and show the game over view
            if (play._status == Util.STATUS_FINISHED) {
                // A finished match reopens read-only, showing the game-over overlay without any
                // dialog.
                disableAllControls();
                showGameOver();
            }
        }

        tvTitle.setText(getString(R.string.set_no_formatter,
                getString(R.string.badminton), currentSet));

        // Passing -1 for both sides changes no service and only draws the current one.
        updateServiceSideView(-1, -1);
        ivMood.setImageResource(Util.getMoodResId(play._mood));
        tvMood.setText(Util.getMoodTextResId(play._mood));
        tvMood.setTextColor(Util.getColor(this, Util.getTextColorResForMood(play._mood)));
    }

    /**
     * Update the service court layout everytime a service is changed.
     */
    private void updateServiceSideView(int leftScored, int rightScored) {

        int prevToBeServed = toBeServed;

        // The scoring side serves next from its other court; for example, the left side scoring
        // after serving bottom-left moves the service to top-left.
        if (leftScored != -1 && rightScored != -1) {
            if (leftScored == 1) {
                toBeServed = (prevLeftService == IDX_BOTTOM_LEFT) ? IDX_TOP_LEFT : IDX_BOTTOM_LEFT;
                prevLeftService = toBeServed;
            } else if (rightScored == 1) {
                toBeServed = (prevRightService == IDX_TOP_RIGHT) ? IDX_BOTTOM_RIGHT : IDX_TOP_RIGHT;
                prevRightService = toBeServed;
            }
        }

        Util.log("*** prevToBeServed: " + prevToBeServed + ", toBeServed: " + toBeServed
                + ", prevLeftService: " + prevLeftService + ", prevRightService: " + prevRightService);

        // In singles all labels are removed and both players are redrawn diagonally for the new
        // server; in doubles the labels stay and partners swap places.
        if (playerIds.length == 2) {
            flBottomLeft.removeAllViews();
            flTopLeft.removeAllViews();
            flBottomRight.removeAllViews();
            flTopRight.removeAllViews();
        }

        switch (toBeServed) {
            case IDX_BOTTOM_LEFT:
                if (playerIds.length == 2) {
                    addPlayerToCourt(flBottomLeft, players.get(0));
                    addPlayerToCourt(flTopRight, players.get(1));
                } else {
                    // Partners swap only when the service moves between their own two courts, so a
                    // side that wins the service back does not swap.
                    if (prevToBeServed == IDX_TOP_LEFT) {
                        Util.log("   *** BOTTOM-LEFT :: swapping LEFT players");
                        swapPlayersInCourt(flTopLeft, flBottomLeft);
                    } else {
                        Util.log("   *** BOTTOM-LEFT :: else");
                    }
                }
                flBottomLeft.setBackgroundColor(Util.getColor(this, R.color.badminton_service));
                // A colour of 0 is fully transparent, clearing any earlier highlight.
                flTopRight.setBackgroundColor(0);
                flTopLeft.setBackgroundColor(0);
                flBottomRight.setBackgroundColor(0);
                break;
            case IDX_TOP_RIGHT:
                if (playerIds.length == 2) {
                    addPlayerToCourt(flBottomLeft, players.get(0));
                    addPlayerToCourt(flTopRight, players.get(1));
                } else {
                    if (prevToBeServed == IDX_BOTTOM_RIGHT) {
                        Util.log("   *** TOP-RIGHT :: swapping RIGHT players");
                        swapPlayersInCourt(flTopRight, flBottomRight);
                    } else {
                        Util.log("   *** TOP-RIGHT :: else");
                    }
                }
                flBottomLeft.setBackgroundColor(0);
                flTopRight.setBackgroundColor(Util.getColor(this, R.color.badminton_service));
                flTopLeft.setBackgroundColor(0);
                flBottomRight.setBackgroundColor(0);
                break;
            case IDX_TOP_LEFT:
                if (playerIds.length == 2) {
                    addPlayerToCourt(flTopLeft, players.get(0));
                    addPlayerToCourt(flBottomRight, players.get(1));
                } else {
                    if (prevToBeServed == IDX_BOTTOM_LEFT) {
                        Util.log("   *** TOP-LEFT :: swapping LEFT players");
                        swapPlayersInCourt(flTopLeft, flBottomLeft);
                    } else {
                        Util.log("   *** TOP-LEFT :: else");
                    }
                }
                flBottomLeft.setBackgroundColor(0);
                flTopRight.setBackgroundColor(0);
                flTopLeft.setBackgroundColor(Util.getColor(this, R.color.badminton_service));
                flBottomRight.setBackgroundColor(0);
                break;
            case IDX_BOTTOM_RIGHT:
                if (playerIds.length == 2) {
                    addPlayerToCourt(flBottomRight, players.get(1));
                    addPlayerToCourt(flTopLeft, players.get(0));
                } else {
                    if (prevToBeServed == IDX_TOP_RIGHT) {
                        Util.log("   *** BOTTOM-RIGHT :: swapping RIGHT players");
                        swapPlayersInCourt(flTopRight, flBottomRight);
                    } else {
                        Util.log("   *** BOTTOM-RIGHT :: else");
                    }
                }
                flBottomLeft.setBackgroundColor(0);
                flTopRight.setBackgroundColor(0);
                flTopLeft.setBackgroundColor(0);
                flBottomRight.setBackgroundColor(Util.getColor(this, R.color.badminton_service));
                break;
            // An unknown service index leaves every quadrant unhighlighted.
            default:
                flBottomLeft.setBackgroundColor(0);
                flTopRight.setBackgroundColor(0);
                flTopLeft.setBackgroundColor(0);
                flBottomRight.setBackgroundColor(0);
                break;
        }
    }

    /**
     * Moves the view at child index 1 of each group into the other, leaving index 0 in place. A
     * moved view is appended, so with two children per group it lands back at index 1 and later
     * swaps find it again. If one group has no second child, only the other view moves.
     */
    private void swapPlayersInCourt(ViewGroup group1, ViewGroup group2) {
        Util.log("   --- 1. view count: " + group1.getChildCount()
                + ", 2. view count: " + group2.getChildCount());
        View view1 = group1.getChildAt(1);
        if (view1 != null) {
            group1.removeViewAt(1);
        }

        View view2 = group2.getChildAt(1);
        if (view2 != null) {
            group2.removeViewAt(1);
        }

        if (view1 != null) {
            group2.addView(view1);
        }

        if (view2 != null) {
            group1.addView(view2);
        }
    }

    /**
     * Clearing the listener makes the mood area inert after the match ends.
     */
    private void toggleMoodSelector(boolean enable) {
        if (enable) {
            llMood.setOnClickListener(this);
        } else {
            llMood.setOnClickListener(null);
        }
    }

    /**
     * Player name in table row.
     *
     * @param row            table row
     * @param genderResource male/female drawable res id
     * @param playerString   player name to be shown
     */
    private void addPlayerToBoard(TableRow row, int genderResource, String playerString) {
        // The name label is always child 0 of its row, which is why set n is child n.
        TextView tv = new TextView(this);
        BaseApplication.loadFonts(tv);
        tv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT));
        tv.setMinEms(getResources().getInteger(R.integer.length_player_name));
        tv.setTextColor(Color.WHITE);
        tv.setText(playerString);
        // Turns the dimension in pixels back into sp by dividing by density; for example, 24 px at
        // density 2 gives 12 sp.
        final float scale = getResources().getDisplayMetrics().density;
        float pixels = getResources().getDimension(R.dimen.text_size_tiny);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, pixels / scale);
        row.addView(tv);
    }

    private void addScoreToBoard(TableRow row, String score) {

        // Inflated with no parent, so the XML root layout params are not applied and the row gives
        // the cell its default params.
        TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.view_bdm_set_score, null);
        BaseApplication.loadFonts(tv);
        tv.setText(score);
        row.addView(tv);
    }

    /**
     * Each label fills its quadrant and is appended as the group's last child.
     */
    private void addPlayerToCourt(ViewGroup group, PlayerModel pick) {
        NameLabel nameLabel = new NameLabel(this);
        nameLabel.setLayoutParams(new AutoViewGroup.LayoutParams(AutoViewGroup.LayoutParams.MATCH_PARENT,
                AutoViewGroup.LayoutParams.MATCH_PARENT));
        nameLabel.setGravity(Gravity.CENTER);
        nameLabel.setPickPlayer(pick);
        group.addView(nameLabel);
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super finishes the activity.
        getIntentForResult();
        super.onBackPressed();
    }

    /**
     * Reuses the launching intent, putting the play id back so the caller can refresh that play.
     */
    private void getIntentForResult() {
        Intent intent = getIntent();
        // return the play id to the caller
        intent.putExtra("playId", playId);
        Util.log("InPlayBadmintonActivity::play id: " + playId);
        setResult(RESULT_OK, intent);
    }

    /**
     * @param v view being clicked
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                getIntentForResult();
                finish();
                break;

            // Buttons are disabled before the point is added, so a quick double tap cannot score
            // twice.
            case R.id.bt_left:
                handleScoreButtonClickViews();
                addScore(1, 0);
                break;

            case R.id.bt_right:
                handleScoreButtonClickViews();
                addScore(0, 1);
                break;

            case R.id.ll_mood_selector:
                // Opens the rating dialog seeded with the current mood.
                new RateGameDialogUtil(this, play._mood)
                        .setOnMoodSelectedListener(rateGameListener);
                break;
        }
    }

    private void handleScoreButtonClickViews() {
        enableScoreButton(false);

        // re-enable score button after DELAY_SCORE_BUTTON_CLICK millis
        scoreBtnDisableTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stays disabled when the tap finished the match.
                        enableScoreButton(play._status != Util.STATUS_FINISHED);
                    }
                });
            }
        }, DELAY_SCORE_BUTTON_CLICK);
    }

    private void enableScoreButton(boolean b) {
        findViewById(R.id.bt_left).setEnabled(b);
        findViewById(R.id.bt_right).setEnabled(b);
    }

    private void disableAllControls() {
        // Cancelling drops a pending re-enable task, so the buttons cannot come back on after the
        // match ends.
        scoreBtnDisableTimer.cancel();
        enableScoreButton(false);
        toggleMoodSelector(false);
        findViewById(R.id.iv_undo).setEnabled(false);
    }

    /**
     * Shows the game over animation.
     */
    private void showGameOver() {
        // Makes the overlay visible and scales it up with the scale_up animation.
        ImageView ivGameOver = findViewById(R.id.iv_game_over);
        ivGameOver.setVisibility(View.VISIBLE);
        ivGameOver.setAnimation(AnimationUtils.loadAnimation
                (this, R.anim.scale_up));
    }

    private void updateMoodView(int mood) {
        Util.log("mood selected: " + mood);
        @ColorInt int color = Util.getColor(this, Util.getTextColorResForMood(mood));
        ivMood.setImageResource(Util.getMoodResId(mood));
        tvMood.setText(Util.getMoodTextResId(mood));
        tvMood.setTextColor(color);
    }

    /**
     * Adds one point to the current set and carries out every side effect of that rally.
     */
    private void addScore(int leftScored, int rightScored) {

        Util.log("--------------");
        String[] sets = Util.parseItems(-1, play._scores, "#");
        // Guards an empty scores string by treating it as one fresh set.
        if (sets == null || sets.length == 0) {
            sets = new String[]{"0/0"};
        }

        Util.log("Play scores: " + play._scores);

        // Only the last set changes; with "21/15#8/10", a left point gives "21/15#9/10".
        String[] scores = Util.parseItems(2, sets[sets.length - 1], "/");
        int oldLeftScore = Integer.parseInt(scores[0]);
        int oldRightScore = Integer.parseInt(scores[1]);

        int leftScore = oldLeftScore + leftScored;
        int rightScore = oldRightScore + rightScored;
        scores[0] = String.valueOf(leftScore);
        scores[1] = String.valueOf(rightScore);
        sets[sets.length - 1] = Util.formatItems(scores, "/");

        play._scores = Util.formatItems(sets, "#");
        Util.log("Play scores (after add): " + play._scores);
        updateBoardScoreViews(leftScore, rightScore);
        // Non-null only when this point closed the set; it uses the already-raised score.
        String winnerIds = getRoundWinnerIds(scores, leftScored, rightScored);
        // Scores are saved before the service and round updates, so a failure there does not lose
        // the point.
        updatePlayTableWithPlayScores();

        updateServiceSideView(leftScored, rightScored);
        updateRoundTableScores(leftScored, rightScored, winnerIds);

        if (TextUtils.isEmpty(winnerIds)) {
            return;
        }

        // set is won, now check whether the game is over
        int winnerSide = getWinnerSide();
        Util.log("Game winner side: " + winnerSide);
        if (winnerSide != -1) {
            // show game over dialog together with the won sets count
            new BdmSetOverDialogUtil(this, -1,
                    new String[]{leftPlayer, rightPlayer},
                    new int[]{leftWins, rightWins},
                    play._mood)
                    .setOnMoodSelectedListener(rateGameListener);
            disableAllControls();
            // Must run before the status becomes finished, otherwise isTimerActive is false and
            // the final time is not saved.
            stopTimer(true);

            // Winner ids are stored as one "#"-joined string for doubles.
            play._winner = getPlayingPlayerIds(winnerSide);
            // save winners & status to db
            play._status = Util.STATUS_FINISHED;
            DbOps.makePlayOver(getContentResolver(), play._id, play._winner);
        } else {
            // show dialog for set results
            stopTimer(false);
            isSetOver = true;
            Util.log("leftPlayer: " + leftPlayer + ", rightPlayer: " + rightPlayer);
            // Shows the set number and that set's final score; the resume listener opens the next
            // set.
            new BdmSetOverDialogUtil(this, currentSet,
                    new String[]{leftPlayer, rightPlayer},
                    new int[]{leftScore, rightScore},
                    -1)
                    .setOnGameResumeClickListener(resumeListener);
        }
    }

    /**
     * @param winnerSide 1 for the left side, 2 for the right side
     * @return ids of the winner side players joined by "#", or null for any other side
     */
    private String getPlayingPlayerIds(int winnerSide) {
        // Doubles is decided here by the players list size, while getRoundWinnerIds uses the id
        // array length.
        if (winnerSide == 1) {
            if (players.size() == 4) {
                return Util.formatItems(new String[]{playerIds[0], playerIds[2]}, "#");
            } else {
                return playerIds[0];
            }
        } else if (winnerSide == 2) {
            if (players.size() == 4) {
                return Util.formatItems(new String[]{playerIds[1], playerIds[3]}, "#");
            } else {
                return playerIds[1];
            }
        } else {
            return null;
        }
    }

    /**
     * Counts the sets won by each side.
     *
     * @return 1 if the left side won the game, 2 if the right side won, -1 otherwise
     */
    private int getWinnerSide() {
        leftWins = 0;
        rightWins = 0;
        String[] sets = Util.parseItems(-1, play._scores, "#");
        // Integer division gives a majority: 1 set needs 1, 3 need 2 and 5 need 3.
        int minWins = totalSets / 2 + 1;
        Util.log("min sets to be win for game over: " + minWins);
        for (String set : sets) {
            String[] scores = Util.parseItems(2, set, "/");
            int leftScore = Integer.parseInt(scores[0]);
            int rightScore = Integer.parseInt(scores[1]);

            // count left side winning count
            if (leftScore == ultimateGamePoint
                    || (leftScore >= gamePoint
                    && (leftScore - rightScore) > 1)) {
                leftWins++;
            } else if (rightScore == ultimateGamePoint
                    || (rightScore >= gamePoint
                    && (rightScore - leftScore) > 1)) {
                // count right side winning count
                rightWins++;
            }
        }

        Util.log("left wins count: " + leftWins + ", right wins count: " + rightWins);
        // Left is checked before right, though both cannot reach a majority at once.
        if (leftWins >= minWins) {
            return 1;
        } else if (rightWins >= minWins) {
            return 2;
        } else {
            return -1;
        }
    }

    /**
     * Returns the winners' ids when this point closed the set, otherwise null.
     */
    private String getRoundWinnerIds(String[] scores, int leftScored, int rightScored) {
        String winnerIds = null;
        int leftScore = Integer.parseInt(scores[0]);
        int rightScore = Integer.parseInt(scores[1]);
        // Only the side that just scored is tested. With game point 21, a left point reaching
        // 21/20 returns null and 22/20 returns the left ids.
        if (leftScored == 1) {
            if (leftScore == ultimateGamePoint
                    || (leftScore >= gamePoint
                    && (leftScore - rightScore) > 1)) {
                if (playerIds.length == 4) {
                    winnerIds = Util.formatItems(new String[]{playerIds[0], playerIds[2]}, "#");
                } else {
                    winnerIds = playerIds[0];
                }
            }
        } else if (rightScored == 1) {
            if (rightScore == ultimateGamePoint
                    || (rightScore >= gamePoint
                    && (rightScore - leftScore) > 1)) {
                if (playerIds.length == 4) {
                    winnerIds = Util.formatItems(new String[]{playerIds[1], playerIds[3]}, "#");
                } else {
                    winnerIds = playerIds[1];
                }
            }
        }

        Util.log("Round winner Ids: " + winnerIds);

        return winnerIds;
    }

    /**
     * Column "c" of the round row keeps two rally strings as "left#right", each getting one digit
     * per point. From "#", a left point gives "1#0", and then a right point gives "10#01".
     */
    private void updateRoundTableScores(int leftScored, int rightScored, String winnerIds) {
        int roundId;
        String scoreStats;
        Cursor cursor = DbOps.getRoundCursorForPlayId(this, play._id);

        if (cursor == null) {
            return;
        }

        // With no round row yet, the first point creates one below.
        if (cursor.getCount() == 0) {
            // no round entry yet
            roundId = -1;
            scoreStats = "#";
        } else {
            // The newest row is the current round.
            cursor.moveToLast();
            roundId = cursor.getInt(cursor.getColumnIndex("_id"));
            scoreStats = cursor.getString(cursor.getColumnIndex("c"));
        }
        cursor.close();

        String[] points = Util.parseItems(2, scoreStats, "#");
        StringBuilder leftScores = new StringBuilder(points[0]);
        StringBuilder rightScores = new StringBuilder(points[1]);

        Util.log("previous scores: " + leftScores + "#" + rightScores);

        leftScores.append(String.valueOf(leftScored));
        rightScores.append(String.valueOf(rightScored));
        points[0] = leftScores.toString();
        points[1] = rightScores.toString();
        String score = Util.formatItems(points, "#");
        Util.log("updated round score: " + score);

        ContentValues values = new ContentValues();
        values.put("c", score);

        // When the set closes, the row also gets its "start#end" millis in "d" and the winner ids
        // in "b".
        if (!TextUtils.isEmpty(winnerIds)) {
            roundEndTime = System.currentTimeMillis();
            String stats = Util.formatItems(new String[]{String.valueOf(roundStartTime),
                            String.valueOf(roundEndTime)}, "#");
            values.put("d", stats);
            values.put("b", winnerIds);
            // this is now new roundStartTime
            roundStartTime = roundEndTime;
        }

        // -1 means no row exists, so a new one is inserted linked to the play through column "a";
        // otherwise the newest row is updated by its _id.
        if (roundId == -1) {
            // first score after game start
            values.put("a", playId);
            getContentResolver().insert(ScoreProvider.RoundTable.CONTENT_URI, values);
        } else {
            getContentResolver().update(ScoreProvider.RoundTable.CONTENT_URI, values, "_id = " + roundId, null);
        }
    }

    /**
     * The cell at index currentSet belongs to the current set, since child 0 is the name.
     */
    private void updateBoardScoreViews(int leftScore, int rightScore) {
        ((TextView) trLeftPlayer.getChildAt(currentSet)).setText(String.valueOf(leftScore));
        ((TextView) trRightPlayer.getChildAt(currentSet)).setText(String.valueOf(rightScore));
    }

    /**
     * Writes the whole scores string into column "g" of this play's row.
     */
    private void updatePlayTableWithPlayScores() {
        ContentValues values = new ContentValues();
        values.put("g", play._scores);
        getContentResolver().update(ScoreProvider.PlayTable.CONTENT_URI, values, "_id = " + play._id, null);
    }
}
