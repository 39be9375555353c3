/*
 * Runs a live tennis match screen for one stored play row: it loads the play by id, rebuilds the
 * board and court from saved strings, then turns each shot button press into point, game and set
 * updates. Play state lives in '#'-separated strings on the play object (conditions, set scores,
 * times). The current game's point state lives in the last round row, whose "c" column holds
 * "history/point#history/point". A shot goes from onClick through onAddScoreClick and
 * processScoreClick to updateRoundTableScores, which may call incrementPlayTableScore and always
 * calls updateServiceSideView. The chronometer is stopped and saved in onPause and restarted from
 * the saved times in onResume.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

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

public class InPlayTennisActivity extends AppCompatActivity
		implements View.OnClickListener {

	/**
	 * Title text; shows the current set number and is rewritten whenever a new set starts.
	 */
	private TextView tvTitle;
	private LinearLayout llMood;
	private ImageView ivMood;
	private TextView tvMood;
	/**
	 * Loaded in onCreate and kept in step with the database; all later methods read and rewrite
	 * its string fields in memory before saving them.
	 */
	private PlayModel play;

	private Chronometer chronometer;
	private TableRow trLeftPlayer, trRightPlayer;
	/**
	 * Id from the launching intent, -1 if the extra is absent; used for round-table rows, while
	 * play._id keys play-table updates.
	 */
	private int playId;

	private List<PlayerModel> players;
	private String leftPlayer, rightPlayer;
	/**
	 * -1 while the score options panel is closed, otherwise LEFT or RIGHT for the button that
	 * opened it; updateRoundTableScores treats any value other than LEFT as the right side.
	 */
	private int scoreViewOpenedSide = -1;
	private final int LEFT = 1, RIGHT = 2;
	/**
	 * Parsed once from play._conditions in onCreate; getRoundWinnerIds and getWinnerSide compare
	 * game counts against gamePoint and tieBreak.
	 */
	private int totalSets, gamePoint, tieBreak;
	private int currentSet = 0;
	/**
	 * Wall-clock milliseconds bounding the current round; written into the round row's "d" column
	 * as "start#end" when a set is won.
	 */
	private long roundStartTime, roundEndTime;
	/**
	 * Court slots indexed by player-order digit minus one: digit 1 is bottom-left, 2 top-right, 3
	 * top-left, 4 bottom-right.
	 */
	private FrameLayout flPlayerPosInCourt[] = new FrameLayout[4];
	/**
	 * Serve-ball icons in the same slot order as flPlayerPosInCourt, so the icon for serving
	 * position n is at index n - 1.
	 */
	private ImageView ivServeBallPosInCourt[] = new ImageView[4];
	/**
	 * Ids split from play._players; two entries for singles, four for doubles, where ids 0 and 2
	 * form the left pair and 1 and 3 the right pair.
	 */
	private String [] playerIds;
	/**
	 * Cancelled in disableAllControls and onDestroy; a cancelled java.util.Timer cannot take new
	 * tasks.
	 */
	private Timer scoreBtnDisableTimer = new Timer();
	private boolean isSetOver = false; // the set-over dialog is shown and the clock waits


	/**
	 * Builds the launch intent; the "playId" extra is what onCreate reads, defaulting to -1 when
	 * it is absent.
	 */
	public static Intent createIntent(Context context, int playId) {
		Intent intent = new Intent(context, InPlayTennisActivity.class);
		intent.putExtra("playId", playId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_in_play_tennis);
		BaseApplication.loadFonts(findViewById(android.R.id.content));
		// Views must be bound before prepareContent runs, since it writes names, scores and mood
		// into them.
		initViews();
		setScreenOn(true);

		Intent intent = getIntent();
		if(intent != null) {
			playId = intent.getIntExtra("playId", -1);
		}
		if(!Util.isEmpty(playId)) {
			Cursor playCursor = DbOps.getPlayCursorForPlayId(this, playId);
			if(playCursor != null) {
				playCursor.moveToFirst();
				play = PlayModel.get(playCursor);
				playCursor.close();
			}
		}
		// Closes the screen when the id was missing or no row matched, so every later method can
		// assume play is non-null.
		if(play == null) {
			finish();
			return;
		}
		Util.log("play conditions: " + play._conditions);
		// Conditions are '#'-separated; the sets, game-point and tie-break entries are fixed here,
		// while the player-order and service entries change during play.
		String[] conds = Util.parseItems(-1, play._conditions, "#");
		totalSets = Integer.parseInt(conds[Util.IDX_BDM_SETS]);
		gamePoint = Integer.parseInt(conds[Util.IDX_BDM_GP]);
		tieBreak = Integer.parseInt(conds[Util.IDX_BDM_UGP]);

		chronometer = findViewById(R.id.chronometer);
		// The listener only stores the ticking chronometer back into the field; the displayed time
		// itself comes from the base set in resumeTimer.
		chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				InPlayTennisActivity.this.chronometer = chronometer;
			}
		});
		// Runs after the conditions are parsed, because it draws the court from the player order
		// and service entries.
		prepareContent();
		AdView adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The mood view is clickable only while the match is unfinished; after it ends,
		// toggleMoodSelector(false) removes the click listener.
		if(play._status != Util.STATUS_FINISHED) {
			// enable rate game view
			toggleMoodSelector(true);
		}
		else {
			// disable rate game view
			toggleMoodSelector(false);
		}
	}

	private void setScreenOn(boolean on) {
		if(on) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * The clock runs only for a started play with no set-over dialog showing; stopTimer and
	 * resumeTimer both rely on this check.
	 */
	private boolean isTimerActive() {
		return play._status == Util.STATUS_STARTED && !isSetOver;
	}

	/**
	 * Resume chronometer from [end_time(index 1) - start_time(index 0)]
	 */
	private void resumeTimer() {
		// Reads "start#end" from play._times; parseItems(2, ...) yields two entries, and both must
		// parse as longs.
		String times[] = Util.parseItems(2, play._times, "#");
		long start = Long.parseLong(times[0]);
		long end = Long.parseLong(times[1]);
		// Negative whenever end exceeds start. For example, "0#5000" gives -5000, the base becomes
		// now minus 5000 ms, and the chronometer shows 00:05.
		long diff = start - end;

		// start chronometer from diff
		chronometer.setBase(SystemClock.elapsedRealtime() + diff);
		// The base is set even when the clock must not run, so a finished match or a set break
		// still shows the saved time without ticking.
		if(isTimerActive()) {
			chronometer.start();
		}
	}

	/**
	 * Stop chronometer. And save the elapsed time, from
	 * chronometer's base, in 'play' object
	 */
	private void stopTimer(boolean gameOver) {
		// Returns early when the clock is inactive, so a play that is already finished or paused
		// between sets is not saved twice.
		if(!isTimerActive()) {
			return;
		}
		chronometer.stop();

		// prepare times string to save in Play table for later use
		long start = chronometer.getBase();
		long end = SystemClock.elapsedRealtime();
		// Time shown since the base was last set, in milliseconds of elapsedRealtime.
		long elapsed = end - start;

		String times[] = Util.parseItems(2, play._times, "#");
		long previous = Long.parseLong(times[0]);
		// Writes times[0] plus the elapsed time into the end slot; resumeTimer later rebuilds the
		// base from the difference between these two values.
		times[1] = String.valueOf(previous + elapsed);
		play._times = Util.formatItems(times, "#");

		Util.log("stopTimer: " + play._times);

		// save in play object and Play table
		DbOps.savePlayTimes(getContentResolver(), play._id, play._times);
	}

	private void initViews() {

		// Toolbar
		findViewById(R.id.iv_back).setOnClickListener(this);
		tvTitle = findViewById(R.id.tv_title);

		// court
		flPlayerPosInCourt[0] = findViewById(R.id.fl_bottom_left);
		flPlayerPosInCourt[1] = findViewById(R.id.fl_top_right);
		flPlayerPosInCourt[2] = findViewById(R.id.fl_top_left);
		flPlayerPosInCourt[3] = findViewById(R.id.fl_bottom_right);

		ivServeBallPosInCourt[0] = findViewById(R.id.iv_bottom_left_serve);
		ivServeBallPosInCourt[1] = findViewById(R.id.iv_top_right_serve);
		ivServeBallPosInCourt[2] = findViewById(R.id.iv_top_left_serve);
		ivServeBallPosInCourt[3] = findViewById(R.id.iv_bottom_right_serve);

		// board
		trLeftPlayer = findViewById(R.id.tr_left_player);
		trRightPlayer = findViewById(R.id.tr_right_player);

		// Mood selector
		llMood = findViewById(R.id.ll_mood_selector);
		ivMood = findViewById(R.id.iv_mood);
		tvMood = findViewById(R.id.tv_mood);

		// Clicks
		findViewById(R.id.fab_left).setOnClickListener(this);
		findViewById(R.id.fab_right).setOnClickListener(this);

		findViewById(R.id.tv_ace).setOnClickListener(this);
		findViewById(R.id.tv_d_fault).setOnClickListener(this);
		findViewById(R.id.tv_f_error).setOnClickListener(this);
		findViewById(R.id.tv_u_error).setOnClickListener(this);
	}

	/**
	 * Rebuilds the whole screen from the saved play. It places the players, writes the name column
	 * of each board row, then adds one score column per saved set, restores the last round's point
	 * scores and start time, and locks the controls if the match is already finished.
	 */
	private void prepareContent() {
		String playerNames[] = DbOps.getPlayerNames(this, play._players);
		// With no names there is nothing to draw, so the screen closes instead.
		if(playerNames == null || playerNames.length == 0) {
			finish();
			return;
		}

		// Splits play._players into exactly as many ids as there are names, which keeps playerIds
		// and players the same size.
		playerIds = Util.parseItems(playerNames.length, play._players, "#");
		players = new ArrayList<PlayerModel>();
		players = DbOps.getPlayers(this, playerIds);

		addPlayersToCourtInOrder();

		// add player-info in board
		if(players.size() == 4) {
			// double game
			leftPlayer = Util.formatItems(
					new String[] {playerNames[0], playerNames[2]}, " / ");
			rightPlayer = Util.formatItems(
					new String[] {playerNames[1], playerNames[3]}, " / ");

			addPlayerToBoard(trLeftPlayer, R.drawable.ic_doubles_selected, leftPlayer);
			addPlayerToBoard(trRightPlayer, R.drawable.ic_doubles_selected, rightPlayer);
		}
		else {
			leftPlayer = playerNames[0];
			rightPlayer = playerNames[1];
			// single game
			addPlayerToBoard(trLeftPlayer,
					Util.getGenderResId(players.get(0)._gender), playerNames[0]);
			addPlayerToBoard(trRightPlayer,
					Util.getGenderResId(players.get(1)._gender), playerNames[1]);
		}
		// Starts both point displays at "00"; this is overwritten below when a saved round exists.
		updatePointScoreInBoard("00", "00");

		// A play with no set scores is brand new: set 1 starts at "0/0" with a single score column
		// per row.
		if(Util.isEmpty(play._scores)) {
			// first set begins with zero score for both players
			play._scores = "0/0";
			currentSet = 1;
			roundStartTime = System.currentTimeMillis();

			// add zero score for both players in board
			addScoreToBoard(trLeftPlayer, "0");
			addScoreToBoard(trRightPlayer, "0");
		}
		else {
			// this is not the first set : update board based on previous set scores
			String sets[] = Util.parseItems(-1, play._scores, "#");
			// Each '#'-separated entry such as "6/4" is one set, so two saved sets like "6/4#2/3"
			// mean set 2 is in progress.
			currentSet = sets.length;
			for (String sc : sets) {
				String sc2[] = Util.parseItems(2, sc, "/");
				addScoreToBoard(trLeftPlayer, sc2[0]);
				addScoreToBoard(trRightPlayer, sc2[1]);
			}

			Cursor roundCursor = DbOps.getRoundCursorForPlayId(this, playId);
			if(roundCursor != null && roundCursor.getCount() > 0) {
				// Only the newest round row matters; its "c" column holds the point score of the
				// game in progress.
				roundCursor.moveToLast();
				String roundTime = roundCursor.getString(roundCursor.getColumnIndex("d"));
				String times[] = Util.parseItems(2, roundTime, "#");
				String roundScore = roundCursor.getString(roundCursor.getColumnIndex("c"));
				String scores[] = Util.parseItems(2, roundScore, "#");
				String sc1[] = Util.parseItems(2, scores[0], "/");
				String sc2[] = Util.parseItems(2, scores[1], "/");
				// Index 1 of each "history/point" half is the current point score; index 0 is the
				// shot history.
				updatePointScoreInBoard(sc1[1], sc2[1]);

				// Falls back first to the round's own start time, then to now, when the saved time
				// parts do not parse as longs.
				try {
					// the last round's end time is the start time of the current round
					roundStartTime = Long.parseLong(times[1]);
				}
				catch (NumberFormatException e) {
					try {
						roundStartTime = Long.parseLong(times[0]);
					} catch (NumberFormatException e1) {
						roundStartTime = System.currentTimeMillis();
					}
				}
			}
			if (roundCursor != null) {
				roundCursor.close();
			}
			if(Util.isEmpty(roundStartTime)) {
				roundStartTime = System.currentTimeMillis();
			}

			if(play._status == Util.STATUS_FINISHED) {
				// play is over
				disableAllControls();
				showGameOver();
			}
		}

		// Shows the sport name and current set number through the set_no_formatter string.
		tvTitle.setText(getString(R.string.set_no_formatter, getString(R.string.tennis), currentSet));

		// show mood image and text
		ivMood.setImageResource(Util.getMoodResId(play._mood));
		tvMood.setText(Util.getMoodTextResId(play._mood));
		tvMood.setTextColor(Util.getColor(this, Util.getTextColorResForMood(play._mood)));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the chronometer base from the saved times; it starts ticking only when
		// isTimerActive allows it.
		resumeTimer();
		isTimerActive();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving here keeps the match time from counting while the screen is hidden; onResume
		// restores it.
		stopTimer(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		scoreBtnDisableTimer.cancel();
	}

	@Override
	public void onBackPressed() {
		// The result must be set before super.onBackPressed finishes the activity, or the caller
		// would not receive the play id.
		getIntentForResult();
		super.onBackPressed();
	}

	private void getIntentForResult() {
		Intent intent = getIntent();
		intent.putExtra("playId", playId);
		Util.log("InPlayTennisActivity::play id: " + playId);
		setResult(RESULT_OK, intent);
	}

	@Override
	public void onClick(View v) {
		// Both floating buttons share one options panel: a second tap on the same side closes it,
		// while a tap on the other side moves it with gravity and changes scoreViewOpenedSide.
		switch (v.getId()) {
			case R.id.iv_back:
				getIntentForResult();
				finish();
				break;
			case R.id.fab_left:
				LinearLayout llScoreOptions = findViewById(R.id.ll_score_options);
				if(llScoreOptions.getVisibility() == View.VISIBLE && scoreViewOpenedSide == LEFT) {
					llScoreOptions.setVisibility(View.GONE);
					scoreViewOpenedSide = -1;
				}
				else {
					llScoreOptions.setGravity(Gravity.START);
					scoreViewOpenedSide = LEFT;
					llScoreOptions.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.fab_right:
				LinearLayout llScoreOptions2 = findViewById(R.id.ll_score_options);
				if(llScoreOptions2.getVisibility() == View.VISIBLE && scoreViewOpenedSide == RIGHT) {
					llScoreOptions2.setVisibility(View.GONE);
					scoreViewOpenedSide = -1;
				}
				else {
					llScoreOptions2.setGravity(Gravity.END);
					scoreViewOpenedSide = RIGHT;
					llScoreOptions2.setVisibility(View.VISIBLE);
				}
				break;

			case R.id.tv_ace:
			case R.id.tv_d_fault:
			case R.id.tv_f_error:
			case R.id.tv_u_error:
				onAddScoreClick(v);
				break;

			// The dialog reports the new mood through rateGameListener; this case is reachable
			// only while toggleMoodSelector(true) has set the click listener.
			case R.id.ll_mood_selector:
				RateGameDialogUtil rateDialog = new RateGameDialogUtil(this, play._mood);
				rateDialog.setOnMoodSelectedListener(rateGameListener);
				break;

		}
	}

	/**
	 * Method called when user clicks on 'ACE', 'DOUBLE FAULT' etc.
	 * to add a point to the side whose score options are open
	 * @param v refers to the TextView, clicked by user
	 */
	private void onAddScoreClick(View v) {
		// hide options - won't be of any use now
		findViewById(R.id.ll_score_options).setVisibility(View.GONE);

		switch (v.getId()) {
			case R.id.tv_ace:
				processScoreClick(Util.TNS_POINT_ACE);
				break;

			case R.id.tv_d_fault:
				processScoreClick(Util.TNS_POINT_D_FAULT);
				break;

			// F-ERROR(forced error) or U-ERROR(un-forced error)
			case R.id.tv_u_error:
				processScoreClick(Util.TNS_POINT_U_ERROR);
				break;

			case R.id.tv_f_error:
				processScoreClick(Util.TNS_POINT_F_ERROR);
				break;

		}
	}

	/**
	 * Method to add a shot to the side whose score options are open
	 * @param points shot type code to be recorded for that side.
	 */
	private void processScoreClick(String points) {
		// update score for current round
		updateRoundTableScores(points);
		// Resets the side so a later shot cannot be credited without reopening the panel.
		scoreViewOpenedSide = -1;
	}


	/**
	 * Applies one shot to the current game. It reads the newest round row (or "/00#/00" when none
	 * exists), appends the shot code to the scoring side's history and "0" to the other side, and
	 * moves the point score with getPointScoreIndex. When a game is won it updates the set score,
	 * then updates service and court, saves the round row and refreshes the point display.
	 */
	private void updateRoundTableScores(String points) {
		Cursor roundCursor = DbOps.getRoundCursorForPlayId(this, play._id);
		if(roundCursor == null) {
			return;
		}

		int roundId = -1;
		String scoresString = null;
		// With no round row yet, empty histories and "00" point scores are used, and roundId stays
		// -1, so the row is inserted at the end instead of updated.
		if(roundCursor.getCount() == 0) {
			scoresString = "/00#/00";
		}
		else {
			roundCursor.moveToLast();
			roundId =
					roundCursor.getInt(roundCursor.getColumnIndex("_id"));
			scoresString = roundCursor.getString(roundCursor.getColumnIndex("c"));
		}

		roundCursor.close();
		Util.log("previous scores: " + scoresString);
		String scores[] = Util.parseItems(2, scoresString, "#");
		// each of scores[0] and scores[1] holds "shots history/point score" of one side
		String leftScore[] = Util.parseItems(2, scores[0], "/");
		String rightScore[] = Util.parseItems(2, scores[1], "/");
		StringBuilder leftSb = new StringBuilder(leftScore[0]);
		StringBuilder rightSb = new StringBuilder(rightScore[0]);


		String gameWinner = null;
		int pointScore;
		// The first digit of the player order decides which board row a court side belongs to.
		// With 1 or 3 first, players.get(0) sits in an odd slot on the court's left, so a left
		// press credits the left row; otherwise the ends have switched and a left press credits
		// the right row.
		String order = Util.parseItems(-1, play._conditions, "#")[Util.IDX_PLAYER_ORDER];
		if(scoreViewOpenedSide == LEFT) {
			if(order.startsWith("1") || order.startsWith("3")) {
				leftScore[0] = leftSb.append(points).toString();
				// Both histories grow by one character per shot, so position k in either history
				// refers to the same shot.
				rightScore[0] = rightSb.append("0").toString();
				pointScore = getPointScoreIndex(leftScore[1], rightScore[1]);
			}
			else {
				rightScore[0] = rightSb.append(points).toString();
				leftScore[0] = leftSb.append("0").toString();
				pointScore = getPointScoreIndex(rightScore[1], leftScore[1]);
			}
			// -1 means the scoring side won the game: both point scores go back to the zero entry
			// and the set score gets one game for that row.
			if(pointScore == -1) {
				// add point and reset points
				leftScore[1] = Util.TNS_POINTS[Util.IDX_0];
				rightScore[1] = Util.TNS_POINTS[Util.IDX_0];

				if(order.startsWith("1") || order.startsWith("3")) {
					gameWinner = incrementPlayTableScore(1, 0);
				}
				else {
					gameWinner = incrementPlayTableScore(0, 1);
				}
			}
			else if(pointScore == -2) {
				// opponent's AD goes back to deuce
				if(order.startsWith("1") || order.startsWith("3")) {
					rightScore[1] = Util.TNS_POINTS[Util.IDX_40];
				}
				else {
					leftScore[1] = Util.TNS_POINTS[Util.IDX_40];
				}
			}
			else if(pointScore == -3) {
				// err
			}
			else {
				if(order.startsWith("1") || order.startsWith("3")) {
					leftScore[1] = Util.TNS_POINTS[pointScore];
				}
				else {
					rightScore[1] = Util.TNS_POINTS[pointScore];
				}
			}
		}
		else {
			if(order.startsWith("1") || order.startsWith("3")) {
				leftScore[0] = leftSb.append("0").toString();
				rightScore[0] = rightSb.append(points).toString();
				pointScore = getPointScoreIndex(rightScore[1], leftScore[1]);
			}
			else {
				rightScore[0] = rightSb.append("0").toString();
				leftScore[0] = leftSb.append(points).toString();
				pointScore = getPointScoreIndex(leftScore[1], rightScore[1]);
			}
			if(pointScore == -1) {
				// add point and reset points
				leftScore[1] = Util.TNS_POINTS[Util.IDX_0];
				rightScore[1] = Util.TNS_POINTS[Util.IDX_0];

				if(order.startsWith("1") || order.startsWith("3")) {
					gameWinner = incrementPlayTableScore(0, 1);
				}
				else {
					gameWinner = incrementPlayTableScore(1, 0);
				}
			}
			else if(pointScore == -2) {
				// opponent's AD goes back to deuce
				if(order.startsWith("1") || order.startsWith("3")) {
					leftScore[1] = Util.TNS_POINTS[Util.IDX_40];
				}
				else {
					rightScore[1] = Util.TNS_POINTS[Util.IDX_40];
				}
			}
			else if(pointScore == -3) {
				// err
			}
			else {
				if(order.startsWith("1") || order.startsWith("3")) {
					rightScore[1] = Util.TNS_POINTS[pointScore];
				}
				else {
					leftScore[1] = Util.TNS_POINTS[pointScore];
				}
			}
		}

		scores[0] = Util.formatItems(leftScore, "/");
		scores[1] = Util.formatItems(rightScore, "/");
		String newScore = Util.formatItems(scores, "#");
		Util.log("after score added: " + newScore);

		// Runs after incrementPlayTableScore has updated play._scores, so a won game is counted
		// when deciding whether the players change ends.
		updateServiceSideView(pointScore == -1);

		ContentValues cv = new ContentValues();
		cv.put("c", newScore);
		// if NOT an empty string
		if(!TextUtils.isEmpty(gameWinner)) {
			roundEndTime = System.currentTimeMillis();
			String roundTime = Util.formatItems(
					new String[] {
							String.valueOf(roundStartTime),
							String.valueOf(roundEndTime)
							}, "#");
			cv.put("d", roundTime);

			// contains the winning player's Ids in it
			cv.put("b", gameWinner);

			roundStartTime = roundEndTime;
		}

		// roundId is -1 only when no round row existed for this play.
		if(roundId == -1) {
			cv.put("a", playId);
			getContentResolver().insert(ScoreProvider.RoundTable.CONTENT_URI, cv);
		}
		else {
			// update based on round id
			getContentResolver().update(ScoreProvider.RoundTable.CONTENT_URI, cv,
					"_id = " + roundId, null);
		}

		updatePointScoreInBoard(leftScore[1], rightScore[1]);
	}

	/**
	 * Returns the next point state for the side that won the shot. A blank score or the zero entry
	 * gives IDX_15. AD gives -1 (game won). At 40, an opponent's AD gives -2, an opponent's 40
	 * gives IDX_AD, and anything lower gives -1. Otherwise the score's own index plus one is
	 * returned, so TNS_POINTS[i] advances to TNS_POINTS[i + 1]. A value not in the table gives -3.
	 */
	private int getPointScoreIndex(String myScore, String otherScore) {
		if(TextUtils.isEmpty(myScore) || myScore.equals(Util.TNS_POINTS[Util.IDX_0])) {
			return Util.IDX_15;
		}

		if(myScore.equals(Util.TNS_POINTS[Util.IDX_AD])) {
			return -1;
		}

		if(myScore.equals(Util.TNS_POINTS[Util.IDX_40])) {
			if(otherScore.equals(Util.TNS_POINTS[Util.IDX_AD])) {
				// eg. 40/AD this shot happened
				return -2;
			}
			if(otherScore.equals(Util.TNS_POINTS[Util.IDX_40])) {
				// eg. 40/40 this shot happened
				return Util.IDX_AD;
			}
			else {
				// other side is below 40, so the game is won
				return -1;
			}
		}

		for (int i = 0; i < Util.TNS_POINTS.length; i++) {
			if (myScore.equals(Util.TNS_POINTS[i])) {
				return i + 1;
			}
		}
		return -3; // err
	}

	/**
	 * Method to increment score for either left or right.
	 * @param left delta score to be added to left
	 * @param right delta score to be added to right
	 * @return returns winner's id if possible
	 */
	private String incrementPlayTableScore(int left, int right) {
		Util.log("--------------");
		String sets[] = Util.parseItems(-1, play._scores, "#");
		// Guards a blank score string, starting from a single "0/0" set.
		if(sets == null || sets.length == 0) {
			// no set score yet
			sets = new String [] {"0/0"};
		}
		Util.log("Play scores: " + play._scores);

		String lastSet[] = Util.parseItems(2, sets[sets.length - 1], "/");
		int score1 = Integer.parseInt(lastSet[0]);
		int score2 = Integer.parseInt(lastSet[1]);
		score1 += left;
		score2 += right;
		lastSet[0] = String.valueOf(score1);
		lastSet[1] = String.valueOf(score2);
		sets[sets.length - 1] = Util.formatItems(lastSet, "/");
		play._scores = Util.formatItems(sets, "#");
		Util.log("Play scores (after add): " + play._scores);
		// Rewrites the last score column in each board row, which is the column for the current
		// set.
		updateGameScoreInBoard(score1, score2);

		// save in DB
		updatePlayTableWithPlayScores();

		String roundWinnerIds = getRoundWinnerIds(lastSet, left, right);
		if(!TextUtils.isEmpty(roundWinnerIds)) {
			// round ended with winner : check for game over
			int winnerSide = getWinnerSide();
			Util.log("Game winner side: " + winnerSide);
			if(winnerSide != -1) {
				// game OVER
				BdmSetOverDialogUtil bdm = new BdmSetOverDialogUtil(this, -1,
						new String[] {leftPlayer, rightPlayer}, new int[] {leftWins, rightWins},
						play._mood);
				bdm.setOnMoodSelectedListener(rateGameListener);

				disableAllControls();

				// save winner Ids and game-over status
				stopTimer(true);
				play._winner = getPlayingPlayerIds(leftWins > rightWins ? LEFT : RIGHT);
				play._status = Util.STATUS_FINISHED;
				DbOps.makePlayOver(getContentResolver(), play._id, play._winner);
			}
			else {
				// game is not over yet, simply show next set dialog.
				stopTimer(false);
				isSetOver = true;
				Util.log("leftPlayer: " + leftPlayer + ", rightPlayer: " + rightPlayer);
				BdmSetOverDialogUtil bdm = new BdmSetOverDialogUtil(this, currentSet,
						new String[] {leftPlayer, rightPlayer}, new int[] {score1, score2}, -1);
				// The next set begins only when the dialog's continue action calls resumeListener.
				bdm.setOnGameResumeClickListener(resumeListener);
			}
		}
		
		return roundWinnerIds;
	}

	/**
	 * Returns the '#'-joined ids of one side, using the same index pairing as the board rows, or
	 * null for a side other than LEFT or RIGHT.
	 */
	private String getPlayingPlayerIds(int side) {
		if(side == LEFT) {
			if(players.size() == 4) {
				return Util.formatItems(new String[] {playerIds[0], playerIds[2]}, "#");
			}
			else {
				return playerIds[0];
			}
		}
		else if(side == RIGHT) {

			if(players.size() == 4) {
				return Util.formatItems(new String[] {playerIds[1], playerIds[3]}, "#");
			}
			else {
				return playerIds[1];
			}
		}
		return null;
	}
	/**
	 * Moves service and court positions after each point. The gameOver argument is true when the
	 * point ended a game. When a game ends and the games in the last set add up to an odd number,
	 * the players change ends: a toast is shown, serving 3 or 4 maps to 1 or 2, and the order
	 * string is reversed. Otherwise serving rotates by the switch below. The order is then
	 * remapped, saved into play._conditions and the "f" column, and the court is redrawn.
	 */
	private void updateServiceSideView(boolean gameOver) {
		String [] conditions = Util.parseItems(-1, play._conditions, "#");
		String playOrder = conditions[Util.IDX_PLAYER_ORDER];
		int serving = Integer.parseInt(conditions[Util.IDX_BDM_SERVICE]);

		String [] scores = Util.parseItems(-1, play._scores, "#");
		boolean isCountOdd = false;
		String msg = "";
		if(gameOver) {
			String gscores[] = Util.parseItems(2, scores[scores.length - 1], "/");
			int left = Integer.parseInt(gscores[0]);
			int right = Integer.parseInt(gscores[1]);
			// For example, "3/2" sums to 5, which is odd, so the players change ends. "2/2" sums
			// to 4, so they do not.
			if((left + right) % 2 != 0) {
				isCountOdd = true;
				msg = "Sum of \"" + gscores[0] + " + " + gscores[1]+
						"\" is ODD. Players should change sides.";
			}
		}
		Util.log("is point count Odd: " + isCountOdd);

		// player order should reverse and serving is done by first server of opposite side
		if(isCountOdd) {
			// got odd number of total points
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			if(serving == 3) {
				serving = 1;
			}
			else if(serving == 4) {
				serving = 2;
			}
			playOrder = new StringBuilder(playOrder).reverse().toString();
		}
		else {
			// Mid-game points alternate 1 and 3, or 2 and 4. A game end passes service to the
			// other side: 1 or 3 goes to 2, and 2 or 4 goes to 1.
			switch (serving) {
				case 1:
					serving = gameOver ? 2 : 3;
					break;
				case 2:
					serving = gameOver ? 1 : 4;
					break;
				case 3:
					serving = gameOver ? 2 : 1;
					break;
				case 4:
					serving = gameOver ? 1 : 2;
					break;
			}
		}

		Util.log("initial player order: " + playOrder);
		int i = -1;
		// Maps each known order string to a case number; unknown strings keep -1, hit the default
		// branch and are saved unchanged.
		switch (playOrder) {
			case "1234": i = 4;
				break;
			case "3214": i = 5;
				break;
			case "1432": i = 6;
				break;
			case "3412": i = 7;
				break;
			case "4321": i = 8;
				break;
			case "2341": i = 9;
				break;
			case "4123": i = 10;
				break;
			case "2143": i = 11;
				break;

			case "34": i = 2;
				break;
			case "43": i = 3;
				break;
			case "12": i = 0;
				break;
			case "21": i = 1;
				break;
		}

		// At a game end the order is kept. Between points it moves players between slots: singles
		// alternates "12" and "34" (or "21" and "43"), and doubles chooses the next order by
		// whether serving is now odd or even. For example, singles "12" with serving 1 mid-game
		// becomes serving 3 and order "34", so the serve icon moves to the top-left slot.
		switch (i) {
			case 0: // 12
				playOrder = gameOver ? "12" : "34";
				break;
			case 1: // 21
				playOrder = gameOver ? "21" : "43";
				break;
			case 2: // 34
				playOrder = "12";
				break;
			case 3: // 43
				playOrder = "21";
				break;
			case 4:
				playOrder = gameOver ? "1234"
						: (serving == 1 || serving == 3 ? "3214" : "1432");
				break;
			case 5: // 3214
				playOrder = gameOver ? "3214"
						: (serving == 1 || serving == 3 ? "1234" : "3412");
				break;
			case 6:
				playOrder = gameOver ? "1432"
						: (serving == 1 || serving == 3 ? "3412" : "1234");
				break;
			case 7: // 3412
				playOrder = gameOver ? "3412"
						: (serving == 1 || serving == 3 ? "1432" : "3214");
				break;
			case 8:
				playOrder = gameOver ? "4321"
						: (serving == 1 || serving == 3 ? "4123" : "2341");
				break;
			case 9: // 2341
				playOrder = gameOver ? "2341"
						: (serving == 1 || serving == 3 ? "2143" : "4321");
				break;
			case 10:
				playOrder = gameOver ? "4123"
						: (serving == 1 || serving == 3 ? "4321" : "2143");
				break;
			case 11:
				playOrder = gameOver ? "2143"
						: (serving == 1 || serving == 3 ? "2341" : "4123");
				break;
			default:
				Util.log("*** player order: " + playOrder);
		}

		Util.log("modified player order: " + playOrder);
		conditions[Util.IDX_BDM_SERVICE] = String.valueOf(serving);
		conditions[Util.IDX_PLAYER_ORDER] = playOrder;
		play._conditions = Util.formatItems(conditions, "#");

		ContentValues cv = new ContentValues();
		cv.put("f", play._conditions);
		updatePlayTable(cv);

		addPlayersToCourtInOrder();
	}

	/**
	 * Method to know whether there is a round WINNER or not
	 * @param setScores array containing player's current set-scores
	 * @return '#'-separated player id's if there is any winner. Else return NULL
	 */
	private String getRoundWinnerIds(String[] setScores, int left, int right) {
		int score1 = Integer.parseInt(setScores[0]);
		int score2 = Integer.parseInt(setScores[1]);
		String winnerIds = null;
		if(left == 1) {
			if(score1 == tieBreak || (score1 >= gamePoint && (score1 - score2 > 1))) {
				// left player won
				if(playerIds.length == 4) {
					winnerIds = Util.formatItems(new String[]{playerIds[0], playerIds[2]}, "#");
				}
				else {
					winnerIds = playerIds[0];
				}
			}
		}
		else if(right == 1) {
			if(score2 == tieBreak || (score2 >= gamePoint && (score2 - score1 > 1))) {
				// right player won
				if(playerIds.length == 4) {
					winnerIds = Util.formatItems(new String[]{playerIds[1], playerIds[3]}, "#");
				}
				else {
					winnerIds = playerIds[1];
				}
			}
		}
		Util.log("Round winner Ids: " + winnerIds);
		return winnerIds;
	}

	/**
	 * Set counts filled by getWinnerSide from the saved scores; they are only valid right after
	 * that call.
	 */
	private int leftWins = 0, rightWins = 0;
	private int getWinnerSide() {
		leftWins = 0;
		rightWins = 0;
		String[] sets = Util.parseItems(-1, play._scores, "#");
		// Sets needed to win the match; for example, totalSets 3 needs 2 and totalSets 5 needs 3.
		int setsCount = totalSets/2 + 1;
		Util.log("min sets to be win for game over: " + setsCount);
		for (String s1 : sets) {
			String set[] = Util.parseItems(2, s1, "/");
			int score1 = Integer.parseInt(set[0]);
			int score2 = Integer.parseInt(set[1]);
			// Same win test as getRoundWinnerIds. The continue stops one set being counted for
			// both sides, and an unfinished set counts for neither.
			if(score1 == tieBreak || (score1 >= gamePoint && (score1 - score2 > 1))) {
				leftWins++;
				continue;
			}
			if(score2 == tieBreak || (score2 >= gamePoint && (score2 - score1 > 1))) {
				rightWins++;
			}
		}
		Util.log("left wins count: " + leftWins + ", right wins count: " + rightWins);
		if(leftWins >= setsCount) {
			return LEFT;
		}
		if(rightWins >= setsCount) {
			return RIGHT;
		}
		return -1;
	}

	private void enableScoreButton(boolean enable) {
		findViewById(R.id.fab_left).setEnabled(enable);
		findViewById(R.id.fab_right).setEnabled(enable);
	}

	private void disableAllControls() {
		// Cancelling the timer stops any pending task from turning the score buttons back on after
		// they are disabled here.
		scoreBtnDisableTimer.cancel();
		enableScoreButton(false);
		toggleMoodSelector(false);
		findViewById(R.id.iv_undo).setEnabled(false);
	}

	private void showGameOver() {
		ImageView iv = findViewById(R.id.iv_game_over);
		iv.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale_up);
		// The scale-up animation runs each time the game-over image is shown, including after a
		// mood change on a finished match.
		iv.setAnimation(anim);
	}

	private void toggleMoodSelector(boolean enable) {
		if(enable) {
			// enable rate game view
			llMood.setOnClickListener(this);
		}
		else {
			// disable rate game view
			llMood.setOnClickListener(null);
		}
	}

	private void updateMoodView(int mood) {
		Util.log("mood selected: " + mood);
		// Resolves the color resource for the mood into a color value before any view is changed.
		int textColor = Util.getColor(this, Util.getTextColorResForMood(mood));

		// set mood image and text
		ivMood.setImageResource(Util.getMoodResId(mood));
		tvMood.setText(Util.getMoodTextResId(mood));
		tvMood.setTextColor(textColor);
	}

	private RateGameDialogUtil.OnMoodSelectedListener rateGameListener
			= new RateGameDialogUtil.OnMoodSelectedListener() {
		@Override
		public void onMoodSelected(int mood) {
			Util.log("mood selected: " + mood);
			// update Play table
			ContentValues cv = new ContentValues();
			// Writes the mood into the "b" column of this play's row, addressed by appending the
			// id to the play table URI.
			cv.put("b", mood);
			getContentResolver().update(
					Uri.withAppendedPath(ScoreProvider.PlayTable.CONTENT_URI,
							String.valueOf(play._id)), cv, null, null);
			play._mood = mood;
			updateMoodView(mood);
			if(play._status == Util.STATUS_FINISHED) {
				showGameOver();
			}
		}
	};

	/**
	 * Starts the next set after the set-over dialog. isSetOver is cleared before resumeTimer so
	 * isTimerActive lets the chronometer start. It appends an empty "0/0" set, saves it, opens a
	 * fresh round row at "/00#/00", and adds a zero column to both board rows so
	 * updateGameScoreInBoard targets the new set.
	 */
	private BdmSetOverDialogUtil.OnGameResumeClickListener resumeListener =
			new BdmSetOverDialogUtil.OnGameResumeClickListener() {
				@Override
				public void onGameContinueClick() {
					isSetOver = false;
					resumeTimer();
					currentSet++;
					tvTitle.setText(getString(R.string.set_no_formatter,
							getString(R.string.tennis), currentSet));

					// create new set in play table
					play._scores += "#0/0";
					updatePlayTableWithPlayScores();

					// update round table with new round
					ContentValues cv = new ContentValues();
					cv.put("a", playId);
					cv.put("c", "/00#/00");
					getContentResolver().insert(
							ScoreProvider.RoundTable.CONTENT_URI, cv);

					// add 0 on board
					addScoreToBoard(trLeftPlayer, "0");
					addScoreToBoard(trRightPlayer, "0");
				}
			};

	private void addPlayerToCourt(ViewGroup container, PlayerModel player, int gravity) {
		NameLabel label = new NameLabel(this);
		// The NameLabel fills its court slot, so the gravity passed in decides which edge the name
		// hugs.
		label.setLayoutParams(new AutoViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		label.setGravity(gravity);
		label.setPickPlayer(player);
		container.addView(label);
	}

	/**
	 * Redraws the court from the saved player order and serving slot. Character i of the order
	 * gives the slot (1 to 4) for players.get(i). In odd slots the serving player's name aligns to
	 * the start and the others to the end; in even slots the serving player aligns to the end and
	 * the others to the start. Only the serving slot's ball icon is visible.
	 */
	private void addPlayersToCourtInOrder() {
		String order = Util.parseItems(-1, play._conditions, "#")[Util.IDX_PLAYER_ORDER];
		int serving = Integer.parseInt(Util.parseItems(-1, play._conditions, "#")[Util.IDX_BDM_SERVICE]);

		// Clears all four slots first; otherwise each redraw would stack a new label on top of the
		// old ones.
		for(FrameLayout fl: flPlayerPosInCourt){
			fl.removeAllViews();
		}

		int gravity;
		for (int i = 0; i < order.length(); i++) {
			// Turns a digit character into its number, for example '3' into 3, which selects
			// flPlayerPosInCourt[2].
			int index = order.charAt(i) - '0'; // conversion.
			gravity = Gravity.END | Gravity.CENTER_VERTICAL;
			if(index % 2 == 0) {
				// right side player - 2 or 4
				if(!((index == 2 && serving == 2) || (index == 4 && serving == 4))) {
					gravity = Gravity.START | Gravity.CENTER_VERTICAL;
				}
			}
			else {
				// left side player - 1 or 3
				if((index == 1 && serving == 1) || (index == 3 && serving == 3)) {
					gravity = Gravity.START | Gravity.CENTER_VERTICAL;
				}
				else {
					gravity = Gravity.END | Gravity.CENTER_VERTICAL;
				}
			}
			addPlayerToCourt(flPlayerPosInCourt[index - 1], players.get(i), gravity);
		}
		for (int i = 0; i < 4; i++) {
			if(serving == i+1) {
				ivServeBallPosInCourt[i].setVisibility(View.VISIBLE);
			}
			else {
				// INVISIBLE rather than GONE, so the slot keeps its space when its icon is hidden.
				ivServeBallPosInCourt[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Method to add player name to the board. Both single game / double game
	 */
	private void addPlayerToBoard(TableRow container, int resId, String name) {
		TextView tvPlayer = new TextView(this);
		BaseApplication.loadFonts(tvPlayer);
		TableRow.LayoutParams llp = new TableRow.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tvPlayer.setLayoutParams(llp);
		// The first cell of each board row; every later cell holds one set's score.
		tvPlayer.setMinEms(getResources().getInteger(R.integer.length_player_name));
		tvPlayer.setTextColor(Color.WHITE);
		tvPlayer.setText(name);
		float scaleFactor = getResources().getDisplayMetrics().density;
		// Divides the pixel dimension by the screen density before passing it as sp. For example,
		// a 24 px dimension at density 2 becomes 12 sp.
		float dim = getResources().getDimension(R.dimen.text_size_tiny) / scaleFactor;
		tvPlayer.setTextSize(TypedValue.COMPLEX_UNIT_SP, dim);
		container.addView(tvPlayer);
	}

	/**
	 * Method to add text score of each game to the board.
	 */
	private void addScoreToBoard(TableRow container, String name) {
		// Inflated with a null parent, so the row's own default layout params apply when the view
		// is added.
		TextView tv = (TextView) LayoutInflater.from(this)
				.inflate(R.layout.view_bdm_set_score, null);
		BaseApplication.loadFonts(tv);
		tv.setText(name);
		container.addView(tv);
	}

	/**
	 * Update set-scores on board
	 */
	private void updateGameScoreInBoard(int left, int right) {
		// Relies on the last child of each row being the current set's score cell, which holds
		// because score cells are only ever appended in set order.
		TextView tv1 = (TextView) trLeftPlayer.getChildAt(trLeftPlayer.getChildCount() - 1);
		tv1.setText(String.valueOf(left));
		TextView tv2 = (TextView) trRightPlayer.getChildAt(trRightPlayer.getChildCount() - 1);
		tv2.setText(String.valueOf(right));
	}

	private void updatePointScoreInBoard(String leftPoint, String rightPoint) {
		((TextView)findViewById(R.id.tv_left_point_score)).setText(leftPoint);
		((TextView)findViewById(R.id.tv_right_point_score)).setText(rightPoint);
	}

	/**
	 * Saves the '#'-separated set scores into the "g" column of this play's row.
	 */
	private void updatePlayTableWithPlayScores() {
		ContentValues cv = new ContentValues();
		cv.put("g", play._scores);
		getContentResolver().update(ScoreProvider.PlayTable.CONTENT_URI,
				cv, "_id = " + play._id, null);
	}

	private void updatePlayTable(ContentValues cv) {
		// Skips the database call when there is nothing to write.
		if(cv == null || cv.size() == 0) {
			return;
		}
		getContentResolver().update(ScoreProvider.PlayTable.CONTENT_URI,
				cv, "_id = " + play._id, null);
	}
}
