/*
 * Works out the travel observation data for trips, using TGDBController for all storage.
 * getChanges gathers rules and rule links that were changed locally into one TGSettings object.
 * allRuleObserve switches the links on a flight's or train's departure and arrival between active
 * and suspended. It then switches the trip-level observation links to match, and records an
 * analytics event. Every write path first calls setUncommitedChanges, then updates each link after
 * calling setChanged on it. The query methods report whether any matching link is active.
 */
package com.brilavik.client.controller;

import android.content.Context;

import com.brilavik.client.db.TGDBController;
import com.brilavik.model.client.xml.itinerary.Flight;
import com.brilavik.model.client.xml.itinerary.TrainBooking;
import com.brilavik.model.client.xml.itinerary.TripItem;
import com.brilavik.model.client.xml.travelGuard.TGClientRuleLink;
import com.brilavik.model.client.xml.travelGuard.TGRule;
import com.brilavik.model.client.xml.travelGuard.TGRuleAction;
import com.brilavik.model.client.xml.travelGuard.TGSettings;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.api.Countly;

public class TGController {

	/**
	 * Create a tgsetting object that contains all the changes
	 * 
	 * @return	TGSettings
	 */
	public static TGSettings getChanges(Context cxt) {
		// A rule is collected when the rule itself changed or when at least one of its actions
		// changed. The links come back already filtered by the database call.
		long localRuleId = TGDBController.getLocalRuleID(cxt);
		List<TGClientRuleLink> trs = TGDBController.getRuleLinksWithChanges(cxt);
		List<TGRule> trules = TGDBController.getAllRules(cxt);
		List<TGRule> rules = new ArrayList<TGRule>();
		
		if (trules!=null){
			for (TGRule tgRule : trules) {
				if (tgRule.hasChanged()){
					rules.add(tgRule);
				} else {
					if (tgRule.getTgActionList()!=null){
						for (TGRuleAction tgra : tgRule.getTgActionList()) {
								if (tgra.hasChanged()){
									rules.add(tgRule);
									// Stops at the first changed action, so a rule with several
									// changed actions is added once, not once per action.
									break;
								}
						}
					}
				}
			}
		}
		
		// If getAllRules returns null, the settings still get an empty rules list rather than
		// null.
		TGSettings tgs = new TGSettings();
		tgs.setLocalRuleId(localRuleId);
		tgs.setRules(rules);
		tgs.setClientRuleLinks(trs);

		return tgs;
	}

	
	/**
	 * 
	 * Look if the trip contains a link in state observed (state 1)
	 * 
	 * @return true if active
	 */
	public static boolean isTripObserved(long bmid, Context cxt) {
		List<TGClientRuleLink> links = TGDBController.getAllLinksForTrip(bmid, cxt);
		
		// A trip with no links, or a null result, counts as not observed.
		if (links==null || links.size()==0){
			return false;
		}
		
		for (TGClientRuleLink tgClientRuleLink : links) {
			// Only an active link counts; suspended links are ignored.
			if (tgClientRuleLink.getState() == TGClientRuleLink.LINK_STATE_ACTIVE) {
				return true;
			}
		}
		
		return false;
	}

	
	/**
	 * Given a TripItem, activate or deactivate all rules below it
	 */
	public static void allRuleObserve(TripItem tripItem, boolean active, Context cxt) {
		// Marks uncommitted changes before any link is rewritten.
		TGDBController.setUncommitedChanges(cxt);
		
		// Departure and arrival links are looked up separately and either list may be null. Both
		// get the same target state.
		List<TGClientRuleLink> linksDep = getLinksForItem(tripItem, true, cxt);
		List<TGClientRuleLink> linksArr = getLinksForItem(tripItem, false, cxt);
		
		if (linksDep!=null){
			for (TGClientRuleLink tgClientRuleLink : linksDep) {
				changeLinkState(tgClientRuleLink, active, cxt);
			}
		}
		
		if (linksArr!=null){
			for (TGClientRuleLink tgClientRuleLink : linksArr) {
				changeLinkState(tgClientRuleLink, active, cxt);
			}
		}
		
		// When deactivating, the trip's links are read again after the updates above, so links
		// suspended a moment ago are seen as suspended. The trip observation is switched off only
		// if no active link other than the excluded type is left.
		if (!active){
			List<TGClientRuleLink> linksTotal = TGDBController.getAllLinksForTrip(tripItem.getTrip().getBmid(), cxt);
			
			// the trip observation stays on only while an observed link of a type other than 8 remains
			boolean disable = true;
			for (TGClientRuleLink tgClientRuleLink : linksTotal) {
				if (tgClientRuleLink.getState() == TGClientRuleLink.LINK_STATE_ACTIVE && tgClientRuleLink.getType() != 8){
					disable = false;
					break;
				}
			}
			if (disable){
				disableTripObservation(tripItem.getTrip().getBmid(), cxt);
			}
		} else {
			// Activating any item always switches the trip observation on.
			enableTripObservation(tripItem.getTrip().getBmid(), cxt);
		}

        // record event
        Countly.sharedInstance().recordEvent("TRAVELGUARD_EDIT", "LINK", 1);
	}

	
	/**
	 * Change the state of the link: activating moves state 3 to 1,
	 * deactivating moves state 1 to 3
	 */
	private static void changeLinkState(TGClientRuleLink link, boolean active, Context context){		
		// Only active and suspended are swapped. For example, state 3 with active=true becomes 1,
		// while any other state is left as it is.
		if (active){
			if (link.getState() == TGClientRuleLink.LINK_STATE_SUSPENDED){
				link.setState(TGClientRuleLink.LINK_STATE_ACTIVE);
			}
		} else {
			if (link.getState() == TGClientRuleLink.LINK_STATE_ACTIVE){
				link.setState(TGClientRuleLink.LINK_STATE_SUSPENDED);
			}
		}
		
		// Runs even when the state did not move, so every link touched here is flagged as changed
		// and written back.
		link.setChanged();
		TGDBController.update(link, context);
	}

	
	/**
	 * Take the links of the departure or arrival of a flight or train
	 */
	private static List<TGClientRuleLink> getLinksForItem(TripItem tripItem, boolean departure, Context cxt){
		String depNumber;
		String depCarrier;
		String depDepAirportStation;
		String depArrAirportStation;
		String schedDep;
		long schedDepMilis;
		List<TGClientRuleLink> links = null;
		
		// Only Flight and TrainBooking are handled; any other TripItem reaches the TrainBooking
		// cast and fails.
		if (tripItem instanceof Flight){
			Flight flight = (Flight) tripItem;

			depNumber = flight.getNumber();
			// Flights are matched by the carrier's IATA code, while trains use the carrier string
			// directly.
			depCarrier = flight.getCarrier().getIata();

			depDepAirportStation = flight.getDepartureAirport();
			depArrAirportStation = flight.getArrivalAirport();
			
			// Number and carrier are the same for both directions. Departure pairs the departure
			// airport with the departure date, and arrival pairs the arrival airport with the
			// arrival date.
			if (departure) {
				schedDep = flight.getDepDate().getInputDate();
				schedDepMilis = flight.getDepDate().getMillis();
			} else {
				schedDep = flight.getArrDate().getInputDate();
				schedDepMilis =  flight.getArrDate().getMillis();
			}
			
			links = TGDBController.getRulesForFlight(depNumber , depCarrier,  (departure ? depDepAirportStation : depArrAirportStation), schedDep, schedDepMilis, cxt);

		} else {
			TrainBooking train = (TrainBooking) tripItem;

			depNumber = train.getNumber();
			depCarrier = train.getCarrier();

			depDepAirportStation = train.getDepStation();
			depArrAirportStation = train.getArrStation();
			
			if (departure) {
				schedDep = train.getDepDate().getInputDate();
				schedDepMilis = train.getDepDate().getMillis();
			} else {
				schedDep = train.getArrDate().getInputDate();
				schedDepMilis =  train.getArrDate().getMillis();
			}
			
			links = TGDBController.getRulesForTrain(depNumber , depCarrier,  (departure ? depDepAirportStation : depArrAirportStation), schedDep, schedDepMilis, cxt);
		}
		
		return links;
	}

	
	/**
	 * Activate the observation for the trip
	 */
	public static void enableTripObservation(long bmid, Context applicationContext) {
		enableDisableTripObservation(bmid, true, applicationContext);
	}
	
	
	/**
	 * Disable the observation for the trip
	 */
	public static void disableTripObservation(long bmid, Context applicationContext) {
		enableDisableTripObservation(bmid, false, applicationContext);
	}
	
	
	/**
	 * Enable/disable a observation for the trip
	 */
	private static void enableDisableTripObservation(long bmid, boolean activate, Context cxt){
		// Marks uncommitted changes before the trip observation links are touched.
		TGDBController.setUncommitedChanges(cxt);
		
		// Look for TRIP_OBSERVATION
		List<TGClientRuleLink> tripObservationLinks = TGDBController.getTripObservationLinks(bmid, cxt);
		
		// start/stop
		for (TGClientRuleLink tgClientRuleLink : tripObservationLinks) {
			// Null entries are skipped. Unlike changeLinkState, a link is written only when its
			// state actually flips, from suspended to active or from active to suspended.
			if (tgClientRuleLink!=null){
				if (activate && tgClientRuleLink.getState() == TGClientRuleLink.LINK_STATE_SUSPENDED){
					tgClientRuleLink.setState(TGClientRuleLink.LINK_STATE_ACTIVE);
					tgClientRuleLink.setChanged();
					TGDBController.update(tgClientRuleLink, cxt);
				} else if (!activate && tgClientRuleLink.getState() == TGClientRuleLink.LINK_STATE_ACTIVE) {
					tgClientRuleLink.setState(TGClientRuleLink.LINK_STATE_SUSPENDED);
					tgClientRuleLink.setChanged();
					TGDBController.update(tgClientRuleLink, cxt);
				}
			}
		}
	}
	
	
	/**
	 * Look if the item has a departure or arrival link in state observed
	 */
	public static boolean isItemObserved(TripItem tripItem, Context cxt) {
		// Departure links are checked first, and the arrival lookup is skipped once an active
		// departure link is found.
		List<TGClientRuleLink> linksDep = getLinksForItem(tripItem, true, cxt);
		if (linksDep!=null){
			for (TGClientRuleLink tgClientRuleLink : linksDep) {
				if (tgClientRuleLink.getState() == TGClientRuleLink.LINK_STATE_ACTIVE){
					return true;
				}
			}
		}

		List<TGClientRuleLink> linksArr = getLinksForItem(tripItem, false, cxt);
		if (linksArr!=null){
			for (TGClientRuleLink tgClientRuleLink : linksArr) {
				if (tgClientRuleLink.getState() == TGClientRuleLink.LINK_STATE_ACTIVE){
					return true;
				}
			}
		}
		
		return false;
	}

}
