/*
 * Stores the user's name fields, code, patient id, condition, auth flag, first-use flag and a sync
 * counter in a private SharedPreferences file. Getters read straight from the preferences with
 * fixed defaults. Setters stage values in one lazily created Editor that only save() commits, so a
 * set value is not visible to getters or to other instances until save() runs. The static clear
 * wipes every key in the same file without needing an instance.
 */
package com.zennofen.abriiz.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

public class AbriizAccount {
	
    public static final String PreferencesKey = "accountPrefs";
    public static final String FirstUse = "first_use";
    public static final String UsernameKey = "username";
    public static final String FirstNameKey = "first_name";
    public static final String LastNameKey = "last_name";
    public static final String AllowChangeKey = "allow_change_i_will_i_may";
    public static final String UserCodeKey = "code";
    public static final String PatientIdKey = "patientId";
    public static final String ConditionKey = "condition";
    public static final String SuccessKey = "success";
    public static final String MeasurementSourceSyncCountKey = "measurementSourceSyncCount";
    
    private SharedPreferences mPrefs;
    private Editor mEditor;
    
    public AbriizAccount(Context context) {
        this(context, null);
    }
    
    /**
     * The optional listener is registered on the shared preferences file, so it hears changes
     * committed by any instance or by clear.
     */
    public AbriizAccount(Context context, OnSharedPreferenceChangeListener listener) {
        this.mPrefs = context.getSharedPreferences(PreferencesKey, Context.MODE_PRIVATE);
        if(listener != null) {
            this.mPrefs.registerOnSharedPreferenceChangeListener(listener);
        }
    }

    public void registerChangeListener(OnSharedPreferenceChangeListener listener) {
        this.mPrefs.registerOnSharedPreferenceChangeListener(listener);
    }
    
    /**
     * The three put helpers share one Editor, created on first use, and every staged value
     * collects in it until save commits them together.
     */
    private void putString(String key, String value) {
        if(mEditor == null) {
            this.mEditor = this.mPrefs.edit();
        }
        
        this.mEditor.putString(key, value);
    }
 
    private void putInt(String key, int value) {
        if(mEditor == null) {
            this.mEditor = this.mPrefs.edit();
        }
        this.mEditor.putInt(key, value);		
	}
    
    private void putBoolean(String key, boolean value) {
        if(mEditor == null) {
            this.mEditor = this.mPrefs.edit();
        }
        this.mEditor.putBoolean(key, value);		
	}
    
    /**
     * String getters return an empty string for keys never saved. The authentication sync treats
     * an empty username as a request for restricted access.
     */
    public String getUsername() {
        return this.mPrefs.getString(UsernameKey, "");
    }
    public void setUsername(String username) {
        this.putString(UsernameKey, username);
    }
    
    public String getFirstName() {
        return this.mPrefs.getString(FirstNameKey, "");
    }
    public void setFirstName(String first_name) {
        this.putString(FirstNameKey, first_name);
    }
    
    public String getLastName() {
        return this.mPrefs.getString(LastNameKey, "");
    }
    public void setLastName(String last_name) {
        this.putString(LastNameKey, last_name);
    }
    
    public String getAllowChange() {
        return this.mPrefs.getString(AllowChangeKey, "");
    }
    public void setAllowChange(String allow_change_i_will_i_may) {
        this.putString(AllowChangeKey, allow_change_i_will_i_may);
    }
    
    public String getUserCode() {
        return this.mPrefs.getString(UserCodeKey, "");
    }
    public void setUserCode(String userCode) {
        this.putString(UserCodeKey, userCode);
    }
    
    public String getPatientId() {
        return this.mPrefs.getString(PatientIdKey, "");
    }
    public void setPatientId(String patientId) {
        this.putString(PatientIdKey, patientId);
    }

    public String getCondition() {
        return this.mPrefs.getString(ConditionKey, "");
    }
    public void setCondition(String condition) {
        this.putString(ConditionKey, condition);
    }

    /**
     * False until a true value is saved.
     */
    public boolean getAuthSuccess() {
        return this.mPrefs.getBoolean(SuccessKey, false);
    }
    public void setAuthSuccess(boolean success) {
        this.putBoolean(SuccessKey, success);
    }
    
    /**
     * Zero until a count is saved.
     */
    public int getMeasurementSourceSyncCount() {
        return this.mPrefs.getInt(MeasurementSourceSyncCountKey, 0);
    }
    
    public void setMeasurementSourceSyncCount(int count) {
        this.putInt(MeasurementSourceSyncCountKey, count);
    }
    
    /**
     * Defaults to true, so an empty file reports first use until setFirstUse(false) is saved.
     */
    public boolean getFirstUse() {
        return this.mPrefs.getBoolean(FirstUse, true);
    }
    public void setFirstUse(boolean value) {
        this.putBoolean(FirstUse, value);
    }

    /**
     * Clears the named file and commits synchronously. Values already staged in an instance's
     * Editor are untouched and will be written if that instance later calls save.
     */
    public static void clear(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PreferencesKey, Context.MODE_PRIVATE);
        Editor edit = prefs.edit();
        edit.clear();
        edit.commit();
    }
    
    /**
     * commit writes synchronously, and its boolean result is ignored. Dropping the Editor
     * afterwards makes the next setter start a new batch, and calling save with nothing staged
     * does nothing.
     */
    public void save() {
        if(mEditor != null) {
            this.mEditor.commit();
        }
        this.mEditor = null;
    }

}
