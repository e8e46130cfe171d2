/*
 * Collects the street, city, state and zip code for an invitation-based sign-up and moves on to
 * InviteSingupPhone. onCreate loads the stored Invitation and prefills the fields from it, and
 * onResume installs the listeners. The state is never typed: it is filled from a single-choice
 * dialog over the R.array.us_state_j list, which opens from the city field's editor action or from
 * a tap on the state field. The next button checks the fields in a fixed order, marks only the
 * first failing one with a red background and shows an error dialog; when all pass, it writes the
 * four values back to the file.
 */
package com.zennofen.abriiz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zennofen.abriiz.data.Invitation;
import com.zennofen.abriiz.view.EditTextClearable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InviteSingupAddress extends SignUpBaseActivity {
    /**
     * Street, city and zip are editable fields, while the state is a plain TextView whose text
     * changes only through the picker dialog.
     */
    private EditTextClearable et_street, et_city, et_zipcode;
    private TextView et_state;

    /**
     * Used in onCreate only to prefill the fields; the next button reads the file again before
     * saving.
     */
    private Invitation invitation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_singup_address);

        invitation = Invitation.readFromFile(this);

        this.init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Listeners are set again on every resume, and each setter used here replaces any earlier
        // listener on the same view.
        this.initListener();
    }


    private void init () {
        et_street = (EditTextClearable) this.findViewById(R.id.et_street);
        et_city = (EditTextClearable) this.findViewById(R.id.et_city);
        et_state = (TextView) this.findViewById(R.id.et_state);
        et_zipcode = (EditTextClearable) this.findViewById(R.id.et_zipcode);

        // Each field shows what the stored invitation holds, so values saved by an earlier pass
        // through this screen reappear.
        et_street.setText(invitation.getUserAddress());
        et_city.setText(invitation.getUserCity());
        et_state.setText(invitation.getUserState());
        et_zipcode.setText(invitation.getUserZipcode());
    }

    /**
     * Each field has a red and a normal background pair, and the drawable suffix follows its
     * position: 01 for street, 02 for city and state, 03 for zip.
     */
    private void setStreetErrorBg () {
        et_street.setBackgroundResource(R.drawable.create_account_input_bg_red_01);
    }
    private void setStreetRightBg () {
        et_street.setBackgroundResource(R.drawable.create_account_input_bg_01);
    }

    private void setCityErrorBg () {
        et_city.setBackgroundResource(R.drawable.create_account_input_bg_red_02);
    }
    private void setCityRightBg () {
        et_city.setBackgroundResource(R.drawable.create_account_input_bg_02);
    }

    private void setStateErrorBg () {
        et_state.setBackgroundResource(R.drawable.create_account_input_bg_red_02);
    }
    private void setStateRightBg () {
        et_state.setBackgroundResource(R.drawable.create_account_input_bg_02);
    }

    private void setZipCodeErrorBg () {
        et_zipcode.setBackgroundResource(R.drawable.create_account_input_bg_red_03);
    }
    private void setZipCodeRightBg () {
        et_zipcode.setBackgroundResource(R.drawable.create_account_input_bg_03);
    }


    /**
     * 弹出单选对话框
     */
    public void ShowSingleChoiceItemsDialog(Context context, String title,
                                            String[] items, int checkitem) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(items, checkitem,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The stored text is looked up in R.array.us_state_j by index
                                // rather than taken from items, so callers must pass that same
                                // array or the shown and saved names would differ. After storing
                                // it, the dialog closes and focus moves to the zip field.
                                et_state.setText(getResources().getStringArray(R.array.us_state_j)[which]);
                                dialog.dismiss();
                                et_zipcode.requestFocus();
                            }
                        }).show();
    }

    private void initListener() {
        et_street.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Moves on to the city field; returning false also lets the default editor action
                // run.
                et_city.requestFocus();
                return false;
            }
        });
        et_city.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Finishing the city field opens the state picker with the row matching the
                // current state text preselected. If the text is empty or unmatched, row 0 stays
                // selected; if it equals the array's third entry, selectItem becomes 2.
                et_state.requestFocus();
                int selectItem = 0;
                if (!et_state.getText().toString().equals("")) {
                    for (int i = 0; i < getResources().getStringArray(R.array.us_state_j).length; i ++) {
                        if (et_state.getText().toString().equals(getResources().getStringArray(R.array.us_state_j)[i])) {
                            selectItem = i;
                            break;
                        }
                    }
                }
                ShowSingleChoiceItemsDialog(InviteSingupAddress.this, "", getResources().getStringArray(R.array.us_state_j), selectItem);
                return false;
            }
        });
        // A tap on the state field opens the same picker with the same preselection rule.
        et_state.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("et_state: ", "");
                int selectItem = 0;
                if (!et_state.getText().toString().equals("")) {
                    for (int i = 0; i < getResources().getStringArray(R.array.us_state_j).length; i ++) {
                        if (et_state.getText().toString().equals(getResources().getStringArray(R.array.us_state_j)[i])) {
                            selectItem = i;
                            break;
                        }
                    }
                }
                ShowSingleChoiceItemsDialog(InviteSingupAddress.this, "", getResources().getStringArray(R.array.us_state_j), selectItem);
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // All four backgrounds are reset first, so a field flagged on an earlier press
                // loses its red state once it passes.
                setStreetRightBg();
                setCityRightBg();
                setStateRightBg();
                setZipCodeRightBg();

                // Checks stop at the first failure, in the order street, city, state, zip present,
                // zip format, so at most one field is flagged per press.
                if (et_street.getText().toString().equals("")) {

                    setStreetErrorBg();
                    showError(getString(R.string.error_address_empty));
                } else if (et_city.getText().toString().equals("")) {

                    setCityErrorBg();
                    showError(getString(R.string.error_city_empty));
                } else if (et_state.getText().toString().equals("")) {

                    setStateErrorBg();
                    showError(getString(R.string.error_state_empty));
                } else if (et_zipcode.getText().toString().equals("")) {

                    setZipCodeErrorBg();
                    showError(getString(R.string.error_zipcode_empty));
                }
                else if (!isRightZipCode(et_zipcode.getText().toString())) {

                    setZipCodeErrorBg();
                    showError(getString(R.string.error_zipcode_invalid));
                } else {


                    // Reads the stored invitation again, changes only these four values, and saves
                    // through the application context before opening the phone step.
                    invitation = Invitation.readFromFile(InviteSingupAddress.this);
                    invitation.setUserAddress(et_street.getText().toString());
                    invitation.setUserCity(et_city.getText().toString());
                    invitation.setUserState(et_state.getText().toString());
                    invitation.setUserZipcode(et_zipcode.getText().toString());
                    invitation.saveToFile(AbriizApplication.getAppContext ());

                    Intent intent = new Intent(InviteSingupAddress.this, InviteSingupPhone.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Accepts five digits, optionally followed by four more with or without a hyphen. For example,
     * 12345, 12345-6789 and 123456789 pass, while 1234 and 12345-678 fail. The pattern is compiled
     * anew on each call.
     */
    public static boolean isRightZipCode(String zipCode) {

        boolean isValid = false;

        String expression = "^\\d{5}([\\-]?\\d{4})?$";
        CharSequence inputStr = zipCode;
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if(matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Shows a titled dialog whose OK button only dismisses it; the callers here ignore the
     * returned dialog.
     */
    private AlertDialog showError(String message) {

        return new AlertDialog.Builder(this)
                .setMessage(message)
                .setTitle(getString(R.string.error_dialog_title))
                .setPositiveButton(getString(android.R.string.ok), null)
                .show();
    }

}
