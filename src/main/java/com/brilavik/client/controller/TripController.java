package com.brilavik.client.controller;

import android.content.Context;

import com.brilavik.client.db.TripsDBController;
import com.brilavik.model.client.xml.XMLDate;
import com.brilavik.model.client.xml.itinerary.CarBooking;
import com.brilavik.model.client.xml.itinerary.CustomItem;
import com.brilavik.model.client.xml.itinerary.Flight;
import com.brilavik.model.client.xml.itinerary.HotelBooking;
import com.brilavik.model.client.xml.itinerary.OtherTripItem;
import com.brilavik.model.client.xml.itinerary.TrainBooking;
import com.brilavik.model.client.xml.itinerary.Transfer;
import com.brilavik.model.client.xml.itinerary.TransferContainer;
import com.brilavik.model.client.xml.itinerary.Trip;
import com.brilavik.model.client.xml.itinerary.TripItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Static read access to trips and their items. getTrips returns trips sorted by Trip's natural
 * order.
 */
public class TripController {

	// ////////////////////////////////////////////////////////
	// //////////////// READ FUNCTIONS ////////////////////////
	// ////////////////////////////////////////////////////////

	/**
	 * Get a Trip object based on a BMID
	 */
	public static Trip getTrip(long bmid, Context c) {
		// Negative ids return null without touching the db.
		if (bmid > -1) {
			return TripsDBController.getTrip(bmid, c);
		} else
			return null;
	}

	
	/**
	 * Get a list of all the Trip objects
	 */
	public static List<Trip> getTrips(Context c) {
		List<Trip> trips = TripsDBController.getTrips(c);	
		if (trips != null)
			Collections.sort(trips);	
		return trips;
	}
	
	/**
	 * Returns the BMID of the trip containing the item or -1
	 */
	public static long getBMIDforItem(long itemid, Context c) {
		long ret=-1;
		// Trips are searched in sorted order, so the first trip containing the item wins.
		List<Trip> trips = getTrips(c);	
		for (Trip trip : trips) {
			if (trip.containsItem(itemid)){
				ret=trip.getBmid();
				break;
			}
		}
		return ret;
	}

	
	/**
	 * Get a list of all the Flight objects
	 */
	public static List<Flight> getAllFlights(Context c) {
		return TripsDBController.getFlights(c);
	}
	
	/**
	 * Get a list of all the HotelBooking objects
	 */
	public static List<HotelBooking> getAllHotels(Context c) {
		return TripsDBController.getHotels(c);
	}

	/**
	 * Get a list of all the TrainBooking objects
	 */
	public static List<TrainBooking> getAllTrains(Context c) {
		return TripsDBController.getTrains(c);
	}

	/**
	 * Get a list of all the CarBooking objects
	 */
	public static List<CarBooking> getAllCars(Context c) {
		return TripsDBController.getCars(c);
	}

	/**
	 * Get a list of all the CustomItem objects
	 */
	public static List<CustomItem> getAllCustoms(Context c) {
		return TripsDBController.getCustoms(c);
	}

	/**
	 * Get a list of all the Transfer objects
	 */
	public static List<Transfer> getAllTransfers(Context c) {
		return TripsDBController.getTransfers(c);
	}

	/**
	 * Get a list of all the OtherTripItem objects
	 */
	public static List<OtherTripItem> getAllOther(Context c) {
		return TripsDBController.getOthers(c);
	}

	
	/**
	 * Get a Flight object based on a tid
	 */
	public static Flight getFlight(long tid, Context c) {

		Flight ret = null;
		List<Flight> fs = getAllFlights(c);

		// Every call loads all flights from the db and scans them. The first with a matching id is
		// returned, else null. The other getters work the same way.
		for (Iterator<Flight> iterator = fs.iterator(); iterator.hasNext();) {
			Flight flight = iterator.next();
			if (flight.getId() == tid) {
				ret = flight;
				break;
			}
		}

		return ret;
	}
	
