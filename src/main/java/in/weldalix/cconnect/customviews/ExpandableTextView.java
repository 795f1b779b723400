/*
 * Renders text through Html.fromHtml and, when it is longer than a limit, cuts it and appends a
 * colored "Read more..." marker. setText keeps the raw text, builds the display text with
 * buildTrimmedText and renders it with applyDisplayText. setTrimLength rebuilds from the kept raw
 * text, so the limit can change without losing characters.
 */
package in.weldalix.cconnect.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import in.weldalix.cconnect.R;

public class ExpandableTextView extends TextView {
    private CharSequence originalText, displayText;
    private int trimLength;
    private BufferType bufferType;
    private static final int DEFAULT_TRIM_LENGTH = 125;
    private Context context;

    public ExpandableTextView(Context context) {
        this(context, null);
        this.context = context;
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes( attrs, R.styleable.ExpandableTextView);

        // When the trimLength attribute is absent, the limit is 125.
        this.trimLength = a.getInt(R.styleable.ExpandableTextView_trimLength, DEFAULT_TRIM_LENGTH);
        a.recycle();
    }

    private CharSequence buildTrimmedText(CharSequence text) {

        // A null raw text returns the given text unchanged, and that text is null whenever setText
        // or setTrimLength calls this.
        if(originalText == null){
            return text;
        }

        if (originalText.length() > trimLength) {
            // The end index is exclusive, so trimLength + 1 characters are kept: with the limit
            // 125, a 200-character text keeps its first 126 characters, while a 125-character text
            // is shown whole. The suffix is markup that Html.fromHtml turns into colored text.
            return new SpannableStringBuilder(originalText, 0, trimLength + 1).append("<font color=#840c65> Read more...<font>");
        }

        return originalText;
    }

    private void applyDisplayText() {
        try {
            // The display text goes through Html.fromHtml, so markup in the input is interpreted.
            // A null display text clears the view.
            super.setText(getDisplayableText() == null ? null : Html.fromHtml(getDisplayableText().toString()), bufferType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private CharSequence getDisplayableText() {
        return displayText;
    }

    public CharSequence getOriginalText() {
        return originalText;
    }

    public int getTrimLength() {
        return trimLength;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        originalText = text;
        displayText = buildTrimmedText(text);
        bufferType = type;
        applyDisplayText();
    }

    public void setTrimLength(int trimLength) {
        this.trimLength = trimLength;
        displayText = buildTrimmedText(originalText);
        applyDisplayText();
    }
}
