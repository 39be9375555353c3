/*
 * Shows players as a wrapping set of NameLabel chips, with three ways to add one: a removable chip
 * with a cross, a pickable chip, or a single "add player" chip. Each chip reports cross and label
 * clicks back to this group, which passes the chip's PlayerModel on to whichever of its own
 * listeners is set and then, except for the add-player chip, removes the chip. The count listener
 * hears only about addLabel, cross removal and clear, not about pick, add-player or removeLabel
 * changes. getAllPlayers reads the player back from every child in order.
 */
package in.dalvidex.scoreboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import in.dalvidex.scoreboard.model.PlayerModel;
import in.dalvidex.scoreboard.util.Util;

import java.util.ArrayList;
import java.util.List;

public class AutoLabelUI extends AutoViewGroup implements NameLabel.OnCrossClickListener,
	NameLabel.OnLabelClickListener {

	private OnAddLabelClickListener addLabelClickListener;
	private OnLabelClickListener labelClickListener;
	private OnCrossClickListener crossClickListener;
	private OnViewCountChangedListener viewCountChangeListener;

	public AutoLabelUI(Context context) {
		this(context, null);
	}

	public AutoLabelUI(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoLabelUI(final Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void addLabel(PlayerModel player) {
		NameLabel nameLabel = new NameLabel(getContext());
		nameLabel.setLayoutParams(new AutoViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		nameLabel.setPlayer(player);
		nameLabel.setOnCrossClickListener(this);

		addView(nameLabel);
		if (viewCountChangeListener != null) {
			viewCountChangeListener.onViewCountChanged(getChildCount());
		}

		requestLayout();
	}

	/**
	 * Inserts just before the current last child, so the add-player chip should already be last;
	 * with children [A, Add] the count is 2 and the index is 1, giving [A, P, Add]. On an empty
	 * group the index is -1, which ViewGroup treats as appending.
	 */
	public void addPickPlayer(PlayerModel player) {
		NameLabel nameLabel = new NameLabel(getContext());
		nameLabel.setLayoutParams(new AutoViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		nameLabel.setPickPlayer(player);
		nameLabel.setOnLabelClickListener(this);

		addView(nameLabel, getChildCount() - 1);
		requestLayout();
	}

	public void addAddPlayer(PlayerModel player) {
		NameLabel nameLabel = new NameLabel(getContext());
		nameLabel.setLayoutParams(new AutoViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		nameLabel.setAddPlayerView(player);
		nameLabel.setOnLabelClickListener(this);

		addView(nameLabel);
		requestLayout();
	}

	/**
	 * The cross listener runs before the chip is removed, so getChildCount() inside it still
	 * counts this chip.
	 */
	@Override
	public void onClickCross(NameLabel nameLabel, PlayerModel player) {
		if (crossClickListener != null) {
			crossClickListener.onCrossClick(player);
		}
		removeView(nameLabel);
		if (viewCountChangeListener != null) {
			viewCountChangeListener.onViewCountChanged(getChildCount());
		}
		requestLayout();
	}

	@Override
	public void onLabelClick(NameLabel nameLabel, PlayerModel player) {
		// A chip whose player id equals Util.ADD_PLAYER_ID stays in place and only triggers the
		// add listener; any other tapped chip is passed on and then removed, so a picked player
		// leaves the list.
		if (player._id == Util.ADD_PLAYER_ID) {
			if (addLabelClickListener != null) {
				addLabelClickListener.onAddLabelClick(player);
			}
		} else {
			if (labelClickListener != null) {
				labelClickListener.onLabelClick(player);
			}
			removeView(nameLabel);
			requestLayout();
		}
	}

	/**
	 * findViewWithTag matches by equals() on the tag, so a String tag only finds a chip tagged
	 * with an equal String.
	 */
	public boolean removeLabel(String tag) {
		NameLabel nameLabel = findViewWithTag(tag);
		if (nameLabel != null) {
			removeView(nameLabel);
			requestLayout();
			return true;
		}
		return false;
	}

	/**
	 * The int is boxed to Integer before the tag lookup, so it matches an Integer tag and never
	 * the String "3".
	 */
	public boolean removeLabel(int tag) {
		NameLabel nameLabel = findViewWithTag(tag);
		if (nameLabel != null) {
			removeView(nameLabel);
			requestLayout();
			return true;
		}
		return false;
	}

	public void clear() {
		removeAllViews();
		if (viewCountChangeListener != null) {
			viewCountChangeListener.onViewCountChanged(getChildCount());
		}
		requestLayout();
	}

	/**
	 * Casts without checking, which relies on every child having been added by the add methods
	 * above.
	 */
	private NameLabel getLabel(int childView) {
		return (NameLabel) getChildAt(childView);
	}

	/**
	 * Includes the add-player chip's model as well when that chip is present, since it is also a
	 * child.
	 */
	public List<PlayerModel> getAllPlayers() {
		List<PlayerModel> all = new ArrayList<>();
		for (int index = 0; index < getChildCount(); index++) {
			all.add(getLabel(index).getPlayer());
		}
		return all;
	}

	public void setOnAddLabelClickListener(OnAddLabelClickListener addLabelClickListener) {
		this.addLabelClickListener = addLabelClickListener;
	}

	public void setOnLabelClickListener(OnLabelClickListener labelClickListener) {
		this.labelClickListener = labelClickListener;
	}

	public void setOnCrossClickListener(OnCrossClickListener crossClickListener) {
		this.crossClickListener = crossClickListener;
	}

	public void setOnViewCountChangedListener(OnViewCountChangedListener viewCountChangeListener) {
		this.viewCountChangeListener = viewCountChangeListener;
	}

	public interface OnCrossClickListener {
		void onCrossClick(PlayerModel model);
	}
	public interface OnLabelClickListener {
		void onLabelClick(PlayerModel model);
	}
	public interface OnAddLabelClickListener {
		void onAddLabelClick(PlayerModel model);
	}
	public interface OnViewCountChangedListener {
		void onViewCountChanged(int count);
	}
}
