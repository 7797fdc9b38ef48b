/*
 * Decides from two permission checks whether booking is offered and which booking engines to
 * build. Both methods ask the PermissionController singleton about the same two permission keys,
 * which map to engine types 0 and 1.
 */
package com.brilavik.client.booking;

import android.content.Context;
import android.util.Log;

import com.brilavik.client.controller.permissions.PermissionController;

import java.util.ArrayList;
import java.util.List;

public class BookingController {
	
	public static boolean isBookingAllowed(Context cxt) {
		PermissionController pc = PermissionController.getInstance(cxt);
		
		boolean pSixt = pc.isAllowed("booking_sixt", cxt);
		boolean pHRS = pc.isAllowed("booking_hrs", cxt);
		
		// True when at least one of the two permissions is granted.
		return (pSixt || pHRS);
	}
	
	public static List<BookingEngine> getAvailableBookingEngines(Context cxt){
		PermissionController pc = PermissionController.getInstance(cxt);
		List<BookingEngine> engines = new ArrayList<BookingEngine>();
		
		// Each allowed engine is created on its own, and a failing factory call is only logged.
		// The result can therefore be partial or empty, but it is never null.
		if(pc.isAllowed("booking_sixt", cxt))
			try {
				engines.add(BookingEngine.getBookingEngine(0));
			} catch (Exception e) {
				Log.e("BookingController", e.getMessage(), e);
			}
		if(pc.isAllowed("booking_hrs", cxt))
			try {
				engines.add(BookingEngine.getBookingEngine(1));
			} catch (Exception e) {
				Log.e("BookingController", e.getMessage(), e);
			}
	
		return engines;
	}

}
