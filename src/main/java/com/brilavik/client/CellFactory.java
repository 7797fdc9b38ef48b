/*
 * Builds the Android views for the app's table- and list-style screens: headers, trip and
 * itinerary rows, notification rows, settings cells, edit and spinner cells, image cells and
 * separators. Each factory method inflates a layout with the shared inflater and fills its child
 * views from model objects or string resources. Children whose input is null or negative are
 * hidden or left at their layout default. Most methods then apply the alternating row background
 * through setBgColor and fonts through CustomLayoutFactory.setTypefaces before returning the view.
 * Many overloads resolve resource ids to strings and delegate to a String version, and click
 * listeners start detail activities through the stored Context, mostly with the new-task flag.
 */
package com.brilavik.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brilavik.client.controller.NotificationController;
import com.brilavik.client.controller.WeatherController;
import com.brilavik.client.itinerary.CarDetails;
import com.brilavik.client.itinerary.CustomDetails;
import com.brilavik.client.itinerary.DetailsView;
import com.brilavik.client.itinerary.FlightDetails;
import com.brilavik.client.itinerary.HotelDetails;
import com.brilavik.client.itinerary.TrainDetails;
import com.brilavik.client.itinerary.TransferDetails;
import com.brilavik.client.itinerary.TripItemList;
import com.brilavik.client.notifications.NotificationCenterView;
import com.brilavik.client.service.weather.WeatherDetails;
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
import com.brilavik.model.client.xml.itinerary.poi.POI;
import com.brilavik.model.client.xml.notification.Notification;
import com.brilavik.model.client.xml.notification.TransportStatus;
import com.brilavik.model.client.xml.weather.ConditionKeys;
import com.brilavik.model.client.xml.weather.Weather;
import com.brilavik.model.client.xml.weather.WeatherData;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("InlinedApi")
public class CellFactory {

	/**
	 * Tag value placed on headers built by createFineListHeader, so code holding a row can tell
	 * such a header from an ordinary cell by its tag.
	 */
	public static final int HEADER_TAG = 888;
	/**
	 * Context supplying resources, strings and the inflater, and used to start every activity the
	 * click listeners open; createNotificationCell casts it to Activity, so that cell's listener
	 * needs an Activity here.
	 */
	Context cxt;
	/**
	 * Built once from cxt in the constructor and shared by all inflate calls; each inflate passes
	 * a null parent, so the XML root's layout params are not applied and several methods set them
	 * by hand.
	 */
	private LayoutInflater inflater;

	public CellFactory(Context cxt) {
		this.cxt = cxt;
		inflater = LayoutInflater.from(cxt);
	}

	/**
	 * Sets correct background color for ListItem.
	 * 
	 * @param tr
	 *            View to color
	 * @param position
	 *            int
	 * @return View
	 */
	public View setBgColor(View tr, int position) {

		// Position -1 asks for a transparent row with no alternating drawable; createRadioView
		// uses it.
		if (position == -1) {
			tr.setBackgroundColor(cxt.getResources().getColor(
					android.R.color.transparent));
			return tr;
		}
		
		// Any exception from the drawable lookup is swallowed and the row is returned with
		// whatever background it already had.
		try {
			// Even positions get the dark drawable and odd ones the light one: 0, 2 and 4 are
			// dark, 1 and 3 are light. Java's remainder keeps the sign, so -3 % 2 is -1 and takes
			// the light branch, while -2 takes the dark one.
			if (position % 2 == 0) {
				tr.setBackgroundDrawable(cxt.getResources().getDrawable(
						R.drawable.clickable_dark));
			} else {
				tr.setBackgroundDrawable(cxt.getResources().getDrawable(
						R.drawable.clickable_lite));
			}
		} catch (Exception e) {

		}
		return tr;
	}
	
	public View createFineListHeader(int resId) {
		// Resolves the string resource and delegates, so both overloads build the same header.
		return createFineListHeader(cxt.getString(resId));
	}
	
	public View createFineListHeader(String text) {
		LinearLayout tr = (LinearLayout) inflater.inflate(
				R.layout.details_fine_header,
				null);
		TextView label = (TextView) tr.findViewById(R.id.title);
		// Two leading spaces indent the header text inside its layout.
		label.setText("  "+text);
		// Neither selected nor focusable, so list navigation passes over the header; the
		// HEADER_TAG tag marks it for callers.
		tr.setSelected(false);
		tr.setFocusable(false);
		tr.setTag(Integer.valueOf(HEADER_TAG));
		CustomLayoutFactory.setTypefaces(tr, cxt);
		return tr;
	}

	/**
	 * Create a list header of the list's tableview
	 * 
	 * @param left
	 *            R.string.X resource or negative number to not show
	 * @param right
	 *            R.string.X resource or negative number to not show
	 * @return TableRow
	 */
	public View createListHeader(int left, int right, int space) {
		// A negative id becomes null. The String overload then hides the right label and widens
		// the left one, while a null left text only keeps the layout's default text.
		return createListHeader(left > -1 ? cxt.getString(left) : null,
				right > -1 ? cxt.getString(right) : null, space);
	}

	/**
	 * Create a list header of the list's tableview with three fields and an
	 * optional badge
	 * 
	 * @param badgeNumber
	 *            number to show in the badge or null to not show
	 * @param left
	 *            text or null to not show
	 * @param middle
	 *            text or null to not show
	 * @param right
	 *            text or null to not show
	 * @return TableRow
	 */
	public View createListHeader(Integer badgeNumber, String left,
			String middle, String right) {

		TableRow tr = (TableRow) inflater.inflate(
				R.layout.list_three_field_header, null);
		// styleListHeader picks the header_bg drawable if the build has one, else a fixed color,
		// and returns the same row.
		TableRow headerRow = (TableRow) styleListHeader(tr);

		TextView badge = (TextView) headerRow.findViewById(R.id.badge);
		TextView rLabel = (TextView) headerRow.findViewById(R.id.rtext);
		TextView mLabel = (TextView) headerRow.findViewById(R.id.mtext);
		TextView lLabel = (TextView) headerRow.findViewById(R.id.ltext);

		// Each of the three labels is either filled or set to GONE, so absent fields take no space
		// in the row.
		if(left!=null){
			lLabel.setText(left);
		}else{
			lLabel.setVisibility(View.GONE);
		}
		
		
		if (right != null) {
			rLabel.setText(right);
		} else {
			rLabel.setVisibility(View.GONE);
		}
		
		if (middle != null) {
			mLabel.setText(middle);
		} else {
			mLabel.setVisibility(View.GONE);
		}
		// The badge is only switched to VISIBLE here; with a null number it keeps whatever
		// visibility the layout declares.
		if (badgeNumber != null) {
			badge.setVisibility(View.VISIBLE);
			badge.setText(String.valueOf(badgeNumber));
		}
		CustomLayoutFactory.setTypefaces(headerRow, cxt);

		return headerRow;
	}

