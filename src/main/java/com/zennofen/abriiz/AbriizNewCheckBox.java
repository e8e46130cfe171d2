/*
 * CheckBox drawn only through a custom background: the standard button drawable is made
 * transparent, the app text style is applied, and the top and bottom padding come from a dimension
 * resource. Both constructors run the same setup; the no-argument one takes its context from
 * Helper.getContext().
 */
package com.zennofen.abriiz;

import android.content.Context;
import android.widget.CheckBox;

public class  AbriizNewCheckBox extends CheckBox
{
    public  AbriizNewCheckBox()
    {
        super(Helper.getContext());
        this.setButtonDrawable(android.R.color.transparent);
        this.setBackgroundResource(R.drawable.abriiz_checkbox);
        this.setTextAppearance(this.getContext(), R.style.abriiz_text);
        int paddingTopBottom = getResources().getDimensionPixelSize(R.dimen.button_top_bottom_padding);
        // Only the top and bottom padding change; the left and right values already on the view
        // are kept.
        this.setPadding(this.getPaddingLeft(), paddingTopBottom, this.getPaddingRight(), paddingTopBottom);
    }

    public  AbriizNewCheckBox(Context context)
    {
        super(context);
        this.setButtonDrawable(android.R.color.transparent);
        this.setBackgroundResource(R.drawable.abriiz_checkbox);
        this.setTextAppearance(this.getContext(), R.style.abriiz_text);
        int paddingTopBottom = getResources().getDimensionPixelSize(R.dimen.button_top_bottom_padding);
        this.setPadding(this.getPaddingLeft(), paddingTopBottom, this.getPaddingRight(), paddingTopBottom);
    }
}
