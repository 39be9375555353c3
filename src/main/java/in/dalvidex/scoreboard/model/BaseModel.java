package in.dalvidex.scoreboard.model;

/**
 * <p>Base model of maintaining common logic.</p>
 *
 */
public class BaseModel {
    public int _id = -1;

    public int getId() {
        return this._id;
    }
}
