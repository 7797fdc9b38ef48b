/*
 * Runs one round trip with the travel server. A public entry point prepares the shared Message.
 * createRequest builds a TMTravelRequest whose content depends on the sync type,
 * TMContentConnection sends it, and processResponse stores each returned sub-response through
 * ResponseHandler into local databases and stamps per-area last-sync times. Instance fields
 * (context, message, reply data, site id, trips sent for deletion) carry state from request
 * building into response handling. The Message gets what = 1, which this code may change to -1,
 * 1000 or 1100, and, except for notification replies, a list of error statuses in obj. Train rides
 * near today start background barcode downloads that update stored trips later.
 */
package com.brilavik.client.controller;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.brilavik.client.Controller;
import com.brilavik.client.Settings;
import com.brilavik.client.SyncTimeController;
import com.brilavik.client.connection.sync2.SitePreviewConnection;
import com.brilavik.client.connection.synch.BarCodeConnection;
import com.brilavik.client.connection.synch.TMContentConnection;
import com.brilavik.client.db.BookingInvoiceOfficeDBController;
import com.brilavik.client.db.CCCPDBController;
import com.brilavik.client.db.CheckinDBController;
import com.brilavik.client.db.CompanyDataDBController;
import com.brilavik.client.db.CurrencyDBController;
import com.brilavik.client.db.EmergencyDBController;
import com.brilavik.client.db.NotificationDBController;
import com.brilavik.client.db.SiteDBController;
import com.brilavik.client.db.TGDBController;
import com.brilavik.client.db.TripsDBController;
import com.brilavik.client.db.WeatherDBController;
import com.brilavik.client.utils.CalendarController;
import com.brilavik.model.client.xml.GeneralResponse;
import com.brilavik.model.client.xml.StatusResponse;
import com.brilavik.model.client.xml.TMTravelResponse;
import com.brilavik.model.client.xml.ccenter.CCCPResponse;
import com.brilavik.model.client.xml.ccenter.CommunicationCenterResponse;
import com.brilavik.model.client.xml.ccenter.request.CCCPMessageAnswer;
import com.brilavik.model.client.xml.ccenter.request.CCCPMessageConfirmation;
import com.brilavik.model.client.xml.ccenter.request.CCenterRequest;
import com.brilavik.model.client.xml.checkinitem.CheckinLinkResponse;
import com.brilavik.model.client.xml.companydata.BookingInvoiceOfficesResponse;
import com.brilavik.model.client.xml.companydata.TravelOfficeResponse;
import com.brilavik.model.client.xml.currency.CurrencyResponse;
import com.brilavik.model.client.xml.itinerary.TrainBooking;
import com.brilavik.model.client.xml.itinerary.Trip;
import com.brilavik.model.client.xml.itinerary.TripResponse;
import com.brilavik.model.client.xml.mybayer.MyBayerResponse;
import com.brilavik.model.client.xml.notification.NotificationResponse;
import com.brilavik.model.client.xml.requests.TMTravelRequest;
import com.brilavik.model.client.xml.settings.SettingsResponse;
import com.brilavik.model.client.xml.sites.CompanySite;
import com.brilavik.model.client.xml.sites.CompanySitesAvailableResponse;
import com.brilavik.model.client.xml.sites.CompanySitesResponse;
import com.brilavik.model.client.xml.travelGuard.TGRequestResponse;
import com.brilavik.model.client.xml.travelGuard.TGSettings;
import com.brilavik.model.client.xml.weather.PersonalWeather;
import com.brilavik.model.client.xml.weather.WeatherResponse;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.api.Countly;

public class SynchController {

	private static final String DEBUG_LOG = "TMTravelController";

	// synchronization types
	private static final int SYNCH_TYPE_MANUAL = 0;
	/**
	 * Besides manual (0), these values pick what createRequest attaches and which transmit flags
	 * are switched on. Any other int falls to the switch default and still sends all last-sync
	 * times.
	 */
	private static final int SYNCH_TYPE_WEATHER = 1;
	private static final int SYNCH_TYPE_NOTIFICATION = 2;
	private static final int SYNCH_TYPE_TG = 3;
	private static final int SYNCH_TYPE_SITE = 4;

