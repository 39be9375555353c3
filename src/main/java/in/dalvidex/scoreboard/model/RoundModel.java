package in.dalvidex.scoreboard.model;

import android.database.Cursor;

/**
 * <p>Model class representing the logical data for a particular Round.</p>
 *
 */
public class RoundModel extends BaseModel {

	//PLAY-Foreign Key
	public int _playId;
	public String _winner;
	public String _scores;
	public String _times;
	public String _checkSum;

	/**
	 * <p>Returns the RoundModel from the current cursor position</p>
	 * @param c Cursor with the data
	 */
	public static RoundModel get(Cursor c) {
		RoundModel roundModel = new RoundModel();
		roundModel._id = c.getInt(c.getColumnIndex("_id"));
		roundModel._playId = c.getInt(c.getColumnIndex("a"));
		roundModel._winner = c.getString(c.getColumnIndex("b"));
		roundModel._scores = c.getString(c.getColumnIndex("c"));
		roundModel._times = c.getString(c.getColumnIndex("d"));
		roundModel._checkSum = c.getString(c.getColumnIndex("e"));
		return roundModel;
	}
}
