/*
 * Supplies a header fragment with a title and a single Done button, with the right-hand button
 * hidden. The title comes from a layout attribute and is replaced by the "text" argument when
 * arguments exist. Done clicks go to the host activity, which onAttach casts to
 * DoneButtonClickListener. The cast fails with a ClassCastException if the host does not implement
 * it.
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

public class MeasurementEditListHeader extends Fragment {

    protected CharSequence mText;

    public interface DoneButtonClickListener {
        abstract public void onDoneButtonClick();
    }

    private DoneButtonClickListener doneButton;

    /**
     * Passes the title in arguments under "text".
     */
    static MeasurementEditListHeader newInstance(CharSequence text) {
        MeasurementEditListHeader header = new MeasurementEditListHeader();
        Bundle b = new Bundle();
        b.putCharSequence("text", text);
        header.setArguments(b);
        return header;
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        TypedArray attribs = activity.obtainStyledAttributes(attrs, R.styleable.abriiz_header);
        // Reads index 0 of abriiz_header and recycles the array once the text is copied.
        mText = attribs.getText(0);
        attribs.recycle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mText = args.getCharSequence("text");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_measurement_header,
                container, false);

        Button back = (Button)view.findViewById(R.id.back);
        back.setText(R.string.header_done_text);
        // The left button is relabeled Done, and its clicks go through doneListener to the host.
        back.setOnClickListener(doneListener);

        Button edit = (Button)view.findViewById(R.id.edit);
        // Hidden with INVISIBLE, so its space in the layout is kept.
        edit.setVisibility(Button.INVISIBLE);

        TextView text = (TextView) view.findViewById(R.id.text);
        // A null title keeps whatever text the layout defines.
        if (mText != null) {
            text.setText(mText);
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Stores the host for doneListener. This must happen before any click, which is
            // ensured because onAttach runs before onCreateView.
            doneButton = (DoneButtonClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SaveButtonClickListener");
        }
    }

    View.OnClickListener doneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doneButton.onDoneButtonClick();
        }
    };
}
