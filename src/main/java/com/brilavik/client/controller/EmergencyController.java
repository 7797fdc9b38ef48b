/*
 * Reads emergency entries from the local database and shapes them for display, either as one list
 * for the current network country code plus the entries stored under "000", or grouped by country
 * name.
 */
package com.brilavik.client.controller;

import android.content.Context;

import com.brilavik.client.db.EmergencyDBController;
import com.brilavik.client.utils.TelephonyUtils;
import com.brilavik.model.client.xml.mybayer.Emergency;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmergencyController {
	public static List<Emergency> getCurrentEmergencyContent(Context cxt) {
		String currentMCC = TelephonyUtils.getMCC(cxt);
		List<Emergency> result = new ArrayList<Emergency>();
		// With a null or empty MCC only the "000" entries are returned; otherwise the MCC entries
		// come first, followed by the "000" entries.
		if (currentMCC != null && currentMCC.length() > 0) {
			result.addAll(EmergencyDBController.getEmergencies(currentMCC, cxt));
		}
		result.addAll(EmergencyDBController.getEmergencies("000", cxt));
        return result;
	}
	
	/**
	 * Non-static inner class, so creating one needs an enclosing EmergencyController instance, as
	 * done in getEmergencyCountryContent.
	 */
	public class EmergencyCountryContent {
		public List<String> countries;
		public Map<String, List<Emergency>> content;
	}
	
	public static EmergencyCountryContent getEmergencyCountryContent(Context cxt) {
		List<Emergency> contents = EmergencyDBController.getEmergencies(cxt);
		if (contents == null) {
			return null;
		}

        EmergencyCountryContent ecc = new EmergencyController().new EmergencyCountryContent();
        List<String> countries = new ArrayList<String>();
        Map<String, List<Emergency>> content = new HashMap<String, List<Emergency>>();        
        for (Emergency mb : contents) {
                // Entries under "000" with no country code are left out of the grouping.
                if (mb.getMcc().equals("000") && mb.getCountryCode() == null) {
                        continue;
                }
                String ct = mb.getCountry();
                List<Emergency> countryContent = content.get(ct);
                // The countries list keeps first-seen order: entries for X, Y, X give countries
                // [X, Y], with X mapped to two entries and Y to one.
                if (countryContent == null) {
                        countryContent = new ArrayList<Emergency>();
                        countries.add(ct);
                }
                countryContent.add(mb);
                content.put(ct, countryContent);
        }
        ecc.content = content;
        ecc.countries = countries;
        return ecc;
	}

}
