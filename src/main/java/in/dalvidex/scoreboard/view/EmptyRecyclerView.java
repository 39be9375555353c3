/*
 * Shows a separate empty view whenever the adapter holds no more than emptyItemCount items, and
 * hides it otherwise. An adapter observer repeats the check on every change, insert and remove,
 * and setAdapter and setEmptyView check again straight away. With emptyItemCount set to 1, a count
 * of 1 shows the empty view and a count of 2 hides it.
 */
package in.dalvidex.scoreboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyRecyclerView extends RecyclerView {

	private View emptyView;
	private int emptyItemCount = 0;

	public EmptyRecyclerView(Context context) {
		super(context);
	}

	public EmptyRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The new threshold is only used at the next check, from an adapter change, setAdapter or
	 * setEmptyView.
	 */
	public void setEmptyItemCount(int emptyItemCount) {
		this.emptyItemCount = emptyItemCount;
	}

	private AdapterDataObserver emptyObserver = new AdapterDataObserver() {
		@Override
		public void onChanged() {
			checkIfEmpty();
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			checkIfEmpty();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			checkIfEmpty();
		}
	};

	private void checkIfEmpty() {
		if (emptyView != null && getAdapter() != null) {
			boolean emptyViewVisible = getAdapter().getItemCount() <= emptyItemCount;
			emptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
		}
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// The observer is detached from the old adapter so that its later changes can no longer
		// toggle the empty view.
		final Adapter oldAdapter = getAdapter();
		if (oldAdapter != null) {
			oldAdapter.unregisterAdapterDataObserver(emptyObserver);
		}
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerAdapterDataObserver(emptyObserver);
		}

		checkIfEmpty();
	}

	public void setEmptyView(View emptyView) {
		this.emptyView = emptyView;
		checkIfEmpty();
	}
}