	/**
	 * Get a Hotel object based on a tid
	 */
	public static HotelBooking getHotel(long tid, Context c) {

		HotelBooking ret = null;
		List<HotelBooking> fs = getAllHotels(c);

		for (Iterator<HotelBooking> iterator = fs.iterator(); iterator.hasNext();) {
			HotelBooking hotel = iterator.next();
			if (hotel.getId() == tid) {
				ret = hotel;
				break;
			}
		}

		return ret;
	}

	/**
	 * Get a Car object based on a tid
	 */
	public static CarBooking getCarBooking(long tid, Context c) {

		CarBooking ret = null;
		List<CarBooking> fs = getAllCars(c);

		for (Iterator<CarBooking> iterator = fs.iterator(); iterator.hasNext();) {
			CarBooking car = iterator.next();
			if (car.getId() == tid) {
				ret = car;
				break;
			}
		}

		return ret;
	}

	/**
	 * Get a Train object based on a tid
	 */
	public static TrainBooking getTrainBooking(long tid, Context c) {

		TrainBooking ret = null;
		List<TrainBooking> fs = getAllTrains(c);

		for (Iterator<TrainBooking> iterator = fs.iterator(); iterator.hasNext();) {
			TrainBooking train = iterator.next();
			if (train.getId() == tid) {
				ret = train;
				break;
			}
		}

		return ret;
	}

	/**
	 * Get a Custom object based on a tid
	 */
	public static CustomItem getCustom(long tid, Context c) {

		CustomItem ret = null;
		List<CustomItem> fs = getAllCustoms(c);

		for (Iterator<CustomItem> iterator = fs.iterator(); iterator.hasNext();) {
			CustomItem custom = iterator.next();
			if (custom.getId() == tid) {
				ret = custom;
				break;
			}
		}

		return ret;
	}

	/**
	 * Get a Transfer object based on a tid
	 */
	public static Transfer getTransfer(long tid, Context c) {

		Transfer ret = null;
		List<Transfer> fs = getAllTransfers(c);

		for (Iterator<Transfer> iterator = fs.iterator(); iterator.hasNext();) {
			Transfer transfer = iterator.next();
			if (transfer.getId() == tid) {
				ret = transfer;
				break;
			}
		}

		return ret;
	}


