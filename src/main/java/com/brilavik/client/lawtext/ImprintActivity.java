package com.brilavik.client.lawtext;

import com.brilavik.client.R;

/**
 * This view class shows the imprint.
 *
 */
public class ImprintActivity extends LawTextActivity {
    @Override
    protected int getSourceString() {
        // The text is shown through LawTextActivity, which hides the accept and decline controls.
        return R.raw.impressum;
    }
}
