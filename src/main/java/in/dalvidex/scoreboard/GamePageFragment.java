/*
 * Shows the plays recorded for one game inside a MainActivity page and opens the matching in-play
 * screen. The game arrives as a parcelable argument from newInstance. onResume rebuilds the play
 * list from the database on every resume, while onActivityResult patches single rows in between:
 * REQ_CODE_PLAY_NEW means a new play was created and REQ_CODE_PLAY_EDIT means a play was
 * edited. Edit and delete options from PlayAdapter rows open the in-play screen or a delete
 * dialog, and confirmed deletions are removed from the adapter through onDeleted.
 */
package in.dalvidex.scoreboard;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.florent37.materialviewpager.header.MaterialViewPagerHeaderDecorator;

import in.dalvidex.scoreboard.adapter.PlayAdapter;
import in.dalvidex.scoreboard.db.DbOps;
import in.dalvidex.scoreboard.model.GameModel;
import in.dalvidex.scoreboard.model.PlayModel;
import in.dalvidex.scoreboard.util.Util;
import in.dalvidex.scoreboard.view.EmptyRecyclerView;
import in.dalvidex.scoreboard.view.WrapContentLinearLayoutManager;

public class GamePageFragment extends Fragment implements PlayAdapter.OnOptionItemClickedListener,
        DeletePlayDialogUtil.OnDeleteConfirmListener {
    /**
     * Key under which newInstance stores the game parcel that onCreate reads back.
     */
    private static final String ARG_GAME = "argGameId";

    private EmptyRecyclerView rvPlays;
    private GameModel game;
    private PlayAdapter playAdapter;

    /**
     * Android recreates fragments through this no-argument constructor, so the game travels in the
     * arguments bundle.
     */
    public GamePageFragment() {
        // Required empty public constructor
    }

    public static GamePageFragment newInstance(GameModel model) {
        GamePageFragment fragment = new GamePageFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_GAME, model);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the game argument the host activity is finished; game and playAdapter stay null,
        // and onResume returns early.
        if (getArguments() != null && getArguments().containsKey(ARG_GAME)) {
            game = getArguments().getParcelable(ARG_GAME);
            playAdapter = new PlayAdapter(getContext());
            playAdapter.setOnOptionClickedListener(this);
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.log("Alex : GamePageFragment::oR() for game: " + (game != null ? game._id : -1));
        if (game == null) return;
        // Clearing first keeps repeat resumes from listing the same plays twice.
        if (playAdapter.getItemCount() > 0) {
            Util.log("Alex : GamePageFragment::oR() clearing items from adapter");
            playAdapter.clearItems();
        }
        Util.log("Alex : GamePageFragment::oR() loading items from database");
        Cursor cursor = DbOps.getPlayCursorForGameId(getContext(), game._id);
        // Each play is built with this game's id and announced at the new last index.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                Util.log("Alex : GamePageFragment::oR() adding items for game: " + game._id +
                        " at position: " + (playAdapter.getItemCount() - 1));
                playAdapter.addItem(PlayModel.get(cursor, game._id));
                playAdapter.notifyItemInserted(playAdapter.getItemCount() - 1);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_game_page, container, false);
        BaseApplication.loadFonts(rootView);
        rvPlays = rootView.findViewById(R.id.rv_games_page);
        // The host must be MainActivity or the cast fails; upward scrolls (negative dy) show the
        // button, downward ones hide it, and zero changes nothing.
        rvPlays.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // show the fab when scrolling up, hide it when scrolling down
                if (dy < 0) {
                    ((MainActivity) getActivity()).showFab(true);
                } else if (dy > 0) {
                    ((MainActivity) getActivity()).showFab(false);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        rvPlays.addItemDecoration(new MaterialViewPagerHeaderDecorator());
        rvPlays.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        rvPlays.setAdapter(playAdapter);
        rvPlays.setEmptyView(rootView.findViewById(R.id.ll_empty_view));
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Util.log("GamePageFragment::onActivityResult() req code: " + requestCode + ", res code: " + resultCode);
        // Only successful results for the new and edit codes are handled here; everything else
        // goes to the superclass.
        if (resultCode == Activity.RESULT_OK && (requestCode == MainActivity.REQ_CODE_PLAY_EDIT ||
                requestCode == MainActivity.REQ_CODE_PLAY_NEW)) {
            // The in-play screen returns the play's id; -1 is used when the extra is absent.
            int playId = data.getIntExtra("playId", -1);
            Util.log("GamePageFragment::onActivityResult() play id: " + playId);
            Cursor cursor = DbOps.getPlayCursorForPlayId(getContext(), playId);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    PlayModel play = PlayModel.get(cursor);
                    PlayAdapter adapter = (PlayAdapter) rvPlays.getAdapter();
                    // Edit code: the edited play replaces its row in place and the list scrolls to
                    // it.
                    if (requestCode == MainActivity.REQ_CODE_PLAY_EDIT) {
                        adapter.updateItem(play);
                        int pos = adapter.position(play);
                        adapter.notifyItemChanged(pos);
                        rvPlays.scrollToPosition(pos);
                    } else {
                        // New code: the new play goes to the top and its in-play screen opens at
                        // once with the edit code, so that session's result later updates this
                        // same row.
                        adapter.prependItem(play);
                        adapter.notifyItemInserted(0);
                        Util.log("GamePageFrag::activityResult(): game._id: " + game._id);
                        // Badminton and tennis open their own screens, any other game the general
                        // in-play screen.
                        if (game._id == Util.TYPE_BADMINTON) {
                            Intent intent = InPlayBadmintonActivity.createIntent(getContext(), playId);
                            startActivityForResult(intent, MainActivity.REQ_CODE_PLAY_EDIT);
                        } else if (game._id == Util.TYPE_TENNIS) {
                            Intent intent = InPlayTennisActivity.createIntent(getContext(), playId);
                            startActivityForResult(intent, MainActivity.REQ_CODE_PLAY_EDIT);
                        } else {
                            Intent intent = InPlayActivity.createIntent(getContext(), playId);
                            startActivityForResult(intent, MainActivity.REQ_CODE_PLAY_EDIT);
                        }
                        rvPlays.scrollToPosition(0);
                    }
                }
                cursor.close();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onEditViewOptionClick(PlayModel play) {
        // Finished plays open without asking for a result, so their rows change only when onResume
        // reloads the list; any other status opens for the edit result.
        if (play._status == Util.STATUS_FINISHED) {
            Intent intent;
            if (play._gameId == Util.TYPE_BADMINTON) {
                intent = InPlayBadmintonActivity.createIntent(getContext(), play._id);
            } else if (play._gameId == Util.TYPE_TENNIS) {
                intent = InPlayTennisActivity.createIntent(getContext(), play._id);
            } else {
                intent = InPlayActivity.createIntent(getContext(), play._id);
            }
            startActivity(intent);
        } else {
            Intent intent;
            if (play._gameId == Util.TYPE_BADMINTON) {
                intent = InPlayBadmintonActivity.createIntent(getContext(), play._id);
                startActivityForResult(intent, MainActivity.REQ_CODE_PLAY_EDIT);
            } else if (play._gameId == Util.TYPE_TENNIS) {
                intent = InPlayTennisActivity.createIntent(getContext(), play._id);
                startActivityForResult(intent, MainActivity.REQ_CODE_PLAY_EDIT);
            } else {
                intent = InPlayActivity.createIntent(getContext(), play._id);
                startActivityForResult(intent, MainActivity.REQ_CODE_PLAY_EDIT);
            }
        }
    }

    @Override
    public void onDeleteOptionClick(PlayModel play) {
        // This fragment is registered as the OnDeleteConfirmListener, whose onDeleted callback
        // removes the row.
        DeletePlayDialogUtil util = new DeletePlayDialogUtil(getContext(), play);
        util.setOnDeleteConfirmListener(this);
    }

    @Override
    public void onDeleted(PlayModel play) {
        // Position is read before removal, because afterwards the play is no longer in the
        // adapter.
        int pos = playAdapter.position(play);
        playAdapter.removeItem(play);
        playAdapter.notifyItemRemoved(pos);
    }

    public void hideLlOptions() {
        // -1 means no row's options are open; the row is looked up by its adapter position, and a
        // null holder means that row is not on screen.
        int pos = playAdapter.getCurrentClickedPos();
        if (pos != -1) {
            RecyclerView.ViewHolder holder = rvPlays.findViewHolderForAdapterPosition(pos);
            if (holder != null) {
                holder.itemView.findViewById(R.id.ll_play_options).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the game id, so it needs the game argument to have been supplied.
     */
    public int getGameType() {
        return game._id;
    }
}
