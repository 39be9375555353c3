/*
 * Represents one game definition and moves it three ways: built from a database cursor row by get,
 * passed between Android components as a Parcel, and printed for logging. The no-argument
 * constructor gives placeholder values that get then overwrites from the row. The Parcel
 * constructor and writeToParcel must list the same fields in the same order and types, since a
 * Parcel carries no field names. CREATOR is what the platform calls to rebuild instances from a
 * Parcel.
 */
package in.dalvidex.scoreboard.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class GameModel extends BaseModel implements Parcelable {

    public int _type;
    public int _order;
    public int _show;
    public String _name;
    public int _icon;
    public String _settingNames;
    public String _settingValues;
    public long _createdOn;
    public String _checkSum;

    //Use this class while creating the instance of the class from Parcel.
    public static final Creator<GameModel> CREATOR = new Creator<GameModel>() {
        @Override
        public GameModel createFromParcel(Parcel in) {
            return new GameModel(in);
        }

        @Override
        public GameModel[] newArray(int size) {
            return new GameModel[size];
        }
    };

    public GameModel() {
        _type = -1;
        _order = -1;
        // _show starts at 1 while the other int fields start at -1.
        _show = 1;
        _name = "";
        _icon = -1;
        _settingNames = "";
        _settingValues = "";
        // With -1L, toString prints a Date one millisecond before the Unix epoch until a real time
        // is set.
        _createdOn = -1L;
        _checkSum = "";
    }

    @Override
    public int describeContents() {
        // 0 means the flattened data holds no file descriptors or other special objects.
        return 0;
    }

    //Read in the same order and exact data types as written in writeToParcel().
    public GameModel(Parcel in) {
        // _id is read first because writeToParcel writes it first; a new field needs the same
        // position in both methods, or every later read gets a shifted value.
        _id = in.readInt();
        _type = in.readInt();
        _order = in.readInt();
        _show = in.readInt();
        _name = in.readString();
        _icon = in.readInt();
        _settingNames = in.readString();
        _settingValues = in.readString();
        _createdOn = in.readLong();
        _checkSum = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_id);
        dest.writeInt(_type);
        dest.writeInt(_order);
        dest.writeInt(_show);
        dest.writeString(_name);
        dest.writeInt(_icon);
        dest.writeString(_settingNames);
        dest.writeString(_settingValues);
        dest.writeLong(_createdOn);
        dest.writeString(_checkSum);
    }

    /**
     * <p>Returns the Game model from the current cursor position</p>
     *
     * @param c Cursor with the data
     * @return game model
     */
    public static GameModel get(Cursor c) {
        GameModel gameModel = new GameModel();
        // getColumnIndex gives -1 for a column absent from the cursor, so the query feeding this
        // must select _id and columns a through i.
        gameModel._id = c.getInt(c.getColumnIndex("_id"));
        gameModel._type = c.getInt(c.getColumnIndex("a"));
        gameModel._order = c.getInt(c.getColumnIndex("b"));
        gameModel._show = c.getInt(c.getColumnIndex("c"));
        gameModel._name = c.getString(c.getColumnIndex("d"));
        gameModel._icon = c.getInt(c.getColumnIndex("e"));
        gameModel._settingNames = c.getString(c.getColumnIndex("f"));
        gameModel._settingValues = c.getString(c.getColumnIndex("g"));
        gameModel._createdOn = c.getLong(c.getColumnIndex("h"));
        gameModel._checkSum = c.getString(c.getColumnIndex("i"));
        return gameModel;
    }

    //pretty formatting of the data, helpful while logging.
    @Override
    public String toString() {
        return spaceFormat("GameId: ", _id)
                + spaceFormat("Type: ", _type)
                + spaceFormat("Order: ", _order)
                + spaceFormat("Show: ", _show)
                + spaceFormat("Name: ", _name)
                + spaceFormat("Icon: ", _icon)
                + spaceFormat("SettingNames: ", _settingNames)
                + spaceFormat("SettingValues: ", _settingValues)
                + spaceFormat("CreatedOn: ", new Date(_createdOn))
                + spaceFormat("Checksum: ", _checkSum);
    }

    private String spaceFormat(String arg, Object value) {
        // Each label is left-aligned in 15 columns after a newline, for example "Type: " is six
        // characters plus nine spaces before the value, so the output begins with a newline.
        return String.format("\n%-15s", arg) + value;
    }
}
