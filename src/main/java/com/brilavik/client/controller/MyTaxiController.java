/*
 * Opens an external taxi-ordering app through a custom URI after the user confirms a disclaimer
 * dialog, falling back to a store page when no activity resolves the URI. The open method records
 * a Countly event, builds the intent, picks the target, then wires the dialog's positive button to
 * start it and the negative button to cancel; any exception is logged rather than thrown.
 */
package com.brilavik.client.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.brilavik.client.DialogFactory;
import com.brilavik.client.R;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import ly.count.android.api.Countly;

public class MyTaxiController {
	/**
	 * Hex-encodes the SHA-1 digest of the string's bytes in the platform default charset; adding
	 * 0x100 and dropping the first character pads each byte to two digits, so 0x0a becomes 266,
	 * "10a", then "0a".
	 */
	static String sha1(String value)
		    throws NoSuchAlgorithmException
		{
		    MessageDigest mDigest = MessageDigest.getInstance("SHA1");
		    byte[] result = mDigest.digest(value.getBytes());
		    StringBuffer sb = new StringBuffer();
				for (int i = 0; i < result.length; i++) {
				    sb.append(Integer.toString((result[i] & 0xff) + 0x100, 16).substring(1));
				}
		     
		    return sb.toString();		    
		}
	
	static String md5(String value) throws NoSuchAlgorithmException, UnsupportedEncodingException
	{
	    MessageDigest mDigest = MessageDigest.getInstance("MD5");
	    byte[] result = mDigest.digest(value.getBytes("UTF-8"));
	    String hexString = "";
	    for (int i=0; i<result.length; i++) {
		// Bytes below 0x10 get a leading zero, so 0x0a yields "0a" rather than "a".
		hexString += (0xFF & result[i])<0x10?"0":"";
		hexString += Integer.toHexString(0xFF & result[i]);
	    }
	    return hexString;
	}
	
	public static void open(final Activity activity){
		try {
		Countly.sharedInstance().recordEvent("MY_TAXI", 1);
		
		String srtUri = "de.intelligentapps.mytaxi://de.mytaxi.passenger/order";
		// The pattern has no format specifiers, so the string comes back unchanged.
		String url = String.format(srtUri);
		Uri uri = Uri.parse(url);
		
			Intent i = new Intent(Intent.ACTION_VIEW);		
			i.setData(uri);			
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
				List<ResolveInfo> list = activity.getPackageManager().
			        queryIntentActivities(i,
			        PackageManager.MATCH_DEFAULT_ONLY);
			// An empty match list means no installed activity can handle the URI.
			boolean isIntentSafe = (list.size() > 0);
			
			
			
			if (!isIntentSafe){
				// app not installed: open its store page instead
				String os_name = System.getProperty("os.name");
				boolean bBlackberry = false;
				// When os.name is qnx, a different store URI replaces the market one.
				if ((os_name != null) && os_name.equalsIgnoreCase("qnx")) bBlackberry = true;
				Uri uri2 = Uri.parse("market://details?id=taxi.android.client");
				if (bBlackberry){
					uri2 = Uri.parse("appworld://content/30580029");
				}
				i = new Intent(Intent.ACTION_VIEW, uri2);
			}

			// A final copy is needed because i may be reassigned above, and the click listener can
			// only capture a final variable.
			final Intent copy = i;
			String disclaimerText = activity.getResources().getString(R.string.url_disclaimer_app, activity.getResources().getString(R.string.mytaxi));

			final Dialog dialog = DialogFactory.getAlert(
					activity.getString(R.string.disclaimer), disclaimerText, false,
					activity, null);

			OnClickListener oclPositive = new OnClickListener() {

				@Override
				public void onClick(View v) {
					activity.startActivity(copy);
					dialog.dismiss();
				}
			};

			Button positiveButton = (Button) dialog
					.findViewById(R.id.positiveButton);
			positiveButton.setText(R.string.cmd_resume);
			positiveButton.setOnClickListener(oclPositive);

			Button negativeButton = (Button) dialog
					.findViewById(R.id.negativeButton);
			negativeButton.setText(R.string.cmd_abort);
			negativeButton.setVisibility(View.VISIBLE);
			negativeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});

			dialog.setCancelable(true);
			dialog.show();
		} catch (Exception e) {
			Log.e("MyTaxiController", e.getMessage(), e);
		}
	}
}
