package in.dalvidex.scoreboard.model;

import in.dalvidex.scoreboard.util.Util;

/**
 * <p>Model related to showing the current score status during game play.</p>
 *
 */
public class CurrentScoresModel {

    public int _playerId;
    public int _gender;
    public String _playerName;
    public int _score;
    public String _wonLost;
    public String _highLow;

    public CurrentScoresModel(int id, int gender, String playerName, int score, String wonLost, String highLow) {
        this._playerId = id;
        this._gender = gender;
        this._playerName = playerName;
        this._score = score;
        this._wonLost = wonLost;
        this._highLow = highLow;
    }

    //convert empty statistics to 0 values for formatting.
    public static String convertEmptyToStat(String stats) {
        return Util.isEmpty(stats) ? "0/0" : stats;
    }
}
