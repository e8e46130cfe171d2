/*
 * Supplies a header fragment with a title, a Save button on the left and a Cancel button on the
 * right. The title is read from a layout attribute in onInflate and replaced in onCreate by the
 * "text" argument when one is present. Clicks are forwarded to the host activity, which onAttach
 * casts to both SaveButtonClickListener and CancelButtonClickListener. The casts run before
 * onCreateView, so the listeners are set by the time a button can be tapped.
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

public class MeasurementEditSingleHeader extends Fragment {

    protected CharSequence mText;

    public interface SaveButtonClickListener {
        abstract public void onSaveButtonClick();
    }

    public interface CancelButtonClickListener {
        public void onCancelButtonClick();
    }

    private SaveButtonClickListener saveButton;
    private CancelButtonClickListener cancelButton;

    /**
     * Passes the title in arguments under "text".
     */
    static MeasurementEditSingleHeader newInstance(CharSequence text) {
        MeasurementEditSingleHeader header = new MeasurementEditSingleHeader();
        Bundle b = new Bundle();
        b.putCharSequence("text", text);
        header.setArguments(b);
        return header;
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        TypedArray attribs = activity.obtainStyledAttributes(attrs, R.styleable.abriiz_header);
        // Index 0 is the first abriiz_header attribute, and recycling after the read releases the
        // TypedArray.
        mText = attribs.getText(0);
        attribs.recycle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // A bundle without "text" yields null, which leaves the layout's default title in
            // place in onCreateView.
            mText = args.getCharSequence("text");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_measurement_header,
                container, false);

        // The view with id back becomes Save, and the one with id edit becomes Cancel.
        Button save = (Button)view.findViewById(R.id.back);
        save.setText(R.string.header_save_text);
        save.setOnClickListener(saveMeasurement);
        Button cancle = (Button)view.findViewById(R.id.edit);
        cancle.setText(R.string.header_cancel_text);
        cancle.setOnClickListener(cancelMeasurement);

        TextView text = (TextView) view.findViewById(R.id.text);
        if (mText != null) {
            text.setText(mText);
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            saveButton = (SaveButtonClickListener) activity;
            // If either cast fails, a ClassCastException naming the host is thrown and the
            // fragment cannot attach.
            cancelButton = (CancelButtonClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SaveButtonClickListener");
        }
    }

    /**
     * The click handlers are built with the fragment and call whichever listeners onAttach stored.
     */
    View.OnClickListener saveMeasurement = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveButton.onSaveButtonClick();
        }
    };

    View.OnClickListener cancelMeasurement = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancelButton.onCancelButtonClick();
        }
    };
}
