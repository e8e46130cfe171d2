/*
 * Supplies a header fragment whose title comes from a layout attribute or from the "text"
 * argument. Its left button is hidden and its right button is relabeled as Cancel. Cancel clicks
 * go to the host activity, which must implement CancelButtonClickListener; onAttach enforces this
 * and stores the host before the view exists. When both sources set a title, onCreate runs after
 * onInflate, so the argument wins.
 */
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

public class MeasurementAddListHeader extends Fragment {

    protected CharSequence mText;

    public interface CancelButtonClickListener {
        public void onCancelButtonClick();
    }

    private CancelButtonClickListener cancelButton;

    /**
     * Passes the title in arguments under "text".
     */
    static MeasurementAddListHeader newInstance(CharSequence text) {
        MeasurementAddListHeader header = new MeasurementAddListHeader();
        Bundle b = new Bundle();
        b.putCharSequence("text", text);
        header.setArguments(b);
        return header;
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        TypedArray attribs = activity.obtainStyledAttributes(attrs, R.styleable.abriiz_header);
        // Index 0 is the first attribute in the abriiz_header styleable. recycle returns the
        // TypedArray once the text is read.
        mText = attribs.getText(0);
        attribs.recycle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Overwrites any text from onInflate. A bundle without the key yields null here.
            mText = args.getCharSequence("text");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_measurement_header,
                container, false);

        Button back = (Button)view.findViewById(R.id.back);
        // INVISIBLE, unlike GONE, keeps the button's space in the layout.
        back.setVisibility(Button.INVISIBLE);
        Button cancel = (Button)view.findViewById(R.id.edit);
        cancel.setText(R.string.header_cancel_text);
        cancel.setOnClickListener(cancelMeasurement);


        TextView text = (TextView) view.findViewById(R.id.text);
        // With no title, the layout's own text is left in place.
        if (mText != null) {
            text.setText(mText);
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            cancelButton = (CancelButtonClickListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with the host's description so the failing activity is named.
            throw new ClassCastException(activity.toString() + " must implement SaveButtonClickListener");
        }
    }

    View.OnClickListener cancelMeasurement = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancelButton.onCancelButtonClick();
        }
    };
}
