package com.zennofen.abriiz;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * Header of Measurements and Readings. Back finishes the host unless the host sets its own
 * listener; the edit button (Edit on Measurements, source sync on Readings) calls the host's
 * EditButtonClickListener.
 */
public class MeasurementHeader extends Header {

    public interface EditButtonClickListener {
        public void onEditButtonClick();
    }

    private EditButtonClickListener editButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_measurement_header,
                container, false);

        Button back = (Button)view.findViewById(R.id.back);
        back.setOnClickListener(this);

        Button edit = (Button)view.findViewById(R.id.edit);
        edit.setText(R.string.header_edit_text);
        edit.setOnClickListener(editListener);

        TextView text = (TextView) view.findViewById(R.id.text);
        if (mText != null) {
            text.setText(mText);
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach if the host does not implement EditButtonClickListener.
        try {
            editButton = (EditButtonClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement EditButtonClickListener");
        }
    }

    View.OnClickListener editListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            editButton.onEditButtonClick();
        }
    };
}
