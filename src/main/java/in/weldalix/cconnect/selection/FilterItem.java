package in.weldalix.cconnect.selection;

/**
 * One row of a filter list: the text shown, the id sent to the server and whether it is ticked.
 */
public class FilterItem {

    private String label;
    private int id;
    private boolean selected;

    public FilterItem(String label, int id, boolean selected) {
        this.label = label;
        this.id = id;
        this.selected = selected;
    }

    public String getLabel() {
        return label;
    }

    public int getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
