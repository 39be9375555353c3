package in.dalvidex.scoreboard;

import androidx.fragment.app.Fragment;

import in.dalvidex.scoreboard.model.PlayerModel;

import java.util.List;

/**
 * The fragment which for adding players to a newly created game. Derived
 * fragments should define the input UI for the game's configuration params.
 */
public abstract class BaseAddPlayFragment extends Fragment {

	/**
	 * @return list of player information with name and score specified using
	 *         {@link PlayerModel}
	 */
	public abstract List<PlayerModel> getPlayers();

	/**
	 * @return configurations to be stored as string
	 */
	public abstract String getConfigurations();
}//end base fragment
