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
 * Supplies a header fragment with a title, a left button labeled Save and a right button labeled
 * Cancel. The title comes from a layout attribute or, when present, from the "text" argument read
 * later in onCreate. Each button forwards its click to the host activity, which onAttach requires
 * to implement both AddButtonClickListener and CancelButtonClickListener. The Save button calls
 * onAddButtonClick.
 */
public class MeasurementAddSingleHeader extends Fragment {

    protected CharSequence mText;

    public interface AddButtonClickListener {
        public void onAddButtonClick();
    }
    public interface CancelButtonClickListener {
        public void onCancelButtonClick();
    }

    private AddButtonClickListener mCallback;
    private CancelButtonClickListener mCallCancel;

    /**
     * Passes the title in arguments under "text".
     */
    static MeasurementAddSingleHeader newInstance(CharSequence text) {
        MeasurementAddSingleHeader header = new MeasurementAddSingleHeader();
        Bundle b = new Bundle();
        b.putCharSequence("text", text);
        header.setArguments(b);
        return header;
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        TypedArray attribs = activity.obtainStyledAttributes(attrs, R.styleable.abriiz_header);
        // Takes the first attribute of abriiz_header. The array is recycled straight after,
        // because TypedArray instances must be released once read.
        mText = attribs.getText(0);
        attribs.recycle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Fragments built by newInstance carry arguments, and their text then replaces any
        // attribute value.
        if (args != null) {
            mText = args.getCharSequence("text");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_measurement_header,
                container, false);
        Button back = (Button)view.findViewById(R.id.back);
        // The back button is reused as Save and reports through AddButtonClickListener.
        back.setText(R.string.header_save_text);
        back.setOnClickListener(backHandler);
        Button cancel = (Button)view.findViewById(R.id.edit);
        cancel.setText(R.string.header_cancel_text);
        cancel.setOnClickListener(cancelHandler);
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
            // Both casts must succeed. If the first fails the second is never tried, and a
            // ClassCastException naming the host stops the attach.
            mCallback = (AddButtonClickListener) activity;
            mCallCancel = (CancelButtonClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SyncButtonClickListener");
        }
    }

    /**
     * Created with the fragment, but the callbacks it uses are only assigned in onAttach.
     */
    View.OnClickListener backHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCallback.onAddButtonClick();
        }
    };

    View.OnClickListener cancelHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCallCancel.onCancelButtonClick();
        }
    };
}
