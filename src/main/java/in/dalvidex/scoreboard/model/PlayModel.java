package in.dalvidex.scoreboard.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import in.dalvidex.scoreboard.util.Util;

/**
 * <p>Model class representing the logical data for a Game play, which can help during
 * saving and retrieving the game play status. Also helps during player ranking of a
 * particular game</p>
 *
 */
public class PlayModel extends BaseModel implements Parcelable {

    public String _winner;
    public int _mood;
    public String _players;
    public int _gameId;
    public String _conditions;
    public String _scores;
    public String _times;
    public int _status;
    public String _wonLost;
    public String _highLow;
    public String _referee;
    public String _checkSum;

    //Use this class while creating the instance of the class from Parcel.
    public static final Creator<PlayModel> CREATOR = new Creator<PlayModel>() {
        @Override
        public PlayModel createFromParcel(Parcel in) {
            return new PlayModel(in);
        }

        @Override
        public PlayModel[] newArray(int size) {
            return new PlayModel[size];
        }
    };

    public PlayModel() {
        _winner = "-";
        _mood = Util.MOOD_AVG;
        _players = "";
        _gameId = -1;
        _conditions = "";
        _scores = "";
        _times = "";
        _status = -1;
        _wonLost = "";
        _highLow = "";
        _referee = "";
        _checkSum = "";
    }

    /**
     * <p>Returns the PlayModel from the current cursor position</p>
     *
     * @param c Cursor with the data
     * @param gameId - Game id to set on the model.
     */
    public static PlayModel get(Cursor c, int gameId) {
        PlayModel playModel = new PlayModel();
        playModel._id = c.getInt(c.getColumnIndex("_id"));
        playModel._winner = c.getString(c.getColumnIndex("a"));
        playModel._mood = c.getInt(c.getColumnIndex("b"));
        playModel._gameId = gameId;
        playModel._status = c.getInt(c.getColumnIndex("d"));
        playModel._players = c.getString(c.getColumnIndex("e"));
        playModel._conditions = c.getString(c.getColumnIndex("f"));
        playModel._scores = c.getString(c.getColumnIndex("g"));
        playModel._times = c.getString(c.getColumnIndex("h"));
        playModel._wonLost = c.getString(c.getColumnIndex("i"));
        playModel._highLow = c.getString(c.getColumnIndex("j"));
        playModel._referee = c.getString(c.getColumnIndex("k"));
        playModel._checkSum = c.getString(c.getColumnIndex("l"));
        return playModel;
    }

    public static PlayModel get(Cursor c) {
        int gameId = c.getInt(c.getColumnIndex("c"));
        return PlayModel.get(c, gameId);
    }

    //helper method to parse the players score and return an array of Int scores.
    public static int[] parsePlayerScores(String scores) {
        int[] scoreArray = null;

        if (!TextUtils.isEmpty(scores)) {
            String[] temp = scores.split("#");
            scoreArray = new int[temp.length];
            //parse the integer
            for (int i = 0; i < scoreArray.length; i++)
                scoreArray[i] = Integer.parseInt(temp[i]);
        }

        return scoreArray;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    //Read in the same order as written in writeToParcel().
    public PlayModel(Parcel in) {
        _id = in.readInt();
        _winner = in.readString();
        _mood = in.readInt();
        _gameId = in.readInt();
        _status = in.readInt();
        _players = in.readString();
        _conditions = in.readString();
        _scores = in.readString();
        _times = in.readString();
        _wonLost = in.readString();
        _highLow = in.readString();
        _referee = in.readString();
        _checkSum = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_id);
        dest.writeString(_winner);
        dest.writeInt(_mood);
        dest.writeInt(_gameId);
        dest.writeInt(_status);
        dest.writeString(_players);
        dest.writeString(_conditions);
        dest.writeString(_scores);
        dest.writeString(_times);
        dest.writeString(_wonLost);
        dest.writeString(_highLow);
        dest.writeString(_referee);
        dest.writeString(_checkSum);
    }

    //pretty formatting of the data, helpful while logging.
    @Override
    public String toString() {
        return spaceFormat("PlayId: ", _id)
                + spaceFormat("Winner: ", _winner)
                + spaceFormat("Mood: ", _mood)
                + spaceFormat("Type: ", _gameId)
                + spaceFormat("Status: ", _status)
                + spaceFormat("Players: ", _players)
                + spaceFormat("Condition: ", _conditions)
                + spaceFormat("Scores: ", _scores)
                + spaceFormat("Times: ", _times)
                + spaceFormat("WonLost: ", _wonLost)
                + spaceFormat("HighLow: ", _highLow)
                + spaceFormat("Referee: ", _referee)
                + spaceFormat("Checksum: ", _checkSum);
    }

    private String spaceFormat(String arg, Object value) {
        return String.format("\n%-15s", arg) + value;
    }
}
