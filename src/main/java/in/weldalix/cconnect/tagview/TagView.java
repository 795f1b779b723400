/*
 * Turns each TagItem into a TextView and adds it to this FlexboxLayout, which wraps the labels
 * onto new lines. Each label gets a rounded, bordered GradientDrawable background. Its click and
 * long-click handlers capture the tag and the position it was added at. They read the listener
 * fields only when the user touches the label, so listeners may be set before or after addTags.
 */
package in.weldalix.cconnect.tagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;

import java.util.List;

/**
 * Shows TagItems as bordered labels that wrap onto new lines. Sizes in a TagItem are in dp (text in
 * sp).
 */
public class TagView extends FlexboxLayout {

    public interface OnTagClickListener {
        void onTagClick(TagItem tag, int position);
    }

    public interface OnTagDeleteListener {
        void onTagDelete(TagView view, TagItem tag, int position);
    }

    public interface OnTagLongClickListener {
        void onTagLongClick(TagItem tag, int position);
    }

    private OnTagClickListener clickListener;
    private OnTagDeleteListener deleteListener;
    private OnTagLongClickListener longClickListener;

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlexWrap(FlexWrap.WRAP);
    }

    public void addTags(List<TagItem> tags) {
        for (TagItem tag : tags) {
            // The position is the child count at the moment of adding, so a second addTags call
            // continues numbering after the labels already present instead of starting again at 0.
            addTag(tag, getChildCount());
        }
    }

    private void addTag(final TagItem tag, final int position) {
        TextView label = new TextView(getContext());
        label.setText(tag.text);
        label.setTextColor(tag.textColor);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, tag.textSize);
        int padding = dp(tag.padding);
        // Vertical padding is half the horizontal one: a padding of 10 at density 2.0 gives 20 px
        // left and right and 10 px top and bottom.
        label.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(4));
        background.setColor(tag.backgroundColor);
        background.setStroke(dp(tag.borderWidth), tag.borderColor);
        label.setBackground(background);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onTagClick(tag, position);
                }
            }
        });
        label.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (longClickListener != null) {
                    longClickListener.onTagLongClick(tag, position);
                }
                // Returning false when no listener is set leaves the long press unconsumed, so the
                // view's default long-press handling still runs.
                return longClickListener != null;
            }
        });
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(dp(4), dp(4), dp(4), dp(4));
        addView(label, params);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Kept for callers; the tags shown here carry no delete mark, so it is never called.
     */
    public void setOnTagDeleteListener(OnTagDeleteListener listener) {
        this.deleteListener = listener;
    }

    public void setOnTagLongClickListener(OnTagLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * Converts dp to pixels and truncates the result: 4 dp at density 1.5 gives 6 px, and 1 dp at
     * density 0.75 gives 0.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