	/**
	 * cxt and message are overwritten by every entry point and then read by createRequest,
	 * processResponse and the barcode task, so one call's request and response always share them.
	 */
	private Context cxt;
	private Message message = null;
	/**
	 * if we manually reply a notification
	 */
	private Long msgId = null;
	/**
	 * answer and msgId are only assigned in synchNotificationAnswer and never cleared here, so
	 * later syncs on the same instance attach the same reply again.
	 */
	private String answer = null;
	private String uuid = null;
	/**
	 * trips sent for deletion with the current request
	 */
	private List<Trip> delTrips = null;


	/**
	 * Public syncs run the same sequence: build the request, send it, and process the response.
	 * Only the sync type and the message setup differ.
	 */
	public Message synchronize(Context cxt, Message m, int synchType) throws Exception {
		Countly.sharedInstance().recordEvent("SYNCHRONIZATION", 1);
		this.cxt = cxt;
		message = m;

		// 1 is the default outcome; checkValidity or an error status in a reply sync may replace
		// it during processResponse.
		m.what = 1;

		// Collects every StatusResponse status that carries a non-empty error message, for the
		// caller to show.
		m.obj = new ArrayList<StatusResponse.Status>();

		TMTravelRequest tmr = createRequest(synchType);

		TMContentConnection tmConnection = new TMContentConnection();

		// Any exception here goes to the caller before processResponse, so nothing is stored and
		// queued trip deletions stay queued for the next sync.
		TMTravelResponse tmResponse = tmConnection.getTripResponse(cxt, tmr);

		this.processResponse(tmResponse);

		return message;
	}

	public Message synchNotificationAnswer(Context cxt, Message m, String answer, Long msgId, String uuid) throws Exception {

		this.cxt = cxt;

		// A null message is allowed here only; the other entry points either use the caller's
		// message or always create a new one.
		if (m != null) {
			message = m;
		} else {
			message = new Message();
		}

		this.answer = answer;
		this.msgId = msgId;
		this.uuid = uuid;

		message.what = 1;


		// obj holds the answered message id instead of a status list, so in processResponse an
		// error status turns what into -1 rather than being collected.
		message.obj = this.msgId;

		TMTravelRequest tmr = createRequest(SYNCH_TYPE_NOTIFICATION);

		TMContentConnection tmConnection = new TMContentConnection();

		TMTravelResponse tmResponse = tmConnection.getTripResponse(cxt, tmr);

		this.processResponse(tmResponse);

		return message;
	}

	public Message synchTGContent(Context cxt) throws Exception {

		this.cxt = cxt;
		message = new Message();
		message.obj = new ArrayList<StatusResponse.Status>();
		message.what = 1;

		TMTravelRequest tmr = createRequest(SYNCH_TYPE_TG);

		TMContentConnection tmConnection = new TMContentConnection();

		TMTravelResponse tmResponse = tmConnection.getTripResponse(cxt, tmr);

		this.processResponse(tmResponse);

		return message;
	}

	/**
	 * Once synchSite sets this, getSiteContent adds a site request to every later sync made by
	 * this instance, whatever its type.
	 */
	private Long siteId;

	public Message synchSite(Context cxt, Long siteID) throws Exception {
		this.cxt = cxt;
		message = new Message();
		message.obj = new ArrayList<StatusResponse.Status>();
		message.what = 1;
		this.siteId = siteID;

		TMTravelRequest tmr = createRequest(SYNCH_TYPE_SITE);

		TMContentConnection tmConnection = new TMContentConnection();
		TMTravelResponse tmResponse = tmConnection.getTripResponse(cxt, tmr);

		this.processResponse(tmResponse);

		return message;
	}

	/**
	 * Two-argument form runs a manual sync, which sends every optional part the settings allow.
	 */
	public Message synchronize(Context cxt, Message m) throws Exception {
		return synchronize(cxt, m, SYNCH_TYPE_MANUAL);
	}


