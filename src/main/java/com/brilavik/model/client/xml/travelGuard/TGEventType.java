/*
 * Lists the known event type keys and turns a key into the app's localized default message text.
 * eventTypeKeys holds UNDEFINED at index 0 followed by flight, train and booking-info keys, and
 * getNameForEventType compares a key exactly, case included, against each one it knows and returns
 * the matching string resource read through the given context.
 */
package com.brilavik.model.client.xml.travelGuard;

import android.content.Context;

import com.brilavik.client.R;

public class TGEventType {

	/**
	 * 	Possible eventTypes:
	 * 	
	 * 		<string>DEPARTURE DELAY</string>
			<string>ARRIVAL DELAY</string>
			<string>EARLY ARRIVAL</string>
			<string>GATE CHANGED</string>
			<string>DESK CHANGED</string>
			<string>CANCELED</string>
			<string>EARLY DEPARTURE</string>
			<string>TRAIN DEPARTURE DELAY</string>
			<string>TRAIN ARRIVAL DELAY</string>
			<string>TRAIN EARLY DEPARTURE</string>
			<string>TRAIN EARLY ARRIVAL</string>
			<string>TRAIN CANCELED</string>
			<string>TRAIN PLATFORM CHANGE</string>
			<string>BOOKING INFO OBSERVING</string>
			<string>BOOKING INFO CONNECTION</string>

	 * 
	 */
	public static String[] eventTypeKeys = { 
		"UNDEFINED",
		"DEPARTURE DELAY", 
		"ARRIVAL DELAY",
		"EARLY ARRIVAL", 
		"GATE CHANGED", 
		"DESK CHANGED",
		"CANCELED",
		"EARLY DEPARTURE",
		"TRAIN DEPARTURE DELAY",
		"TRAIN ARRIVAL DELAY",
		"TRAIN EARLY DEPARTURE",
		"TRAIN EARLY ARRIVAL",
		"TRAIN CANCELED",
		"TRAIN PLATFORM CHANGE",
		"BOOKING INFO OBSERVING",
		"BOOKING INFO CONNECTION",
	};
	
	/**
	 * Uses equals on eventType, so a null key throws NullPointerException, and a key in other
	 * case, such as "gate changed", matches none of the branches.
	 */
	public static String getNameForEventType( String eventType, Context applicationContext ) {
		if( eventType.equals("DEPARTURE DELAY")) {
			return applicationContext.getString(R.string.msg_tg_default_text_flight_departure);
		} else if( eventType.equals("ARRIVAL DELAY")) {
			return applicationContext.getString(R.string.msg_tg_default_text_flight_arrival);
		} else if( eventType.equals("GATE CHANGED")) {
			return applicationContext.getString(R.string.msg_tg_default_text_flight_gate);
		} else if( eventType.equals("DESK CHANGED")) {
			return applicationContext.getString(R.string.msg_tg_default_text_flight_desk);
		} else if( eventType.equals("CANCELED")) {
			return applicationContext.getString(R.string.msg_tg_default_text_flight_cancelled);
		} else if( eventType.equals("EARLY ARRIVAL")) {
			return applicationContext.getString(R.string.msg_tg_default_text_flight_early_arrival);
		} else if( eventType.equals("EARLY DEPARTURE")) {
			return applicationContext.getString(R.string.msg_tg_default_text_flight_early_departure);
		} else if( eventType.equals("TRAIN DEPARTURE DELAY")) {
			return applicationContext.getString(R.string.msg_tg_default_text_train_departure);
		} else if( eventType.equals("TRAIN ARRIVAL DELAY")) {
			return applicationContext.getString(R.string.msg_tg_default_text_train_arrival);
		} else if( eventType.equals("TRAIN EARLY DEPARTURE")) {
			return applicationContext.getString(R.string.msg_tg_default_text_train_early_departure);
		} else if( eventType.equals("TRAIN EARLY ARRIVAL")) {
			return applicationContext.getString(R.string.msg_tg_default_text_train_early_arrival);
		} else if( eventType.equals("TRAIN CANCELED")) {
			return applicationContext.getString(R.string.msg_tg_default_text_train_cancelled);
		} else if( eventType.equals("TRAIN PLATFORM CHANGE")) {
			return applicationContext.getString(R.string.msg_tg_default_text_train_platform_change);
		} else if( eventType.equals("BOOKING INFO OBSERVING")) {
			return applicationContext.getString(R.string.msg_tg_default_text_booking_info_observing);
		}
		// UNDEFINED, BOOKING INFO CONNECTION and any unknown key give an empty string rather than
		// null.
		return "";
	}
}
