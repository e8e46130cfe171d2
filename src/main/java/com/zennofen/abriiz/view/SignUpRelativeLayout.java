/*
 * Reports soft keyboard visibility from this layout's height changes: a taller size calls the hide
 * listener and a shorter one calls the show listener, each only when set.
 */
package com.zennofen.abriiz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SignUpRelativeLayout extends RelativeLayout {

    private OnShowSoftInputListener onShowSoftInputListener;
    private OnHideSoftInputListener onHideSoftInputListener;

    public SignUpRelativeLayout(Context context) {
        super(context);
    }

    public SignUpRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SignUpRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only height is compared, so an unchanged height fires nothing. For example, 1200 to 700
        // calls show and 700 to 1200 calls hide, whatever caused the resize.
        if(h > oldh) {
            //hide
            if(onHideSoftInputListener != null)
                onHideSoftInputListener.onHideSoftInput();

        } else if(h < oldh) {
            //show
            if(onShowSoftInputListener != null)
                onShowSoftInputListener.onShowSoftInput();

        }
    }


    public interface OnShowSoftInputListener {
        public void onShowSoftInput();
    }

    public interface OnHideSoftInputListener {
        public void onHideSoftInput();
    }

    /**
     * Returns this layout so both setters can be chained; passing null clears the listener, and a
     * later call replaces the earlier one.
     */
    public SignUpRelativeLayout setOnShowSoftInputListener(OnShowSoftInputListener onShowSoftInputListener) {
        this.onShowSoftInputListener = onShowSoftInputListener;
        return this;
    }

    public SignUpRelativeLayout setOnHideSoftInputListener(OnHideSoftInputListener onHideSoftInputListener) {
        this.onHideSoftInputListener = onHideSoftInputListener;
        return this;
    }
}
