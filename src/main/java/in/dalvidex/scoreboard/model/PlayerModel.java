/*
 * Maps player rows between the ScoreProvider player table and this model: get reads a cursor row,
 * getName and getGender look players up by id through the content resolver, and save2Db inserts or
 * updates a player's name and gender. Lookups open one cursor per id and close it before moving
 * on.
 */
package in.dalvidex.scoreboard.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import in.dalvidex.scoreboard.db.ScoreProvider;
import in.dalvidex.scoreboard.util.Util;

/**
 * <p>Model class representing the logical data for a Player</p>
 *
 */
public class PlayerModel extends BaseModel {

	public String _name;
	public int _gender;
	public String _image;
	public long _createdOn;
	public String _checkSum;

    public static PlayerModel get(Cursor c) {
		PlayerModel playerModel = new PlayerModel();
		playerModel._id = c.getInt(c
				.getColumnIndex("_id"));
		playerModel._name = c.getString(c
				.getColumnIndex("a"));
		playerModel._gender = c.getInt(c
				.getColumnIndex("b"));
		playerModel._image = c.getString(c
				.getColumnIndex("d"));
		playerModel._createdOn = c.getLong(c
				.getColumnIndex("e"));
		playerModel._checkSum = c.getString(c
				.getColumnIndex("f"));
		return playerModel;
	}

	public static String[] getName(Context context, String playerIds) {

		// Empty input gives a one-element array holding null rather than an empty array.
		if (Util.isEmpty(playerIds))
			return new String[1];

		String ids[] = Util.parseItems(-1, playerIds, "#");
		String[] names = new String[ids.length];

		for (int i = 0; i < names.length; i++) {

			String item = ids[i];
			// The id text is placed straight into the selection string, so each entry must be
			// plain number text.
			Cursor c = context.getContentResolver().query(
					ScoreProvider.PlayerTable.CONTENT_URI,
					new String[]{"_id", "a"}, "_id = " + item, null, null);

			// When no row matches an id, that slot of names stays null.
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				names[i] = c.getString(c
						.getColumnIndex("a"));
			}
			if (c != null)
				c.close();
		}

		return names;
	}

	public static int getGender(Context context, int playerId) {
		int gender = -1;

		// -1 returns the -1 default without a query; a missing row also leaves -1.
		if (playerId == -1) {
			return gender;
		}

		Cursor c = context.getContentResolver().query(
				ScoreProvider.PlayerTable.CONTENT_URI,
				new String[]{"_id", "b"},
				"_id = " + playerId, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				gender = c.getInt(c
						.getColumnIndex("b"));
			}
			c.close();
		}

		return gender;
	}

	public static int save2Db(ContentResolver resolver, PlayerModel playerModel, boolean isAdd) {
		int id = -1;

		// A null model or an empty name returns -1 and writes nothing.
		if (playerModel == null || TextUtils.isEmpty(playerModel._name))
			return id;

		ContentValues cv = new ContentValues();
		cv.put("a", playerModel._name);
		cv.put("b", playerModel._gender);

		if (isAdd) {
			// Creation time is set only on insert, so an edit keeps the stored value.
			cv.put("e", System.currentTimeMillis());
			//insert the cv to the db.
			Uri u = resolver.insert(ScoreProvider.PlayerTable.CONTENT_URI, cv);
			Util.log("save2Db()::uri: " + u.toString());
			// The new row id comes from the last path segment of the returned URI, for example a
			// URI ending in /12 gives 12.
			id = Integer.parseInt(u.getLastPathSegment());
		} else {
			// On update the model's own id is returned whether or not a row matched.
			id = playerModel._id;
			Util.log("edit: id: " + id);
			resolver.update(ScoreProvider.PlayerTable.CONTENT_URI, cv,
					"_id = " + playerModel._id, null);
		}

		return id;
	}
}
