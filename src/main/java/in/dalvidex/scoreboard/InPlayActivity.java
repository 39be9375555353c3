/*
 * Runs a single play that is in progress: it loads the play row whose id arrives in the launching
 * intent, closes at once if no row is found, then fills the toolbar and hosts InPlayFragment for
 * rummy and carroms. A chronometer tracks playing time, and the elapsed total is kept in
 * play._times as two '#'-separated numbers whose difference is the time played. The timer is saved
 * on every pause and restored on every resume, and the screen stays on only while the play's
 * status marks the timer as active. Public methods give other code the loaded play, the score
 * list, the add-score button, the winner labels and the mood selector. Leaving by back or up
 * returns the play id as the result.
 */
package in.dalvidex.scoreboard;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import in.dalvidex.scoreboard.db.DbOps;
import in.dalvidex.scoreboard.db.ScoreProvider;
import in.dalvidex.scoreboard.model.PlayModel;
import in.dalvidex.scoreboard.util.Util;

public class InPlayActivity extends AppCompatActivity {

    private FloatingActionButton fab;
    private TextView stStatus;
    private TextView tvStatus;
    private RecyclerView rvCurrentScores;
    private LinearLayout llMood;
    private ImageView ivMood;
    private TextView tvMood;
    private Chronometer chronometer;

    /**
     * Set once in onCreate. Every later method dereferences it, which relies on onCreate finishing
     * early when it is null.
     */
    private PlayModel play;

    public static final String EXTRA_PLAY_ID = "playId";
    private int playId;

    public void setOnAddScoreClickListener(OnAddScoreClicked addScoreClickListener) {
        this.addScoreClickListener = addScoreClickListener;
    }

    /**
     * Null until setOnAddScoreClickListener is called. Until then, taps on the add-score button do
     * nothing.
     */
    private OnAddScoreClicked addScoreClickListener;

