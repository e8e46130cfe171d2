/*
 * Maps a condition string to a theme constant; each constant pairs a lowercase key with a style
 * resource. Missing or unmatched conditions fall back to DEFAULT, and the chosen style's
 * attributes can be read through a Context.
 */
package com.zennofen.abriiz.data;

import android.content.Context;
import android.content.res.TypedArray;

import com.zennofen.abriiz.R;

public enum ThemeType {
    DEFAULT(null, R.style.AppTheme),
    ASTHMA("asthma", R.style.AppTheme_Asthma),
    HEALTH("health", R.style.AppTheme_Health),
    HEART("heart", R.style.AppTheme_Heart),
    WAI_POINTS("waipointes", R.style.AppTheme_WaiPoints),
    DIABETES("diabetes", R.style.AppTheme_Diabetes),
    FLOURISH("flourish", R.style.AppTheme_Flourish),
    LIFE("life", R.style.AppTheme_Life),
    FITQUEST("fitquest", R.style.AppTheme_FitQuest);
    
    
    private String mValue;
    private int mStyleId;
    
    ThemeType(String value, int resid) {
        mValue = value;
        mStyleId = resid;
    }
    
    public static ThemeType fromCondition(String condition) {
        // Matching ignores case, so "Asthma" yields ASTHMA. DEFAULT's null key never matches, so
        // null, empty or unknown input falls through to DEFAULT.
        if (condition != null && condition.length() > 0) {
            for (ThemeType type : ThemeType.values()) {
                if (condition.equalsIgnoreCase(type.mValue)) {
                    return type;
                }
            }
        }
        return DEFAULT;
    }
    
    public static ThemeType current(final Context context) {
        // Builds a new account object on each call and resolves its condition through
        // fromCondition.
        AbriizAccount account = new AbriizAccount(context);
        return ThemeType.fromCondition(account.getCondition());
    }
    
    public int getStyleId() {
        return mStyleId;
    }
    
    public TypedArray getAttributes(Context context) {
        // The caller must recycle the returned TypedArray after reading its values.
        TypedArray attrib = context.obtainStyledAttributes(mStyleId, R.styleable.abriiz_theme);
        return attrib;
    }
}
