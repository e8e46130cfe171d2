package com.zennofen.abriiz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennofen.abriiz.data.CurrentEnv;
import com.zennofen.abriiz.data.Patient;

import java.util.Date;
import java.util.zip.ZipFile;

public class About extends AbriizActivity implements DialogInterface.OnClickListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Registering this instance as the current activity makes the base onPause finish this
        // screen when it is left, because its class name is not "Abriiz".
        setCurrentActivity(this);
        Button back = (Button)findViewById(R.id.back);
        back.setOnClickListener(backHandler);
        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);

        // The patient returned here was read from file by the base class in super.onCreate, which
        // runs before this line.
        Patient patient = getPatientInfo();
        TextView name = (TextView)findViewById(R.id.name_value);
        name.setText(patient.getFirstName());
        TextView accountName = (TextView)findViewById(R.id.account_value);
        accountName.setText(patient.getEmailAddress());

        // Shown as the version when the package lookup fails.
        String versionName = "(unknown)";
        try
        {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The version title changes only for the three listed environments; in any other case the
        // layout's own title text stays.
        if (CurrentEnv.isAcceptance(this))
        {
            TextView version_title = (TextView)findViewById(R.id.version_title);
            version_title.setText(R.string.info_acceptance_version_title);
        }
        else if (CurrentEnv.isStaging(this))
        {
            TextView version_title = (TextView)findViewById(R.id.version_title);
            version_title.setText(R.string.info_staging_version_title);
        }
        else if (CurrentEnv.isLocal(this))
        {
            TextView version_title = (TextView)findViewById(R.id.version_title);
            version_title.setText(R.string.info_acceptance_version_title);
        }

        accountName.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                // The OK button routes to this activity's onClick(DialogInterface, int); Cancel
                // has no listener and only dismisses the dialog.
                new AlertDialog.Builder(About.this).setTitle("Logout?")
                        .setMessage("Are you sure you want to log out of the application?")
                        .setPositiveButton(About.this.getString(android.R.string.ok),About.this)
                        .setNegativeButton(About.this.getString(android.R.string.cancel), null)
                        .show();
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });

        TextView version_value = (TextView)findViewById(R.id.version_value);
        version_value.setText(versionName);
        // The manifest entry's timestamp in the APK serves as the build time
        long buildTime = 0;
        // Any failure, including getEntry returning null for a missing entry and the following
        // NullPointerException, is caught and leaves buildTime at 0.
        try
        {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), 0);
            ZipFile apk = new ZipFile(appInfo.sourceDir);
            buildTime = apk.getEntry("AndroidManifest.xml").getTime();
            apk.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        TextView build_value = (TextView)findViewById(R.id.build_value);
        // A value of 0 means the lookup above failed, so the text shows "(unknown)".
        if (buildTime > 0)
        {
            Date buildDate = new Date(buildTime);
            // All three conversions use the same argument: %tD gives month/day/two-digit year, %tR
            // gives 24-hour hour:minute, and %tZ gives the time zone abbreviation.
            build_value.setText(String.format("%1$tD %1$tR %1$tZ", buildDate));
        }
        else
        {
            build_value.setText("(unknown)");
        }

        TextView copyright = (TextView)findViewById(R.id.copyright);
        copyright.setText(String.format(copyright.getText().toString(), new Date()));
    }

    /**
     * Settings is started with NO_HISTORY, so it is not kept on the back stack once it is left;
     * this screen then finishes.
     */
    View.OnClickListener backHandler = new View.OnClickListener()
    {
        @Override public void onClick(View v)
        {
            Intent intent = new Intent(About.this, Settings.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            About.this.startActivity(intent);
            About.this.finish();
        }
    };

    /**
     * logOut runs before the new task starts, so Login never sees stale data. NEW_TASK together
     * with CLEAR_TASK removes every existing activity in the task, so Back cannot return to
     * screens that were signed in.
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        logOut();

        Intent intent = new Intent(About.this, Login.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
