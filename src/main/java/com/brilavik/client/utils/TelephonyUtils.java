/*
 * Helpers for reading the current network operator's country and network codes and for opening the
 * phone dialer. getMCC gets the TelephonyManager from the context and returns the first element of
 * the pair that getMCCMNC builds.
 */
package com.brilavik.client.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

public class TelephonyUtils {

    public static String getMCC(Context cxt) {
        String mcc = null;
        try {
            TelephonyManager manager=(TelephonyManager)cxt.getSystemService(Context.TELEPHONY_SERVICE);
            String[] mccmncCombined = TelephonyUtils.getMCCMNC(manager);
            mcc = mccmncCombined[0];
        }catch(Exception e){
            Log.e(TelephonyUtils.class.getSimpleName(), e.getMessage(),e);
        }

        return mcc;
    }

    public static String[] getMCCMNC(TelephonyManager telephonyManager) {

        String mcc="";
        String mnc="";
        try {
            // MCC+MNC (mobile country code + mobile network code) of the current network operator
            String networkOperator = telephonyManager.getNetworkOperator();

            // The operator string is the 3-digit MCC followed by the MNC, so "310260" splits into
            // "310" and "260". A shorter or null value throws, and both parts then fall back to
            // empty strings.
            mcc = networkOperator.substring(0, 3);
            mnc = networkOperator.substring(3);
        }catch(Exception e){
            mcc="";
            mnc="";
        }
        return new String[] { mcc, mnc };
    }

    public static void call(final Context context, final String number) {
        // ACTION_DIAL only opens the dialer with the number filled in; FLAG_ACTIVITY_NEW_TASK lets
        // this start from a non-activity context.
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(callIntent);
    }
}
