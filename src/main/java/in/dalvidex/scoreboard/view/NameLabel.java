/*
 * Displays one player as a small chip with an icon, a name and an optional cross. The cross and
 * the whole chip each forward a click, together with this chip and its current player, to their
 * own listener. setPlayer, setPickPlayer and setAddPlayerView choose how the same layout looks for
 * a removable, a pickable or an add-player chip.
 */
package in.dalvidex.scoreboard.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.dalvidex.scoreboard.BaseApplication;
import in.dalvidex.scoreboard.R;
import in.dalvidex.scoreboard.model.PlayerModel;
import in.dalvidex.scoreboard.util.Util;

public class NameLabel extends LinearLayout {

	private PlayerModel player;

	private OnCrossClickListener crossClickListener;
	private OnLabelClickListener labelClickListener;
	private ImageView ivPlayer;
	private TextView mTextView;
	private ImageView ivCross;

	/**
	 * Unlike the one-argument constructor, this one inflates no layout and sets no click handlers,
	 * so its child view fields stay null.
	 */
	public NameLabel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public NameLabel(final Context context) {

		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate returns this chip itself, so the click handler set on v
		// below covers the whole chip.
		final View v = inflater.inflate(R.layout.label_view, this, true);
		BaseApplication.loadFonts(v);

		ivPlayer = v.findViewById(R.id.iv_player);
		mTextView = v.findViewById(R.id.tvLabel);
		ivCross = v.findViewById(R.id.ivCross);
		ivCross.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (crossClickListener != null) {
					crossClickListener.onClickCross(NameLabel.this, player);
				}
			}
		});

		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (labelClickListener != null) {
					labelClickListener.onLabelClick(NameLabel.this, player);
				}
			}
		});
	}

	public PlayerModel getPlayer() {
		return player;
	}

	public void setPlayer(PlayerModel player) {
		this.player = player;
		// The icon is the male one only when _gender equals Util.GENDER_MALE; any other value
		// shows the female icon.
		mTextView.setText(player._name);
		ivPlayer.setImageResource(player._gender == Util.GENDER_MALE ? R.drawable.ic_male_selected
				: R.drawable.ic_female_selected);
	}

	/**
	 * Same display as setPlayer, but the hidden cross leaves the whole-chip click as the only
	 * action.
	 */
	public void setPickPlayer(PlayerModel player) {
		setPlayer(player);
		ivCross.setVisibility(GONE);
	}

	/**
	 * Sets no gender icon; the grey text and the close drawable rotated by 45 degrees mark this
	 * chip apart from player chips.
	 */
	public void setAddPlayerView(PlayerModel player) {
		this.player = player;
		ivCross.setVisibility(GONE);
		mTextView.setText(player._name);
		mTextView.setTextColor(Color.GRAY);
		ivPlayer.setImageResource(R.drawable.ic_close);
		ivPlayer.setRotation(45f);
	}

	public void setOnCrossClickListener(OnCrossClickListener crossClickListener) {
		this.crossClickListener = crossClickListener;
	}

	public void setOnLabelClickListener(OnLabelClickListener labelClickListener) {
		this.labelClickListener = labelClickListener;
	}

	public interface OnCrossClickListener {
		void onClickCross(NameLabel nameLabel, PlayerModel player);
	}

	/**
	 * Package-private, so only classes in this package, such as AutoLabelUI, can listen for
	 * whole-chip clicks.
	 */
	interface OnLabelClickListener {
		void onLabelClick(NameLabel nameLabel, PlayerModel player);
	}
}