    public static Intent createIntent(Context context, int playId) {
        Intent intent = new Intent(context, InPlayActivity.class);
        intent.putExtra(EXTRA_PLAY_ID, playId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_play);
        BaseApplication.loadFonts(findViewById(android.R.id.content));

        // Kept on from the start. onResume clears the flag again if the play's timer is not
        // running.
        setScreenOn(true);

        llMood = findViewById(R.id.ll_mood_selector);
        ivMood = findViewById(R.id.iv_mood);
        tvMood = findViewById(R.id.tv_mood);
        chronometer = findViewById(R.id.chronometer);
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chrono) {
                chronometer = chrono;
            }
        });
        fab = findViewById(R.id.fab_add_score);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != addScoreClickListener){
                    addScoreClickListener.onAddScoreClick();
                }
            }
        });
        stStatus = findViewById(R.id.st_in_play_status);
        tvStatus = findViewById(R.id.tv_in_play_status);

        rvCurrentScores = findViewById(R.id.rv_current_scores);
        rvCurrentScores.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false));
        rvCurrentScores.setItemAnimator(new DefaultItemAnimator());

        // The two branches add different spacing around the horizontal score items, chosen by
        // Util.hasL21().
        if (Util.hasL21()) {
            rvCurrentScores.addItemDecoration(new RecyclerItemDecoration(64, 64, 20, 64));
        } else {
            rvCurrentScores.addItemDecoration(new RecyclerItemDecoration(32, 0, 10, 0));
        }

        Intent intent = getIntent();
        if (null != intent) {
            // Stays -1 if the extra is missing. It stays 0 if there is no intent at all.
            playId = intent.getIntExtra(EXTRA_PLAY_ID, -1);
        }

        if (!Util.isEmpty(playId)) {
            Cursor cursor = DbOps.getPlayCursorForPlayId(this, playId);
            if (null != cursor) {
                // Only the first row is read, so a single play is expected per id.
                cursor.moveToFirst();
                play = PlayModel.get(cursor);
                cursor.close();
            }
        }
        // Finishing here, before any play field is read, keeps prepareToolbar, prepareContent and
        // the timer methods from hitting a null play.
        if (null == play) {
            finish();
            return;
        }

        prepareToolbar();
        // load the main content
        prepareContent();

        final AdView adView = findViewById(R.id.adView);
        AdRequest adReq = new AdRequest.Builder().build();
        adView.loadAd(adReq);
    }

    private void setScreenOn(boolean on) {
        if (on) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the chronometer shows the stored elapsed time even when it is
        // not ticking.
        resumeTimer();
        if (!isTimerActive()) {
            // let the screen turn off.
            setScreenOn(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // stop the timer (if active) and save the elapsed time.
        stopTimer(false);
    }

    /** returns true if timer is active */
    private boolean isTimerActive() {
        // A started play is the only one treated as a running timer.
        return play._status == Util.STATUS_STARTED;
    }

    /** called from onResume */
    public void resumeTimer() {
        // set base
        String[] times = Util.parseItems(2, play._times, "#");
        // base is the negative of the stored elapsed time. Adding it to the current clock makes
        // the chronometer display times[1] - times[0]. For example, "1000#61000" gives base
        // -60000, and the display starts at 01:00.
        long base = Long.parseLong(times[0]) - Long.parseLong(times[1]);
        chronometer.setBase(SystemClock.elapsedRealtime() + base);
        if (isTimerActive()) {
            chronometer.start();
        }
    }

    /* called from onPause */
    public void stopTimer(boolean gameOver) {
        // A stopped timer has already saved its time, so there is nothing to record.
        if (!isTimerActive()) {
            return;
        }
        chronometer.stop();
        // This is the total shown on the chronometer, which includes the time restored in
        // resumeTimer, not only this session.
        long newTime = SystemClock.elapsedRealtime() - chronometer.getBase();
        String[] times = Util.parseItems(2, play._times, "#");
        // times[0] is never changed, so times[1] becomes times[0] plus the total. Continuing the
        // example, 30 more seconds give newTime 90000 and store "1000#91000".
        times[1] = String.valueOf(Long.parseLong(times[0])+newTime);
        play._times = Util.formatItems(times, "#");
        DbOps.savePlayTimes(getContentResolver(), play._id, play._times);
    }

    public void hideAddScoreButton() {
        if(null != fab) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
            // The anchor is cleared first so the CoordinatorLayout no longer ties the button's
            // position to its anchor view before it is hidden.
            params.setAnchorId(View.NO_ID);
            fab.setLayoutParams(params);
            fab.hide();
        }
    }

    public void showWinner(String status, String winner) {
        // An empty or null winner leaves both status labels as they were.
        if (TextUtils.isEmpty(winner)) {
            return;
        }
        stStatus.setText(status);
        tvStatus.setText(winner);
    }



    public RateGameDialogUtil.OnMoodSelectedListener rateGameListener = new RateGameDialogUtil.OnMoodSelectedListener() {
        @Override
        public void onMoodSelected(int mood) {
            Util.log("mood selected: " + mood);
            ContentValues values = new ContentValues();
            // Writes the chosen mood into column "b" of this play's row, addressed by appending
            // the play id to the table URI.
            values.put("b", mood);
            getContentResolver().update(
                    Uri.withAppendedPath(ScoreProvider.PlayTable.CONTENT_URI,
                            String.valueOf(play._id)), values, null, null);
            play._mood = mood;
            updateMoodView(mood);
        }
    };

    private View.OnClickListener moodClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the rating dialog preset to the play's current mood. The result is handled by
            // rateGameListener.
            new RateGameDialogUtil(InPlayActivity.this, play._mood)
                    .setOnMoodSelectedListener(rateGameListener);
        }
    };

    public void toggleMoodSelector(boolean on) {
        if (on) {
            // The mood row responds to taps only while enabled. Passing false removes the
            // listener.
            llMood.setOnClickListener(moodClickListener);
        } else {
            llMood.setOnClickListener(null);
        }
    }

    public PlayModel getPlay() {
        return play;
    }

    public RecyclerView getCurrentScoresView() {
        return rvCurrentScores;
    }

    private void prepareToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(DbOps.getGameName(this, play._gameId));

        if (play._gameId == Util.TYPE_CARROMS) {
            // For carroms, two entries in play._players mean singles and any other count means
            // doubles. The number label is then blanked.
            if (Util.parseItems(-1, play._players, "#").length == 2) {
                ((TextView) findViewById(R.id.tv_no_of_players)).setText(R.string.singles);
            } else {
                ((TextView) findViewById(R.id.tv_no_of_players)).setText(R.string.doubles);
            }
            ((TextView) findViewById(R.id.st_no_of_players)).setText("");
        } else {
            ((TextView) findViewById(R.id.tv_no_of_players)).setText(String.valueOf(
                    Util.parseItems(-1, play._players, "#").length));
        }

        ((TextView) findViewById(R.id.tv_target_score)).setText(
                Util.parseItems(-1, play._conditions, "#")[Util.INDEX_TARGET]);
    }

    private void prepareContent() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        switch (play._gameId) {
            case Util.TYPE_RUMMY:
            case Util.TYPE_CARROMS:
                // Only rummy and carroms get a fragment. For any other id an empty transaction is
                // committed and the content area stays empty.
                ft.replace(R.id.fl_in_play_content, new InPlayFragment());
                break;
        }
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The result must be set before finish(), or the caller will not receive it.
                getIntentForResult();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        getIntentForResult();
        super.onBackPressed();
    }

    /** returns the play id in the result intent */
    private void getIntentForResult() {
        Intent intent = getIntent();
        // The launching intent is reused as the result, with the same play id written back and
        // RESULT_OK.
        intent.putExtra(EXTRA_PLAY_ID, playId);
        Util.log("InPlayActivity::play id: " + playId);
        setResult(RESULT_OK, intent);
    }

    public void updateMoodView(int mood) {
        Util.log("mood selected: " + mood);
        // Each mood value maps to its own text color, icon and label resources.
        int color = Util.getColor(this, Util.getTextColorResForMood(mood));
        ivMood.setImageResource(Util.getMoodResId(mood));
        tvMood.setText(Util.getMoodTextResId(mood));
        tvMood.setTextColor(color);
    }

    public interface OnAddScoreClicked {
        public void onAddScoreClick();
    }
}
