package in.weldalix.cconnect.selection;

/**
 * Sent to the SelectionListener after a row was ticked or unticked; item holds its new state.
 */
public class SelectionEvent {

    public final FilterItem item;

    public SelectionEvent(FilterItem item) {
        this.item = item;
    }
}
