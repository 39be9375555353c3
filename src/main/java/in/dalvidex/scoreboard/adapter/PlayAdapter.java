/*
 * Binds recorded plays to list rows that show the matchup line, start time, elapsed duration, mood
 * colours, a status icon, a per-game score layout and the winner. onBindViewHolder loads names
 * through DbOps and splits the '#'-joined time and score strings through Util. It then hands the
 * names and scores to prepareRummyPlayerViews for the vertical layout or to prepareScoresForBdm
 * for the horizontal one. One adapter-wide currentClickedPos marks which row has its option strip
 * open. Taps on a row or on its scroll area change it and rebind every row, while edit and delete
 * taps pass the play to an optional listener.
 */
package in.dalvidex.scoreboard.adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import in.dalvidex.scoreboard.BaseApplication;
import in.dalvidex.scoreboard.R;
import in.dalvidex.scoreboard.db.DbOps;
import in.dalvidex.scoreboard.model.PlayModel;
import in.dalvidex.scoreboard.model.PlayerModel;
import in.dalvidex.scoreboard.util.Util;

import java.util.concurrent.TimeUnit;

public class PlayAdapter extends BaseRecyclerAdapter<PlayModel, PlayAdapter.PlayItemHolder> {

    /**
     * One minute and one hour in milliseconds; getTimeDuration uses them as the upper bounds of
     * its seconds-only and minutes-and-seconds formats.
     */
    private static final long MILLIS_MINUTE_1 = 60000;

    private static final long MILLIS_MINUTE_60 = 3600000;

    /**
     * Adapter position whose option strip should be open, or -1 for none; it is shared by every
     * holder, so opening one row closes any other on the next full rebind.
     */
    private int currentClickedPos = -1;

    /**
     * Kept for inflating rows, loading player names from the database and resolving colours.
     */
    private Context context;

    /**
     * Optional receiver of edit and delete taps; while it is null those taps only close the strip.
     */
    private OnOptionItemClickedListener listener;

    public PlayAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setOnOptionClickedListener(OnOptionItemClickedListener listener) {
        this.listener = listener;
    }

