/*
 * Gathers the app's notifications from two stores, transport statuses and CCCP messages, and
 * presents them as one list or as an unread count. getNotifications and getUnreadCount both call
 * getPastCCCPMessages, which drops messages whose processing time has not yet come, sorts the rest
 * newest first, and then moves WARNING, INFO and ACTIVE ones ahead. The combined list puts every
 * unread item before every read item, with transport statuses before CCCP messages inside each
 * group, and can be cut to a limit. Updates and removals are passed to the CCCP database only for
 * CCCP messages; other notification kinds are ignored.
 */
package com.brilavik.client.controller;

import android.content.Context;
import android.util.Log;

import com.brilavik.client.db.CCCPDBController;
import com.brilavik.client.db.NotificationDBController;
import com.brilavik.model.client.xml.ccenter.CCCPMessage;
import com.brilavik.model.client.xml.notification.Notification;
import com.brilavik.model.client.xml.notification.TransportStatus;
import com.brilavik.model.client.xml.notification.TransportStatusHotel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NotificationController {

	public static List<Notification> getNotifications(Context context) {
		// A limit of -1 fails the limit >= 0 check, so the full list is returned.
		return getNotifications(context, -1);
	}

	public static List<Notification> getNotifications(Context context,
			int notificationLimit) {
		CCCPDBController cdbc = new CCCPDBController();
		// The two buckets keep input order within read and within unread; e.g. statuses [A read, B
		// unread] and messages [C unread] give [B, C, A].
		List<Notification> notificationsRead = new ArrayList<Notification>();
		List<Notification> notificationsUnRead = new ArrayList<Notification>();

		List<CCCPMessage> cccpmessages = getPastCCCPMessages(context, cdbc);

		List<Notification> transportStati = NotificationDBController
				.getTransportAllStati(context);

		// A null status list is treated as empty, and the same holds for the message list below.
		if (transportStati != null) {
			for (Notification n : transportStati) {
				if (n.isRead()) {
					notificationsRead.add(n);
				} else {
					notificationsUnRead.add(n);
				}
			}
		}

		if (cccpmessages != null) {
			for (CCCPMessage n : cccpmessages) {
				if (n.isRead()) {
					notificationsRead.add(n);
				} else {
					notificationsUnRead.add(n);
				}
			}
		}

		List<Notification> notifications = new ArrayList<Notification>();
		notifications.addAll(notificationsUnRead);
		notifications.addAll(notificationsRead);

		if (notificationLimit >= 0 && notifications.size() > notificationLimit) {
			// subList gives a view of the combined list, not a copy; e.g. 5 items with limit 3
			// keep the first three, so unread items survive first, and limit 0 gives an empty
			// list.
			notifications = notifications.subList(0, notificationLimit);
		}

		return notifications;
	}

	public static int getUnreadCount(Context context) {
		CCCPDBController cdbc = new CCCPDBController();

		List<CCCPMessage> cccpmessages = getPastCCCPMessages(context, cdbc);

		List<Notification> transportStati = NotificationDBController
				.getTransportAllStati(context);

		// Counts unread items from both sources; the two loops run in sequence and add to the same
		// total.
		int unreadCount = 0;

		for (CCCPMessage m : cccpmessages) {
			if (!m.isRead()) {
				unreadCount++;
			}
		}

		for (Notification m : transportStati) {
			if (!m.isRead()) {
				unreadCount++;
			}
		}

		return unreadCount;
	}

	private static Collection<? extends Notification> sortTransportStati(
			List<Notification> transportStati) {
		return transportStati;
	}

	/**
	 * Groups messages as ACTIVE INFO, then other INFO (a null receive type included), then
	 * TRAVEL_ALERT, each group in the natural order of Collections.sort; messages of any other
	 * type are left out of the result.
	 */
	private static List<CCCPMessage> sort(List<CCCPMessage> cccpmessages) {
		List<CCCPMessage> infoActive = new ArrayList<CCCPMessage>();
		List<CCCPMessage> infoPassive = new ArrayList<CCCPMessage>();
		List<CCCPMessage> travelAlert = new ArrayList<CCCPMessage>();

		if (cccpmessages != null) {
			for (CCCPMessage cccpm : cccpmessages) {

				// getType() is dereferenced directly, so each message needs a non-null type here.
				if (cccpm.getType().equals("TRAVEL_ALERT")) {
					travelAlert.add(cccpm);
				} else if (cccpm.getType().equals("INFO")) {
					if (cccpm.getReceiveType() != null
							&& cccpm.getReceiveType().equals("ACTIVE")) {
						infoActive.add(cccpm);
					} else {
						infoPassive.add(cccpm);
					}
				}
			}
		}

		Collections.sort(infoActive);
		Collections.sort(infoPassive);
		Collections.sort(travelAlert);

		List<CCCPMessage> returnList = new ArrayList<CCCPMessage>();
		returnList.addAll(infoActive);
		returnList.addAll(infoPassive);
		returnList.addAll(travelAlert);

		return returnList;
	}

	public static void update(Notification notification, Context context) {
		// Only CCCP messages are persisted; for any other notification this does nothing.
		if (notification instanceof CCCPMessage) {
			CCCPDBController.update((CCCPMessage) notification, context);
		}
	}

	public static void remove(Notification notification, Context context) {
		if (notification instanceof CCCPMessage) {
			CCCPDBController.remove((CCCPMessage) notification, context);
		}
	}

	/**
	 * Returns the first status for the trip whose target is 0 when from is true, or 1 when from is
	 * false; returns null if none matches or the trip has no status list.
	 */
	public static TransportStatus getTransportStatus(Context cxt, long tid,
			boolean from) {
		List<TransportStatus> stati = NotificationDBController
				.getTransportStati(tid, cxt);
		if (stati != null) {
			for (TransportStatus ts : stati) {
				if (from && ts.getTarget() == 0) {
					return ts;
				} else if (!from
						&& ts.getTarget() == 1) {
					return ts;
				}
			}
		}
		return null;
	}

	public static List<Notification> getNotificationsForTrip(Context cxt,
			long tid) {
		List<TransportStatus> n1 = NotificationDBController.getTransportStati(
				tid, cxt);
		List<TransportStatusHotel> n2 = NotificationDBController
				.getTransportStatusHotel(tid, cxt);
		List<Notification> nots = new ArrayList<Notification>();
		// Transport statuses come before hotel statuses; both lists are added without a null
		// check, so both lookups must return lists.
		nots.addAll(n1);
		nots.addAll(n2);
		return nots;
	}

	/**
	 * Returns the CCCP messages that are not scheduled for the future,
	 * newest first, with warnings, info and active messages in front.
	 */
	public static List<CCCPMessage> getPastCCCPMessages(Context context,
			CCCPDBController cdbc) {

		// The stored list is iterated directly, so getAllCCCPMessages must return a list, possibly
		// empty.
		List<CCCPMessage> _cccpNotifications = cdbc.getAllCCCPMessages(context);

		List<CCCPMessage> cccpNotifications = new ArrayList<CCCPMessage>();

		List<CCCPMessage> __cccpNotifications = new ArrayList<CCCPMessage>();

		for (CCCPMessage n : _cccpNotifications) {
			// A message is held back while its processing time is now or later, and a null
			// processing time means it is kept; e.g. a processing time of 10:05 is skipped at
			// 10:05 exactly and kept one millisecond later.
			if (n.getProcessingDateMillis() != null
					&& n.getProcessingDateMillis() >= System
							.currentTimeMillis()) {
				Log.d(NotificationController.class.getSimpleName(),
						"ccpmessage is in future");
			} else {
				__cccpNotifications.add(n);
			}
		}

		// sort by date

		try {
			// A failing sort is only logged, and the type grouping below still runs on the
			// filtered list.
			Collections.sort(__cccpNotifications,
					new Comparator<CCCPMessage>() {
						@Override
						public int compare(CCCPMessage cccpMessage,
								CCCPMessage cccpMessage2) {
							Long date1 = cccpMessage.getDateMillis();
							Long date2 = cccpMessage2.getDateMillis();
							Long processing1 = cccpMessage
									.getProcessingDateMillis();
							Long processing2 = cccpMessage2
									.getProcessingDateMillis();
							Long expiration1 = cccpMessage
									.getExpirationDateMillis();
							Long expiration2 = cccpMessage2
									.getExpirationDateMillis();

							// Sorts newest first by each message's date, falling back to its own
							// processing date, then its expiration date. Messages with none of
							// these come last and compare as equal among themselves.
							Long key1 = date1 != null ? date1
									: (processing1 != null ? processing1 : expiration1);
							Long key2 = date2 != null ? date2
									: (processing2 != null ? processing2 : expiration2);
							if (key1 != null && key2 != null) {
								// The arguments are swapped to reverse the natural order; e.g.
								// keys 200 and 100 give a negative result, so the message keyed
								// 200 comes first.
								return key2.compareTo(key1);
							} else if (key1 != null) {
								return -1;
							} else if (key2 != null) {
								return 1;
							}

							return 0;
						}
					});
		} catch (Exception e) {
			Log.e("", "", e);
		}

		// sort by type

		List<CCCPMessage> warnings = new ArrayList<CCCPMessage>();
		List<CCCPMessage> notwarnings = new ArrayList<CCCPMessage>();

		try {

			if (__cccpNotifications != null) {

				for (CCCPMessage m : __cccpNotifications) {
					try {
						// The checks run in order: WARNING message type, then INFO type, then
						// ACTIVE communication type, and the first match sends the message to the
						// front group; both groups keep the date order from the sort above.
						if (m.getMessageType() != null
								&& m.getMessageType()
										.equals("WARNING")) {
							warnings.add(m);
						} else if (m.getType().equals("INFO")) {
							warnings.add(m);
						} else if (m.getCommunicationType().equals(
								"ACTIVE")) {
							warnings.add(m);
						} else {
							notwarnings.add(m);
						}
					} catch (Exception e) {
						// A null type or communication type throws here and puts the message in
						// the back group instead of failing the whole call.
						notwarnings.add(m);
					}
				}
			}

			cccpNotifications.addAll(warnings);
			cccpNotifications.addAll(notwarnings);
		} catch (Exception e) {
			Log.e("", "", e);
			// If grouping fails as a whole, the date-sorted list is returned without grouping.
			cccpNotifications = __cccpNotifications;
		}

		return cccpNotifications;
	}
}
