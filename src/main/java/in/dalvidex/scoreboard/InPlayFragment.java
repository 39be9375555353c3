/*
 * Runs one match in progress: it builds a table of past rounds and a sorted list of running totals
 * from the stored play, then applies each new round that a score pick dialog hands back. The host
 * InPlayActivity supplies the play and the totals list view, and it receives add-score clicks and
 * the calls for timer, mood and winner. Each picked round is drawn as a row and stored as a round
 * record with its start and end times. The round is then added into play._scores, folded into each
 * entry's won/lost and high/low stats, and written back to the play record. Scores, player ids and
 * conditions travel as '#'-joined strings, and stats as '/'-joined pairs. A winner check after
 * each round ends the play and opens a rating dialog.
 */
package in.dalvidex.scoreboard;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import in.dalvidex.scoreboard.adapter.CurrentScoresAdapter;
import in.dalvidex.scoreboard.db.DbOps;
import in.dalvidex.scoreboard.db.ScoreProvider;
import in.dalvidex.scoreboard.model.CurrentScoresModel;
import in.dalvidex.scoreboard.model.PlayModel;
import in.dalvidex.scoreboard.model.PlayerModel;
import in.dalvidex.scoreboard.model.RoundModel;
import in.dalvidex.scoreboard.util.Util;
import in.dalvidex.scoreboard.view.RoundTableLayout;
import in.dalvidex.scoreboard.view.RummyScorePickDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InPlayFragment extends Fragment
        implements InPlayActivity.OnAddScoreClicked {

    /**
     * Set in onAttach by casting the context, so the fragment only works inside InPlayActivity;
     * any other host throws ClassCastException.
     */
    private InPlayActivity activity;
    private View emptyView;
    private RoundTableLayout tlAllScores;
    private RecyclerView rvCurrentScores;
    /**
     * One entry per table column, either each player or each team in a doubles carrom game; kept
     * sorted by score and handed to the adapter as its item list.
     */
    private List<CurrentScoresModel> currentScoresList = new ArrayList<>();

    private PlayModel play;
    /**
     * Column titles of the round table; its length sets how many score slots each round and each
     * total has.
     */
    private String[] tableHeaderNames;
    /**
     * True only for a four-player carrom play, where columns and totals belong to the teams of
     * players 0+1 and 2+3.
     */
    private boolean isDoublesGame = false;
    /**
     * startTime is where the next round begins: the end time of the last stored round, or the load
     * time if there is none.
     */
    private long startTime, endTime;

    /**
     * Receives each round from the score pick dialogs; a round with empty scores is ignored.
     */
    private OnScoresPickedListener scoresAdded = new OnScoresPickedListener() {
        @Override
        public void onScoresPicked(RoundModel round) {
            String scores = round._scores;
            if (TextUtils.isEmpty(scores))
                return;

            if (emptyView.getVisibility() == View.VISIBLE)
                emptyView.setVisibility(View.GONE);

            Util.log("Scores: " + scores);
            // The child count includes the header row, so with the header plus an even number of
            // rounds the count is odd and the new row is striped, matching the stripe loadPlay
            // gives rows at even cursor positions.
            boolean zebraStripe = (tlAllScores.getChildCount() % 2 == 1);
            tlAllScores.addRoundRow(Util.parseItems(-1, scores, "#"), zebraStripe);
            endTime = System.currentTimeMillis();
            // Times are stored as 'start#end' in milliseconds.
            round._times = Util.formatItems(new String[]{String.valueOf(startTime), String.valueOf(endTime)}, "#");
            startTime = endTime;    // last round end time is next round start time

            // save round to round table
            saveToRoundTable(round);

            // Filling zeros is needed so the parse below yields one numeric total per column for
            // the sum.
            if (TextUtils.isEmpty(play._scores)) {  // if this is the first round
                String[] dummyScores = new String[tableHeaderNames.length];
                for (int i = 0; i < dummyScores.length; i++) {
                    dummyScores[i] = "0";
                }
                play._scores = Util.formatItems(dummyScores, "#");  // make all current total scores "0"
            }

            String[] roundScores = Util.parseItems(-1, scores, "#");
            String[] currentTotal = Util.parseItems(-1, play._scores, "#");
            // Example: totals '30#40#5' and round '10#-#25' give '40#40#30'; the middle player
            // dropped, so '-' leaves that total as it was. The round and the totals must have the
            // same number of slots.
            for (int i = 0; i < currentTotal.length; i++) {
                if ("-".equals(roundScores[i]))
                    continue;   // skip if player dropped in round
                currentTotal[i] = String.valueOf(Integer.valueOf(currentTotal[i])
                        + Integer.valueOf(roundScores[i]));
            }
            play._scores = Util.formatItems(currentTotal, "#");

            // update current totals in list
            updateCurrentScores(roundScores);

            // if game is over, update db tables
            String winner = getWinner();
            // A winner ends the play: adding and mood changes are turned off, the timer stops, the
            // status becomes finished and the play row is marked over before the rating dialog
            // opens.
            if (!Util.isEmpty(winner)) {
                activity.hideAddScoreButton();
                activity.toggleMoodSelector(false);
                activity.stopTimer(true);

                play._winner = winner;
                // play._winner may hold two '#'-joined ids for a doubles team, so the names are
                // joined with ' / '.
                String winnerName = Util.formatItems(PlayerModel.getName(getContext(), play._winner), " / ");
                activity.showWinner(getString(R.string.won_by), winnerName);
                play._status = Util.STATUS_FINISHED;
                DbOps.makePlayOver(getContext().getContentResolver(), play._id, play._winner);

                new RateGameDialogUtil(getContext(), play._mood)
                        .setOnMoodSelectedListener(activity.rateGameListener);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (InPlayActivity) context;
        // Registers as the add-score handler so the activity's button reaches onAddScoreClick.
        activity.setOnAddScoreClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_in_play, container, false);
        BaseApplication.loadFonts(content);

        // The totals list lives in the activity layout, not in this fragment's view.
        rvCurrentScores = activity.getCurrentScoresView();
        tlAllScores = content.findViewById(R.id.tl_all_scores);
        emptyView = content.findViewById(R.id.tv_empty_view);
        // loadPlay uses the views found above, so they must be set first.
        loadPlay();
        return content;
    }

    /**
     * Sets the header state on every start: a decided play shows its winner, and a started play
     * shows in-progress with the mood selector enabled; for other statuses only the mood view is
     * updated.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Check for game over
        if (!Util.isEmpty(getWinner())) {
            activity.hideAddScoreButton();
            activity.toggleMoodSelector(false);

            String winnerName = Util.formatItems(PlayerModel.getName(getContext(), play._winner), " / ");
            activity.showWinner(getString(R.string.won_by), winnerName);
        } else if (play._status == Util.STATUS_STARTED) {
            activity.toggleMoodSelector(true);
            activity.showWinner(getString(R.string.status), getString(R.string.in_progress));
        }

        activity.updateMoodView(play._mood);
    }

    /**
     * Reads the play from the activity, then builds the header row, the totals list and one table
     * row per stored round; finishes the activity when no player names are found.
     */
    private void loadPlay() {
        play = activity.getPlay();

        String[] playerNames = DbOps.getPlayerNames(getContext(), play._players);
        if (playerNames == null || playerNames.length == 0) {
            activity.finish();  // unable to get players
            return;
        }
        // Ids are parsed to as many slots as there are names, so ids and names line up by index.
        String[] playerIds = Util.parseItems(playerNames.length, play._players, "#");

        Util.log("play scores: " + play._scores);

        // Carrom with four players becomes two team columns such as 'A / B' and 'C / D'; every
        // other case uses one column per player.
        if (play._gameId == Util.TYPE_RUMMY)
            tableHeaderNames = playerNames;
        else if (play._gameId == Util.TYPE_CARROMS) {
            if (playerNames.length == 4) {
                isDoublesGame = true;
                tableHeaderNames = new String[]{
                        Util.formatItems(new String[]{playerNames[0], playerNames[1]}, " / "),
                        Util.formatItems(new String[]{playerNames[2], playerNames[3]}, " / "),
                };
            } else
                tableHeaderNames = playerNames;
        } else
            tableHeaderNames = playerNames;

        tlAllScores.addHeaderRow(tableHeaderNames);

        // A play with no stored totals starts every column at zero.
        int[] playScores = PlayModel.parsePlayerScores(play._scores);
        if (playScores == null || playScores.length == 0)
            playScores = new int[tableHeaderNames.length];
        // Stats are parsed to one slot per column so they index like tableHeaderNames.
        String[] wonLostList = Util.parseItems(tableHeaderNames.length, play._wonLost, "#");
        String[] highLowList = Util.parseItems(tableHeaderNames.length, play._highLow, "#");

        CurrentScoresAdapter adapter = new CurrentScoresAdapter();
        rvCurrentScores.setAdapter(adapter);

        if (isDoublesGame) {
            // Team entries take the ids of players 0 and 2, and updateCurrentScores picks the same
            // two ids to match round scores to teams, so both places must stay in step.
            CurrentScoresModel team1 = new CurrentScoresModel(
                    Integer.parseInt(playerIds[0]),
                    Util.GENDER_GROUP,
                    tableHeaderNames[0],
                    playScores[0],
                    CurrentScoresModel.convertEmptyToStat(wonLostList[0]),
                    CurrentScoresModel.convertEmptyToStat(highLowList[0]));
            currentScoresList.add(team1);
            adapter.addItem(team1);
            adapter.notifyItemInserted(currentScoresList.size() - 1);

            CurrentScoresModel team2 = new CurrentScoresModel(
                    Integer.parseInt(playerIds[2]),
                    Util.GENDER_GROUP,
                    tableHeaderNames[1],
                    playScores[1],
                    CurrentScoresModel.convertEmptyToStat(wonLostList[1]),
                    CurrentScoresModel.convertEmptyToStat(highLowList[1]));
            currentScoresList.add(team2);
            adapter.addItem(team2);
            adapter.notifyItemInserted(currentScoresList.size() - 1);
        } else {
            int[] genders = DbOps.getPlayerGenders(getContext(), play._players);

            // prepare current scores list
            for (int i = 0; i < tableHeaderNames.length; i++) {
                CurrentScoresModel player = new CurrentScoresModel(
                        Integer.parseInt(playerIds[i]),
                        genders[i],
                        playerNames[i],
                        playScores[i],
                        CurrentScoresModel.convertEmptyToStat(wonLostList[i]),
                        CurrentScoresModel.convertEmptyToStat(highLowList[i]));
                currentScoresList.add(player);
                adapter.addItem(player);
                adapter.notifyItemInserted(currentScoresList.size() - 1);
            }
        }

        // Rummy ranks the lowest total first and other games the highest first; the adapter is
        // then refilled in sorted order because the items were first added unsorted.
        if (play._gameId == Util.TYPE_RUMMY)
            Collections.sort(currentScoresList, new AscendingSortComparator());
        else
            Collections.sort(currentScoresList, new DescendingSortComparator());

        adapter.clearItems();
        adapter.addItems(currentScoresList);
        adapter.notifyDataSetChanged();

        Cursor data = DbOps.getRoundCursorForPlayId(getContext(), play._id);
        if (data != null && data.getCount() > 0) {
            emptyView.setVisibility(View.GONE);
            while (data.moveToNext()) {
                RoundModel round = RoundModel.get(data);
                String[] scores = Util.parseItems(tableHeaderNames.length, round._scores, "#");
                // Cursor position 0 is the first round and is drawn striped, matching the rule
                // onScoresPicked uses for new rows.
                boolean zebraStripe = (data.getPosition() % 2 == 0);
                tlAllScores.addRoundRow(scores, zebraStripe);
                String[] times = Util.parseItems(2, round._times, "#");
                // Each stored round's end time overwrites startTime, so after the loop it holds
                // the end of the last round.
                startTime = Long.parseLong(times[1]);
            }
        }
        // With no stored rounds startTime keeps its zero default; the current time is used when
        // Util.isEmpty counts it as empty.
        if (Util.isEmpty(startTime))
            startTime = System.currentTimeMillis();

        if (data != null)
            data.close();
    }

    /**
     * Opens the game's score pick dialog with scoresAdded as its callback, then calls
     * stopTimer(false); closing the dialog resumes the timer. Does nothing when detached. Only
     * rummy and carrom have a dialog, so for other games only the timer call runs.
     */
    @Override
    public void onAddScoreClick() {
        // show score pick dialog
        if (getContext() == null)
            return;
        if (play._gameId == Util.TYPE_RUMMY) {
            // The rummy dialog gets the current totals as play._scores, besides the conditions and
            // column names.
            RummyScorePickDialog gsd = new RummyScorePickDialog(getContext(),
                    play._conditions,
                    tableHeaderNames,
                    play._scores);
            gsd.setOnScoresAddedListener(scoresAdded);
            // Only an explicit action in the dialog closes it.
            gsd.setCanceledOnTouchOutside(false);
            gsd.show();
            gsd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    activity.resumeTimer();
                }
            });
        } else if (play._gameId == Util.TYPE_CARROMS) {
            // The carrom dialog works from the '#'-joined player ids rather than the column names.
            CarromScorePickDialogUtil scorePickDialog = new CarromScorePickDialogUtil(getContext(),
                    play._players,
                    play._conditions);
            scorePickDialog.setOnScoresAddedListener(scoresAdded);
            scorePickDialog.setOnScorePickDismissListener(new CarromScorePickDialogUtil.OnScorePickDismissListener() {
                @Override
                public void onDismiss() {
                    activity.resumeTimer();
                }
            });
        }

        activity.stopTimer(false);
    }

    /**
     * Adds one round to the matching entries' scores and stats, re-sorts the list, refreshes the
     * adapter and writes totals and stats to the play row. roundScores is indexed like the
     * columns, so for doubles the player ids are cut down to the two team ids.
     */
    private void updateCurrentScores(String[] roundScores) {
        String[] players = Util.parseItems(-1, play._players, "#");
        if (isDoublesGame) {
            players = new String[]{players[0], players[2]};
        }
        String[] wonLostList = new String[players.length];
        String[] highLowList = new String[players.length];
        for (int i = 0; i < players.length; i++) {
            for (CurrentScoresModel matchingPlayer : currentScoresList) {
                if (Integer.parseInt(players[i]) != matchingPlayer._playerId)
                    continue;
                // A dropped entry keeps its stats but still fills its slot, so the lists written
                // to the play row have no gaps.
                if ("-".equals(roundScores[i])) {
                    // Dropped
                    wonLostList[i] = matchingPlayer._wonLost;
                    highLowList[i] = matchingPlayer._highLow;
                    continue;
                }
                int roundScore = Integer.parseInt(roundScores[i]);
                matchingPlayer._score += roundScore;
                String[] wonLost = Util.parseItems(2, matchingPlayer._wonLost, "/");
                // A zero round counts as a win in rummy and as a loss in carrom; any other score
                // counts the other way. Example: a rummy entry at '3/5' with a round of 0 becomes
                // '4/5'.
                if (roundScore == 0) {
                    if (play._gameId == Util.TYPE_RUMMY)
                        wonLost[0] = String.valueOf(Integer.parseInt(wonLost[0]) + 1);  // rummy won
                    else
                        wonLost[1] = String.valueOf(Integer.parseInt(wonLost[1]) + 1);  // carrom lost
                } else {
                    if (play._gameId == Util.TYPE_RUMMY)
                        wonLost[1] = String.valueOf(Integer.parseInt(wonLost[1]) + 1);    // rummy lost
                    else
                        wonLost[0] = String.valueOf(Integer.parseInt(wonLost[0]) + 1);  // carrom won
                }
                matchingPlayer._wonLost = Util.formatItems(wonLost, "/");
                wonLostList[i] = matchingPlayer._wonLost;

                // A low of 0 means no low yet, and zero rounds never set it. Example: '30/12' with
                // a round of 5 becomes '30/5', with 45 becomes '45/12', and with 0 stays '30/12'.
                String[] highLow = Util.parseItems(2, matchingPlayer._highLow, "/");
                int high = Integer.valueOf(highLow[0]);
                int low = Integer.valueOf(highLow[1]);
                if (roundScore > high)
                    high = roundScore;
                if (roundScore != 0 && (low == 0 || roundScore < low))
                    low = roundScore;
                highLow[0] = String.valueOf(high);
                highLow[1] = String.valueOf(low);
                matchingPlayer._highLow = Util.formatItems(highLow, "/");
                highLowList[i] = matchingPlayer._highLow;

                // Each id is handled by the first matching entry only.
                break;
            }
        }
        // Re-sorting after every round keeps the leader at the top of the list.
        if (play._gameId == Util.TYPE_RUMMY)
            Collections.sort(currentScoresList, new AscendingSortComparator());
        else
            Collections.sort(currentScoresList, new DescendingSortComparator());

        CurrentScoresAdapter adapter = (CurrentScoresAdapter) rvCurrentScores.getAdapter();
        adapter.setItems(currentScoresList);
        adapter.notifyDataSetChanged();
        updatePlayTableScores(wonLostList, highLowList);
    }

    /**
     * Highest score first; used for every game but rummy.
     */
    class DescendingSortComparator implements Comparator<CurrentScoresModel> {
        @Override
        public int compare(CurrentScoresModel o1, CurrentScoresModel o2) {
            return o1._score > o2._score ? -1 : o1._score == o2._score ? 0 : 1;
        }
    }

    /**
     * Lowest score first; used for rummy.
     */
    class AscendingSortComparator implements Comparator<CurrentScoresModel> {
        @Override
        public int compare(CurrentScoresModel o1, CurrentScoresModel o2) {
            return o1._score < o2._score ? -1 : o1._score == o2._score ? 0 : 1;
        }
    }

    /**
     * Checks play._scores against the target in the conditions. Rummy has a winner only when
     * exactly one player is still below the target; for example, target 101 with totals 120, 130
     * and 50 gives the third player. In carrom the first column at or above the target wins, so on
     * a tie the earliest index wins. Returns '-' when no winner is decided, otherwise a player id
     * or, for doubles, two '#'-joined ids.
     */
    private String getWinner() {
        String scoreString = play._scores;
        String[] scores = Util.parseItems(-1, scoreString, "#");
        if (scores == null)
            return "-";
        String[] conditions = Util.parseItems(-1, play._conditions, "#");
        int maxScore = Integer.parseInt(conditions[Util.INDEX_TARGET]);
        int lastPlayer = -1;
        String[] players = Util.parseItems(-1, play._players, "#");
        if (play._gameId == Util.TYPE_RUMMY) {
            int lastPlayerCounter = 0;
            for (int i = 0; i < scores.length; i++) {
                if (Integer.parseInt(scores[i]) < maxScore) {
                    // last one to go below maxScore
                    lastPlayerCounter++;
                    lastPlayer = i;
                }
            }
            return lastPlayerCounter == 1 ? players[lastPlayer] : "-";
        } else { // Carrom
            int firstToMaxScoreIndex = -1;
            for (int i = 0; i < scores.length; i++) {
                if (Integer.parseInt(scores[i]) >= maxScore) {
                    // first one to reach maxScore
                    firstToMaxScoreIndex = i;
                    break;
                }
            }
            if (isDoublesGame) {
                // for doubles, team 2 means index 1, team 1 means index 0
                if (firstToMaxScoreIndex == 1) {
                    // team 2 won
                    return Util.formatItems(new String[]{players[2], players[3]}, "#");
                } else if (firstToMaxScoreIndex == 0) {
                    // team 1 won
                    return Util.formatItems(new String[]{players[0], players[1]}, "#");
                }
                return "-";
            } else
                return firstToMaxScoreIndex != -1 ? players[firstToMaxScoreIndex] : "-";
        }
    }

    /**
     * Writes the running totals to column 'g' and the '#'-joined won/lost and high/low lists to
     * 'i' and 'j' of this play's row, addressed by appending its id to the play table URI.
     */
    private void updatePlayTableScores(String[] wonLostList, String[] highLowList) {
        ContentValues update = new ContentValues();
        update.put("g", play._scores);
        update.put("i", Util.formatItems(wonLostList, "#"));
        update.put("j", Util.formatItems(highLowList, "#"));
        Uri update2play = Uri.withAppendedPath(ScoreProvider.PlayTable.CONTENT_URI, String.valueOf(play._id));
        getContext().getContentResolver().update(update2play, update, null, null);
    }

    /**
     * Inserts the round under play id column 'a'; column 'b' is set only when the round has a
     * winner.
     */
    private void saveToRoundTable(RoundModel round) {
        ContentValues insert = new ContentValues();
        insert.put("a", play._id);
        if (!Util.isEmpty(round._winner))
            insert.put("b", round._winner);
        insert.put("c", round._scores);
        insert.put("d", round._times);
        getContext().getContentResolver().insert(ScoreProvider.RoundTable.CONTENT_URI, insert);
    }
}
