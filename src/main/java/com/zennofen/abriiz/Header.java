package com.zennofen.abriiz;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * Title bar of the screens: a back button, an edit button and the title. Back finishes the host
 * activity unless the screen gives it another action, through setLeftButton or its own listener.
 * The edit button starts hidden (fragment_header); screens that use it show it.
 */
public class Header extends Fragment implements View.OnClickListener {

	protected CharSequence mText;

	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
		// The title comes from the first abriiz_header attribute of the <fragment> tag.
		TypedArray attribs = activity.obtainStyledAttributes(attrs, R.styleable.abriiz_header);
		mText = attribs.getText(0);
		attribs.recycle();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs after onInflate, so a title given in arguments (newInstance) replaces the XML one.
		Bundle args = getArguments();
		if (args != null) {
			mText = args.getCharSequence("text");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_header, container, false);

		// Set here rather than in onActivityCreated, so a listener the screen sets in its own
		// onCreate is not replaced afterwards.
		Button back = (Button) view.findViewById(R.id.back);
		back.setOnClickListener(this);

		TextView text = (TextView) view.findViewById(R.id.text);
		if (mText != null) {
			text.setText(mText);
		}
		return view;
	}

	/**
	 * Relabels the back button and gives it another action. A fragment declared in the layout has
	 * its view once setContentView returns, so screens call this from onCreate.
	 */
	public void setLeftButton(String text, View.OnClickListener listener) {
		Button back = (Button) getView().findViewById(R.id.back);
		back.setText(text);
		back.setOnClickListener(listener);
	}

	/**
	 * The back button's default action.
	 */
	@Override
	public void onClick(View v) {
		getActivity().finish();
	}
}
