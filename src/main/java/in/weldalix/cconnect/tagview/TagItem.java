/*
 * Mutable public holder of one tag's label and styling. The only constructor takes the text and
 * fills every other field with fixed defaults through initialize. Callers then change individual
 * fields directly.
 */
package in.weldalix.cconnect.tagview;

import android.graphics.drawable.Drawable;

public class TagItem {

    public int    tagId;
    public String text;
    public int    textColor;
    public float  textSize;
    public int    backgroundColor;
    public int    borderColor;
    public boolean isSelected;
    public int    deleteColor;
    public float  deleteSize;
    public float  padding;
    public String deleteSymbol;
    public float  borderWidth;
    public int    layerColor;
    public Drawable icon;
    public boolean isClickable;

    public TagItem(String text) {
        // Defaults: id 0, black text at size 14, white background, charcoal border 1 wide, red "×"
        // delete mark at size 14, padding 10, black layer, neither selected nor clickable.
        this.initialize(0, text, TagColors.black, 14, TagColors.white, TagColors.charcoal, false, TagColors.red, 14, 10f, "×", 1f, TagColors.black, false);
    }

    /**
     * Assigns every field from its parameters in one place; icon is not among them and stays null.
     */
    private void initialize(int tagId, String text,
                            int textColor, float textSize, int backgroundColor,
                            int borderColor, boolean isSelected, int deleteColor,
                            float deleteSize, float padding, String deleteSymbol,
                            float borderWidth, int layerColor, boolean isClickable) {
        this.tagId = tagId;
        this.text = text;
        this.textColor = textColor;
        this.textSize = textSize;
        this.backgroundColor = backgroundColor;
        this.borderColor = borderColor;
        this.isSelected = isSelected;
        this.deleteColor = deleteColor;
        this.deleteSize = deleteSize;
        this.padding = padding;
        this.deleteSymbol = deleteSymbol;
        this.borderWidth = borderWidth;
        this.layerColor = layerColor;
        this.isClickable = isClickable;
    }
}
