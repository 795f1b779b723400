package in.weldalix.cconnect.selection;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import in.weldalix.cconnect.R;

/**
 * A row_filter row. A ticked item shows a checked box and the primary colour.
 */
public class SelectionViewHolder extends RecyclerView.ViewHolder {

    /**
     * Told of every tick or untick made by the user.
     */
    public interface SelectionListener {
        void onSelectionChanged(SelectionEvent e);
    }

    private TextView labelText;

    public SelectionViewHolder(View view) {
        super(view);
        labelText = (TextView) view.findViewById(R.id.txt_city);
    }

    void bind(FilterItem item) {
        labelText.setText(item.getLabel());
        labelText.setTextColor(itemView.getResources().getColor(item.isSelected() ? R.color.colorPrimary : R.color.color_black));
        labelText.setCompoundDrawablesWithIntrinsicBounds(0, 0, item.isSelected()
                ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background, 0);
    }
}