    @Override
    public PlayItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent without attaching, so RecyclerView can add the row itself; fonts
        // are applied once per new holder, not on every bind.
        View view = LayoutInflater.from(context).inflate(R.layout.item_play, parent, false);
        BaseApplication.loadFonts(view);
        return new PlayItemHolder(view);
    }

    @Override
    public void onBindViewHolder(PlayItemHolder holder, int position) {
        PlayModel model = items.get(position);
        // A null entry leaves the recycled row showing whatever it was last bound with.
        if (model == null) {
            return;
        }
        String[] playerNames = DbOps.getPlayerNames(context, model._players);
        String playerNamePlaceholder;

        // Carroms pairs names 0 and 1 against 2 and 3, while badminton and tennis pair 0 with 2
        // against 1 with 3; names A,B,C,D read 'A / B  vs  C / D' for carroms but 'A / C  vs  B /
        // D' for tennis. Any other game or player count joins every name with '  vs  '.
        if (model._gameId == Util.TYPE_CARROMS && playerNames.length == 4) {
            String pair1 = Util.formatItems(new String[]{playerNames[0],playerNames[1]}," / ");
            String pair2 = Util.formatItems(new String[]{playerNames[2],playerNames[3]}, " / ");
            playerNamePlaceholder = Util.formatItems(new String[]{pair1,pair2}, "  vs  ");
        } else if ((model._gameId == Util.TYPE_BADMINTON || model._gameId == Util.TYPE_TENNIS) && playerNames.length == 4){
            String pair1 = Util.formatItems(new String[]{playerNames[0],playerNames[2]}," / ");
            String pair2 = Util.formatItems(new String[]{playerNames[1],playerNames[3]}, " / ");
            playerNamePlaceholder = Util.formatItems(new String[]{pair1,pair2}, "  vs  ");
        } else {
            playerNamePlaceholder = Util.formatItems(playerNames, "  vs  ");
        }

        holder.tvPlayers.setText(playerNamePlaceholder);
        // _times holds a start and an end value separated by '#', and the duration is end minus
        // start; '1000#91000' gives 90000 ms, which getTimeDuration shows as '1m 30s'.
        String[] time = Util.parseItems(2, model._times, "#");
        // Mood sets the text colour of both time labels and the background of the mood area.
        int textColorRes = Util.getTextColorResForMood(model._mood);
        int textColor = Util.getColor(context, textColorRes);
        holder.tvTime.setText(Util.getFormattedTime(Long.valueOf(time[0])));
        long timeDifference = Long.parseLong(time[1]) - Long.parseLong(time[0]);
        holder.tvPlayTime.setText(getTimeDuration(timeDifference));
        holder.rlGameMood.setBackgroundResource(Util.getBgColorResForMood(model._mood));

        holder.tvPlayTime.setTextColor(textColor);
        holder.tvTime.setTextColor(textColor);

        holder.ivMood.setImageResource(Util.getMoodResId(model._mood));
        holder.ivGameStatus.setImageResource(Util.getGameStatusImageRes(model._status));
        String[] scores;
        // Rummy expects one score per player, and carroms expects two team scores. With four
        // players, carroms collapses the names into the same two pairs as the heading, so names
        // and scores line up index for index.
        if (model._gameId == Util.TYPE_RUMMY) {
            scores = Util.parseItems(playerNames.length, model._scores, "#");
        } else if (model._gameId == Util.TYPE_CARROMS) {
            scores = Util.parseItems(2, model._scores, "#");
            if (playerNames.length == 4) {
                String player1 = Util.formatItems(new String[]{playerNames[0], playerNames[1]}, " / ");
                String player2 = Util.formatItems(new String[]{playerNames[2], playerNames[3]}, " / ");
                playerNames = new String[]{player1,player2};
            }
        } else if (model._gameId == Util.TYPE_BADMINTON || model._gameId == Util.TYPE_TENNIS) {
            // Badminton and tennis first parse with a count of -1, then retry with a count of 1 if
            // Util returns null. Four names are collapsed into the same 0/2 and 1/3 pairs as the
            // heading.
            scores = Util.parseItems(-1, model._scores, "#");
            if (scores == null) {
                scores = Util.parseItems(1, model._scores, "#");
            }
            if (playerNames.length == 4) {
                String player1 = Util.formatItems(new String[]{playerNames[0], playerNames[2]}, " / ");
                String player2 = Util.formatItems(new String[]{playerNames[1], playerNames[3]}, " / ");
                playerNames = new String[]{player1,player2};
            }

        } else {
            scores = Util.parseItems(-1, model._scores, "#");
        }

        if (model._gameId == Util.TYPE_RUMMY || model._gameId == Util.TYPE_CARROMS) {
            holder.llScoresHorizontal.setVisibility(View.GONE);
            holder.llScoresVertical.setVisibility(View.VISIBLE);
            prepareRummyPlayerViews(holder.llScores, playerNames, scores);
        } else if (model._gameId == Util.TYPE_BADMINTON || model._gameId == Util.TYPE_TENNIS) {
            holder.llScoresHorizontal.setVisibility(View.VISIBLE);
            holder.llScoresVertical.setVisibility(View.GONE);
            prepareScoresForBdm(holder.llBdmNamesArea, holder.llBdmScoresArea, playerNames, scores);
        }

        // The winner field is resolved to names joined with ' / '; an empty field leaves the
        // result label hidden.
        String winner = "";
        if (!Util.isEmpty(model._winner)) {
            winner = Util.formatItems(PlayerModel.getName(context, model._winner), " / ");
        }
        Util.log("play.winner: " + model._winner);
        Util.log("winner: " + winner);
        if (Util.isEmpty(winner)) {
            holder.tvResult.setVisibility(View.GONE);
        } else {
            holder.tvResult.setVisibility(View.VISIBLE);
            holder.tvResult.setText(winner);
        }

        // If this row is rebound while its strip is already visible, the strip closes and the
        // selection clears. Otherwise it opens, with an info icon for finished plays and an edit
        // icon for the rest. Every non-selected row is forced closed, which also resets recycled
        // holders.
        if (position == currentClickedPos) {
            if (holder.llOptions.isShown()) {
                holder.llOptions.setVisibility(View.GONE);
                currentClickedPos = -1;
            } else {
                holder.llOptions.setVisibility(View.VISIBLE);
                if (model._status == Util.STATUS_FINISHED) {
                    holder.ivEditView.setImageResource(R.drawable.ic_item_info);
                } else {
                    holder.ivEditView.setImageResource(R.drawable.ic_item_edit);
                }
            }
        } else {
            holder.llOptions.setVisibility(View.GONE);
        }
    }

    /**
     * Lets the host read which row is expanded; -1 means none.
     */
    public int getCurrentClickedPos() {
        return currentClickedPos;
    }

    /**
     * Builds one name-and-score row per name, clearing first because holders are reused. scores is
     * read with the same index, so it must be at least as long as playerNames.
     */
    private void prepareRummyPlayerViews(LinearLayout llScores, String[] playerNames, String[] scores) {
        llScores.removeAllViews();
        String player;
        String score;
        for (int i = 0; i < playerNames.length; i++) {
            player = playerNames[i];
            score = scores[i];
            // Inflated with no parent, so layout params on the XML root are not applied and the
            // row takes the LinearLayout defaults when added.
            View root = LayoutInflater.from(context).inflate(R.layout.view_rummy_item_player_details, null);
            BaseApplication.loadFonts(root);
            TextView tvPlayer = root.findViewById(R.id.tv_item_player_name);
            TextView tvScore = root.findViewById(R.id.tv_item_player_score);
            tvPlayer.setText(player);
            tvScore.setText(score);
            llScores.addView(root);
        }

    }


    /**
     * Fills the horizontal layout, and playerNames must hold at least two entries. The first two
     * names go into the fixed left and right header, and each score entry, a 'left/right' pair,
     * becomes its own item built from the names layout. For example, scores ['21/15','18/21'] add
     * two items with left values 21 and 18 and right values 15 and 21.
     */
    private void prepareScoresForBdm(LinearLayout llBdmNames, LinearLayout llScores, String[] playerNames, String[] scores) {

        // Only the score container is cleared; the header texts are simply overwritten.
        llScores.removeAllViews();


        llBdmNames.setVisibility(View.VISIBLE);
        TextView tvBdmNamesLeft = llBdmNames.findViewById(R.id.tv_hsv_left_player);
        TextView tvBdmNamesRight = llBdmNames.findViewById(R.id.tv_hsv_right_player);
        tvBdmNamesLeft.setText(playerNames[0]);
        tvBdmNamesRight.setText(playerNames[1]);

        String[] scoreItems;
        String leftScore;
        String rightScore;
        for (String score : scores) {
            scoreItems = Util.parseItems(2, score, "/");
            leftScore = scoreItems[0];
            rightScore = scoreItems[1];

            LinearLayout llRoot = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_hsv_player_names, null);
            BaseApplication.loadFonts(llRoot);
            // End gravity aligns each score item's content to its trailing edge.
            llRoot.setGravity(Gravity.END);
            TextView tvLeftScore = llRoot.findViewById(R.id.tv_hsv_left_player);
            TextView tvRightScore = llRoot.findViewById(R.id.tv_hsv_right_player);

            tvLeftScore.setText(leftScore);
            tvRightScore.setText(rightScore);

            llScores.addView(llRoot);
        }
    }

    /**
     * Picks one of three formats by size and derives each smaller unit as the remainder after the
     * larger whole units. 3,725,000 ms is 62 whole minutes, so hours are 1, minutes 62 - 60 = 2
     * and seconds 3725 - 3720 = 5, giving '1h 2m 5s'. Anything below 60000, including a negative
     * difference, prints as seconds alone.
     */
    private String getTimeDuration(long milliSeconds) {
        if (milliSeconds < MILLIS_MINUTE_1) {
            return String.format("%d sec", TimeUnit.MILLISECONDS.toSeconds(milliSeconds));
        } else if (milliSeconds < MILLIS_MINUTE_60) {
            return String.format("%dm %ds",
                    TimeUnit.MILLISECONDS.toMinutes(milliSeconds),
                    TimeUnit.MILLISECONDS.toSeconds(milliSeconds) -
                            TimeUnit.MINUTES.toSeconds(
                                    TimeUnit.MILLISECONDS.toMinutes(milliSeconds)
                            )
            );
        } else {
            return String.format("%dh %dm %ds",
                    TimeUnit.MILLISECONDS.toHours(milliSeconds),
                    TimeUnit.MILLISECONDS.toMinutes(milliSeconds) -
                            TimeUnit.HOURS.toMinutes(
                                    TimeUnit.MILLISECONDS.toHours(milliSeconds)
                            ),
                    TimeUnit.MILLISECONDS.toSeconds(milliSeconds) -
                            TimeUnit.MINUTES.toSeconds(
                                    TimeUnit.MILLISECONDS.toMinutes(milliSeconds)
                            )
            );
        }
    }

    /**
     * Looks up the row's child views once per holder and routes row, edit and delete clicks to
     * onClick.
     */
    class PlayItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvTime;
        AppCompatTextView tvPlayers;
        LinearLayout llScoresVertical, llScoresHorizontal;
        HorizontalScrollView hsvScores;
        LinearLayout llScores;

        LinearLayout llBdmNamesArea, llBdmScoresArea;
        TextView tvResult;
        RelativeLayout rlGameMood;
        TextView tvPlayTime;
        ImageView ivMood;
        ImageView ivGameStatus;
        private LinearLayout llOptions;
        private ImageView ivEditView, ivDelete;

        /**
         * A single tap on the horizontal score area toggles currentClickedPos exactly as a row
         * click does and rebinds all rows.
         */
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                int adapterPosition = getAdapterPosition();
                if (currentClickedPos != adapterPosition) {
                    currentClickedPos = adapterPosition;
                } else {
                    currentClickedPos = -1;
                }
                notifyDataSetChanged();
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });

        PlayItemHolder(View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tv_game_time);
            tvPlayers = itemView.findViewById(R.id.tv_player_names);
            llScoresVertical =  itemView.findViewById(R.id.ll_player_scores_vertical);
            llScoresHorizontal = itemView.findViewById(R.id.ll_player_scores_horizontal);
            hsvScores = itemView.findViewById(R.id.hsv_player_scores);
            llScores =  itemView.findViewById(R.id.ll_hsv_player_scores);
            llBdmNamesArea = itemView.findViewById(R.id.ll_hsv_bdm_names);
            llBdmScoresArea = itemView.findViewById(R.id.ll_hsv_bdm_scores);


            tvResult = itemView.findViewById(R.id.tv_match_result);
            rlGameMood = itemView.findViewById(R.id.rl_game_mood);
            tvPlayTime = itemView.findViewById(R.id.tv_play_time);
            ivMood = itemView.findViewById(R.id.iv_mood);
            ivGameStatus = itemView.findViewById(R.id.iv_game_status);


            llOptions = itemView.findViewById(R.id.ll_play_options);
            ivEditView = itemView.findViewById(R.id.iv_edit_view);
            ivDelete = itemView.findViewById(R.id.iv_delete);

            // The row and both option icons share onClick, which tells them apart by view id.
            itemView.setOnClickListener(this);
            ivEditView.setOnClickListener(this);
            ivDelete.setOnClickListener(this);

            // Touches are fed to the detector and then reported as unhandled, so the scroll view
            // still scrolls.
            hsvScores.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    detector.onTouchEvent(motionEvent);
                    return false;
                }
            });
        }

        @Override
        public void onClick(View view) {
            int adapterPosition = getAdapterPosition();
            // The position can be NO_POSITION while an update is pending, so such clicks are
            // dropped before items is indexed.
            if (adapterPosition == RecyclerView.NO_POSITION) return;
            PlayModel play = items.get(adapterPosition);
            switch (view.getId()) {
                // Tapping the row opens this row's strip, or clears the selection if it is already
                // selected; the full rebind closes any other open strip.
                case R.id.cv_play:
                    if (currentClickedPos != adapterPosition) {
                        currentClickedPos = adapterPosition;
                    } else {
                        currentClickedPos = -1;
                    }
                    notifyDataSetChanged();
                    break;

                case R.id.iv_edit_view:
                    if (listener != null) {
                        listener.onEditViewOptionClick(play);
                    }

                    // The strip is hidden directly on this holder and the selection cleared
                    // without a rebind, since this row was the open one.
                    llOptions.setVisibility(View.GONE);
                    currentClickedPos = -1;
                    break;
                case R.id.iv_delete:
                    if (listener != null) {
                        listener.onDeleteOptionClick(play);
                    }

                    llOptions.setVisibility(View.GONE);
                    currentClickedPos = -1;
                    break;
            }
        }
    }


    /**
     * Implemented by the host to act on a play chosen from a row's option strip.
     */
    public interface OnOptionItemClickedListener {
        void onDeleteOptionClick(PlayModel play);
        void onEditViewOptionClick(PlayModel play);
    }
}