	private TMTravelRequest createRequest(int synchType) throws Exception {
		TMTravelRequest tmr = new TMTravelRequest(cxt);

		Controller controller = Controller.getInstance(cxt);


		// add deviceinfo
		TMTravelRequest.DeviceInfo di = new TMTravelRequest.DeviceInfo();
		di.platform = "Android";
		tmr.setDeviceInfo(di);

		// This is the server update time saved by the previous processResponse call.
		tmr.setLastSynchTime(controller.getLastSynchTime());

		// add clientinfo
		TMTravelRequest.ClientInfo ci = new TMTravelRequest.ClientInfo();
		// baseVariant is always 1, while clientVariant is the stored client version that
		// checkValidity compares against the server's.
		ci.baseVariant = 1;
		ci.clientVariant = controller.getClientVersion();
		ci.registerCode = controller.getTan();
		ci.version = controller.getVersion();
		tmr.setClientInfo(ci);

		// add weather
		ArrayList<PersonalWeather> pws = getPersonalWeatherLocations(synchType);
		// Weather locations are attached only for manual or weather syncs, and only when the list
		// is non-empty.
		if (pws != null && pws.size() > 0) tmr.setWeatherLocations(pws);

		// add settings
		TMTravelRequest.TransmitSettings ts = createTransmitSettings(synchType, controller);
		tmr.setTransmitSettings(ts);

		// add comCenter
		CCenterRequest ccRequest = createCCenterRequest();
		tmr.setCcenterRequest(ccRequest);

		// add tripdeletion
		delTrips = TripsDBController.getTripsToDelete(this.cxt);
		// Kept in a field so processResponse deletes exactly the trips that went out with this
		// request, not rows queued later.
		if (delTrips != null && delTrips.size() > 0) {
			tmr.setTripdeletion(delTrips);
		}

		// TG settings are sent only for manual or TG syncs on client version 3 or higher;
		// otherwise this is null and the request has no TG part.
		TGSettings settings = getTGSettings(synchType, controller);
		if (settings != null) {
			tmr.setTgSettings(settings);
		}

		TMTravelRequest.SiteRequest sites = getSiteContent(synchType, controller);
		if (sites != null) {
			List<TMTravelRequest.SiteRequest> sr = new ArrayList<TMTravelRequest.SiteRequest>();
			sr.add(sites);
			tmr.setSites(sr);
		}

		TMTravelRequest.APNSData apnsData = new TMTravelRequest.APNSData();
		// The GCM registration id is read fresh for each request, so the server always gets the
		// current push id.
		apnsData.pushuid = GCMRegistrar.getRegistrationId(cxt);
		tmr.setApnsData(apnsData);

		return tmr;
	}

	/**
	 * The result depends only on siteId; both parameters are ignored.
	 */
	private TMTravelRequest.SiteRequest getSiteContent(int synchType, Controller c) {
		if (siteId != null) {
			return new TMTravelRequest.SiteRequest(siteId.intValue());
		}
		return null;

	}

	/**
	 * Returns null only when there is no reply to send and the read-notification query returns
	 * null.
	 */
	private CCenterRequest createCCenterRequest() {
		CCenterRequest ccr = null;

		// add confirmation in case of manual call
		if(answer != null & msgId != null) {
			// Exactly one answer is sent, built from the reply fields. uuid may be null because it
			// is not checked.
			ccr = new CCenterRequest();

			List<CCCPMessageAnswer> answers  = new ArrayList<CCCPMessageAnswer>();
			CCCPMessageAnswer canswer = new CCCPMessageAnswer(answer, msgId, uuid);
			answers.add(canswer);
			ccr.setAnswers(answers);
		}


		// A non-null id list, even an empty one, creates the request and sets a confirmation list
		// with one entry per id.
		List<Long> ids = CCCPDBController.getReadNotificationIDs(this.cxt);
		if (ids != null) {
			if (ccr == null) ccr = new CCenterRequest();

			List<CCCPMessageConfirmation> confirmations = new ArrayList<CCCPMessageConfirmation>();
			for (Long mid : ids) {
				CCCPMessageConfirmation confirmation = new CCCPMessageConfirmation(mid);
				confirmations.add(confirmation);
			}
			ccr.setConfirmations(confirmations);
		}
		return ccr;
	}

	private TGSettings getTGSettings(int synchType, Controller c) {
		if ((synchType == SYNCH_TYPE_MANUAL || synchType == SYNCH_TYPE_TG)
				&& c.getClientVersion() >= 3) {
			return TGController.getChanges(this.cxt);
		}
		return null;
	}

