/*
 * Holds the look and selection mode that ChipGroup reads when it paints chips and handles checks.
 * Each setter returns the builder so calls can be chained, and ChipGroup reads the package-private
 * fields directly.
 */
package in.weldalix.cconnect.cloudchip;

/**
 * Selection mode and the fill and text colours of checked and unchecked chips.
 */
public class ChipStyleBuilder {

    /**
     * Single is the default, so a builder without selectMode gives a group where checking one chip
     * unchecks the others.
     */
    ChipGroup.SelectionMode selectMode = ChipGroup.SelectionMode.single;
    /**
     * The colour fields are plain colour ints; any left unset stay 0.
     */
    int selectedColor;
    int deselectedColor;
    int selectedFontColor;
    int deselectedFontColor;

    /**
     * Returns this so the setters can be chained on one builder.
     */
    public ChipStyleBuilder selectMode(ChipGroup.SelectionMode selectMode) {
        this.selectMode = selectMode;
        return this;
    }

    public ChipStyleBuilder selectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        return this;
    }

    public ChipStyleBuilder deselectedColor(int deselectedColor) {
        this.deselectedColor = deselectedColor;
        return this;
    }

    public ChipStyleBuilder selectedFontColor(int selectedFontColor) {
        this.selectedFontColor = selectedFontColor;
        return this;
    }

    public ChipStyleBuilder deselectedFontColor(int deselectedFontColor) {
        this.deselectedFontColor = deselectedFontColor;
        return this;
    }
}