	/**
	 * Returns the BMID of the current trip or -1
	 */
	public static long getCurrentTripBMID(Context cxt) {
		long result = -1;
		long bd = 0;
		long ed = 0;
		long now = new Date().getTime();
		List<Trip> trips = TripController.getTrips(cxt);
		for (Trip trip : trips) {
			if (trip.getBeginDate()!=null && trip.getEndDate()!=null) {
				bd = trip.getBeginDate().getMillis();
				ed = trip.getEndDate().getMillis();
				// Begin and end are both inclusive, and trips missing either date are skipped.
				// With overlapping trips, the first in sorted order wins.
				if (bd <= now && now <= ed) {
					result = trip.getBmid();
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Returns the first current/next Trip in date order
	 * Returns null if none
	 */
	public static Trip getCurrentOrNextTrip(Context cxt) {
		List<Trip> trips = getTrips(cxt);
		if (trips!= null){
			Collections.sort(trips);
		} else {
			return null;
		}
		
		// Loop until found the first trip that ends after now
		long now = new Date().getTime();
		for (Trip trip : trips) {
			// A trip that has begun and ends now or later counts as current. Trips without an end
			// date are ignored.
			if (trip.getEndDate()!=null){
				long td = trip.getEndDate().getMillis();
				if (now <= td) {
					return trip;
				}
			}
		}
		
		// No current/next trip found
		return null;
	}

	/**
	 * creates a list with all trips whose end date is >= now
	 */
	public static List<Trip> getFutureTrips (Context cxt){
		List<Trip> result = new ArrayList<Trip> ();
		List<Trip> trips = getTrips(cxt);
		long now = new Date().getTime();
		for (Trip trip: trips){
			if (trip.getEndDate()!=null){
				// Inclusive: a trip ending exactly now is future here and not past in
				// getPastTrips.
				if (now <= trip.getEndDate().getMillis()){
					result.add(trip);
				}
			}
		}
		Collections.sort(result);
		return result;
	}
	
	/**
	 * creates a list with all trips whose end date is earlier than now
	 */
	public static List<Trip> getPastTrips (Context cxt){
		List<Trip> result = new ArrayList<Trip> ();
		List<Trip> trips = getTrips(cxt);
		long now = new Date().getTime();
		for (Trip trip: trips){
			// Unlike getFutureTrips, a begin date is also required here. A trip with only an end
			// date in the past appears in neither list.
			if (trip.getBeginDate()!=null && trip.getEndDate()!=null){
				if (now > trip.getEndDate().getMillis()){
					result.add(trip);
				}
			}
		}
		return result;
	}


	
	
	/**
	 * Returns an ordered list of all TripItems of the future trips in chronological order
	 */
	public static List<TripItem> getOrderedTripItems (Context cxt) {
		// Get all future trips
		List<Trip> trips = getFutureTrips(cxt);
		
		// Loop over all trips and add the TripItems to result		
		List<TripItem> result = new ArrayList<TripItem>();
		if (trips!=null){
			for (Trip trip : trips) {				
				// Trips flagged for deletion contribute no items. Items of all other trips are
				// sorted together, so items of overlapping trips interleave.
				if (!trip.isToDelete()){
					result.addAll(trip.getItems());
				}
			}
		}
		
		// Return ordered result
		Collections.sort(result);
		return result;
	}
	
	
	/**
	 * Return all transfers in all trips
	 */
	@SuppressWarnings("unused")
	private static Collection<? extends TripItem> getTransferContainers(Context cxt) {
		List<TransferContainer> result = new ArrayList<TransferContainer>();
		
		List<Trip> trips = getTrips(cxt); 
		for (Trip trip : trips) {
			result.addAll(trip.getTransferContainers());
		}
		return result;
	}
	

	/**
	 * Returns and ordered list of all TripItems in chronological order from now
	 * with the tripitems grouped by date.
	 */
	public static ScheduleObject getFutureSchedule (Context cxt) {	
		
		ScheduleObject so = new ScheduleObject();
		Map<String, List<TripItem>> map = new HashMap<String, List<TripItem>>();
		List<TripItem> l = new ArrayList<TripItem>();
		List<String> sl = new ArrayList<String>();
		
		// Fill the hashmap by date and keep the keys in a list in order
		List<TripItem> items = getOrderedTripItems(cxt);
		long now = new Date().getTime();
		
		String date = "";
		String tmpDate = "";
		for (TripItem item : items) {
			
			// The filter uses the end date but grouping uses the begin day. An item that began
			// yesterday and is still running is listed under yesterday.
			if (item.getToDate().getMillis() >= now){

				XMLDate d = item.getBeginDate();
				
				tmpDate = d.getDateDayMonthYear();
				
				// A group is stored only when the day changes, and the last group is handled after
				// the loop. For example, days A, A, B give keys [A, B] holding two items and one.
				if (!date.equalsIgnoreCase(tmpDate)){
					
					if (l.size()>0){
						sl.add(date);
						map.put(date, l);
						l = new ArrayList<TripItem>();
					}
					date = tmpDate;
				}

				l.add(item);
			}
		}
		
		try {
			if (l!=null && l.size()>0){
				List<TripItem> mapl = map.get(date);
				// If the last day was already stored, the remaining items are merged into it and
				// resorted, so the key is never added twice.
				if (mapl==null){
					map.put(date, l);
					sl.add(date);
				} else {
					mapl.addAll(l);
					Collections.sort(mapl);				
				}
			}
		} catch (Exception e) {}
		
		// Create the schedule object with all items sorted and the keys sorted
		so.map = map;
		so.orderedKey = sl;
		
		return so;
	}
	
	
	/**
	 * Class for handling returns for trip
	 *
	 */
	public static class ScheduleObject {
		public Map<String, List<TripItem>> map;
		public List<String> orderedKey;
	}
}
