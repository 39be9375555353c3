/*
 * Callback carrying one round picked in a score dialog.
 */
package in.dalvidex.scoreboard;

import in.dalvidex.scoreboard.model.RoundModel;

public interface OnScoresPickedListener {
    void onScoresPicked(RoundModel round);
}
