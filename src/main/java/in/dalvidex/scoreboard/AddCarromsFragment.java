/*
 * Lets the user fill two singles slots or four doubles slots for a carrom game by tapping players
 * in a pick list. A tap in aluiPickPlayers reaches onLabelClick, which puts the player into the
 * slot named by currentPickingPlayerIdx through addLabel and then asks setNextPickingPlayer for
 * the next empty slot. A slot counts as empty while its placeholder TextView is visible, and a
 * placed label sits at child 1 of the slot container. Tapping a label's cross returns the player
 * to the list and reopens picking, and switching to singles pushes the players in slots 3 and 4
 * back. Once no needed slot is empty the list is greyed and the activity's save icon is enabled,
 * and getPlayers then reads the filled slots in order.
 */
package in.dalvidex.scoreboard;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.dalvidex.scoreboard.db.DbOps;
import in.dalvidex.scoreboard.model.PlayerModel;
import in.dalvidex.scoreboard.util.Util;
import in.dalvidex.scoreboard.view.AutoLabelUI;
import in.dalvidex.scoreboard.view.AutoViewGroup;
import in.dalvidex.scoreboard.view.NameLabel;

import java.util.ArrayList;
import java.util.List;

public class AddCarromsFragment extends BaseAddPlayFragment implements AddPlayerDialogUtil.OnAddPlayerCompleteListener, AutoLabelUI.OnLabelClickListener,
        AutoLabelUI.OnAddLabelClickListener {

    private RadioButton rbSingles, rbDoubles;
    private FrameLayout flPlayer1, flPlayer2;
    private RelativeLayout rlPlayer3, rlPlayer4;
    private TextView tvPlayer1, tvPlayer2, tvPlayer3, tvPlayer4;
    private AutoLabelUI aluiPickPlayers;

    /**
     * Slot numbers, also stored as each placed label's tag so the cross handler knows which slot
     * to clear; they rise from 1 so comparisons such as <= IDX_PLAYER_2 follow slot order.
     */
    private static final int IDX_PLAYER_1 = 1, IDX_PLAYER_2 = 2, IDX_PLAYER_3 = 3, IDX_PLAYER_4 = 4;

    /**
     * Slot that the next tapped pick-list label fills; it is written only by setNextPickingPlayer
     * and the singles listener, and it keeps its old value when setNextPickingPlayer finds no
     * empty slot.
     */
    private int currentPickingPlayerIdx;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_carroms, container, false);

        BaseApplication.loadFonts(view);

        initViews(view);

        // Runs after initViews so aluiPickPlayers is bound; the add-player entry is put in before
        // the stored players are read.
        preparePickPlayers();

        return view;
    }

    private void initViews(View view) {

        rbSingles = view.findViewById(R.id.rb_singles);
        rbDoubles = view.findViewById(R.id.rb_doubles);

        rbSingles.setOnCheckedChangeListener(singlesChangeListener);
        rbDoubles.setOnCheckedChangeListener(doublesChangeListener);

        flPlayer1 = view.findViewById(R.id.fl_player_1);
        flPlayer2 = view.findViewById(R.id.fl_player_2);
        rlPlayer3 = view.findViewById(R.id.rl_player_3);
        rlPlayer4 = view.findViewById(R.id.rl_player_4);

        tvPlayer1 = view.findViewById(R.id.tv_player_1);
        tvPlayer2 = view.findViewById(R.id.tv_player_2);
        tvPlayer3 = view.findViewById(R.id.tv_player_3);
        tvPlayer4 = view.findViewById(R.id.tv_player_4);

        // Runs once all four placeholders are bound and highlights the first slot whose
        // placeholder is visible.
        setNextPickingPlayer();

        aluiPickPlayers = view.findViewById(R.id.al_ui_pick_players);
        aluiPickPlayers.setOnLabelClickListener(this);
        aluiPickPlayers.setOnAddLabelClickListener(this);

        // Singles hides slots 3 and 4 with GONE here, while the singles listener later uses
        // INVISIBLE, which keeps their space in the layout.
        if (rbSingles.isChecked()) {
            rlPlayer3.setVisibility(View.GONE);
            rlPlayer4.setVisibility(View.GONE);
        }
    }

    /**
     * Scans slots 1 to 4 in order, counting 3 and 4 only in doubles, colours the first empty
     * slot's placeholder blue and the rest grey, and records that slot. When no slot is empty the
     * pick list is disabled. For example, in singles with slots 1 and 2 filled, control reaches
     * the final else.
     */
    private void setNextPickingPlayer() {
        if (tvPlayer1.getVisibility() == View.VISIBLE) {
            tvPlayer1.setTextColor(Color.BLUE);
            tvPlayer2.setTextColor(Color.GRAY);
            tvPlayer3.setTextColor(Color.GRAY);
            tvPlayer4.setTextColor(Color.GRAY);
            currentPickingPlayerIdx = IDX_PLAYER_1;
        } else if (tvPlayer2.getVisibility() == View.VISIBLE) {
            tvPlayer2.setTextColor(Color.BLUE);
            tvPlayer1.setTextColor(Color.GRAY);
            tvPlayer3.setTextColor(Color.GRAY);
            tvPlayer4.setTextColor(Color.GRAY);
            currentPickingPlayerIdx = IDX_PLAYER_2;
        } else if (rbDoubles.isChecked() && tvPlayer3.getVisibility() == View.VISIBLE) {
            tvPlayer3.setTextColor(Color.BLUE);
            tvPlayer1.setTextColor(Color.GRAY);
            tvPlayer2.setTextColor(Color.GRAY);
            tvPlayer4.setTextColor(Color.GRAY);
            currentPickingPlayerIdx = IDX_PLAYER_3;
        } else if (rbDoubles.isChecked() && tvPlayer4.getVisibility() == View.VISIBLE) {
            tvPlayer4.setTextColor(Color.BLUE);
            tvPlayer1.setTextColor(Color.GRAY);
            tvPlayer2.setTextColor(Color.GRAY);
            tvPlayer3.setTextColor(Color.GRAY);
            currentPickingPlayerIdx = IDX_PLAYER_4;
        } else {
            enablePickPlayerViews(false);
        }
    }

    /**
     * On switching to singles, players already in slots 3 and 4 go back to the pick list, their
     * labels are removed, the two slots are hidden, and picking resumes at the first empty slot
     * among 1 and 2.
     */
    private CompoundButton.OnCheckedChangeListener singlesChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // A hidden placeholder means the slot holds a label at child 1, so that label's
                // player is returned before the view is removed.
                if (tvPlayer3.getVisibility() != View.VISIBLE) {
                    NameLabel nameLabel = (NameLabel) rlPlayer3.getChildAt(1);
                    if (nameLabel != null) {
                        PlayerModel player = nameLabel.getPlayer();
                        aluiPickPlayers.addPickPlayer(player);
                    }
                    rlPlayer3.removeViewAt(1);
                }

                if (tvPlayer4.getVisibility() != View.VISIBLE) {
                    NameLabel nameLabel = (NameLabel) rlPlayer4.getChildAt(1);
                    if (nameLabel != null) {
                        PlayerModel player = nameLabel.getPlayer();
                        aluiPickPlayers.addPickPlayer(player);
                    }
                    rlPlayer4.removeViewAt(1);
                }

                rlPlayer3.setVisibility(View.INVISIBLE);
                rlPlayer4.setVisibility(View.INVISIBLE);

                // Preset to slot 3 so that, if setNextPickingPlayer finds no empty slot and leaves
                // the index alone, the check below sees a value above IDX_PLAYER_2 and disables
                // the list. With slots 1 and 2 filled the index stays 3 and the list is disabled;
                // with slot 2 empty it becomes 2 and the list is enabled.
                currentPickingPlayerIdx = IDX_PLAYER_3;
                setNextPickingPlayer();
                if (currentPickingPlayerIdx <= IDX_PLAYER_2) {
                    enablePickPlayerViews(true);
                } else {
                    enablePickPlayerViews(false);
                }
            }
        }
    };

    /**
     * Switching to doubles shows slots 3 and 4 together with their placeholders, so both count as
     * empty even after singles hid them, then moves the highlight to the first empty slot.
     */
    private CompoundButton.OnCheckedChangeListener doublesChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                rlPlayer3.setVisibility(View.VISIBLE);
                rlPlayer4.setVisibility(View.VISIBLE);

                tvPlayer3.setVisibility(View.VISIBLE);
                tvPlayer4.setVisibility(View.VISIBLE);
                setNextPickingPlayer();
                // The index only ever holds 0 to 4, so this test always passes and the list is
                // re-enabled here.
                if (currentPickingPlayerIdx <= IDX_PLAYER_4) {
                    enablePickPlayerViews(true);
                } else {
                    enablePickPlayerViews(false);
                }
            }
        }
    };

    /**
     * Fills the pick list with the add-player entry first, then one label per row of the player
     * cursor; a null cursor leaves only the add-player entry. The cursor is closed once every row
     * has been read.
     */
    private void preparePickPlayers() {

        addAddPlayerView();

        Cursor cursor = DbOps.getPlayerCursor(getContext());

        if (cursor != null) {
            while (cursor.moveToNext()) {
                PlayerModel player = PlayerModel.get(cursor);

                aluiPickPlayers.addPickPlayer(player);
            }
            cursor.close();
        }
    }

    private void addAddPlayerView() {
        PlayerModel player = new PlayerModel();
        // The add-player entry is built from a model with the fixed add-player id and the
        // new-player string as its name.
        player._id = Util.ADD_PLAYER_ID;
        player._name = getString(R.string.new_player);
        aluiPickPlayers.addAddPlayer(player);
    }

    /**
     * Collects players in slot order, slots 1 and 2 and then, only in doubles, 3 and 4, from the
     * label at child 1 of each slot. An empty slot is skipped, so doubles with slots 1, 2 and 4
     * filled returns three players.
     */
    @Override
    public List<PlayerModel> getPlayers() {
        List<PlayerModel> players = new ArrayList<>();

        NameLabel p1NameLabel = (NameLabel) flPlayer1.getChildAt(1);
        if (p1NameLabel != null) {
            players.add(p1NameLabel.getPlayer());
        }

        NameLabel p2NameLabel = (NameLabel) flPlayer2.getChildAt(1);
        if (p2NameLabel != null) {
            players.add(p2NameLabel.getPlayer());
        }

        if (rbDoubles.isChecked()) {
            NameLabel p3NameLabel = (NameLabel) rlPlayer3.getChildAt(1);
            if (p3NameLabel != null) {
                players.add(p3NameLabel.getPlayer());
            }

            NameLabel p4NameLabel = (NameLabel) rlPlayer4.getChildAt(1);
            if (p4NameLabel != null) {
                players.add(p4NameLabel.getPlayer());
            }
        }

        return players;
    }

    /**
     * Carrom settings are not read from this fragment; AddPlayActivity builds them from its own
     * bottom sheet.
     */
    @Override
    public String getConfigurations() {
        return null;
    }

    /**
     * Places the tapped player in the current slot and moves to the next. After slot 2 in singles
     * the list is disabled outright, and slot 4 is the last slot, so it disables without searching
     * further. OnAddPlayerComplete also routes newly saved players through here.
     */
    @Override
    public void onLabelClick(PlayerModel player) {

        switch (currentPickingPlayerIdx) {
            case IDX_PLAYER_1:
                addLabel(flPlayer1, player);
                setNextPickingPlayer();
                break;
            case IDX_PLAYER_2:
                addLabel(flPlayer2, player);
                setNextPickingPlayer();

                if (!rbDoubles.isChecked()) {
                    enablePickPlayerViews(false);
                }
                break;
            case IDX_PLAYER_3:
                addLabel(rlPlayer3, player);
                setNextPickingPlayer();
                break;
            case IDX_PLAYER_4:
                addLabel(rlPlayer4, player);
                enablePickPlayerViews(false);
                break;
        }

    }

    /**
     * Enables or greys every pick-list child, picking the icon by gender (male uses the male
     * icons, any other value the female ones) and the label colour by state. It assumes
     * getAllPlayers returns one model per child, in child order.
     */
    private void enablePickPlayerViews(boolean isEnabled) {

        List<PlayerModel> players = aluiPickPlayers.getAllPlayers();

        for (int i = 0; i < aluiPickPlayers.getChildCount(); i++) {
            View child = aluiPickPlayers.getChildAt(i);
            child.setEnabled(isEnabled);
            child.setClickable(isEnabled);

            int gender = players.get(i)._gender;

            if (gender == Util.GENDER_MALE) {
                if (isEnabled) {
                    ((ImageView) child.findViewById(R.id.iv_player)).setImageResource(R.drawable.ic_male_selected);
                } else {
                    ((ImageView) child.findViewById(R.id.iv_player)).setImageResource(R.drawable.ic_male_disable);
                }
            } else {
                if (isEnabled) {
                    ((ImageView) child.findViewById(R.id.iv_player)).setImageResource(R.drawable.ic_female_selected);
                } else {
                    ((ImageView) child.findViewById(R.id.iv_player)).setImageResource(R.drawable.ic_female_disable);
                }
            }

            if (isEnabled) {
                ((TextView) child.findViewById(R.id.tvLabel)).setTextColor(Util.getColor(getContext(), R.color.colorAccent));
            } else {
                ((TextView) child.findViewById(R.id.tvLabel)).setTextColor(Color.GRAY);
            }
        }

        // Hides the last child; when enabling, addAddPlayerView supplies a fresh add-player entry.
        aluiPickPlayers.getChildAt(aluiPickPlayers.getChildCount() - 1).setVisibility(View.GONE);

        // Save is the inverse of picking: it is enabled only while the list is disabled, which is
        // when no needed slot is empty.
        if (isEnabled) {
            addAddPlayerView();
            ((AddPlayActivity)getActivity()).getSaveView().setEnabled(false);
        }else {
            ((AddPlayActivity)getActivity()).getSaveView().setEnabled(true);
        }
    }

    /**
     * Gathers names from the pick list and from players already in slots, and hands them to
     * AddPlayerDialogUtil in add mode; the result comes back through OnAddPlayerComplete.
     */
    @Override
    public void onAddLabelClick(PlayerModel player) {

        List<PlayerModel> pickPlayers = aluiPickPlayers.getAllPlayers();

        pickPlayers.addAll(getPlayers());

        Util.log("***players size: " + pickPlayers.size());

        String[] playerNames = new String[pickPlayers.size()];

        for (int i = 0; i < pickPlayers.size(); i++) {
            playerNames[i] = pickPlayers.get(i)._name;
            Util.log("***player name: " + playerNames[i]);
        }

        AddPlayerDialogUtil addPlayerDialogUtil = new AddPlayerDialogUtil(getContext(), AddPlayerDialogUtil.ARG_ADD, playerNames);
        addPlayerDialogUtil.addPlayer();
        addPlayerDialogUtil.setOnAddPlayerCompleteListener(this);
    }

    /**
     * Wraps the player in a NameLabel tagged with the slot number whose container id matches, so
     * the cross handler can find the slot later. The label is added after child 0 and becomes
     * child 1, which is where getPlayers and the cross handler look for it. A container matching
     * none of the four ids leaves the label untagged.
     */
    public void addLabel(ViewGroup viewGroup, PlayerModel player) {
        NameLabel label = new NameLabel(getContext());
        label.setLayoutParams(new AutoViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        label.setPlayer(player);
        if (viewGroup.getId() == flPlayer1.getId()) {
            label.setTag(IDX_PLAYER_1);
        } else if (viewGroup.getId() == flPlayer2.getId()) {
            label.setTag(IDX_PLAYER_2);
        } else if (viewGroup.getId() == rlPlayer3.getId()) {
            label.setTag(IDX_PLAYER_3);
        } else if (viewGroup.getId() == rlPlayer4.getId()) {
            label.setTag(IDX_PLAYER_4);
        }

        label.setOnCrossClickListener(labelCrossClickListener);

        // Hiding child 0 marks the slot as taken; the cross handler later shows the slot's
        // placeholder TextView again.
        viewGroup.getChildAt(0).setVisibility(View.GONE);

        viewGroup.addView(label);
        viewGroup.requestLayout();

    }

    /**
     * Uses the label's tag to find its slot, removes the label at child 1 and shows the
     * placeholder again. It then returns the player to the pick list, re-enables picking, and
     * moves the highlight to the first empty slot, which may come before the slot just cleared.
     */
    private NameLabel.OnCrossClickListener labelCrossClickListener = new NameLabel.OnCrossClickListener() {
        @Override
        public void onClickCross(NameLabel nameLabel, PlayerModel player) {

            if (nameLabel.getTag().equals(IDX_PLAYER_1)) {
                flPlayer1.removeViewAt(1);
                tvPlayer1.setVisibility(View.VISIBLE);
            }

            if (nameLabel.getTag().equals(IDX_PLAYER_2)) {
                flPlayer2.removeViewAt(1);
                tvPlayer2.setVisibility(View.VISIBLE);
            }

            if (nameLabel.getTag().equals(IDX_PLAYER_3)) {
                rlPlayer3.removeViewAt(1);
                tvPlayer3.setVisibility(View.VISIBLE);
            }

            if (nameLabel.getTag().equals(IDX_PLAYER_4)) {
                rlPlayer4.removeViewAt(1);
                tvPlayer4.setVisibility(View.VISIBLE);
            }

            aluiPickPlayers.addPickPlayer(player);

            // With a slot now empty the list must accept taps and save must be off, before
            // setNextPickingPlayer picks the slot to highlight.
            enablePickPlayerViews(true);

            setNextPickingPlayer();

        }
    };

    @Override
    public void OnAddPlayerComplete(int mode, PlayerModel player) {

        // Only added players are handled: the new player is saved, given the returned row id, and
        // placed in the current slot as if tapped in the list.
        if (mode == AddPlayerDialogUtil.ARG_ADD) {
            ContentResolver contentResolver = getContext().getContentResolver();

            // The id is set on the model before its label is made, so getPlayers later returns the
            // saved id.
            player._id = PlayerModel.save2Db(contentResolver, player, true);

            onLabelClick(player);
        }
    }
}
