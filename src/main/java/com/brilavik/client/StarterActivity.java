/*
 * Chooses the app's first screen and then finishes itself. onCreate first compares the installed
 * version name with the one Controller has stored, and on a first run or after a change it clears
 * sync times through SyncTimeController and saves the new version. It then accepts terms and
 * privacy policy if that setting is on, and routes by Controller state (logged in, registered, or
 * neither). The logged-in target also receives the launch intent's dbid or message extra.
 */
package com.brilavik.client;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Activity which is responsible for starting the correct activity.
 */
public class StarterActivity extends TableView {

    @Override
    protected void createView() {
    }

    @Override
    protected String getViewTitle() {
        return "";
    }

    /**
     * Reads the boolean setting behind the accepttermsonregister resource through the inherited
     * getBooleanSetting; when true, onCreate accepts both again on every launch.
     */
    public boolean areTermsAndPolicyAcceptedOnRegistration() {
        return getBooleanSetting(R.string.accepttermsonregister);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Controller cntrl = Controller.getInstance(this);

        // A missing package entry is only logged, so routing still happens even though the version
        // check was skipped.
        try {
            checkStoredAppVersion(cntrl);
        } catch (PackageManager.NameNotFoundException nfe) {
            Log.e(StarterActivity.class.getName(), "Failed to check version number", nfe);
        }

        if (areTermsAndPolicyAcceptedOnRegistration()) {
            cntrl.acceptPrivacyPolicy();
            cntrl.acceptTerms();
        }

        // Login wins over registration; only when neither holds does the third target start.
        if (cntrl.isLoggedIn()) {
            Intent intent;
            intent = ActivityStarter.getIntent(getApplicationContext(), 20);
            Bundle extras = getIntent().getExtras();
            String message = null;
            String dbid = null;

            // Extras are null when the intent carries none, which leaves both values null and
            // takes the message branch with a null message.
            if (extras != null) {
                message = extras.getString("message");
                dbid = extras.getString("dbid");
            }

            // A dbid takes priority: it is forwarded with SELECTED_TAB 2 and any message is
            // dropped.
            if (dbid != null) {
                intent.putExtra("SELECTED_TAB", 2);
                intent.putExtra("dbid", dbid);
                startActivity(intent);
            } else {
                intent.putExtra("message", message);
                startActivity(intent);
            }
        } else if (cntrl.isRegistered()) {
            ActivityStarter.startActivity(this, 28);
        } else {
            ActivityStarter.startActivity(this, 27);
        }
        finish();
        super.onCreate(savedInstanceState);
    }

    /**
     * A null stored version counts as a first run. Both that path and a version change reset sync
     * times before saving versionName, so later launches skip the reset until the version name
     * changes.
     */
    private void checkStoredAppVersion(Controller cntrl) throws PackageManager.NameNotFoundException {
        Log.i(StarterActivity.class.getName(), "Checking app version..");
        PackageManager manager = this.getPackageManager();
        PackageInfo pInfo = manager.getPackageInfo(this.getPackageName(), 0);
        if (cntrl.getStoredAppVersion() != null) {
            Log.i(StarterActivity.class.getName(),
                    "Version stored in local setting storage, checking with current");
            if (pInfo.versionName.equals(cntrl.getStoredAppVersion())) {
                Log.i(StarterActivity.class.getName(),
                        "Stored Version: '" + cntrl.getStoredAppVersion() + "' equals with current version '" + pInfo.versionName + "'");
            } else {
                Log.i(StarterActivity.class.getName(),
                        "Stored Version: '" + cntrl.getStoredAppVersion() + "' does not equal with current version '" + pInfo.versionName + "'");
                SyncTimeController.resetSyncTimes(getContext());
                cntrl.setStoredAppVersion(pInfo.versionName);
            }
        } else {
            Log.i(StarterActivity.class.getName(),
                    "No version stored in settings, setting to: " + pInfo.versionName);
            SyncTimeController.resetSyncTimes(getContext());
            // The logout check runs only on this first-run path, and only when the version name,
            // the os.name property and the customer resource all match the literals below,
            // ignoring case.
            String osName = System.getProperty("os.name");
            boolean isBB10 = osName != null && osName.equalsIgnoreCase("qnx");
            // Any failure here, such as a missing customer resource, is logged and swallowed so
            // the version still gets stored afterwards.
            try {
                if (pInfo.versionName.equalsIgnoreCase("1.1.1.0") && isBB10 && this.getApplicationContext().getResources().getString(R.string.customer).equalsIgnoreCase("TM")) {
                    Log.i("", "LOGOUT BECAUSE NO RSA KEY EXISTS");
                    cntrl.logout();
                }
            } catch (Exception ex) {
                Log.e("", ex.getMessage());
            }

            cntrl.setStoredAppVersion(pInfo.versionName);
        }
    }
}
