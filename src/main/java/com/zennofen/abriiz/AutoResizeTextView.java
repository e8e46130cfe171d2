package com.zennofen.abriiz;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text until one line of it fits the width, and grows it back up to
 * the size set in XML or through setTextSize when the text gets shorter or the view wider.
 */
public class AutoResizeTextView extends TextView {

	/**
	 * The text never gets smaller than this, in sp.
	 */
	private static final float MIN_TEXT_SIZE_SP = 8;

	/**
	 * The requested size in pixels; 0 until the constructor has run.
	 */
	private float mMaxTextSize;

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxTextSize = getTextSize();
	}

	/**
	 * The size given here is the largest the text is shown at.
	 */
	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		mMaxTextSize = getTextSize();
		resizeText(getWidth());
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		resizeText(getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			resizeText(w);
		}
	}

	/**
	 * Steps down one pixel at a time from the requested size. Before the first layout the width
	 * is 0 and nothing changes; onSizeChanged then runs it with the real width.
	 */
	private void resizeText(int width) {
		int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (mMaxTextSize <= 0 || available <= 0) {
			return;
		}

		float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
				getResources().getDisplayMetrics());
		String text = getText().toString();
		TextPaint paint = new TextPaint(getPaint());
		float size = mMaxTextSize;
		paint.setTextSize(size);
		while (size > minSize && paint.measureText(text) > available) {
			size -= 1;
			paint.setTextSize(size);
		}

		if (size != getTextSize()) {
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
