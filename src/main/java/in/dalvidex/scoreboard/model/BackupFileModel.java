/*
 * Carries metadata for one backup entry; the constructor sets every field, including the id
 * inherited from BaseModel.
 */
package in.dalvidex.scoreboard.model;

/**
 * <p>model class for File, which contain meta-data of the file.</p>
 *
 */
public class BackupFileModel extends BaseModel {

    /**
     * Values for _type; the constructor stores whatever int it is given, unchecked.
     */
    public static final int TYPE_DIRECTORY = 1;
    public static final int TYPE_FILE = 2;

    public int _type;
    public String _name;
    public String _fullPath;
    public long _size;
    public long _createTime;

    public BackupFileModel(int id, String fullPath, String name, int type, long size, long createTime) {
        this._id = id;
        this._fullPath = fullPath;
        this._name = name;
        this._type = type;
        this._size = size;
        this._createTime = createTime;
    }
}
