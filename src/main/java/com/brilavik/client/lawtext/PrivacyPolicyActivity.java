/*
 * Shows a privacy policy through the TermsActivity display path, choosing between two raw
 * resources. The choice depends on the boolean intent extra LongPrivacy. The resource ids are
 * found by reflection on R.raw by name, so a missing resource yields -1. Accepting records the
 * acceptance and moves on to login; declining just closes the screen. Once the policy is accepted,
 * the toolbar and both buttons are hidden.
 */
package com.brilavik.client.lawtext;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brilavik.client.Controller;
import com.brilavik.client.R;
import com.brilavik.client.start.LoginActivity;

import java.lang.reflect.Field;

public class PrivacyPolicyActivity extends TermsActivity {
    private boolean longPrivacy;

    @Override
    public void onClick(View v) {
        // Accept records acceptance, then starts LoginActivity with CLEAR_TOP and NEW_TASK before
        // finishing. Decline only finishes, recording nothing.
        if (v.equals(acceptBtn)) {
            Controller controller = Controller.getInstance(this);

            controller.acceptPrivacyPolicy();

            Intent i = new Intent(this, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        } else if (v.equals(declineBtn)) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The field is set only after super.onCreate, which has already loaded the text, so
        // getSource reads the extra itself.
        longPrivacy = false;
        try {
            // A missing extra counts as false.
            longPrivacy = getIntent().hasExtra("LongPrivacy") && getIntent().getBooleanExtra("LongPrivacy", false);
        } catch (Exception ex) {
        }

        // Once accepted, the screen becomes read-only.
        if (Controller.getInstance(getApplicationContext()).isPrivacyPolicyAccepted()) {
            // hide tool bar entries
            findViewById(R.id.toolbar).setVisibility(View.GONE);
            findViewById(R.id.btn_accept).setVisibility(View.GONE);
            findViewById(R.id.btn_decline).setVisibility(View.GONE);
        }
    }

    protected int getPrivacyPolicyID() {
        try {
            // The resource is looked up by name at runtime, so this compiles whether or not a raw
            // resource named privacypolicy exists. A lookup failure falls through to -1.
            Field field = R.raw.class.getField("privacypolicy");
            if(field != null)
                return field.getInt(R.raw.class);
        } catch (Exception ex) {

        }
        return -1;
    }


    protected int getPrivacyPolicyIDLong() {
        try {
            // The long variant is the raw resource named conditions.
            Field field = R.raw.class.getField("conditions");
            if(field != null)
                return field.getInt(R.raw.class);
        } catch (Exception ex) {

        }
        return -1;
    }

    /**
     * Return the id of the source text resource.
     *
     * @return the id of the long or short privacy policy resource, or -1 if
     * it does not exist.
     */
    @Override
    protected int getSource() {
        // This runs from TermsActivity.onCreate via initTerms, before onCreate here has set the
        // field, so the extra is read again here.
        longPrivacy = false;
        try {
            longPrivacy = getIntent().hasExtra("LongPrivacy") && getIntent().getBooleanExtra("LongPrivacy", false);
        } catch (Exception ex) {
        }
        return longPrivacy ? getPrivacyPolicyIDLong() : getPrivacyPolicyID();
    }
}