	/**
	 * Any other sync type returns null, and createRequest then sends no weather locations.
	 */
	private ArrayList<PersonalWeather> getPersonalWeatherLocations(int synchType) {
		// only on manual or weather sync
		if (synchType == SYNCH_TYPE_WEATHER || synchType == SYNCH_TYPE_MANUAL) {
			return WeatherDBController.getPersonalWeather(cxt);
		}
		return null;
	}

	/**
	 * Builds the flags telling the server which content areas to return.
	 */
	private TMTravelRequest.TransmitSettings createTransmitSettings(int synchType, Controller c) {
		Settings grs = c.getSettings();
		TMTravelRequest.TransmitSettings ts = new TMTravelRequest.TransmitSettings();
		// History weeks are sent for every sync type.
		ts.tripViewWeeks = grs.gettHistoryInWeeks();

		// A manual sync copies each flag from the user's settings. Other types switch on exactly
		// one flag and leave the rest as TransmitSettings initialises them, so a site sync asks
		// only for sites.
		switch (synchType) {
		case SYNCH_TYPE_MANUAL:
			ts.travelTipps = grs.istTipps();
			ts.weather = grs.istWeather();
			ts.currencies = grs.istCurrency();
			ts.adverts = grs.isTransmitAdvert();
			ts.travelOffices = grs.istCompanyData(); // travel addresses
			ts.syncAll = grs.istAll(); // all remaining
			ts.checkinLinks = grs.istCheckInLinks();
			ts.sites = grs.istSites();
			break;

		case SYNCH_TYPE_SITE:
			ts.sites = true;
			break;

		case SYNCH_TYPE_TG:
			ts.syncAll = true;
			break;

		case SYNCH_TYPE_NOTIFICATION:
			ts.travelTipps = true;
			break;

		case SYNCH_TYPE_WEATHER:
			ts.weather = true;
			break;

		default:
			break;
		}

		// add last sync for everything

		ts.checkinLinksLastSync = SyncTimeController.getCheckinlinksLastSync(this.cxt);
		// Together with the check-in link time above, all nine last-sync times are sent for every
		// sync type, so the server can decide per area what changed.
		ts.bookingInvoiceOfficesLastSync = SyncTimeController.getBookinginvoiceofficesLastSync(this.cxt);
		ts.currenciesLastSync = SyncTimeController.getCurrenciesLastSync(this.cxt);
		ts.tripsLastSync = SyncTimeController.getTripsLastSync(this.cxt);
		ts.travelTipsLastSync = SyncTimeController.getTravelTipsLastSync(this.cxt);
		ts.weatherLastSync = SyncTimeController.getWeatherLastSync(this.cxt);
		ts.sitesLastSync = SyncTimeController.getSitesLastSync(cxt);
		ts.emergencyLastSync = SyncTimeController.getEmergencyLastSync(cxt);
		ts.travelOfficesLastSync = SyncTimeController.getTravelOfficesLastSync(cxt);


		return ts;
	}

