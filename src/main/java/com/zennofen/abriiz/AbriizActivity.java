/*
 * Base activity for the app's screens, built around the patient record. onCreate builds the
 * account, reads the patient from file and applies a theme chosen from the account's condition,
 * all before super.onCreate. When the screen is left, onPause saves and releases the patient and
 * onResume reads it back, so each screen works on a fresh copy. onStop optionally syncs the
 * patient and, when another app's activity is on top, resets four points-popup flags. The
 * constructor flags choose whether saving and syncing happen, and a screen finishes itself on
 * pause unless its registered current activity is named "Abriiz".
 */
package com.zennofen.abriiz;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;

import com.zennofen.abriiz.data.AbriizAPIAuthentication;
import com.zennofen.abriiz.data.AbriizAccount;
import com.zennofen.abriiz.data.Patient;
import com.zennofen.abriiz.data.PointsState;
import com.zennofen.abriiz.data.ThemeType;
import com.zennofen.abriiz.game.data.GameState;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbriizActivity extends FragmentActivity
{
    @SuppressWarnings("unused")
    private static final String TAG = "AbriizActivity";

    /**
     * Only assigned in onStop, from a fresh file read.
     */
    private PointsState pointsState;

    /**
     * Shared by all instances; it is incremented in onStart and decremented in onStop.
     */
    protected final static AtomicInteger mActivityCount = new AtomicInteger(0);

    private AbriizAccount mAccount;
    /**
     * Per-instance, and set by subclasses through setCurrentActivity. While it stays null, onPause
     * never finishes the activity.
     */
    private AbriizActivity mCurrentActivity;
    /**
     * This class only ever sets it to true, in onPause when the screen is off.
     */
    protected Boolean screenWasOff = false;
    protected AbriizAccount getAccount() { return mAccount; }
    protected Patient mPatient;
    protected Patient getPatientInfo() { return mPatient; }

    /**
     * When null, onPause falls back to the default slide animations.
     */
    private Integer mEnterAnim;
    private Integer mExitAnim;
    private boolean mAutoSave;
    private boolean mAutoSync;

    protected void setTransitionAnimations(int enter, int exit)
    {
        mEnterAnim = enter;
        mExitAnim = exit;
    }

    /**
     * autoSave controls saving the patient in onPause, and autoSync controls the patient server
     * sync in onStop.
     */
    public AbriizActivity(boolean autoSave, boolean autoSync)
    {
        mAutoSave = autoSave;
        mAutoSync = autoSync;
    }

    public AbriizActivity()
    {
        this(true, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Runs before super.onCreate because setTheme has to be applied before the activity
        // creates its views.
        mAccount = new AbriizAccount(this);
        mPatient = Patient.readFromFile(this);
        ThemeType themeType = ThemeType.fromCondition(mAccount.getCondition());
        // A null theme type keeps the theme declared for the activity.
        if (themeType != null)
        {
            setTheme(themeType.getStyleId());
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart()
    {
        mActivityCount.incrementAndGet();
        super.onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Needed because onPause sets mPatient to null after saving it.
        if (mPatient == null)
        {
            mPatient = Patient.readFromFile(this);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // With autoSave off, the patient stays in memory and is not written back to file.
        if (mPatient != null && mAutoSave)
        {
            mPatient.saveToFile();
            mPatient = null;
        }

        // Overriding the transition here sets the exit animation; left_slide_in and
        // right_slide_out are the defaults.
        overridePendingTransition(mEnterAnim == null?R.anim.left_slide_in:mEnterAnim,
                mExitAnim == null?R.anim.right_slide_out:mExitAnim);

        //Finish the Activity unless it is the Abriiz Activity, which is the first one launched.
        if (getCurrentActivity() != null && !getCurrentActivity().getClass().getSimpleName().toString().equals("Abriiz"))
            finish();

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if(pm.isScreenOn() == false )
            screenWasOff = true;

    }

    @Override
    protected void onStop()
    {
        mActivityCount.decrementAndGet();
        super.onStop();
        if (mAutoSync) Patient.syncToServer(this, false);

        // Only when the top task's activity belongs to another package are the four "has seen"
        // flags reset to false, saved and synced. This lets those popups show again on the next
        // visit.
        if(AbriizActivity.isApplicationSentToBackground(this)){
            pointsState = PointsState.readFromFile(this);
            pointsState.setHasSeenPositiveFooterMedicationPopup(false);
            pointsState.setHasSeenNegativeFooterMedicationPopup(false);
            pointsState.setHasSeenPositiveFooterMeasurementPopup(false);
            pointsState.setHasSeenNegativeFooterMeasurementPopup(false);
            pointsState.saveToFile(this);
            PointsState.syncToServer(this);
        }
    }

    /**
     * Removes the stored account, API token and the patient, game and points files, and drops the
     * in-memory references.
     */
    protected void logOut()
    {
        AbriizAccount.clear(this);
        mAccount = null;
        Patient.deleteFile(this);
        mPatient = null;
        GameState.deleteFile(this);
        PointsState.deleteFile(this);
        AbriizAPIAuthentication.deleteFile(this);
    }

    /**
     * Finishing after startActivity keeps the calling screen off the back stack.
     */
    protected void Goto(Class<?> cls, Bundle bundle)
    {
        Intent intent = new Intent(this, cls);

        if (bundle != null)
            intent.putExtras(bundle);

        startActivity(intent);
        finish();
    }

    /**
     * Reads only the single topmost running task. It returns true only when that task's top
     * activity comes from another package, and an empty list counts as foreground.
     */
    @SuppressWarnings("deprecation")
    public static boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);

        ComponentName topActivity;
        if (!tasks.isEmpty()) {
            topActivity = tasks.get(0).topActivity;

            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                //background
                return true;
            }
        }

        //foreground
        return false;
    }

    public AbriizActivity getCurrentActivity() { return mCurrentActivity; }

    public void setCurrentActivity(AbriizActivity currentActivity)
    {
        mCurrentActivity = currentActivity;
    }
}
