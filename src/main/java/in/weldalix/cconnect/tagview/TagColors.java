/*
 * Fixed colour ints parsed once from hex strings, used as TagItem's default text, background,
 * border, delete and layer colours.
 */
package in.weldalix.cconnect.tagview;

import android.graphics.Color;

public class TagColors {
    public final static int white = Color.parseColor("#FFFFFF");
    public final static int charcoal = Color.parseColor("#19191b");
    public final static int black = Color.parseColor("#000000");
    public final static int red = Color.parseColor("#f20707");
}
