/*
 * Builds a score table with a header row of player names and one row per round. Each row starts
 * with a number column: "#" in the header and the round number in round rows. Score rows go in
 * directly below the header, so the newest round sits at the top, and rowCount numbers the rounds
 * in the order they are added.
 */
package in.dalvidex.scoreboard.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import in.dalvidex.scoreboard.BaseApplication;
import in.dalvidex.scoreboard.R;
import in.dalvidex.scoreboard.util.Util;

public class RoundTableLayout extends TableLayout {

	/**
	 * Starts at 1 and goes up once per addRoundRow call, so the third added round shows "3"
	 * whatever its scores are.
	 */
	private int rowCount = 1;

	public RoundTableLayout(Context context) {
		super(context);
		init();
	}

	public RoundTableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Stretching every column makes the player columns share the table width instead of each
		// shrinking to fit its text.
		setStretchAllColumns(true);
	}

	public void addHeaderRow(String[] names) {
		final TableRow tr = new TableRow(getContext());
		tr.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 10f));

		// Inflating with attachToRoot false keeps the cell's layout params for the row, and
		// addView then attaches it explicitly.
		View cell = LayoutInflater.from(getContext()).inflate(R.layout.cell_title_all_scores, tr, false);
		BaseApplication.loadFonts(cell);
		TextView tvCellName = cell.findViewById(R.id.tv_cell_name);
		tvCellName.setGravity(Gravity.CENTER);
		tvCellName.setText("#");
		tr.addView(cell);

		for (String name : names) {
			cell = LayoutInflater.from(getContext()).inflate(R.layout.cell_title_all_scores, tr, false);
			BaseApplication.loadFonts(cell);
			tvCellName = cell.findViewById(R.id.tv_cell_name);
			tvCellName.setGravity(Gravity.CENTER);
			tvCellName.setText(name);
			tr.addView(cell);
		}
		addView(tr);
	}

	/**
	 * The scores array should follow the header's name order, because the cells are placed by
	 * position alone; alternateColor gives every cell in the row the second background colour.
	 */
	public void addRoundRow(String[] scores, boolean alternateColor) {
		final TableRow tr = new TableRow(getContext());
		tr.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 10f));

		View cell = LayoutInflater.from(getContext()).inflate(R.layout.cell_all_scores, tr, false);
		BaseApplication.loadFonts(cell);
		TextView tvCellName = cell.findViewById(R.id.tv_cell_name);
		if (alternateColor) {
			tvCellName.setBackgroundColor(Util.getColor(getContext(), R.color.cell_background_2));
		}

		tvCellName.setTextColor(Color.GRAY);
		tvCellName.setGravity(Gravity.CENTER);
		tvCellName.setText(String.valueOf(rowCount));
		tr.addView(cell);

		for (String score : scores) {
			cell = LayoutInflater.from(getContext()).inflate(R.layout.cell_all_scores, tr, false);
			BaseApplication.loadFonts(cell);
			tvCellName = cell.findViewById(R.id.tv_cell_name);
			if (alternateColor) {
				tvCellName.setBackgroundColor(Util.getColor(getContext(), R.color.cell_background_2));
			}
			tvCellName.setGravity(Gravity.CENTER);
			tvCellName.setText(score);
			tr.addView(cell);
		}
		// newest round goes directly below the header row
		addView(tr, 1);
		rowCount++;
	}

}
