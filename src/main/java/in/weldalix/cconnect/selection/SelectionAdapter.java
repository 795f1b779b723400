/*
 * Shows a list of FilterItems as checkable rows and keeps their ticks in step with the rules for
 * the list. Each bound row sends its taps to toggle, which changes the items' selected flags in
 * place, refreshes every row and tells the listener about the tapped item. getSelectedItems reads
 * the flags back out for the caller, in list order.
 */
package in.weldalix.cconnect.selection;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.weldalix.cconnect.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists FilterItems; a tap toggles the row. Without multiSelect, ticking a row unticks all others.
 */
public class SelectionAdapter extends RecyclerView.Adapter<SelectionViewHolder> {

    /**
     * Called after each tap, once the flags are already changed.
     */
    private SelectionViewHolder.SelectionListener listener;
    /**
     * The caller's list is kept, not copied, so ticks change the caller's FilterItem objects and
     * the caller sees them too.
     */
    private List<FilterItem> items;
    private boolean multiSelect;

    /**
     * multiSelect true lets any number of rows be ticked; false allows at most one.
     */
    public SelectionAdapter(SelectionViewHolder.SelectionListener listener, List<FilterItem> items, boolean multiSelect) {
        this.listener = listener;
        this.items = items;
        this.multiSelect = multiSelect;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SelectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_filter, parent, false);
        return new SelectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SelectionViewHolder holder, int position) {
        holder.bind(items.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the row is tapped, not when it was bound, so a row
                // that has moved still toggles the right item.
                toggle(holder.getAdapterPosition());
            }
        });
    }

    private void toggle(int position) {
        // A tap on a row that is leaving the list has no adapter position and is ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        FilterItem item = items.get(position);
        // Without multiSelect, ticking an unticked row first unticks all rows; tapping the ticked
        // row skips this and unticks it, leaving none ticked.
        if (!multiSelect && !item.isSelected()) {
            for (FilterItem other : items) {
                other.setSelected(false);
            }
        }
        item.setSelected(!item.isSelected());
        // Every row is refreshed, since in single mode rows other than the tapped one may have
        // changed.
        notifyDataSetChanged();
        // The event carries only the tapped item; rows unticked along the way are not reported.
        listener.onSelectionChanged(new SelectionEvent(item));
    }

    /**
     * The ticked items, in list order.
     */
    public List<FilterItem> getSelectedItems() {
        // A new list is built on each call, so changing it does not change the adapter's items; an
        // empty list means nothing is ticked.
        List<FilterItem> selected = new ArrayList<>();
        for (FilterItem item : items) {
            if (item.isSelected()) {
                selected.add(item);
            }
        }
        return selected;
    }
}