	/**
	 * processResponse ignores the return value, so only the stored version and message.what
	 * matter. Equal versions leave both unchanged.
	 */
	private boolean checkValidity(int newVersion, int oldVersion) {
		// if there was a change in client version, we have to check
		// new -> from server; old -> what the client has

		// change occurred:
		// new version not in [1..3]: message.what = -1
		// else store the new version and signal a downgrade (1000)
		// or an upgrade (1100)

		boolean ret = false;

		if (oldVersion != newVersion) {

			// For example, server 4 with client 2 sets -1 and keeps 2 stored, so the next sync
			// compares against 2 again.
			if (newVersion < 1 || newVersion > 3) message.what = -1;
			else {
				// else read new version from server
				Controller.getInstance(cxt).setClientVersion(newVersion);

				// For example, client 3 and server 2 gives 1000, and client 1 and server 3 gives
				// 1100. In both cases the new version is already stored.
				if (newVersion < oldVersion) {
					// update screen - invalidbuild
					message.what = 1000;

					ret = true;
				}

				else {
					// update features
					message.what = 1100;

					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * Version handling and saving the update time run before any sub-response, and run even when
	 * the response has no concrete responses.
	 */
	private void processResponse(TMTravelResponse tmResponse) {
		int newVariant = tmResponse.getClientVariant();
		int oldVariant = Controller.getInstance(cxt).getClientVersion();

		// if there was a feature-relevant change, this is the currently
		// set message in the member "message"
		checkValidity(newVariant, oldVariant);

		// save the last synch date
		Controller.getInstance(cxt).setLastSynch(tmResponse.getUpdateTime());

		// Trips queued for deletion are removed locally only after the server has answered the
		// request that carried them.
		if (delTrips != null && delTrips.size() > 0) {
			TripsDBController.deleteTripsToDelete(this.cxt, delTrips);
		}

		if (tmResponse.getConcreteResponses() != null) {
			for (GeneralResponse generalResponse : tmResponse
					.getConcreteResponses()) {

				Log.d(DEBUG_LOG, generalResponse.getClass().getName());

				// Each entry goes to exactly one handler by its runtime type. Entries of any other
				// type are logged and skipped.
				if (generalResponse instanceof CheckinLinkResponse) {
					Log.d(DEBUG_LOG, "got checkinLinks");
					ResponseHandler.handleCheckinLinkResponse(this.cxt, (CheckinLinkResponse)generalResponse);
				} else if (generalResponse instanceof CurrencyResponse) {
					Log.d(DEBUG_LOG, "got currencies");
					ResponseHandler.handleCurrencyResponse(this.cxt, (CurrencyResponse)generalResponse);
				} else if (generalResponse instanceof TravelOfficeResponse) {
					Log.d(DEBUG_LOG, "got companydata");
					ResponseHandler.handleTravelOffices(this.cxt, (TravelOfficeResponse)generalResponse);
				} else if (generalResponse instanceof TripResponse) {
					Log.d(DEBUG_LOG, "got tripdata");
					handleTripResponse((TripResponse)generalResponse);
				} else if (generalResponse instanceof WeatherResponse) {
					Log.d(DEBUG_LOG, "got weather");
					ResponseHandler.handleWeatherResponse(cxt, (WeatherResponse)generalResponse);
				} else if (generalResponse instanceof NotificationResponse) {
					Log.d(DEBUG_LOG, "got notifications");
					ResponseHandler.handleNotifictions(cxt, (NotificationResponse)generalResponse);
				} else if (generalResponse instanceof StatusResponse) {
					Log.d(DEBUG_LOG, "got a statusresponse");
					StatusResponse.Status status = ResponseHandler.handleStatusResponse((StatusResponse)generalResponse);
					// handleStatusResponse returns null for statuses without an error message, so
					// successful statuses are neither collected nor fail a reply.
					if (status != null) {
						// A reply sync holds the message id in obj; its error status fails the reply.
						if (message.obj instanceof List) ((List<StatusResponse.Status>) message.obj).add(status);
						else message.what = -1;
					}
				} else if (generalResponse instanceof CommunicationCenterResponse) {
					Log.d(DEBUG_LOG, "got a ccpresponse");
					ResponseHandler.handleCCCPResponse(cxt, (CommunicationCenterResponse)generalResponse);
				} else if (generalResponse instanceof SettingsResponse) {
					// settings responses are ignored
				} else if (generalResponse instanceof TGRequestResponse) {
					Log.d(DEBUG_LOG, "got a TGRequestResponse");
					ResponseHandler.handleTGResponse(cxt, (TGRequestResponse)generalResponse);
				} else if (generalResponse instanceof MyBayerResponse) {
					Log.d(DEBUG_LOG, "got a MyBayerResponse");
					ResponseHandler.handleMyBayerResponse(cxt, (MyBayerResponse)generalResponse);
				} else if (generalResponse instanceof CompanySitesAvailableResponse) {
					Log.d(DEBUG_LOG, "got a CompanySitesAvailableResponse");
					// This type is not stored from the response itself. SiteController is reset,
					// and the selection is loaded through a separate SitePreviewConnection.
					SiteController.reset();
					SitePreviewConnection con = new SitePreviewConnection(cxt);
					con.loadSiteSelection();
				} else if (generalResponse instanceof CompanySitesResponse) {
					Log.d(DEBUG_LOG, "got a CompanySitesResponse");
					ResponseHandler.handleCompanySites(this.cxt, (CompanySitesResponse)generalResponse);
				} else if (generalResponse instanceof BookingInvoiceOfficesResponse) {
					Log.d(DEBUG_LOG, "got a BookingInvoiceOfficesResponse");
					ResponseHandler.handleBookingInvoiceOfficeResponse(this.cxt, (BookingInvoiceOfficesResponse)generalResponse);
				}
			}
		}
	}

	/**
	 * Stores the trips and starts barcode downloads for train rides near now. It then syncs the
	 * calendar and stamps the trips sync time, even when the response has no trips.
	 */
	private void handleTripResponse(TripResponse tripResponse) {
		ArrayList<Trip> bms = tripResponse.getBookingMails();
		if (bms != null) {

			TripsDBController.insertTrips(bms, cxt);

			for (Trip bm : bms) {
				if (bm.getTrainItems() != null && bm.getTrainItems().size() > 0) {
					for (TrainBooking tb : bm.getTrainItems()) {

						// Tracing the window check below, threedays is 259,200,000 ms. With now on
						// day 10, a ride from day 6 to day 7.5 passes (ends after day 7), while
						// one departing on day 13.5 fails (starts after day 13).
						long startDate = tb.getDepDate().getMillis();
						long endDate = tb.getArrDate().getMillis();
						long now = System.currentTimeMillis();
						long threedays = 3l * (24l * 60l * 60l * 1000l);

						// only fetch barcodes for train rides within three days of now
						if (endDate > now - threedays && startDate < now + threedays) {
							Log.d("A", "get Barcode");
							RetrieveBarcodeTask rbt = new RetrieveBarcodeTask();
							// Each qualifying booking gets its own task, so a trip with several
							// near rides starts several parallel downloads.
							rbt.execute(tb);
						}
					}
				}
			}
		}

		// The calendar step gets the shared message. It needs cxt to be an Activity: otherwise the
		// cast throws, the catch skips the step without logging, and the sync carries on.
		try {
			CalendarController
			.getInstance(cxt)
			.syncCalendar((Activity) cxt, message, true);
		}catch(Exception e) {
		}




		SyncTimeController.setTripsLastSync(cxt);
	}

	/**
	 * Static handlers each write one response type into its database, usually clearing the table
	 * first. They stamp the matching last-sync time, which createRequest sends on the next sync.
	 */
	static class ResponseHandler {
		static void handleCheckinLinkResponse(Context cxt, CheckinLinkResponse response) {
			// Unlike most handlers, the check-in sync time is stamped only when links actually
			// arrived.
			if (response != null && response.getCheckinLinks() != null) {
				CheckinDBController.clear(cxt);
				CheckinDBController.insert(response.getCheckinLinks(), cxt);
				SyncTimeController.setCheckinlinksLastSync(cxt);
			}
		}

		public static void handleBookingInvoiceOfficeResponse(Context cxt,
				BookingInvoiceOfficesResponse response) {
			if (response != null && response.getInvoiceOffices() != null) {
				BookingInvoiceOfficeDBController.clear(cxt);
				BookingInvoiceOfficeDBController.insert(response, cxt);
				SyncTimeController.setBookinginvoiceofficesLastSync(cxt);
			}
		}

		public static void handleCompanySites(Context cxt, CompanySitesResponse generalResponse) {
			// Sites are inserted one by one without clearing first, and getSites is called without
			// a null check on the response.
			List<CompanySite> csite = generalResponse.getSites();
			if (csite != null) 
				for (CompanySite cs : csite) {
					SiteDBController.insert(cs, cxt);
				}

			SyncTimeController.setSitesLastSync(cxt);
		}

		/**
		 * If the response or its site list is null, nothing is inserted, but the sites sync time
		 * is still stamped.
		 */
		public static void handleCompanySitesAvailableResponse(Context cxt, CompanySitesAvailableResponse response) {
			if (response != null) {
				if (response.getSites() != null)
					SiteController.insert(response.getSites(), cxt);
			}
			SyncTimeController.setSitesLastSync(cxt);
		}

		public static void handleMyBayerResponse(Context cxt, MyBayerResponse response) {
			// The emergency table is replaced only when a list is present, while the emergency
			// sync time is stamped in every case.
			if (response != null && response.myBayerList != null) {
				EmergencyDBController.clearAll(cxt);
				EmergencyDBController.insert(response.myBayerList, cxt);
			}
			SyncTimeController.setEmergencyLastSync(cxt);
		}

		/**
		 * No last-sync time is recorded for TG settings, so this area sends no timestamp of its
		 * own.
		 */
		public static void handleTGResponse(Context cxt, TGRequestResponse response) {
			if (response != null && response.getTgSettings() != null) {
				TGSettings settings = response.getTgSettings();
				TGDBController.clearAll(cxt);
				TGDBController.insert(settings, cxt);
			}
		}

		public static void handleTravelOffices(Context cxt, TravelOfficeResponse response) {
			if (response != null && response.getOffices() != null) {
				CompanyDataDBController.clear(cxt);
				CompanyDataDBController.insert(response.getOffices(), cxt);
			}
			SyncTimeController.setTravelOfficesLastSync(cxt);
		}

		public static void handleCCCPResponse(Context cxt, CommunicationCenterResponse generalResponse) {
			CommunicationCenterResponse cccpresponseR = generalResponse;
			CCCPResponse cccpresponse = cccpresponseR.getCcResponse();
			// Messages are added without clearing existing ones, so stored messages build up
			// across syncs.
			if (cccpresponse != null && cccpresponse.getMessages() != null) {
				CCCPDBController.insert(
						cccpresponse.getMessages(), cxt, false);
			}
		}

		public static StatusResponse.Status handleStatusResponse(StatusResponse statusResponse) {
			StatusResponse.Status status = statusResponse.getStatus();
			if (status != null) {
				String msg = status.getErrorMsg();
				// Only a status with a non-empty error text counts; null or empty text yields
				// null.
				if (msg != null && msg.length() > 0) {
					return status;
				}
			}
			return null;
		}

		public static void handleNotifictions(Context cxt, NotificationResponse generalResponse) {
			// Notifications are always cleared first, even if the new list is empty, and neither
			// the response nor its list is checked for null.
			NotificationDBController.clearNotifications(cxt);
			NotificationDBController.insertNotifications(generalResponse
					.getNotification(), cxt);

			SyncTimeController.setTravelTipsLastSync(cxt);
		}

		public static void handleWeatherResponse(Context cxt, WeatherResponse generalResponse) {
			WeatherResponse wresp = generalResponse;
			// The stored weather is kept when the response has no weather, but the sync point is
			// still moved forward.
			if (wresp.getWeather() != null) {
				WeatherDBController.clear(cxt);
				WeatherDBController.insert(wresp.getWeather(), cxt);
			}

			// set syncpoint
			SyncTimeController.setWeatherLastSync(cxt);
		}

		static void handleCurrencyResponse(Context cxt, CurrencyResponse currencyResponse) {
			if (currencyResponse.getCurrencies() != null) {
				CurrencyDBController.clear(cxt);
				CurrencyDBController.insert(
						currencyResponse.getCurrencies(), cxt);

				// A non-positive server update time is replaced with the device clock. For
				// example, 0 is stored as the current millis.
				if (currencyResponse.getUpdateTime() > 0) {
					CurrencyDBController.setLastUpdate(currencyResponse
							.getUpdateTime(), cxt);
				} else {
					// if there is a currency response without lastupdate time,
					// we need to set it
					CurrencyDBController.setLastUpdate(System
							.currentTimeMillis(), cxt);
				}
			}
			SyncTimeController.setCurrenciesLastSync(cxt);
		}
	}

	/**
	 * Downloads one booking's barcode in the background. onPostExecute then stores it on the
	 * booking and in the trips database.
	 */
	private class RetrieveBarcodeTask extends
	AsyncTask<TrainBooking, Void, byte[]> {

		TrainBooking train;

		@Override
		protected byte[] doInBackground(TrainBooking... params) {
			// Only the first booking is used; handleTripResponse always passes exactly one.
			this.train = params[0];
			byte[] barcode;

			BarCodeConnection mca = new BarCodeConnection();

			try {
				barcode = mca.getBarcode(cxt, train.getId());
			} catch (Exception e) {
				Log.e(this.getClass().getName(), e.getMessage(), e);
				barcode = null;
			}
			return barcode;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			// An empty or null barcode is not stored, so a previously saved barcode is kept.
			if (result != null && result.length > 0) {
				train.setBarcode(result);

				TripsDBController.update(train, cxt);
			}
		}
	}
}
