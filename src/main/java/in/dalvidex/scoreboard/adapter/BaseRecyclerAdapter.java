/*
 * Base for list adapters whose items are BaseModel values with an id. It owns a mutable list and
 * offers null-tolerant helpers to read, add, replace and find items, matching by getId() rather
 * than by equals. None of the helpers notify RecyclerView, so callers must call the notify methods
 * after changing items.
 */
package in.dalvidex.scoreboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import in.dalvidex.scoreboard.model.BaseModel;
import in.dalvidex.scoreboard.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseRecyclerAdapter<T extends BaseModel, VH extends RecyclerView.ViewHolder> extends RecyclerView
    .Adapter<VH> {

  protected final Context context;
  protected final LayoutInflater layoutInflater;
  protected List<T> items;

  protected BaseRecyclerAdapter(Context _context) {
    context = _context;
    layoutInflater = LayoutInflater.from(_context);
    items = new ArrayList<>();
  }

  @Override
  public int getItemCount() {
    return (items != null) ? items.size() : 0;
  }

  @Override
  public long getItemId(int position) {
    // Out-of-range positions and null entries give -1.
    T item = isValidIndex(position) ? items.get(position) : null;
    return item != null ? item.getId() : -1;
  }

  public T getItem(int position) {
    return (isValidIndex(position) ? items.get(position) : null);
  }

  public void setItem(int position, T item) {
    if (isValidIndex(position)) {
      items.set(position, item);
    }
  }

  /**
   * Replaces only the first item with the same id and returns true; returns false when no id
   * matches or when the item or list is null.
   */
  public boolean updateItem(T item) {
    boolean isUpdated = false;

    if (null == item || null == items) {
      return isUpdated;
    }

    for (int i = 0; i < items.size(); ++i) {
      if (items.get(i).getId() == item.getId()) {
        isUpdated = true;
        Util.log("updateItem(): match found.");
        items.set(i, item);
        return isUpdated;
      }
    }

    return isUpdated;
  }

  public void prependItem(T item) {
    if (null != item && null != items) {
      items.add(0, item);
    }
  }

  /**
   * Linear scan by id; returns the first matching index, or -1.
   */
  public int position(T item) {
    int position = -1;
    if (null == item || null == items) {
      return position;
    }

    Util.log("Base adapter items count: " + items.size());
    for (int i = 0; i < items.size(); ++i) {
      if (items.get(i).getId() == item.getId()) {
        return i;
      }
    }

    return position;
  }

  public void addItem(T item) {
    if (null != item && null != items) {
      items.add(item);
    }
  }

  public void addAllItems(Collection<T> _items) {
    if (null != _items && null != items) {
      items.addAll(_items);
    }
  }

  public void clearItems() {
    if (null != items) {
      items.clear();
    }
  }

  /**
   * Unlike the id-based helpers, this removes through List.remove, which compares with equals.
   */
  public boolean removeItem(T item) {
    return items.remove(item);
  }

  public boolean contains(T item) {
    return this.position(item) != -1;
  }

  /**
   * returns null if there are no items
   */
  public Long getLastId() {
    // An empty list gives null; otherwise the last item's id, or -1 if that entry is null.
    return getItemCount() == 0 ? null : getItemId(getItemCount() - 1);
  }

  private boolean isValidIndex(int position) {
    return items != null && position < items.size() && position >= 0;
  }
}
