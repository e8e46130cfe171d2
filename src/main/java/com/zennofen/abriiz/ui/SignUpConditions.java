/*
 * Lists the sign-up condition tracks held in SignInfo.track_conditions as checkboxes and writes
 * each toggle back into those shared Track objects. A tap on a row and a tap on its checkbox both
 * go through the adapter's checkbox listener. The Next button opens SignUpTerms.
 */
package com.zennofen.abriiz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennofen.abriiz.R;
import com.zennofen.abriiz.SignInfo;
import com.zennofen.abriiz.SignUpBaseActivity;
import com.zennofen.abriiz.SignUpTerms;
import com.zennofen.abriiz.model.CheckBoxModel;
import com.zennofen.abriiz.model.Track;

import java.util.ArrayList;

public class SignUpConditions extends SignUpBaseActivity {

    private ListView listview;
    private SimpleCheckBoxAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup_conditions);
        // Registers this screen in the shared SignInfo.activities map under its simple class name.
        SignInfo.activities.put(getClass().getSimpleName(), this);

        final TextView signup_conditions_hint = (TextView) findViewById(R.id.signup_conditions_hint);
        // The hint is formatted with a leading space and the other person's first name, or with an
        // empty string when signing up for oneself.
        if (SignInfo.isAnotherPerson) {
            signup_conditions_hint.setText(getString(R.string.signup_conditions_hint, " " + SignInfo.signPFirstNameString));
        } else {
            signup_conditions_hint.setText(getString(R.string.signup_conditions_hint, ""));
        }

        listview = (ListView) findViewById(R.id.list);
        ArrayList<CheckBoxModel> list = new ArrayList<CheckBoxModel>();
        for (Track i : SignInfo.track_conditions) {
            CheckBoxModel checkbox = new CheckBoxModel();
            checkbox.setChecked(i.isIs_checked());
            checkbox.setText(i.getName());
            // The track id is stored as a string and parsed back to an int in the click listener
            // below.
            checkbox.setId("" + i.getId());
            // Tracks marked uncheckable get a disabled checkbox, which performCheckboxClick also
            // skips.
            checkbox.setEnabled(!i.isTrack_uncheckable());
            list.add(checkbox);
        }
        adapter = new SimpleCheckBoxAdapter(this, list);
        adapter.setOnCheckBoxClickListener(new SimpleCheckBoxAdapter.OnCheckBoxClickListener() {
            @Override
            public void onClick(View view, int position, boolean isChecked) {
                int i = Integer.parseInt(adapter.getItem(position).getId());
                // Every track with a matching id is updated, and so is the row model, so the
                // checked state survives view recycling.
                for (Track k : SignInfo.track_conditions) {
                    if (k.getId() == i) {
                        k.setIs_checked(isChecked);
                        adapter.getItem(position).setChecked(isChecked);
                    }
                }
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 触发选中事件
                adapter.performCheckboxClick(parent, view, position, id);
            }
        });
        listview.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Next listener is set again on each resume; btnNext comes from SignUpBaseActivity.
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SignUpConditions.this, SignUpTerms.class);
                startActivity(intent);
            }
        });
    }
}
