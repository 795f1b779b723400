/*
 * Builds a set of checkable chips inside a FlexboxLayout and keeps their checked state, colours
 * and listener calls in step. addChip creates each chip, records its label and id at the next
 * index and adds it to the layout. A tap and the public selectChip and deselectChip methods all go
 * through setChecked, which enforces single mode, repaints the affected chips and notifies the
 * listener. The look comes from a ChipStyleBuilder read each time a chip is painted, and sizes are
 * converted from dp with the display metrics of the context given to the constructor.
 */
package in.weldalix.cconnect.cloudchip;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;

/**
 * Adds checkable chips to a FlexboxLayout. A tap toggles a chip; in single mode checking one
 * unchecks the others. Chips are addressed by the index they were added at.
 */
public class ChipGroup {

    /**
     * Single lets at most one chip be checked at a time; multi lets any number be checked.
     */
    public enum SelectionMode {single, multi}

    private Context context;
    private FlexboxLayout layout;
    private ChipStyleBuilder style;
    private ChipCheckedListener listener;
    /**
     * chips and ids are parallel lists: the view and the id of a chip share the same index.
     */
    private ArrayList<CheckedTextView> chips = new ArrayList<>();
    private ArrayList<String> ids = new ArrayList<>();

    public ChipGroup(Context context, FlexboxLayout layout, ChipStyleBuilder style) {
        this.context = context;
        this.layout = layout;
        this.style = style;
    }

    /**
     * Chips are only ever appended; the group has no way to remove or reorder them.
     */
    public void addChip(String label, String id) {
        final CheckedTextView chip = new CheckedTextView(context);
        // The index is the list size before adding, so the first chip is 0 and the second 1; the
        // click listener keeps this value.
        final int index = chips.size();
        chip.setText(label);
        chip.setPadding(dp(12), dp(6), dp(12), dp(6));
        chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap flips the chip's current state and is reported to the listener as a user
                // action.
                setChecked(index, !chip.isChecked(), true);
            }
        });
        chips.add(chip);
        ids.add(id);
        paint(chip);
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(dp(4), dp(4), dp(4), dp(4));
        layout.addView(chip, params);
    }

    /**
     * Goes through the same path as a tap, so single mode still unchecks the others and the
     * listener is still called, with isUserAction false.
     */
    public void selectChip(int index) {
        setChecked(index, true, false);
    }

    public void deselectChip(int index) {
        setChecked(index, false, false);
    }

    /**
     * Returns the id that was passed to addChip for this index; an index outside the range makes
     * ArrayList.get throw.
     */
    public String getChipId(int index) {
        return ids.get(index);
    }

    public String getChipLabel(int index) {
        return chips.get(index).getText().toString();
    }

    public void setChipCheckedListener(ChipCheckedListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is called once, for the target chip only, never for the chips unchecked by
     * single mode.
     */
    private void setChecked(int index, boolean checked, boolean isUserAction) {
        // In single mode every chip, the target included, is unchecked and repainted before the
        // target is set; unchecking needs no such step, so tapping the checked chip leaves none
        // checked.
        if (checked && style.selectMode == SelectionMode.single) {
            for (CheckedTextView other : chips) {
                other.setChecked(false);
                paint(other);
            }
        }
        CheckedTextView chip = chips.get(index);
        chip.setChecked(checked);
        paint(chip);
        if (listener != null) {
            listener.chipCheckedChange(index, checked, isUserAction);
        }
    }

    /**
     * A new rounded background is built on each paint, so colour changes show right away without
     * changing any shared drawable.
     */
    private void paint(CheckedTextView chip) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(16));
        background.setColor(chip.isChecked() ? style.selectedColor : style.deselectedColor);
        // Both checked and unchecked chips get a 1 dp outline in the selected colour.
        background.setStroke(dp(1), style.selectedColor);
        chip.setBackground(background);
        chip.setTextColor(chip.isChecked() ? style.selectedFontColor : style.deselectedFontColor);
    }

    /**
     * Turns dp into pixels with the display density, cutting off any fraction: at density 2.0,
     * dp(12) gives 24 pixels.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
