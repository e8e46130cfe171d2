/*
 * CheckBox drawn only through a custom background: the standard button drawable is made
 * transparent, the app text style is applied, and the top and bottom padding come from a dimension
 * resource. Both constructors run the same setup; the no-argument one takes its context from
 * Helper.getContext().
 */
package com.zennofen.abriiz;

import android.content.Context;
import android.widget.CheckBox;

public class AbriizCheckBox extends CheckBox
{
    public AbriizCheckBox()
    {
        super(Helper.getContext());
        this.setButtonDrawable(android.R.color.transparent);
        this.setBackgroundResource(R.drawable.abriiz_checkbox);
        this.setTextAppearance(this.getContext(), R.style.abriiz_text);
        int paddingTopBottom = getResources().getDimensionPixelSize(R.dimen.button_top_bottom_padding);
        // Keeps the existing left and right padding and replaces only the top and bottom values.
        this.setPadding(this.getPaddingLeft(), paddingTopBottom, this.getPaddingRight(), paddingTopBottom);
    }

    public AbriizCheckBox(Context context)
    {
        super(context);
        this.setButtonDrawable(android.R.color.transparent);
        this.setBackgroundResource(R.drawable.abriiz_checkbox);
        this.setTextAppearance(this.getContext(), R.style.abriiz_text);
        int paddingTopBottom = getResources().getDimensionPixelSize(R.dimen.button_top_bottom_padding);
        this.setPadding(this.getPaddingLeft(), paddingTopBottom, this.getPaddingRight(), paddingTopBottom);
    }
}
