/*
 * Collects a required main phone and an optional mobile phone for the invitation sign-up and saves
 * both to the stored Invitation before opening InviteSingupTrackList. While the user types, each
 * change goes through afterTextChanged into formatPhoneNumber. That method uses removeCharactor to
 * strip misplaced separators and inserts parentheses, a space and a hyphen as the digit count
 * reaches each group boundary. The main phone may carry a trailing extension of up to five digits,
 * and the mobile phone is capped at ten digits. The next button validates both fields with
 * isRightMainPhone.
 */
package com.zennofen.abriiz;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.zennofen.abriiz.data.Invitation;
import com.zennofen.abriiz.view.EditTextClearable;
import com.zennofen.abriiz.view.SignUpRelativeLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InviteSingupPhone extends SignUpBaseActivity {
    private EditTextClearable et_main_phone, et_mobile_phone;
    private Invitation invitation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_singup_phone);

        invitation = Invitation.readFromFile(this);

        this.init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.initListener();
    }

    private void init () {
        et_main_phone = (EditTextClearable) this.findViewById(R.id.et_main_phone);
        et_mobile_phone = (EditTextClearable) this.findViewById(R.id.et_mobile_phone);

        // The main field is backed by the invitation's alt phone value, and both fields prefill
        // from what is stored.
        et_main_phone.setText(invitation.getUserAltPhone());
        et_mobile_phone.setText(invitation.getUserMobilePhone());
    }

    private void setMainPhoneErrorBg () {
        et_main_phone.setBackgroundResource(R.drawable.create_account_input_bg_red_01);
    }
    private void setMainPhoneRightBg () {
        et_main_phone.setBackgroundResource(R.drawable.create_account_input_bg_01);
    }

    private void setMobilePhoneErrorBg () {
        et_mobile_phone.setBackgroundResource(R.drawable.create_account_input_bg_red_03);
    }
    private void setMobilePhoneRightBg () {
        et_mobile_phone.setBackgroundResource(R.drawable.create_account_input_bg_03);
    }

    private void initListener() {
        // When the soft keyboard hides, focus is taken from both fields and given to the layout,
        // so neither field stays focused.
        final SignUpRelativeLayout rLayout = (SignUpRelativeLayout) this.findViewById(R.id.rlView);
        rLayout.setOnShowSoftInputListener(new SignUpRelativeLayout.OnShowSoftInputListener() {
            @Override
            public void onShowSoftInput() {
            }
        }).setOnHideSoftInputListener(new SignUpRelativeLayout.OnHideSoftInputListener() {
            @Override
            public void onHideSoftInput() {
                et_main_phone.clearFocus();
                et_mobile_phone.clearFocus();
                rLayout.setFocusable(true);
                rLayout.setFocusableInTouchMode(true);
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setMainPhoneRightBg();
                setMobilePhoneRightBg();

                // An empty main phone fails the pattern, so that field is in effect required. The
                // mobile phone is checked only when it is non-empty, and with the same pattern.
                if (!isRightMainPhone(et_main_phone.getText().toString())) {
                    setMainPhoneErrorBg();
                    showError(getString(R.string.error_mainphone_invalid));
                } else if (!et_mobile_phone.getText().toString().equals("")
                        && !isRightMainPhone(et_mobile_phone.getText().toString())) {
                    setMobilePhoneErrorBg();
                    showError(getString(R.string.error_mobilephone_invalid));
                } else {

                    // Reads the stored invitation again before setting the two phone values, so
                    // its other fields keep what is on file.
                    invitation = Invitation.readFromFile(InviteSingupPhone.this);
                    invitation.setUserAltPhone(et_main_phone.getText().toString());
                    invitation.setUserMobilePhone(et_mobile_phone.getText().toString());
                    invitation.saveToFile(AbriizApplication.getAppContext());

                    Intent intent = new Intent(InviteSingupPhone.this, InviteSingupTrackList.class);
                    startActivity(intent);
                }
            }
        });

        // Formatting runs after every change. Edits that formatPhoneNumber makes to s call this
        // callback again, so the formatter must leave text that is already formatted unchanged.
        et_main_phone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                formatPhoneNumber(true, s);
            }
        });

        // Passing false here means the mobile field gets no extension group.
        et_mobile_phone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                formatPhoneNumber(false, s);
            }
        });
    }

    /**
     * Works in stages keyed on the digit count. At each stage, stray separators are removed when
     * the text length does not equal the digits plus the separators expected so far. The next
     * separator is inserted only when the count has just reached the stage's end and the text
     * holds exactly those digits and earlier separators. Typing 4155551234 gives (415) 5 at four
     * digits, (415) 555-1 at seven and (415) 555-1234 at ten.
     */
    private void formatPhoneNumber(Boolean allowExtention, Editable s) {
        String decimalString = "";
        for (int i = 0; i < s.length (); i ++ ) {
            char c = s.charAt(i);
            if (Character.isDigit(c))
                decimalString += c;
        }
        Integer digit_length = decimalString.length();
        // Counts digits only. Once the count is above 10, or above 15 with an extension, the final
        // character is deleted, so an eleventh digit typed at the end of the mobile field
        // disappears.
        if ((digit_length > 10 && !allowExtention) || (digit_length > 15 && allowExtention)) {
            s.delete(s.length() - 1, s.length());
        }
        // from_point and trigger_point bound the digit range of the current group, and char_length
        // counts the separators expected before it. That count is 0 for the area code, 3 once "("
        // and ") " are in, 4 after the hyphen and 5 after the extension space.
        Integer from_point = 0;
        Integer trigger_point = from_point + 4;
        Integer char_length = 0;
        removeCharactor(s, digit_length, from_point, trigger_point, char_length);
        if (digit_length == trigger_point && s.length () == trigger_point + char_length) {
            s.insert(s.length () - 1, ") ");
            s.insert(0, "(");
        }

        from_point = trigger_point;
        trigger_point = from_point + 3;
        char_length += 3;
        removeCharactor(s, digit_length, from_point, trigger_point, char_length);
        if (digit_length == trigger_point && s.length () == trigger_point + char_length) {
            s.insert(s.length () - 1, "-");
        }

        from_point = trigger_point;
        trigger_point = from_point + 4;
        char_length += 1;
        removeCharactor(s, digit_length, from_point, trigger_point, char_length);

        if (allowExtention) {
            // With an extension allowed, the eleventh digit is split off by a space, so (415)
            // 555-12345 becomes (415) 555-1234 5.
            if (digit_length == trigger_point && s.length () == trigger_point + char_length) {
                s.insert(s.length() - 1, " ");
            }

            from_point = trigger_point;
            trigger_point = from_point + 5;
            char_length += 1;
            removeCharactor(s, digit_length, from_point, trigger_point, char_length);
        }
    }

    /**
     * Acts only when the digit count lies in [from, end) and the length shows separators that do
     * not belong. It then deletes non-digits from the position where this group starts in
     * formatted text, which is from + charLen.
     */
    private void removeCharactor(Editable s, Integer digitLen, Integer from, Integer end, Integer charLen) {

        if (digitLen >= from && digitLen < end && !(s.length () == (digitLen + charLen))) {
            for (int i = from + charLen; i < s.length (); i ++) {
                char c = s.charAt (i);
                if (!Character.isDigit (c)) {
                    s.delete(i, i + 1);
                }
            }
        }
    }

    /**
     * Accepts an optional "(", three digits, an optional ")", an optional space, three digits, an
     * optional hyphen and four digits, then optionally a space and one to five digits. For
     * example, (415) 555-1234, 4155551234 and (415) 555-1234 12 pass, while the nine-digit
     * 415555123 fails.
     */
    public static boolean isRightMainPhone(String mainPhone) {

        boolean isValid = false;

        String expression = "^\\(?[0-9]\\d{2}\\)?\\ ?\\d{3}\\-?\\d{4}( \\d{1,5})?$";
        CharSequence inputStr = mainPhone;
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if(matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    private AlertDialog showError(String message) {

        return new AlertDialog.Builder(this)
                .setMessage(message)
                .setTitle(getString(R.string.error_dialog_title))
                .setPositiveButton(getString(android.R.string.ok), null)
                .show();
    }
}