	public View createListHeader(String left, String right, int space) {

		TableRow tr = (TableRow) inflater
				.inflate(R.layout.list_header, null);
		// Fresh TableLayout params stand in for the ones the null-parent inflate left out: 30
		// pixels of top margin above the header and, below, 10 pixels of vertical padding.
		TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.WRAP_CONTENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		int leftMargin = 0;
		int topMargin = 30;
		int rightMargin = 0;
		int bottomMargin = 0;

		tableRowParams.setMargins(leftMargin, topMargin, rightMargin,
				bottomMargin);

		tr.setLayoutParams(tableRowParams);
		tr.setPadding(0, 10, 0, 10);

		TextView rLabel = (TextView) tr.findViewById(R.id.rtext);
		TextView lLabel = (TextView) tr.findViewById(R.id.ltext);
		// A null left text keeps the layout's default text rather than hiding the label.
		if (left != null) {
			lLabel.setText(left);
		}
		if (right != null) {
			rLabel.setText(right);
		} else {
			// With no right text the left label is widened to MATCH_PARENT so it spans the width
			// it used to share.
			rLabel.setVisibility(View.GONE);
			lLabel.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		CustomLayoutFactory.setTypefaces(tr, cxt);

		return tr;
	}

	public View createNotificationCell(final Notification message, int position,
			boolean clickable, int lines) {

		TableRow tr = (TableRow) inflater.inflate(
				R.layout.notification_row, null);
		TextView text = (TextView) tr.findViewById(R.id.label);
		// Keeps the layout's horizontal padding and forces 10 pixels above and below.
		tr.setPadding(tr.getPaddingLeft(), 10, tr.getPaddingRight(), 10);
		ImageView icon = (ImageView) tr.findViewById(R.id.icon);

		String title = message.getTitle(cxt);

		icon.setImageResource(message.getImageResource());
		// Caps the notification icon at 25 by 25 pixels.
		icon.setMaxHeight(25);
		icon.setMaxWidth(25);

		// Styling precedence: a receive type of "ACTIVE" makes the text red whatever the read
		// flag; otherwise unread text is bold and read text gets the notificationread color. The
		// null check sends a missing receive type to the read and unread branches.
		if (message.getReceiveType()!=null && message.getReceiveType().equals("ACTIVE")) {
			text.setTextColor(Color.RED);
		}
		else if (!message.isRead()) {
			text.setTypeface(Typeface.DEFAULT_BOLD);
		} else if (message.isRead()) {
			text.setTextColor(cxt.getResources()
					.getColor(R.color.notificationread));
		}

		text.setText(title);

		// setBgColor returns the same row it was given, cast back to TableRow.
		TableRow tr1 = (TableRow) setBgColor(tr, position);
		if (clickable) {
			// Opens the notification center with the notification under the "NOTIFICATION" extra;
			// startActivityForResult needs cxt to be an Activity, which gets the result under
			// UPDATE_RESPONSE.
			tr1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(cxt,
							NotificationCenterView.class);
	                intent.putExtra("NOTIFICATION", message);
					((Activity) cxt).startActivityForResult(intent, NotificationCenterView.UPDATE_RESPONSE);
				}
			});
		} else {
			// Non-clickable rows hide the accesor view.
			tr1.findViewById(R.id.accesor).setVisibility(View.GONE);
		}
		CustomLayoutFactory.setTypefaces(tr1, cxt);
		return tr1;
	}

	/**
	 * Create a list header of the list's tableview
	 * 
	 * @param resourceStringId
	 *            R.string.X resource
	 * @return TableRow
	 */
	public View createListHeader(int resourceStringId) {

		// Single-text header: the right side is null, so the String overload hides it and widens
		// the left label.
		return createListHeader(cxt.getString(resourceStringId), null, -1);
	}

	/**
	 * Chooses the detail activity by the item's runtime type, testing in the listed order; an item
	 * of any other type opens nothing.
	 */
	private void openItem(TripItem ti) {
		Intent intent = null;

		if (ti instanceof HotelBooking) {
			intent = new Intent(cxt, HotelDetails.class);
		} else if (ti instanceof TrainBooking) {
			intent = new Intent(cxt, TrainDetails.class);
		} else if (ti instanceof Flight) {
			intent = new Intent(cxt, FlightDetails.class);
		} else if (ti instanceof OtherTripItem) {
			intent = new Intent(cxt, OtherTripItem.class);
		} else if (ti instanceof CarBooking) {
			intent = new Intent(cxt, CarDetails.class);
		} else if (ti instanceof CustomItem) {
			intent = new Intent(cxt, CustomDetails.class);
		} else if (ti instanceof TransferContainer) {
			intent = new Intent(cxt, TransferDetails.class);
		}
		// Items of no listed type return here without starting anything.
		if (intent == null) {
			return;
		}
		// The new-task flag lets startActivity run when cxt is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Every detail screen gets the trip's bmid. A TransferContainer is passed whole as a
		// Parcelable under "item", while every other type passes only its id under
		// DetailsView.IDENTIFIER_ITEMID.
		Bundle b = new Bundle();
		b.putLong("bmid", ti.getTrip().getBmid());
		if(ti instanceof TransferContainer){
			b.putParcelable("item", (TransferContainer)ti);
		}else{
			b.putLong(DetailsView.IDENTIFIER_ITEMID, ti.getId());
		}
		if (intent != null) {
			intent.putExtras(b);
			cxt.startActivity(intent);
		}
	}

	/**
	 * Builds one icon for the trip's type strip: the train drawable is 60 pixels wide and every
	 * other one 50, all matching the row height. Primary icons are fully opaque at alpha 255,
	 * others are drawn at alpha 50, about a fifth of full opacity, so the type of the next trip
	 * item stands out.
	 */
	private View getTripIcon(int id, boolean isPrimary) {
		ImageView imgv = new ImageView(cxt);
		imgv.setImageResource(id);
		if (id == R.drawable.ng_train) {
			imgv.setLayoutParams(new TableRow.LayoutParams(60,
					TableRow.LayoutParams.MATCH_PARENT));
		} else {
			imgv.setLayoutParams(new TableRow.LayoutParams(50,
					TableRow.LayoutParams.MATCH_PARENT));
		}
		int alpha = 50;
		if (isPrimary) {
			alpha = 255;
		}
		// Null checks cover a resource id that yields no drawable and an ImageView with no
		// background.
		if (imgv.getDrawable() != null)
			imgv.getDrawable().setAlpha(alpha);
		if (imgv.getBackground() != null)
			imgv.getBackground().setAlpha(alpha);
		return imgv;
	}

	/**
	 * Create the styled cell of the current trip with its next trip item
	 */
	public View createCurrentTripCell(final Trip trip, int position) {
		// With a null trip the inflated layout comes back as is, with no listener, content,
		// background or typefaces.
		LinearLayout tr = (LinearLayout) inflater.inflate(
				R.layout.current_trip, null);

		if (trip != null) {
			// Tapping the cell opens the trip's item list keyed by bmid; the bubble below has its
			// own listener for the single next item.
			tr.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(cxt, TripItemList.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle b = new Bundle();
					b.putLong("bmid", trip.getBmid());
					intent.putExtras(b);
					cxt.startActivity(intent);
				}
			});
			TextView title = (TextView) tr.findViewById(R.id.title);
			TextView date = (TextView) tr.findViewById(R.id.date);

			title.setText(trip.getTripName());
			date.setText(trip.getDuration());

			// Sorts the list returned by getItems in place by TripItem's natural order, so icons
			// appear in the order their types first occur in that order.
			List<TripItem> items = (List) trip.getItems();
			Collections.sort(items);

			boolean hasFlight = false;
			boolean hasTrain = false;
			boolean hasHotel = false;
			boolean hasCar = false;
			boolean hasTransfer = false;
			boolean hasCustom = false;

			// The next item decides which type icon is drawn at full opacity and fills the bubble;
			// the bubble code below needs it to be non-null.
			final TripItem ti = trip.getNextTripItem();

			LinearLayout icons = null;
			Field f;
			// The icons container is looked up by name through reflection, so builds whose R.id
			// has no "icons" field still work; a missing field or an access failure leaves icons
			// null and skips the strip.
			try {
				f = R.id.class.getField("icons");

				icons = (LinearLayout) tr.findViewById(f.getInt(R.id.class));
			} catch (IllegalAccessException | NoSuchFieldException e) {

			}

			// The has* flags keep one icon per type: items flight, hotel, flight give a flight
			// icon then a hotel icon, and the second flight adds nothing. Types outside the six
			// tested add no icon.
			if (icons != null) {
				for (TripItem tt : items) {
					if (tt instanceof Flight) {
						if (!hasFlight) {
							icons.addView(getTripIcon(R.drawable.ng_flight,
									(ti instanceof Flight)));
						}
						hasFlight = true;

					} else if (tt instanceof TrainBooking) {
						if (!hasTrain) {
							icons.addView(getTripIcon(R.drawable.ng_train,
									(ti instanceof TrainBooking)));
						}
						hasTrain = true;
					} else if (tt instanceof HotelBooking) {
						if (!hasHotel) {
							icons.addView(getTripIcon(R.drawable.ng_hotel,
									(ti instanceof HotelBooking)));
						}
						hasHotel = true;

					} else if (tt instanceof CarBooking) {
						if (!hasCar) {
							icons.addView(getTripIcon(R.drawable.ng_car,
									(ti instanceof CarBooking)));
						}
						hasCar = true;

					} else if (tt instanceof Transfer) {
						if (!hasTransfer) {
							icons.addView(getTripIcon(R.drawable.ng_transfer,
									(ti instanceof Transfer)));
						}
						hasTransfer = true;

					} else if (tt instanceof CustomItem) {
						if (!hasCustom) {
							icons.addView(getTripIcon(R.drawable.custom,
									(ti instanceof CustomItem)));
						}
						hasCustom = true;
					}
				}
			}
			final View bubble = tr.findViewById(R.id.bubble);
			TextView details = (TextView) bubble.findViewById(R.id.details);
			details.setText(ti.getDetails());

			TextView itemDate = (TextView) bubble.findViewById(R.id.inner_date);
			TextView itemTime = (TextView) bubble.findViewById(R.id.time);
			
			// Hotel items show the hotel label in place of a date and hide the time; every other
			// item shows its begin day and month plus hour and minute.
			if (ti instanceof HotelBooking) {
				itemTime.setVisibility(View.GONE);
				itemDate.setText(R.string.hotel);
			} else {
				itemDate.setText(ti.getBeginDate().getDateDayMonth());
				itemTime.setText(ti.getBeginDate().getHourMinute());
			}

			// Tapping the bubble opens the detail screen for that next item through openItem.
			bubble.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openItem(ti);
				}
			});

			TextView fromHeader = (TextView) bubble
					.findViewById(R.id.fromTitle);
			fromHeader.setText(ti.getFromTitle());

			TextView fromDetail = (TextView) bubble
					.findViewById(R.id.fromDetail);
			fromDetail.setText(ti.getFromDetail());
			TextView toHeader = (TextView) bubble.findViewById(R.id.toTitle);

			toHeader.setText(ti.getToHeader());

			TextView toDetail = (TextView) bubble.findViewById(R.id.toDetail);
			toDetail.setText(ti.getToDetail());

			// For a custom item with no to-detail, the start POI's address is shown instead; any
			// exception from the POI lookup is logged and the to-detail stays as set above.
			if (ti instanceof CustomItem) {
				try {

					if (ti.getToDetail() == null) {
						POI startPoi = ti.getStartPOI(cxt);
						if (startPoi != null) {
							CharSequence tmpAddress = startPoi.getAddress();
							toDetail.setText(tmpAddress);
						}
					}
				} catch (Exception e) {
					Log.e(getClass().getName(), e.getMessage());
				}
			}

			// The to section and its separator are hidden only when both the shown detail text and
			// the item's to-header are null or empty; reading the TextView lets a POI address set
			// above count as content.
			if ((toDetail.getText() == null || toDetail.getText().length() == 0)
					&& (ti.getToHeader() == null || ti.getToHeader().length() == 0)) {
				toHeader.setVisibility(View.GONE);
				toDetail.setVisibility(View.GONE);
				View seperator = tr.findViewById(R.id.seperator);
				if (seperator != null) {
					seperator.setVisibility(View.GONE);
				}
			}

			ImageView imageView = (ImageView) tr.findViewById(R.id.bubble).findViewById(R.id.icon);

			imageView.setImageResource(getIconForTripItem(ti));
			// Live status applies only to flights and trains; NotificationController looks up a
			// TransportStatus for the item's id, and null means no status is shown.
			if ((ti instanceof Flight || ti instanceof TrainBooking)) {

				TransportStatus depStatus = NotificationController
						.getTransportStatus(cxt, ti.getId(), true);						

				// A non-zero delay replaces the time with the delayed time in red. For example, a
				// 15-minute delay is 15 × 60 × 1000 = 900000 ms added to the begin millis, so
				// 10:40 becomes 10:55; a negative delay moves it earlier.
				if (depStatus != null && depStatus.getDelayMin() != 0) {

					long delay = depStatus.getDelayMin() * 60 * 1000;
					long scheduled = ti.getBeginDate().getMillis(true) + delay;
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    // The formatter is pinned to UTC, so hour and minute come straight from the
                    // millis value with no device offset applied.
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					String time = sdf.format(new Date(scheduled));
					
					itemTime.setText(time);

					int red = cxt.getResources().getColor(R.color.signal_red);
					itemTime.setTextColor(red);

				} else if (depStatus != null
						&& depStatus.getState().equals("CANCELED")) {
					// When there is no delay but the state is "CANCELED", the state text itself
					// replaces the time, in red at 18 sp.
					int red = cxt.getResources().getColor(R.color.signal_red);
					itemTime.setTextColor(red);
					itemTime.setText(depStatus.getState());
					itemTime.setTextSize(18);
				}

				// The gate or platform comes from the item first, then from the status; a null or
				// empty result leaves gateinfo in its layout state.
				String gateOrPlatform = retrieveGateOrPlatform(ti, depStatus);
				if (gateOrPlatform != null) {
					if (!gateOrPlatform.isEmpty()) {
					TextView gateInfo = (TextView) tr.findViewById(R.id.bubble)
							.findViewById(R.id.gateinfo);
					gateInfo.setVisibility(View.VISIBLE);
						// Flights get the gate label and trains the platform label, each followed
						// by ": " and the value.
						if (ti instanceof Flight) {
							gateOrPlatform = cxt.getString(R.string.gate) + ": " + gateOrPlatform;
						} else {
							gateOrPlatform = cxt.getString(R.string.platform) + ": " + gateOrPlatform;
						}
					gateInfo.setText(gateOrPlatform);
					}
				}
			}

			// A resource string equal to "true" in any case makes the cell transparent; any other
			// value gives the alternating background for its position.
			if ("true".equalsIgnoreCase(cxt
					.getString(R.string.button_bg_transperant))) {
				
				tr.setBackgroundColor(Color.TRANSPARENT);
			
			} else {
				tr = (LinearLayout) setBgColor(tr, position);
			}
			
			CustomLayoutFactory.setTypefaces(tr, cxt);
		}
		return tr;
	}

	/**
	 * Gets the gate or the platform for a flight or a train.
	 * If the information is not available in trip item details, get it from transport status.
	 */
	private String retrieveGateOrPlatform(final TripItem ti,
			final TransportStatus depStatus) {
		// Order of preference: the flight gate, then the train departure platform, then the status
		// gate; each must be non-null and non-empty. A train with no platform therefore shows the
		// status gate value.
		if (ti instanceof Flight) {
			Flight f = (Flight) ti;
			if (f.getGate() != null && !f.getGate().isEmpty()) {
				return f.getGate();
			}
		}
		if (ti instanceof TrainBooking) {
			TrainBooking f = (TrainBooking) ti;
			if (f.getDepPlatform() != null && !f.getDepPlatform().isEmpty()) {
				return f.getDepPlatform();
			}
		}
		
		if (depStatus != null
				&& null != depStatus.getGate()
				&& depStatus.getGate().length() > 0) {
			return depStatus.getGate();
		}
		// Null when none of the three sources has a value.
		return null;
	}

	public static int getIconForTripItem(TripItem tripItem)
	{
		// 0 stays the result for null or any type not listed, and callers pass it straight to
		// setImageResource.
		int i = 0;

		if ((tripItem instanceof CarBooking)) {
			i = R.drawable.ng_car;
		} else if ((tripItem instanceof Flight)) {
			i = R.drawable.ng_flight;
		} else if ((tripItem instanceof TrainBooking)) {
			i = R.drawable.ng_train;
		} else if ((tripItem instanceof OtherTripItem)) {
			i = R.drawable.ng_other;
		} else if ((tripItem instanceof HotelBooking)) {
			i = R.drawable.ng_hotel;
		} else if ((tripItem instanceof CustomItem)) {
			// Custom items pick an icon by subtype, compared ignoring case: restaurant and meeting
			// get their own drawables and any other subtype the generic custom one. getSubType
			// must be non-null here.
			CustomItem custom = (CustomItem) tripItem;
			if (custom != null) {
				if (custom.getSubType().equalsIgnoreCase("RESTAURANT"))
					return R.drawable.ng_restaurant;
				else if (custom.getSubType().equalsIgnoreCase("MEETING")) {
					return R.drawable.ng_meeting;
				}
			}
			i = R.drawable.custom;
		} else if (((tripItem instanceof Transfer))
				|| ((tripItem instanceof TransferContainer))) {
			// A single Transfer and a TransferContainer share the transfer icon.
			i = R.drawable.ng_transfer;
		}
		return i;
	}

	public View createItineraryRow(final TripItem ti, int position) {
		TableRow tr = (TableRow) inflater.inflate(R.layout.itinerarycell, null);
		TextView upper = (TextView) tr.findViewById(R.id.upper);
		TextView middle = (TextView) tr.findViewById(R.id.middle);
		TextView detail = (TextView) tr.findViewById(R.id.lowest);

		ImageView icon = (ImageView) tr.findViewById(R.id.icon);
		TextView leftDetail = (TextView) tr.findViewById(R.id.leftdetail);
		TextView leftTitle = (TextView) tr.findViewById(R.id.lefttitle);

		// Each type fills upper, middle, detail and leftDetail its own way; leftDetail holds the
		// start time as hour and minute except for hotels, where it holds the night count. A type
		// not listed keeps the layout's text.
		if (ti instanceof CarBooking) {
			CarBooking cb = (CarBooking) ti;

			upper.setText(cb.getCarBookingName());
			String address = cb.getPickUpAddress();
			// A null pickup address shows empty text; otherwise surrounding whitespace is trimmed.
			detail.setText(address != null ? address.trim() : "");
			leftDetail.setText(cb.getFromDate().getHourMinute());
		} else if (ti instanceof HotelBooking) {
			HotelBooking cb = (HotelBooking) ti;

			upper.setText(cb.getHotelName());
			middle.setText(cb.getCityName());
			detail.setText(cb.getTimeSummary());

			// The night count and its caption appear only for a positive count; null or 0 leaves
			// leftDetail and leftTitle untouched.
			if (cb.getNights() != null && cb.getNights() > 0) {
				leftDetail.setText(String.valueOf(cb.getNights()));
				leftTitle.setVisibility(View.VISIBLE);
				leftTitle.setText(cxt.getString(R.string.hotel_nights));
			}

		} else if (ti instanceof Flight) {
			Flight cb = (Flight) ti;
			// Airport lines read "[code] name", so code ABC and name Alpha give "[ABC] Alpha".
			String from = "[" + cb.getDepartureAirport() + "] "
					+ cb.getDepartureAirportName();

			String to = "[" + cb.getArrivalAirport() + "] "
					+ cb.getArrivalAirportName();

			upper.setText(from);
			middle.setText(to);

			// The flight number line joins the carrier's IATA code and the number with a space.
			detail.setText(cb.getCarrier().getIata() + " " + cb.getNumber());
			leftDetail.setText(cb.getDepDate().getHourMinute());

		} else if (ti instanceof TrainBooking) {
			TrainBooking cb = (TrainBooking) ti;

			String from = cb.getDepStation();

			String to = cb.getArrStation();
			upper.setText(from);
			middle.setText(to);
			leftDetail.setText(cb.getDepDate().getHourMinute());
		} else if (ti instanceof CustomItem) {
			CustomItem cb = (CustomItem) ti;

			upper.setText(cb.getStartName());
			middle.setText(cb.getSubType());
			leftDetail.setText(cb.getBeginDate().getHourMinute());
		} else if (ti instanceof TransferContainer) {
			TransferContainer cb = (TransferContainer) ti;
			String from = cb.getFromTitle().toString();
			String to = cb.getToHeader().toString();
			upper.setText(from);
			middle.setText(to);
			leftDetail.setText(cb.getBeginDate().getHourMinute());
		}

		// Alpha is forced to 255 on the drawable and any background so the itinerary icon is drawn
		// fully opaque.
		icon.setImageResource(getIconForTripItem(ti));

		if (icon.getDrawable() != null)
			icon.getDrawable().setAlpha(255);
		if (icon.getBackground() != null)
			icon.getBackground().setAlpha(255);
		TableRow tr1 = (TableRow) setBgColor(tr, position);

		// Tapping the row opens the item's detail screen through openItem.
		tr1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openItem(ti);
			}

		});
		CustomLayoutFactory.setTypefaces(tr1, cxt);

		return tr1;
	}

	/**
	 * Create a standard settings cell with a title and a description
	 * 
	 * @param title
	 * @param description
	 * @param position
	 * @return
	 */
	public View createTwoLine(int title, String description, int position,
			boolean clickable) {
		return createTwoLine(cxt.getString(title), description, position,
				clickable);
	}
	
	/**
	 * Create a standard settings cell with a title and a description
	 * 
	 * @param title
	 * @param description
	 * @param position
	 * @return
	 */
	public View createTwoLineLinear(String title, String description, int position,
			boolean clickable) {
		// Fills the same two labels as createTwoLine(String, ...) but inflates a
		// LinearLayout-rooted layout, so the result casts to LinearLayout.
		LinearLayout tr = (LinearLayout) inflater.inflate(R.layout.details_twoline_linear,
				null);

		TextView text = (TextView) tr.findViewById(R.id.details_item_label);
		TextView text1 = (TextView) tr
				.findViewById(R.id.details_item_description);

		// A null title or description keeps the layout's default text.
		if (title != null)
			text.setText(title);

		if (description != null) {
			text1.setText(description);
		}
		LinearLayout tr1 = (LinearLayout) setBgColor(tr, position);
		// Non-clickable cells hide the accesor image; the background still comes from setBgColor.
		if (!clickable) {
			ImageView img = (ImageView) tr1.findViewById(R.id.accesor);
			img.setVisibility(View.GONE);
		}
		CustomLayoutFactory.setTypefaces(tr1, cxt);

		return tr1;
	}

	/**
	 * Create a standard settings cell with a title and a description
	 * 
	 * @param title
	 * @param description
	 * @param position
	 * @return
	 */
	public View createTwoLine(String title, String description, int position,
			boolean clickable) {
		TableRow tr = (TableRow) inflater.inflate(R.layout.details_twoline,
				null);

		TextView text = (TextView) tr.findViewById(R.id.details_item_label);
		TextView text1 = (TextView) tr
				.findViewById(R.id.details_item_description);

		if (title != null)
			text.setText(title);

		if (description != null) {
			text1.setText(description);
		}
		TableRow tr1 = (TableRow) setBgColor(tr, position);
		if (!clickable) {
			ImageView img = (ImageView) tr1.findViewById(R.id.accesor);
			img.setVisibility(View.GONE);
		}
		CustomLayoutFactory.setTypefaces(tr1, cxt);

		return tr1;
	}

	/**
	 * Create a standard settings cell with a title and a description
	 * 
	 * @param titleR
	 * @param descR
	 * @param position
	 * @return
	 */
	public View createTwoLine(int titleR, int descR, int position,
			boolean clickable) {
		// Only ids above 0 are resolved; 0 or a negative id, such as the -1 from
		// createNoNotificationCell, becomes null and keeps the layout's default text.
		String title = null, desc = null;
		if (titleR > 0) {
			title = cxt.getString(titleR);
		}
		if (descR > 0) {
			desc = cxt.getString(descR);
		}

		return createTwoLine(title, desc, position, clickable);

	}

	/**
	 * Create a standard settings cell with a title and a description
	 * 
	 * @param title
	 * @param description
	 * @param position
	 * @return
	 */
	public View createTwoLine(int title, String description, int position) {
		// The three-argument form always builds a non-clickable cell.
		return createTwoLine(cxt.getString(title), description, position, false);
	}

	/**
	 * Create a cell which will show the hint how to import a trip
	 * 
	 * @return
	 */
	public View createNoTripCell() {
		// Position 0 gives the dark background; clickable keeps the accessory and small=false adds
		// 5 and 10 pixels of padding.
		View view = createOneLineCell(cxt.getString(R.string.lbl_importtrip),
				0, true, false);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ActivityStarter opens the screen mapped to MenuKeys.IMPORT_TRIP.
				ActivityStarter.startActivity(cxt, MenuKeys.IMPORT_TRIP);
			}
		});
		return view;
	}

	/**
	 * Create a cell which will show the appropriate service menu
	 * 
	 * @param title
	 * @param icon
	 * @param position
	 * @param menuKey
	 * @return
	 */
	public View createServiceCell(int title, int icon, int position,
			final int menuKey) {
		return createServiceCell(cxt.getString(title), icon, position, menuKey);
	}

	/**
	 * Create a cell which will show the appropriate service menu
	 * 
	 * @param title
	 * @param icon
	 * @param position
	 * @param menuKey
	 * @return
	 */
	public View createServiceCell(String title, int icon, int position,
			final int menuKey) {
		TableRow tr = (TableRow) inflater.inflate(R.layout.service_cell,
				null);
		// 5 pixels of horizontal and 10 of vertical padding.
		tr.setPadding(5, 10, 5, 10);
		ImageView image = (ImageView) tr.findViewById(R.id.icon);
		TextView titleView = (TextView) tr.findViewById(R.id.title);
		CustomLayoutFactory.setTypeface(titleView, cxt);
		// An icon id of 0 or less keeps the layout's image.
		if (icon > 0)
			image.setImageResource(icon);

		titleView.setText(title);
		// Only a positive menu key makes the row tappable; ActivityStarter maps the key to an
		// Intent, and setFlags replaces its flags with new-task alone.
		if (menuKey > 0) {
			tr.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = ActivityStarter.getIntent(cxt, menuKey);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					cxt.startActivity(intent);
				}
			});

		}

		TableRow tr1 = (TableRow) setBgColor(tr, position);

		// Boolean.parseBoolean is true only for "true" in any case, so any other value of this
		// resource keeps the arrow.
		String hideArrowValue = cxt
				.getString(R.string.servicelist_hidearrow);
		boolean hideArrow = Boolean.parseBoolean(hideArrowValue);
		if (hideArrow) {
			tr1.findViewById(R.id.arrow).setVisibility(View.GONE);
		}

		CustomLayoutFactory.setTypefaces(tr1, cxt);
		return tr1;
	}

	/**
	 * Create a list header of the list's tableview
	 * 
	 * @param key
	 *            text of the header
	 * @return TableRow
	 */
	public View createListHeader(String key) {
		return createListHeader(key, null, -1);
	}

	/**
	 * Unlike createCurrentTripCell, the trip must be non-null here; tapping opens its item list
	 * keyed by bmid, with setFlags replacing any flags by new-task.
	 */
	public TableRow createTripRow(final Trip trip, int position) {
		TableRow tr = (TableRow) inflater.inflate(R.layout.trip_row, null);

		TextView title = (TextView) tr.findViewById(R.id.title);
		TextView date = (TextView) tr.findViewById(R.id.date);

		title.setText(trip.getTripName());
		date.setText(trip.getDuration());
		TableRow tr1 = (TableRow) setBgColor(tr, position);
		tr1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(cxt, TripItemList.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle b = new Bundle();
				b.putLong("bmid", trip.getBmid());
				intent.putExtras(b);
				cxt.startActivity(intent);
			}
		});
		CustomLayoutFactory.setTypefaces(tr1, cxt);
		return tr1;
	}

	/**
	 * Create a "no notifications" cell
	 * 
	 * @return
	 */
	public View createNoNotificationCell() {
		// Uses the resource-id overload with a -1 description so only the title is set; position 0
		// gives the dark background and the cell is not clickable.
		View view = createTwoLine(R.string.lbl_no_notifications, -1, 0, false);
		return view;
	}

	/**
	 * An empty spacer 80 pixels tall with 30 pixels of margin above and below, 140 pixels of
	 * vertical space in all when its parent honors TableRow params.
	 */
	public View createBlindSeparator() {
		View view = new View(cxt);
		TableRow.LayoutParams lp = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT, 80);
		lp.setMargins(0, 30, 0, 30);
		view.setLayoutParams(lp);
		return view;
	}
	/**
	 * A 100-pixel container centers a 2-pixel line in the primary color vertically, leaving (100 −
	 * 2) / 2 = 49 pixels above and below it.
	 */
	public View createSeparator() {
		LinearLayout ll = new LinearLayout(cxt);
		TableRow.LayoutParams lp = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT, 100);
		lp.gravity=Gravity.CENTER_VERTICAL;
		ll.setGravity(Gravity.CENTER_VERTICAL);
		ll.setLayoutParams(lp);
		View view = new View(cxt);
		TableRow.LayoutParams lp2 = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT, 2);
		view.setBackgroundColor(cxt.getResources().getColor(R.color.primary_color));
		view.setLayoutParams(lp2);
		ll.addView(view);
		return ll;
	}

	/**
	 * Create a from to cell which contains two datefields
	 * 
	 * @return
	 */
	public View createFromToDateView() {
		LinearLayout tr = (LinearLayout) inflater.inflate(
				R.layout.details_from_two_date, null);
		CustomLayoutFactory.setTypefaces(tr, cxt);
		return tr;
	}

	/**
	 * Create a cell which will show label and an editText in between
	 * 
	 * @param title
	 * @param edit
	 * @param editable
	 * @param hint
	 * @param inputType
	 * @return
	 */
	public View createTitleEditView(int title, String edit, boolean editable,
			int hint, int inputType) {
		LinearLayout tr = (LinearLayout) inflater.inflate(
				R.layout.label_edit_cell, null);

		TextView lLabel = (TextView) tr.findViewById(R.id.title);
		EditText editText = (EditText) tr.findViewById(R.id.editText);
		// Title and hint ids count at 0 or above and inputType above -1, so passing -1 keeps the
		// layout default for each; a negative title hides the label.
		if (title >= 0) {
			lLabel.setText(cxt.getString(title));
		} else {
			lLabel.setVisibility(View.GONE);
		}
		if (edit != null) {
			editText.setText(edit);
		}
		if (hint >= 0) {
			editText.setHint(hint);
		}
		if (inputType > -1) {
			editText.setInputType(inputType);
		}
		// Enabled follows the editable flag, while the cursor is forced visible and the text black
		// whatever the theme.
		editText.setEnabled(editable);
		editText.setCursorVisible(true);
		editText.setTextColor(Color.BLACK);
		// Position 1 always gives the light background; the row is made non-focusable and
		// unselected, leaving focus to the EditText.
		LinearLayout tr1 = (LinearLayout) setBgColor(tr, 1);
		tr1.setFocusable(false);
		tr1.setFocusableInTouchMode(false);
		tr1.setSelected(false);
		CustomLayoutFactory.setTypefaces(tr1, cxt);
		return tr1;
	}

	/**
	 * Create a cell which will show label and an auto complete editText in
	 * between
	 * 
	 * @param title
	 * @param edit
	 * @return
	 */
	public View createTitleAutoEditView(int title, String edit) {
		LinearLayout tr = (LinearLayout) inflater.inflate(
				R.layout.label_auto_edit_cell, null);

		TextView lLabel = (TextView) tr.findViewById(R.id.title);
		AutoCompleteTextView editText = (AutoCompleteTextView) tr
				.findViewById(R.id.editText);
		// White background under the auto-complete field, set before text and colors.
		editText.setBackgroundColor(Color.WHITE);

		if (title >= 0) {
			lLabel.setText(cxt.getString(title));
		} else {
			lLabel.setVisibility(View.GONE);
		}
		if (edit != null) {
			editText.setText(edit);
		}

		// Always enabled, unlike createTitleEditView, which follows its editable flag.
		editText.setEnabled(true);
		editText.setCursorVisible(true);
		editText.setTextColor(Color.BLACK);
		// A failure to set the drop-down background is logged and the cell is still returned.
		try {
			editText.setDropDownBackgroundResource(R.color.bgcelldark);
		} catch (Exception e) {
			Log.e(getClass().getCanonicalName(), "Something is null", e);
		}
		LinearLayout tr1 = (LinearLayout) setBgColor(tr, 1);
		tr1.setFocusable(false);
		tr1.setFocusableInTouchMode(false);
		tr1.setSelected(false);
		CustomLayoutFactory.setTypefaces(tr1, cxt);
		return tr1;
	}

	/**
	 * Create a cell which will show label and an editText in between
	 * 
	 * @param title
	 * @param edit
	 * @param editable
	 * @param isEmail
	 * @param hint
	 * @return
	 */
	public View createTitleEditView(int title, String edit, boolean editable,
			boolean isEmail, int hint) {
		// -1 keeps the layout's input type; the email flag combines the text class with the
		// email-address variation.
		int inputType = -1;
		if (isEmail) {
			inputType = InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		}
		return createTitleEditView(title, edit, editable, hint, inputType);
	}

	/**
	 * Creates a Button with the given caption.
	 * 
	 * @param title
	 *            Button caption
	 * @param bold
	 *            whether the caption is bold
	 * @return Button
	 */
	public Button createButton(int title, boolean bold) {
		// The button is built in code: full width, wrapped height, 10 pixels of margin on every
		// side, the selector background and white text.
		Button btn = new Button(cxt);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(10, 10, 10, 10);
		btn.setLayoutParams(layoutParams);

		btn.setText(title);

		btn.setBackground(cxt.getResources().getDrawable(
				R.drawable.button_bg_selector));
		btn.setTextColor(cxt.getResources().getColor(android.R.color.white));

		if (bold)
			btn.setTypeface(null, Typeface.BOLD);

		return btn;
	}

	/**
	 * Create a cell which will show a bitmap in center. The parameters "bmp",
	 * "width" and "height" have to be the same size of the scaled image.
	 * 
	 * @param bmp
	 * @param width
	 * @param height
	 * @return
	 */
	public View createImageCell(Bitmap bmp, int width, int height) {

		// The caller must pass the bitmap's scaled width and height; the row is full width and
		// exactly that height.
		TableRow tr = (TableRow) inflater.inflate(R.layout.details_img, null);
		ImageView image = (ImageView) tr.findViewById(R.id.image);
		image.setLayoutParams(new TableRow.LayoutParams(width, height));
		image.setImageBitmap(bmp);
		tr.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT, height));
		CustomLayoutFactory.setTypefaces(tr, cxt);

		return tr;
	}

	/**
	 * Create a cell which will show a bitmap in center. This scales based on
	 * the giving display.
	 * 
	 * @param bmp
	 * @param display
	 * @return
	 */
	public View createImageCell(Bitmap bmp, Display display) {

		// Half the display width, with height scaled by the bitmap's aspect ratio. A 1080-wide
		// display gives width 540; an 800 by 600 bitmap has factor 0.75, so height is 405.
		int width = (int) ((float) display.getWidth() / (float) 2.0);

		float factor = ((float) bmp.getHeight()) / ((float) bmp.getWidth());

		int newHeight = (int) (factor * (float) width);

		return createImageCell(bmp, width, newHeight);
	}

	/**
	 * Create a cell which will show a bitmap in center. This scales based on
	 * the giving display.
	 * 
	 * @param imageData
	 * @param display
	 * @return
	 */
	public View createImageCell(byte[] imageData, Display display) {
		// Returns null when the data is null or BitmapFactory cannot decode it, so callers must
		// handle a null view.
		View view = null;
		if (imageData != null) {
			Bitmap bmp = BitmapFactory.decodeByteArray(imageData, 0,
					imageData.length);
			if (bmp != null) {
				view = createImageCell(bmp, display);
			}
		}
		return view;
	}

	public View createRadioView(int title, boolean checked) {
		LinearLayout tr = (LinearLayout) inflater.inflate(
				R.layout.label_switcher_cell, null);

		CheckBox radioButton = (CheckBox) tr.findViewById(R.id.radiobutton);
		radioButton.setText(cxt.getString(title));
		radioButton.setChecked(checked);
		// -1 gives a transparent background instead of an alternating one.
		LinearLayout tr1 = (LinearLayout) setBgColor(tr, -1);

		CustomLayoutFactory.setTypefaces(tr1, cxt);

		return tr1;
	}

	public View createTitleSpinnerView(int title, List<? extends Object> list,
			AdapterView.OnItemSelectedListener osl) {

		// One spinner_item layout serves both the closed view and the drop-down rows; ArrayAdapter
		// shows each item through toString.
		ArrayAdapter<? extends Object> dataAdapter = new ArrayAdapter<>(cxt,
				R.layout.spinner_item, list);

		LinearLayout tr = (LinearLayout) inflater.inflate(
				R.layout.label_dropdown_cell, null);

		TextView lLabel = (TextView) tr.findViewById(R.id.title);
		Spinner spinner = (Spinner) tr.findViewById(R.id.spinner);
		// A title of -1 or less hides the label.
		if (title > -1) {
			lLabel.setText(cxt.getString(title));
		} else {
			lLabel.setVisibility(View.GONE);
		}
		dataAdapter.setDropDownViewResource(R.layout.spinner_item);
		spinner.setAdapter(dataAdapter);
		// A null listener leaves selection changes unobserved.
		if (osl != null) {
			spinner.setOnItemSelectedListener(osl);
		}

		CustomLayoutFactory.setTypefaces(tr, cxt);

		return tr;
	}

	/**
	 * Create a simple one line cell without an icon
	 * 
	 * @param label
	 * @param position
	 * @return
	 */
	public View createOneLineCell(String label, int position, boolean clickable,
			boolean small) {
		// No icon and not bold.
		return createOneLineCell(null, label, position, clickable, small, false);
	}

	/**
	 * Create a simple one line cell
	 * 
	 * @param label
	 * @param position
	 * @param small
	 *            = little padding
	 * @return
	 */
	public View createOneLineCell(Integer icon, String label, int position,
			boolean clickable, boolean small, boolean bold) {
		TableRow tr = (TableRow) inflater.inflate(R.layout.details_oneline,
				null);
		TextView text = (TextView) tr.findViewById(R.id.label);
		if (bold)
			text.setTypeface(null, Typeface.BOLD);
		text.setText(label);

		// Small cells keep the layout's padding; others get 5 pixels horizontally and 10
		// vertically.
		if (!small)
			tr.setPadding(5, 10, 5, 10);

		TableRow tr1 = (TableRow) setBgColor(tr, position);
		if (!clickable) {
			ImageView image = (ImageView) tr1.findViewById(R.id.accesor);
			image.setVisibility(View.GONE);
		}

		CustomLayoutFactory.setTypefaces(tr1, cxt);

		// The icon is set after typefaces and only for a non-null id; otherwise the icon view
		// keeps its layout visibility.
		if (icon != null) {
			ImageView image = (ImageView) tr1.findViewById(R.id.icon);

			image.setImageResource(icon);

			image.setVisibility(View.VISIBLE);
		}

		return tr1;
	}

	public View createExpandableListHeader(String string) {

		TableRow tr = (TableRow) inflater.inflate(
				R.layout.list_header_expandable, null);
		// Same header styling as the three-field header, with a 15-pixel top margin instead of the
		// 30 used by createListHeader.
		TableRow headerRow = (TableRow) styleListHeader(tr);

		TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.WRAP_CONTENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		int leftMargin = 0;
		int topMargin = 15;
		int rightMargin = 0;
		int bottomMargin = 0;

		tableRowParams.setMargins(leftMargin, topMargin, rightMargin,
				bottomMargin);
		headerRow.setLayoutParams(tableRowParams);

		// A null string keeps the layout's default text.
		if (string != null) {
			TextView lLabel = (TextView) headerRow.findViewById(R.id.ltext);
			lLabel.setText(string);
		}
		CustomLayoutFactory.setTypefaces(headerRow, cxt);

		return headerRow;
	}

	/**
	 * Create a cell row with time, location and weather
	 */
	public View createTimeLocWeatherCell(final Long itemId, final String type,
			XMLDate time, String locIata, String locName, final int weatherImg,
			String temperature, int row) {
		TableRow tr = (TableRow) inflater.inflate(
				R.layout.details_time_location_weather, null);

		// The background is set first and the children are then read from the same returned row.
		TableRow tr1 = (TableRow) setBgColor(tr, row);
		TextView timeLabel = (TextView) tr1.findViewById(R.id.time);
		TextView lociata = (TextView) tr1.findViewById(R.id.lociata);
		TextView locname = (TextView) tr1.findViewById(R.id.locfull);
		timeLabel.setText(time.getHourMinute());
		lociata.setText(locIata);

		// A missing location name hides its view; locIata is set even when null.
		if (locName != null) {
			locname.setText(locName);
		} else {
			locname.setVisibility(View.GONE);
		}

		// Weather appears only when both id and type are given and WeatherController returns data;
		// otherwise the weather views keep their layout state.
		if (itemId != null && type != null) {
			final Weather weather = WeatherController
					.getWeather(itemId, type, cxt);
			if (weather != null) {

				String temperatureText = null;
				Integer weatherResource = null;
				// Defaults are the "today" label, the current conditions and the current
				// temperature string; a matching forecast below replaces all three.
				String t = cxt.getString(R.string.lbl_today);
				Calendar travel = Calendar.getInstance();
				travel.setTimeInMillis(time.getMillis());

				Calendar today = Calendar.getInstance();
				WeatherData weatherData = weather.getCurrent();
				temperatureText = weatherData.getCurrentTempString();
				try {
					// Forecasts are used only for a later travel day in the same calendar year. If
					// today is day 100 and travel day 102, diff is 2 and forecast index 1 is used
					// when the list holds at least 2 entries; past days, today, days beyond the
					// list and other years keep the current weather.
					if (travel.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {

						int d = today.get(Calendar.DAY_OF_YEAR);
						int w = travel.get(Calendar.DAY_OF_YEAR);
						int diff = w - d;
						// a later travel day uses the matching forecast
						if (diff > 0 && weather.getForeCasts() != null
								&& diff <= weather.getForeCasts().size()) {

							weatherData = weather.getForeCasts().get(diff - 1);
							t = weatherData.getDayOfWeek();

							// The shown temperature is the midpoint of min and max cut to an int:
							// min 12 and max 19 give "15°C".
							float tempDiff = (weatherData.getMin() + weatherData
									.getMax()) / 2;

							temperatureText = (int) tempDiff + "°C";
						}
					}

				} catch (Exception e) {

					// Any exception in the forecast step is logged and weatherData keeps whatever
					// value was last assigned.
					Log.e("ERROR WEATHER", e.getMessage());
				}
				// The condition code is mapped to a drawable by ConditionKeys.
				int ch = weatherData.getCode();
				weatherResource = ConditionKeys.getImageResource(ch);

				ImageView icon = (ImageView) tr1.findViewById(R.id.weatherimg);

				icon.setImageResource(weatherResource);
				// Tapping the weather icon opens WeatherDetails with the weather's ID under
				// "WEATHER_ID".
				icon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(cxt,
								WeatherDetails.class);
						Bundle b = new Bundle();
                        b.putInt("WEATHER_ID", weather.getID());
						intent.putExtras(b);

						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						cxt.startActivity(intent);

					}
				});
				
				TextView tempTextView = (TextView) tr1.findViewById(R.id.temp);
				tempTextView.setText(temperatureText);
				((TextView) tr1.findViewById(R.id.day)).setText(t);
			}

		}

		CustomLayoutFactory.setTypefaces(tr1, cxt);
		return tr1;

	}

	/**
	 * create a cell which will show a location and a corresponding number.
	 * 
	 * @param time
	 * @param title
	 * @param description
	 * @param badgeNumber
	 * @param row
	 * @return
	 */
	public View createTimeLocBadgeNumberCell(XMLDate time, String title,
			String description, Integer badgeNumber, int row) {
		TableRow tr = (TableRow) inflater.inflate(
				R.layout.details_time_location_badge, null);
		TableRow tr1 = (TableRow) setBgColor(tr, row);

		TextView timeLabel = (TextView) tr1.findViewById(R.id.time);
		TextView titleLabel = (TextView) tr1.findViewById(R.id.loctitle);
		TextView detailLabel = (TextView) tr1.findViewById(R.id.locdescription);
		TextView badge = (TextView) tr1.findViewById(R.id.badge);
		// time must be non-null; only hour and minute are shown.
		timeLabel.setText(time.getHourMinute());
		titleLabel.setText(title);
		if (description != null) {
			detailLabel.setText(description);
		} else {
			detailLabel.setVisibility(View.GONE);
		}

		// Typefaces are applied before the badge update, which changes only its text and
		// visibility.
		CustomLayoutFactory.setTypefaces(tr1, cxt);

		// A null badge number hides the badge.
		if (badgeNumber == null) {
			badge.setVisibility(View.GONE);
		} else {
			badge.setText(String.valueOf(badgeNumber));
		}

		return tr1;
	}

	/**
	 * Same as createTimeLocBadgeNumberCell but inflates a layout with an extra date field, filled
	 * with day and month.
	 */
	public View createTimeLocBadgeNumberCellDate(XMLDate time, String title,
			String description, Integer badgeNumber, int row) {
		TableRow tr = (TableRow) inflater.inflate(
				R.layout.details_time_location_badge_date, null);
		TableRow tr1 = (TableRow) setBgColor(tr, row);

		TextView timeLabel = (TextView) tr1.findViewById(R.id.time);
		TextView titleLabel = (TextView) tr1.findViewById(R.id.loctitle);
		TextView detailLabel = (TextView) tr1.findViewById(R.id.locdescription);

		TextView dateLabel = (TextView) tr1.findViewById(R.id.date);
		TextView badge = (TextView) tr1.findViewById(R.id.badge);
		dateLabel.setText(time.getDateDayMonth());
		timeLabel.setText(time.getHourMinute());
		titleLabel.setText(title);
		if (description != null) {
			detailLabel.setText(description);
		} else {
			detailLabel.setVisibility(View.GONE);
		}

		CustomLayoutFactory.setTypefaces(tr1, cxt);

		if (badgeNumber == null) {
			badge.setVisibility(View.GONE);
		} else {
			badge.setText(String.valueOf(badgeNumber));
		}

		return tr1;
	}

	/**
	 * Create a cell row with three equal weighted elements
	 * 
	 * @param left
	 * @param middle
	 * @param right
	 * @param position
	 * @return
	 */
	public TableRow createTripleCell(String left, String middle, String right,
			int position) {
		// Each text goes to setText as given, so a null argument shows an empty label.
		TableRow tr = (TableRow) inflater.inflate(R.layout.details_triple,
				null);
		TextView leftLbl = (TextView) tr.findViewById(R.id.left);
		TextView middleLbl = (TextView) tr.findViewById(R.id.middle);
		TextView rightLbl = (TextView) tr.findViewById(R.id.right);

		leftLbl.setText(left);
		middleLbl.setText(middle);
		rightLbl.setText(right);
		CustomLayoutFactory.setTypefaces(tr, cxt);

		return tr;

	}

	public View createPersonalWeatherCell(String titleStr, boolean showDelete,
			int position) {
		// The background follows the given position; a null title keeps the default text and the
		// delete button is hidden unless showDelete.
		View tr = (LinearLayout) inflater.inflate(R.layout.personal_weather_row,
				null);
		tr = (LinearLayout) setBgColor(tr, position++);
		TextView title = (TextView)tr.findViewById(R.id.text);
		ImageView image = (ImageView)tr.findViewById(R.id.deleteButton);

		if (titleStr != null)
			title.setText(titleStr);

		if(!showDelete){
			image.setVisibility(View.GONE);
		}

		CustomLayoutFactory.setTypefaces((ViewGroup) tr, cxt);

		return tr;
	}

	/**
	 * Create a cell with a title, a subtitle and details
	 * 
	 * @param title
	 * @param subtitle
	 * @param details
	 * @param row
	 * @param clickable
	 * @return
	 */
	protected View createThreeLineCell(String title, String subtitle,
			String details, int row, boolean clickable) {
		TableRow tr = (TableRow) inflater.inflate(
				R.layout.details_threeline, null);
		TextView titleLabel = (TextView) tr.findViewById(R.id.title);
		TextView subTitleLabel = (TextView) tr.findViewById(R.id.subtitle);
		TextView detailsLabel = (TextView) tr.findViewById(R.id.details);
		if (title != null)
			titleLabel.setText(title);
		if (subtitle != null) {
			subTitleLabel.setText(subtitle);
		}
		if (details != null) {
			detailsLabel.setText(details);
		}
		// Non-clickable rows also replace the alternating background with the light drawable, so
		// every such row looks the same whatever its index.
		TableRow tr1 = (TableRow) setBgColor(tr, row);
		if (!clickable) {
			ImageView img = (ImageView) tr1.findViewById(R.id.accesor);
			img.setVisibility(View.GONE);
			tr1.setBackgroundResource(R.drawable.clickable_lite);
		}
		CustomLayoutFactory.setTypefaces(tr1, cxt);

		return tr1;

	}

	/**
	 * If editText is set, textlable is hidden and edittext is used instead
	 * 
	 * @param text
	 * @param editText
	 * @return
	 */
	public View createTextCell(String text, boolean editText) {

		LinearLayout tr = (LinearLayout) inflater.inflate(R.layout.details_text,
				null);
		TextView textLbl = (TextView) tr.findViewById(R.id.text);
		EditText edit = (EditText) tr.findViewById(R.id.editText);

		// In edit mode the text is copied into the EditText only if non-empty; display mode always
		// sets the label, so null shows empty.
		if (editText) {
			textLbl.setVisibility(View.GONE);
			edit.setVisibility(View.VISIBLE);
			if (text != null && text.length() > 0)
				edit.setText(text);
		} else {
			textLbl.setVisibility(View.VISIBLE);
			edit.setVisibility(View.GONE);

			textLbl.setText(text);
		}
		// Always position 1, the light background.
		LinearLayout tr1 = (LinearLayout) setBgColor(tr, 1);

		CustomLayoutFactory.setTypefaces(tr1, cxt);
		return tr1;
	}

	/**
	 * Create an empty placeholder
	 * 
	 * @return
	 */
	public View createPlaceHolder() {
		// Default placeholder height is 40 pixels.
		return createPlaceHolder(40);
	}

	/**
	 * Creates an empty placeholder
	 * 
	 * @param height
	 *            of placeholder
	 * @return
	 */
	public View createPlaceHolder(int height) {
		// A plain View with no background, full width and the given height in pixels.
		View view = new View(cxt);
		TableRow.LayoutParams params = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT, height);
		view.setLayoutParams(params);
		return view;
	}

	/**
	 * Create a two columns cell with an icon and a multiline label
	 * 
	 * @param iconResource
	 * @param text
	 * @param clickListener
	 * @param position
	 * @return
	 */
	public View createIconTextCell(int iconResource, String text,
			View.OnClickListener clickListener, int position) {
		// Delegates with a null title, so the title view is hidden.
		return createIconTextCell(iconResource, null, text, clickListener,
				position);
	}

	/**
	 * Create a two columns cell with an icon and a multiline label
	 * 
	 * @param iconResource
	 * @param title
	 * @param text
	 * @param clickListener
	 * @param position
	 * @return
	 */
	public View createIconTextCell(int iconResource, String title, String text,
			View.OnClickListener clickListener, int position) {

		TableRow tr = (TableRow) inflater.inflate(R.layout.details_icon_text,
				null);
		ImageView icon = (ImageView) tr.findViewById(R.id.icon);
		TextView label = (TextView) tr.findViewById(R.id.label);
		TextView titleView = (TextView) tr.findViewById(R.id.title);
		ImageView accesor = (ImageView) tr.findViewById(R.id.accesor);

		icon.setImageResource(iconResource);

		label.setText(text);

		// Without a listener the accessory is hidden and the row is disabled, so it does not react
		// to touches.
		if (clickListener != null) {
			tr.setOnClickListener(clickListener);

		} else {
			accesor.setVisibility(View.GONE);
			tr.setEnabled(false);
		}

		if (title != null) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		} else {
			titleView.setVisibility(View.GONE);
		}

		tr = (TableRow) setBgColor(tr, position);
		return tr;

	}

	/**
	 * Create tablerow which will show from and to
	 * 
	 * @param fCorner
	 * @param fLabel
	 * @param tCorner
	 * @param tLabel
	 * @param position
	 * @return
	 */
	public View createFromToRow(String fCorner, String fLabel, String tCorner,
			String tLabel, int position) {
		TableRow tr = (TableRow) inflater.inflate(R.layout.details_from_to,
				null);

		TextView fromCorner = (TextView) tr.findViewById(R.id.details_from_cornered);
		TextView fromLabel = (TextView) tr.findViewById(R.id.details_from_label);
		TextView toCorner = (TextView) tr.findViewById(R.id.details_to_cornered);
		TextView toLabel = (TextView) tr.findViewById(R.id.details_to_label);

		// Each of the four texts is shown only when non-null; null ones become GONE so the rest
		// close up.
		if (fCorner != null) {
			fromCorner.setText(fCorner);
		} else {
			fromCorner.setVisibility(View.GONE);
		}

		if (fLabel != null) {
			fromLabel.setText(fLabel);
		} else {
			fromLabel.setVisibility(View.GONE);
		}

		if (tCorner != null) {
			toCorner.setText(tCorner);
		} else {
			toCorner.setVisibility(View.GONE);
		}

		if (tLabel != null) {
			toLabel.setText(tLabel);
		} else {
			toLabel.setVisibility(View.GONE);
		}

		TableRow tr1 = (TableRow) setBgColor(tr, position);
		CustomLayoutFactory.setTypefaces(tr1, cxt);

		return tr1;

	}

	/**
	 * Create a cell which will show a title and an image within a LinearLayout
	 * 
	 * @param title
	 * @param icon
	 * @param onClickListener
	 * @return
	 */
	public View createButtonRow(int title, int icon,
			View.OnClickListener onClickListener) {

		// No alternating background is applied, and the listener is set as given, null included.
		LinearLayout tr = (LinearLayout) inflater.inflate(R.layout.button_row,
				null);
		TextView titleView = (TextView) tr.findViewById(R.id.title);
		ImageView iconView = (ImageView) tr.findViewById(R.id.icon);
		titleView.setText(title);

		// An icon id of 0 or less hides the icon view.
		if (icon > 0) {
			iconView.setImageResource(icon);
		} else {
			iconView.setVisibility(View.GONE);
		}
		tr.setOnClickListener(onClickListener);
		CustomLayoutFactory.setTypefaces(tr, cxt);
		return tr;
	}

	/**
	 * Looks up header_bg by reflection so builds whose resources lack that drawable still run; a
	 * missing field or any other failure falls through to the headerlistbg color.
	 */
	private View styleListHeader(View tr) {
		try {
			Field f = R.drawable.class.getField("header_bg");
			if (f != null) {
				tr.setBackgroundResource(f.getInt(R.drawable.class));
				return tr;
			}
		} catch (Exception ex) {

		}

		tr.setBackgroundColor(cxt.getResources().getColor(
				R.color.headerlistbg));
		return tr;
	}

	/**
	 * A 2-pixel full-width strip in the separator color.
	 */
	public LinearLayout createDivider() {
		LinearLayout ll = new LinearLayout(cxt);
		ll.setBackgroundColor(cxt.getResources().getColor(
				R.color.seperatorcolor));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 2);
		ll.setLayoutParams(layoutParams);
		return ll;
	}

	/**
	 * True only when the useDivider resource parses as true and the child is clickable; "TRUE"
	 * with a clickable row gives true, any other combination false.
	 */
	public boolean useDivider(View child) {
		String useDividerValue = cxt.getString(R.string.useDivider);
		boolean useDivider = Boolean.parseBoolean(useDividerValue);
		return useDivider && child.isClickable();
	}

	/**
	 * Only the image is set; there is no background, padding or listener.
	 */
	public TableRow createIconCell(int resId) {
		TableRow tr = (TableRow) inflater.inflate(R.layout.details_icon,
				null);

		ImageView image = (ImageView) tr.findViewById(R.id.icon);

		image.setImageResource(resId);
		
		CustomLayoutFactory.setTypefaces(tr, cxt);
		return tr;
	}

	
}
