/*
 * Sets up a badminton or tennis play: it loads one game row by id, shows the matching court with
 * four player slots, and lets the user choose singles or doubles, the serving side and a player
 * for each slot. Tapping a slot remembers its view id and starts a player picker; the picked
 * player becomes a NameLabel added to that slot's FrameLayout, and the slot's first child is
 * hidden. The code treats a hidden placeholder text view as a filled slot, and enables the
 * activity's Save view once every slot in use is filled. The serving side is kept in
 * game._settingValues, a '#'-separated list that getConfigurations returns. onCreate must load the
 * game before onCreateView, because the views branch on game._id.
 */
package in.dalvidex.scoreboard;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.gms.common.util.ArrayUtils;

import in.dalvidex.scoreboard.db.ScoreProvider;
import in.dalvidex.scoreboard.model.GameModel;
import in.dalvidex.scoreboard.model.PlayerModel;
import in.dalvidex.scoreboard.util.Util;
import in.dalvidex.scoreboard.view.AutoViewGroup;
import in.dalvidex.scoreboard.view.NameLabel;

import java.util.ArrayList;
import java.util.List;

public class AddBadmintonPlayFragment extends BaseAddPlayFragment implements View.OnClickListener,
		GameDetailsDialogUtil.OnGameSettingsChangedListener, BdmTnsCommon {

	private View bdmCourtArea, tennisCourtArea;
	private RadioButton rbSingle, rbDouble, rbLeft, rbRight;
	private AppCompatTextView tvGameSetting;
	private FrameLayout flTopLeft, flTopRight, flBottomLeft, flBottomRight;
	private TextView tvTopLeft, tvTopRight, tvBottomLeft, tvBottomRight;
	private ImageView ivTopLeftServe, ivBottomLeftServe, ivTopRightServe, ivBottomRightServe;

	/**
	 * Loaded in onCreate and updated in place by the service listener, the settings dialog
	 * callback and getConfigurations, so all of them share one settings string.
	 */
	private GameModel game;
	/**
	 * Holds the id of the placeholder last tapped, so the picker callback knows which slot gets
	 * the player.
	 */
	private int currentPlayerPlaceHolderViewId;

	/**
	 * Ids of players now placed on the court; each new picker gets this list, and ids are removed
	 * when a label is crossed out or dropped on a switch to singles.
	 */
	private List<Integer> selectedPlayerIds = new ArrayList<>();

	public static AddBadmintonPlayFragment getInstance(int gameId){
		AddBadmintonPlayFragment f = new AddBadmintonPlayFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_GAME_ID, gameId);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The selection matches the table's _id column; when no row matches, game stays null.
		int gameId = getArguments().getInt(ARG_GAME_ID);
		// load the game model from db.
		Cursor c = getContext().getContentResolver().query(ScoreProvider.GameTable.CONTENT_URI,
				null, "_id = " + gameId, null, null);
		if(c != null && c.getCount() > 0){
			c.moveToFirst();
			game = GameModel.get(c);
		}
		if(c!=null) c.close();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_add_badminton, container, false);
		BaseApplication.loadFonts(v);
		initViews(v);
		return v;
	}

	private void initViews(View v){
		bdmCourtArea = v.findViewById(R.id.view_bdm_court);
		tennisCourtArea = v.findViewById(R.id.view_tennis_court);
		// game settings
		tvGameSetting = v.findViewById(R.id.tv_badminton_game_settings);
		// singles & doubles
		rbSingle = v.findViewById(R.id.rb_singles);
		rbSingle.setOnCheckedChangeListener(singlesChangeListener);
		rbDouble = v.findViewById(R.id.rb_doubles);
		rbDouble.setOnCheckedChangeListener(doublesChangeListener);
		// service position
		rbLeft = v.findViewById(R.id.rb_left);
		rbLeft.setOnCheckedChangeListener(serviceChangeListener);
		rbRight = v.findViewById(R.id.rb_right);
		rbRight.setOnCheckedChangeListener(serviceChangeListener);

		// The game row id is compared with the Util type constants, so the row itself decides
		// which court layout is built.
		if(game._id == Util.TYPE_BADMINTON){
			initBdmCourtArea();
		} else if(game._id == Util.TYPE_TENNIS) {
			initTennisCourtArea();
		}
		// The text views used here are set by whichever court init ran just above.
		tvTopLeft.setOnClickListener(this);
		tvTopRight.setOnClickListener(this);
		tvBottomLeft.setOnClickListener(this);
		tvBottomRight.setOnClickListener(this);
	}

	/**
	 * Both court layouts use the same child ids, so each lookup is scoped to its own area view to
	 * get the right court's slots.
	 */
	private void initBdmCourtArea(){
		bdmCourtArea.setVisibility(View.VISIBLE);
		tennisCourtArea.setVisibility(View.GONE);
		flTopLeft = bdmCourtArea.findViewById(R.id.fl_top_left);
		flTopRight = bdmCourtArea.findViewById(R.id.fl_top_right);
		flBottomLeft = bdmCourtArea.findViewById(R.id.fl_bottom_left);
		flBottomRight = bdmCourtArea.findViewById(R.id.fl_bottom_right);
		// Player view
		tvTopLeft = bdmCourtArea.findViewById(R.id.tv_top_left);
		tvTopRight = bdmCourtArea.findViewById(R.id.tv_top_right);
		tvBottomLeft = bdmCourtArea.findViewById(R.id.tv_bottom_left);
		tvBottomRight = bdmCourtArea.findViewById(R.id.tv_bottom_right);

		// Bottom-left and top-right are used in both modes; top-left and bottom-right only in
		// doubles.
		tvBottomLeft.setVisibility(View.VISIBLE);
		tvTopRight.setVisibility(View.VISIBLE);
		if(rbSingle.isChecked()){
			tvTopLeft.setVisibility(View.GONE);
			tvBottomRight.setVisibility(View.GONE);
		} else {
			tvTopLeft.setVisibility(View.VISIBLE);
			tvBottomRight.setVisibility(View.VISIBLE);
		}
		// The serving slot is marked by the service background colour, and the other slot is made
		// transparent.
		if(rbLeft.isChecked()){
			flBottomLeft.setBackgroundColor(Util.getColor(getContext(), R.color.badminton_service));
			flTopRight.setBackgroundColor(Color.TRANSPARENT);
		} else {
			flTopRight.setBackgroundColor(Util.getColor(getContext(), R.color.badminton_service));
			flBottomLeft.setBackgroundColor(Color.TRANSPARENT);
		}
	}
	private void initTennisCourtArea(){
		tennisCourtArea.setVisibility(View.VISIBLE);
		bdmCourtArea.setVisibility(View.GONE);
		flTopLeft = tennisCourtArea.findViewById(R.id.fl_top_left);
		flTopRight = tennisCourtArea.findViewById(R.id.fl_top_right);
		flBottomLeft = tennisCourtArea.findViewById(R.id.fl_bottom_left);
		flBottomRight = tennisCourtArea.findViewById(R.id.fl_bottom_right);
		// Player view
		tvTopLeft = tennisCourtArea.findViewById(R.id.tv_top_left);
		tvTopRight = tennisCourtArea.findViewById(R.id.tv_top_right);
		tvBottomLeft = tennisCourtArea.findViewById(R.id.tv_bottom_left);
		tvBottomRight = tennisCourtArea.findViewById(R.id.tv_bottom_right);
		//Service icon
		ivTopLeftServe = tennisCourtArea.findViewById(R.id.iv_top_left_serve);
		ivTopRightServe = tennisCourtArea.findViewById(R.id.iv_top_right_serve);
		ivBottomLeftServe = tennisCourtArea.findViewById(R.id.iv_bottom_left_serve);
		ivBottomRightServe = tennisCourtArea.findViewById(R.id.iv_bottom_right_serve);

		tvBottomLeft.setVisibility(View.VISIBLE);
		tvTopRight.setVisibility(View.VISIBLE);
		if(rbSingle.isChecked()){
			tvTopLeft.setVisibility(View.GONE);
			tvBottomRight.setVisibility(View.GONE);
			ivTopLeftServe.setVisibility(View.INVISIBLE);
			ivBottomRightServe.setVisibility(View.INVISIBLE);
		} else {
			tvTopLeft.setVisibility(View.VISIBLE);
			tvBottomRight.setVisibility(View.VISIBLE);
			ivTopLeftServe.setVisibility(View.VISIBLE);
			ivBottomRightServe.setVisibility(View.VISIBLE);
		}
		// For tennis the serve icon shows the server, and the two singles names align to the START
		// edge for left service or the END edge for right.
		if(rbLeft.isChecked()){
			ivBottomLeftServe.setVisibility(View.VISIBLE);
			ivTopRightServe.setVisibility(View.INVISIBLE);
			tvBottomLeft.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			tvTopRight.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		} else {
			ivTopRightServe.setVisibility(View.VISIBLE);
			ivBottomLeftServe.setVisibility(View.GONE);
			tvBottomLeft.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
			tvTopRight.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Parsing with -1 gives the settings as an array indexed by the Util IDX_BDM_* constants.
		String[] setting = Util.parseItems(-1, game._settingValues, "#");
		tvGameSetting.setText(getString(R.string.badminton_settings_formatter, setting[Util.IDX_BDM_SETS], setting[Util.IDX_BDM_GP]));
		tvGameSetting.setOnClickListener(this);
		// service position
		if(Integer.parseInt(setting[Util.IDX_BDM_SERVICE]) == 1){
			rbLeft.setChecked(true);
		} else {
			rbRight.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.tv_badminton_game_settings:{
				if(game != null) {
					GameDetailsDialogUtil gdd = new GameDetailsDialogUtil(getContext(), game);
					gdd.showDialog();
					gdd.setOnGameSettingsChangedListener(this);
				}
			} break;
			case R.id.tv_top_left:
			case R.id.tv_top_right:
			case R.id.tv_bottom_left:
			case R.id.tv_bottom_right:{
				// Kept in a field because the picker reports back through pickPlayerListener,
				// which has no access to the tapped view.
				currentPlayerPlaceHolderViewId = v.getId();
				PickPlayerDialogUtil util = new PickPlayerDialogUtil(getContext(), selectedPlayerIds);
				util.setOnPickPlayerClickedListener(pickPlayerListener);
			} break;
		}
	}

	@Override
	public List<PlayerModel> getPlayers() {
		List<PlayerModel> players = new ArrayList<>();
		// Child 1 of each slot is the NameLabel added by addPickedPlayer, so every slot read here
		// must already hold a player. The list order is bottom-left, top-right, then top-left and
		// bottom-right for doubles.
		players.add(((NameLabel)flBottomLeft.getChildAt(1)).getPlayer());
		players.add(((NameLabel)flTopRight.getChildAt(1)).getPlayer());
		if(rbDouble.isChecked()) {
			players.add(((NameLabel)flTopLeft.getChildAt(1)).getPlayer());
			players.add(((NameLabel)flBottomRight.getChildAt(1)).getPlayer());
		}
		Util.log("getPlayers() size: " + players.size());
		return players;
	}

	@Override
	public String getConfigurations() {
		String settings = game._settingValues;
		String[] s = Util.parseItems(-1, settings, "#");
		// Service is written as 1 for Left and 2 for Right, the same values the listeners and
		// onResume use.
		s[Util.IDX_BDM_SERVICE] = rbLeft.isChecked() ? String.valueOf(1) : String.valueOf(2);

		// Tennis gets one more item naming the slots in play: "12" for singles or "1234" for
		// doubles. For example, a three-item string becomes four items, ending in "1234" for
		// doubles.
		if(game._id == Util.TYPE_TENNIS)
			s = ArrayUtils.appendToArray(s, rbSingle.isChecked() ? "12" : "1234");
		// store the changed config in the game model.
		game._settingValues = Util.formatItems(s, "#");
		Util.log("game settings: " + game._settingValues);
		return game._settingValues;
	}

	@Override
	public void onGameSettingsChanged(boolean changed, GameModel updatedGameModel) {
		if(changed){
			// Only a changed result is applied; the text and service buttons are refreshed from
			// the new string, and setChecked again runs serviceChangeListener.
			game._settingValues = updatedGameModel._settingValues;
			String setting = updatedGameModel._settingValues;
			String[] items = Util.parseItems(-1, setting, "#");
			tvGameSetting.setText(getString(R.string.badminton_settings_formatter, items[Util.IDX_BDM_SETS], items[Util.IDX_BDM_GP]));
			if(1 == (Integer.parseInt(items[Util.IDX_BDM_SERVICE]))){
				rbLeft.setChecked(true);
			} else {
				rbRight.setChecked(true);
			}
		}
	}

	/**
	 * Adds the player as a label in the given slot, tags it with the slot's index so a cross click
	 * can find the slot again, then checks whether Save can be enabled.
	 */
	public void addPickedPlayer(ViewGroup container, int tag, PlayerModel player){
		NameLabel label = new NameLabel(getContext());
		label.setLayoutParams(new AutoViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		// Tennis alignment follows the serving side: left service at bottom-left gives START,
		// right service at top-right or bottom-left gives END, and top-left gives END. Any other
		// case, such as left service at top-right, gets only CENTER_VERTICAL.
		if(game._id == Util.TYPE_TENNIS) {
			if (rbLeft.isChecked() && container.getId() == R.id.fl_bottom_left) {
				Util.log("adding at bottom left with LEFT");
				label.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			} else if (rbRight.isChecked() && container.getId() == R.id.fl_top_right) {
				Util.log("adding at top right with RIGHT");
				label.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
			} else if (rbRight.isChecked() && container.getId() == R.id.fl_bottom_left) {
				Util.log("adding at bottom left with RIGHT");
				label.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
			} else if (container.getId() == R.id.fl_top_left) {
				Util.log("adding at top left");
				label.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
			} else {
				Util.log("adding at other");
				label.setGravity(Gravity.CENTER_VERTICAL);
			}
		} else {
			//default for all:
			label.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
		}

		label.setPlayer(player);
		label.setTag(tag);
		label.setOnCrossClickListener(labelCrossClickListener);
		// Hiding child 0 is what later checks read as "slot filled"; the label becomes child 1,
		// the index that getPlayers and the listeners read.
		container.getChildAt(0).setVisibility(View.GONE);

		container.addView(label);
		container.requestLayout();

		// Singles needs only bottom-left and top-right filled; doubles needs all four placeholders
		// hidden.
		if(rbSingle.isChecked()){
			if(tvBottomLeft.getVisibility() != View.VISIBLE && tvTopRight.getVisibility() != View.VISIBLE)
				((AddPlayActivity)getActivity()).getSaveView().setEnabled(true);
		} else if(rbDouble.isChecked()){
			if(tvBottomLeft.getVisibility() != View.VISIBLE && tvTopRight.getVisibility() != View.VISIBLE
					&& tvTopLeft.getVisibility() != View.VISIBLE && tvBottomRight.getVisibility() != View.VISIBLE)
				((AddPlayActivity)getActivity()).getSaveView().setEnabled(true);
		}
	}

	/**
	 * Fires for both service buttons but acts only on the one becoming checked, so each switch is
	 * handled once.
	 */
	private CompoundButton.OnCheckedChangeListener serviceChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked) {
				String[] items = Util.parseItems(-1, game._settingValues, "#");
				switch (buttonView.getId()){
					case R.id.rb_left:{
						items[Util.IDX_BDM_SERVICE] = String.valueOf(1);
						game._settingValues = Util.formatItems(items, "#");


						if(game._id == Util.TYPE_BADMINTON) {
							flBottomLeft.setBackgroundColor(Util.getColor(getContext(), R.color.badminton_service));
							flTopRight.setBackgroundColor(Color.TRANSPARENT);
						} else if(game._id == Util.TYPE_TENNIS){
							ivBottomLeftServe.setVisibility(View.VISIBLE);
							ivTopRightServe.setVisibility(View.INVISIBLE);
							// A filled slot has its label at child 1, so alignment goes to that
							// label; an empty slot aligns its placeholder text instead.
							if(tvBottomLeft.getVisibility() != View.VISIBLE) {
								NameLabel label = (NameLabel) flBottomLeft.getChildAt(1);
								if(label != null) label.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
							} else {
								tvBottomLeft.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
							}
							if(tvTopRight.getVisibility() != View.VISIBLE) {
								NameLabel label = (NameLabel) flTopRight.getChildAt(1);
								if (label != null) label.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
							} else {
								tvTopRight.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
							}
						}
					} break;
					case R.id.rb_right:{
						items[Util.IDX_BDM_SERVICE] = String.valueOf(2);
						game._settingValues = Util.formatItems(items, "#");

						if(game._id == Util.TYPE_BADMINTON) {
							flBottomLeft.setBackgroundColor(Color.TRANSPARENT);
							flTopRight.setBackgroundColor(Util.getColor(getContext(), R.color.badminton_service));
						} else if(game._id == Util.TYPE_TENNIS){
							ivBottomLeftServe.setVisibility(View.INVISIBLE);
							ivTopRightServe.setVisibility(View.VISIBLE);
							if(tvBottomLeft.getVisibility() != View.VISIBLE) {
								NameLabel label = (NameLabel) flBottomLeft.getChildAt(1);
								if(label != null) label.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
							} else {
								tvBottomLeft.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
							}
							if(tvTopRight.getVisibility() != View.VISIBLE) {
								NameLabel label = (NameLabel) flTopRight.getChildAt(1);
								if (label != null) label.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
							} else {
								tvTopRight.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
							}
						}
					} break;
				}
			}
		}
	};

	private NameLabel.OnCrossClickListener labelCrossClickListener = new NameLabel.OnCrossClickListener() {
		@Override
		public void onClickCross(NameLabel view, PlayerModel player) {
			// Integer.valueOf makes this remove the matching id value, not the element at an index
			// equal to the id.
			selectedPlayerIds.remove(Integer.valueOf(player._id));

			// The tag was set by addPickedPlayer to a slot index, so comparing it with the IDX
			// constants finds the slot whose label and placeholder must be swapped back.
			if(view.getTag().equals(IDX_TOP_LEFT)){
				flTopLeft.removeViewAt(1);
				tvTopLeft.setVisibility(View.VISIBLE);
			} else if(view.getTag().equals(IDX_TOP_RIGHT)){
				flTopRight.removeViewAt(1);
				tvTopRight.setVisibility(View.VISIBLE);
			}
			if(view.getTag().equals(IDX_BOTTOM_LEFT)){
				flBottomLeft.removeViewAt(1);
				tvBottomLeft.setVisibility(View.VISIBLE);
			}
			if(view.getTag().equals(IDX_BOTTOM_RIGHT)){
				flBottomRight.removeViewAt(1);
				tvBottomRight.setVisibility(View.VISIBLE);
			}
			((AddPlayActivity)getActivity()).getSaveView().setEnabled(false);
		}
	};

	private PickPlayerDialogUtil.OnPickPlayerClickedListener pickPlayerListener = new PickPlayerDialogUtil.OnPickPlayerClickedListener() {
		@Override
		public void onPickPlayerClicked(PlayerModel player) {
			Util.log("Player name: " + player._name);
			// The id is recorded before the label is added, so the next picker gets the updated
			// list.
			selectedPlayerIds.add(player._id);

			// Routes the player to the slot whose placeholder was last tapped in onClick.
			switch (currentPlayerPlaceHolderViewId){
				case R.id.tv_top_left:
					addPickedPlayer(flTopLeft, IDX_TOP_LEFT, player);
					break;
				case R.id.tv_top_right:
					addPickedPlayer(flTopRight, IDX_TOP_RIGHT, player);
					break;
				case R.id.tv_bottom_left:
					addPickedPlayer(flBottomLeft, IDX_BOTTOM_LEFT, player);
					break;
				case R.id.tv_bottom_right:
					addPickedPlayer(flBottomRight, IDX_BOTTOM_RIGHT, player);
					break;
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener singlesChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Switching to singles drops any players in top-left and bottom-right: their ids leave
			// the selected list and their labels are removed before those placeholders are hidden.
			if(isChecked) {
				if(tvTopLeft.getVisibility() != View.VISIBLE){
					NameLabel label = (NameLabel)flTopLeft.getChildAt(1);
					if(label != null) {
						PlayerModel player = label.getPlayer();
						selectedPlayerIds.remove(Integer.valueOf(player._id));
					}
					flTopLeft.removeViewAt(1);
				}
				if(tvBottomRight.getVisibility() != View.VISIBLE){
					NameLabel label = (NameLabel)flBottomRight.getChildAt(1);
					if(label != null) {
						PlayerModel player = label.getPlayer();
						selectedPlayerIds.remove(Integer.valueOf(player._id));
					}
					flBottomRight.removeViewAt(1);
				}
				tvTopLeft.setVisibility(View.GONE);
				tvBottomRight.setVisibility(View.GONE);
				if(game._id == Util.TYPE_TENNIS) {
					ivTopLeftServe.setVisibility(View.INVISIBLE);
					ivBottomRightServe.setVisibility(View.INVISIBLE);
				}
				// Save is enabled only when both singles slots are filled; otherwise its state is
				// left as it was.
				if(tvBottomLeft.getVisibility() != View.VISIBLE && tvTopRight.getVisibility() != View.VISIBLE)
					((AddPlayActivity) getActivity()).getSaveView().setEnabled(true);
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener doublesChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked) {
				// The two doubles slots are shown again as empty placeholders.
				tvTopLeft.setVisibility(View.VISIBLE);
				tvBottomRight.setVisibility(View.VISIBLE);
				if(game._id == Util.TYPE_TENNIS) {
					ivTopLeftServe.setVisibility(View.VISIBLE);
					ivBottomRightServe.setVisibility(View.VISIBLE);
				}
				// Because top-left and bottom-right were just made visible, the first test fails
				// and Save is disabled until those slots are filled.
				if(tvBottomLeft.getVisibility() != View.VISIBLE && tvTopRight.getVisibility() != View.VISIBLE
						&& tvTopLeft.getVisibility() != View.VISIBLE && tvBottomRight.getVisibility() != View.VISIBLE){
					((AddPlayActivity) getActivity()).getSaveView().setEnabled(true);
				} else {
					((AddPlayActivity) getActivity()).getSaveView().setEnabled(false);
				}
			}
		}
	};


}
