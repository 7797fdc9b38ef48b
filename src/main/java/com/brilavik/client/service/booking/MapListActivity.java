/*
 * Shows the options of a booking response as a list, and also as red map markers when a map
 * fragment is present, and lets the user pick a pickup item and then a dropoff item, or one item
 * in preselection mode. onCreate parses the response XML from the intent and picks an engine.
 * createView chooses which option list to show and calls sort, which orders it and rebuilds rows
 * and markers through createTableAndPlaceMarkers. A first tap on a row or marker highlights it
 * through selectionChanged, and a second tap or the row's forward arrow confirms it. Confirming
 * pickup moves to the dropoff step. finished then sends a request on a background task, and
 * handleResponse opens the next screen or resets to pickup.
 */
package com.brilavik.client.service.booking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.brilavik.client.CellFactory;
import com.brilavik.client.DialogFactory;
import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.actionbar.ActionBarItem;
import com.brilavik.client.booking.BookingEngine;
import com.brilavik.client.booking.HRSBookingEngine;
import com.brilavik.client.connection.synch.BookingConnection;
import com.brilavik.model.client.xml.XMLDate;
import com.brilavik.model.client.xml.booking.BookingRequest;
import com.brilavik.model.client.xml.booking.BookingResponse;
import com.brilavik.model.client.xml.booking.enums.BookingConnectionStep;
import com.brilavik.model.client.xml.booking.model.item.BookingItem;
import com.brilavik.model.client.xml.booking.model.item.HotelBookingItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MapListActivity extends TableView {
	/**
	 * Intent extra keys read in onCreate; the caller must supply the response XML and both date
	 * strings.
	 */
	public static final String KEY_RESPONSE = "response";
	public static final String KEY_ISFROM = "isfrom";
	public static final String KEY_ISPRESELECTION = "preselection";
	public static final String KEY_FROMDATE = "fromDate";
	public static final String KEY_TODATE = "toDate";
	public static final String KEY_OFFICE_ID = "officeID";
	/**
	 * Zoom level applied by selectionChanged after the camera is centred on the selected marker.
	 */
	private static final float ZOOM = 15.0f;

	/**
	 * Markers in the same order as bookingItems and listItems, so marker i belongs to row i; it
	 * stays empty while compatibilityMode is true.
	 */
	private List<Marker> markers = new ArrayList<Marker>();
	/**
	 * Row views in bookingItems order; each row and its text views carry that same index as their
	 * tag.
	 */
	private List<View> listItems = new ArrayList<View>();
	private GoogleMap googleMap;
	/**
	 * True while the pickup list is being chosen, false during the dropoff step.
	 */
	private boolean isFrom = true;
	List<BookingItem> bookingItems;
	/**
	 * Current pickup and dropoff choices; finished reads them to build the request.
	 */
	private BookingItem selectedFrom;
	private BookingItem selectedTo;
	private String officeID;
	private BookingResponse bookingResponse;
	private CellFactory cellFactory;
	private TableLayout list;
	private XMLDate fromDate;
	private XMLDate toDate;
	private BookingEngine engine;
	private boolean isPreSelection = false;
	/**
	 * True when no map is usable: no markers are placed, rows are not recoloured, and a single tap
	 * on a row confirms it.
	 */
	private boolean compatibilityMode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		String responserXML = getIntent().getExtras().getString(KEY_RESPONSE);
		isFrom = getIntent().getExtras().getBoolean(KEY_ISFROM);
		isPreSelection = getIntent().getExtras().getBoolean(KEY_ISPRESELECTION, false);

		String fromDateString = getIntent().getExtras().getString(KEY_FROMDATE);
		String toDateString = getIntent().getExtras().getString(KEY_TODATE);
		officeID = getIntent().getExtras().getString(KEY_OFFICE_ID);

		fromDate = new XMLDate(fromDateString);
		toDate = new XMLDate(toDateString);

		try {
			// If parsing fails, bookingResponse stays null, the engine lookup below then fails and
			// is logged, and engine stays null.
			bookingResponse = BookingResponse.createResponseFromXML(responserXML, this);
		} catch (Exception e) {
			Log.e(this.getClass().getName(), e.getMessage(), e);
		}

		try {
			engine = BookingEngine.getBookingEngine(bookingResponse.getEngine());
		} catch (Exception e) {
			Log.e(this.getClass().getName(), e.getMessage(), e);
		}

		// Runs after the response and engine are set, so overrides the base class calls from here,
		// such as getActionBarItems reading engine, see them.
		super.onCreate(savedInstanceState);

		if (!isPreSelection && isFrom) {
			customActionBarHandler.setTitle(R.string.pickup);
		}
	}

	/**
	 * Returns to the pickup step with no selections; used on back during dropoff, on result 555,
	 * and when no offers come back.
	 */
	public void resetView() {
		selectedFrom = null;
		selectedTo = null;

		// With isFrom forced true, the check below reduces to not being in preselection mode.
		isFrom = true;

		if (!isPreSelection && isFrom) {
			customActionBarHandler.setTitle(R.string.pickup);
		}

		createView();
	}

	/**
	 * Sorts both lists by name with a case-sensitive compare, then matches them pairwise ignoring
	 * case. For example, from [B, a] and to [A, b] stay in those orders after sorting, so B is
	 * compared with A and the result is false.
	 */
	private boolean checkIfPickupDropoffIsSame() {
		List<BookingItem> from = bookingResponse.getFromOptions();
		List<BookingItem> to = bookingResponse.getToOptions();

		// Returns false when either list is null or the sizes differ. getFromOptions and
		// getToOptions return copies, so sorting them leaves the response and the list shown as
		// they are.
		if (from == null || to == null || from.size() != to.size()) {
			return false;
		} else {
			Comparator<BookingItem> comparator = new Comparator<BookingItem>() {
				@Override
				public int compare(BookingItem lhs, BookingItem rhs) {
					return lhs.getName().compareTo(rhs.getName());
				}
			};

			Collections.sort(from, comparator);
			Collections.sort(to, comparator);

			for (int i = 0; i < from.size(); i++) {
				if (!from.get(i).getName().equalsIgnoreCase(to.get(i).getName())) {
					return false;
				}
			}
			return true;
		}
	}

	@Override
	protected void createView() {
		list = (TableLayout) findViewById(R.id.details_table);

		LinearLayout layout = (LinearLayout) findViewById(R.id.map_section);
		MapFragment f = (MapFragment) super.getFragmentManager().findFragmentById(R.id.mapFragment);

		// The map is requested only when the fragment exists and no map is held yet. Once a map
		// is held, later rebuilds use it. Without the fragment the screen falls back to list-only
		// mode with the map section hidden.
		if (f != null && googleMap == null) {
			// Once the map arrives it is stored for later rebuilds. A null map switches to
			// compatibility mode; otherwise the map layout is inflated into the map section, and
			// an inflation failure is ignored.
			f.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					MapListActivity.this.googleMap = googleMap;

					if (googleMap == null) {
						compatibilityMode = true;
					} else {
						try {
							RelativeLayout ll = (RelativeLayout) inflater.inflate(R.layout.map, null);
							((LinearLayout) findViewById(R.id.map_section)).addView(ll);
						} catch (InflateException e) {
						} 
					}
				}
			});
			// Until the map has arrived (without Play services it never does), the list works alone.
			compatibilityMode = googleMap == null;
		} else if (f != null) {
			// A map is already held, so markers and highlighting are used.
			compatibilityMode = false;
		} else {
			compatibilityMode = true;
			findViewById(R.id.map_section).setVisibility(View.GONE);
		}

		// Preselection shows its own list. Otherwise the step decides between from and to options.
		if (isPreSelection) {
			bookingItems = bookingResponse.getBookingsPreSelection();
		} else if (isFrom) {
			Toast.makeText(getApplicationContext(), getString(R.string.choose_pickup), Toast.LENGTH_LONG).show();
			bookingItems = bookingResponse.getFromOptions();
		} else {
			bookingItems = bookingResponse.getToOptions();
		}

		if (isPreSelection) {
			if (customActionBarHandler != null) {
				customActionBarHandler.setTitle("");
			}
		} else if (isFrom) {
			if (customActionBarHandler != null) {
				customActionBarHandler.setTitle(R.string.pickup);
			}
		} else {
			if (customActionBarHandler != null) {
				customActionBarHandler.setTitle(R.string.dropoff);
			}
		}

		// Type 0 sorts by name for the hotel engine. For engine type 0 every comparison returns 0,
		// so the stable sort keeps the response's order. Either way the rows and markers are
		// rebuilt.
		sort(0);
	}

	@SuppressLint("NewApi")
	private void createTableAndPlaceMarkers() {
		// Clearing first keeps repeated rebuilds from duplicating rows; googleMap.clear likewise
		// removes every old marker.
		list.removeAllViews();

		listItems.clear();

		if (!compatibilityMode) {
			markers.clear();
			googleMap.clear();
		}

		// Row 0 is highlighted unless, in the dropoff step, an item with the id of selectedTo is
		// found. Since confirming pickup also sets selectedTo, the pickup place is preselected in
		// the dropoff list when its id appears there.
		int selectedIndex = 0;
		int i = 0;
		for (final BookingItem item : bookingItems) {
			if (!isPreSelection && !isFrom && selectedTo != null && selectedTo.getItemId().equals(item.getItemId())) {
				selectedIndex = i;
			}

			if (!compatibilityMode) {
				MarkerOptions marker = new MarkerOptions().position(new LatLng(item.getDestinationLat(), item.getDestinationLon())).title(item.getDestinationLocation());
				marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));

				// Each pass replaces the previous listener, but the last one covers every marker
				// because it looks the clicked marker up by index. Returning false keeps the map's
				// default marker-click behaviour.
				googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
						for (int i = 0; i < markers.size(); i++) {
							if (markers.get(i).equals(marker)) {
								selectionChanged(i, true);
							}
						}

						return false;
					}
				});

				markers.add(googleMap.addMarker(marker));
			}

			// The post-increment gives this row its index, then advances for the next item.
			View v = createLocation(item, false, i++);
			listItems.add(v);
			list.addView(v);
		}

		// Selects without scrolling to it; the scroll view is then moved to the top of the first
		// row.
		selectionChanged(selectedIndex, false);

		ScrollView scroll = (ScrollView) findViewById(R.id.scroll);
		scroll.setScrollY(listItems.get(0).getTop());
	}

	@SuppressLint("NewApi")
	private void selectionChanged(int selectedIndex, boolean scrollToSelection) {
		for (int i = 0; i < listItems.size(); i++) {
			boolean selected = (selectedIndex == i);
			View cell = listItems.get(i);

			if (selected) {
				// Preselection picks one item for both ends of the request.
				if (isPreSelection) {
					selectedTo = bookingItems.get(selectedIndex);
					selectedFrom = selectedTo;
				} else if (isFrom) {
					selectedFrom = bookingItems.get(selectedIndex);
				} else {
					selectedTo = bookingItems.get(selectedIndex);
				}

				if (scrollToSelection) {
					ScrollView scroll = (ScrollView) findViewById(R.id.scroll);
					scroll.setScrollY(cell.getTop());
				}

				if (!compatibilityMode) {
					cell.setBackgroundColor(getResources().getColor(R.color.bgcelldark));
				}
			} else {
				if (!compatibilityMode) {
					cell.setBackgroundColor(getResources().getColor(R.color.bgcelllite));
				}
			}
		}

		if (!compatibilityMode) {
			Marker marker = markers.get(selectedIndex);
			marker.showInfoWindow();

			CameraUpdate center = CameraUpdateFactory.newLatLng(marker.getPosition());
			CameraUpdate zoom = CameraUpdateFactory.zoomTo(ZOOM);
			googleMap.moveCamera(center);
			googleMap.animateCamera(zoom);
		}
	}

	private View createLocation(final BookingItem item, boolean selected, final int position) {
		if (cellFactory == null) {
			cellFactory = new CellFactory(this);
		}

		// The last argument is 0 only for a selected row in map mode; the one call in this class
		// passes selected as false, so it is 1 here.
		View cell = engine.createListCell(item, this, !compatibilityMode && selected ? 0 : 1);

		View.OnClickListener ocl = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				BookingItem selectedItem = isFrom ? selectedFrom : selectedTo;

				// Confirms when there is no map, or when this row is already the current step's
				// selection. Otherwise the tap only highlights it, so in map mode a row needs two
				// taps.
				if (compatibilityMode || (selectedItem != null && selectedItem.equals(item))) {
					selectedItem = item;

					if (isPreSelection) {
						selectedFrom = selectedItem;
						selectedTo = selectedItem;
						finished();
					} else if (isFrom) {
						selectedFrom = selectedItem;
						selectedTo = selectedItem;
						showDifferentToDialogIfNeeded();
					} else {
						selectedTo = selectedItem;
						finished();
					}
				} else {
					// Any of the four tagged views may be tapped; each carries the row index.
					selectionChanged((Integer) view.getTag(), false);
				}
			}
		};

		TextView text = (TextView) cell.findViewById(R.id.name);
		TextView address = (TextView) cell.findViewById(R.id.address);
		TextView price = (TextView) cell.findViewById(R.id.price);

		cell.setTag(position);
		cell.setOnClickListener(ocl);
		text.setOnClickListener(ocl);
		text.setTag(position);
		address.setOnClickListener(ocl);
		address.setTag(position);
		price.setOnClickListener(ocl);
		price.setTag(position);

		// The arrow confirms the row's item at once, without a prior highlight.
		View v = cell.findViewById(R.id.forward);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Confirms the item of the row whose arrow was tapped.
				if (isPreSelection) {
					selectedFrom = item;
					selectedTo = item;
					finished();
				} else if (isFrom) {
					selectedFrom = item;
					selectedTo = item;
					showDifferentToDialogIfNeeded();
				} else {
					selectedTo = item;
					finished();
				}
			}
		});

		return cell;
	}

	private void showDifferentToDialogIfNeeded() {
		// Set before the rebuild so createView loads the to-options and the dropoff title.
		isFrom = false;

		// Different option lists go straight to the dropoff list; identical ones first ask whether
		// dropoff is the pickup place.
		if (!checkIfPickupDropoffIsSame()) {
			createView();
		} else {
			// Lets the "yes" button send a request with the same place at both ends.
			selectedTo = selectedFrom;
			final Dialog differentToDialog = DialogFactory.getTwoButtonAlert(selectedFrom.getName(), getString(R.string.same_dropoff_place), R.string.yes, R.string.another_place, null, null,
					MapListActivity.this);

			Button positiveButton = (Button) differentToDialog.findViewById(R.id.positiveButton);
			Button negativeButton = (Button) differentToDialog.findViewById(R.id.negativeButton);

			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finished();
					differentToDialog.dismiss();
				}
			});

			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The rebuilt dropoff list preselects the pickup place, because selectedTo
					// still holds it.
					isFrom = false;
					differentToDialog.dismiss();
					createView();
					Toast.makeText(getApplicationContext(), getString(R.string.choose_dropoff), Toast.LENGTH_LONG).show();
				}
			});

			// Cancelling only closes the dialog; no list is rebuilt.
			differentToDialog.setCancelable(true);
			differentToDialog.show();
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.map_list;
	}

	@Override
	public List<ActionBarItem> getActionBarItems() {
		List<ActionBarItem> actionBarItems = super.getActionBarItems();

		// Sort choices are offered only for the hotel engine.
		if (engine.getType() == HRSBookingEngine.TYPE) {
			actionBarItems.add(createActionBarItem(R.string.sort_name, 0));
			actionBarItems.add(createActionBarItem(R.string.sort_stars, 1));
			actionBarItems.add(createActionBarItem(R.string.sort_price, 2));
		}

		return actionBarItems;
	}

	private ActionBarItem createActionBarItem(int stringID, final int sortID) {
		return new ActionBarItem(-1, getString(stringID), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sort(sortID);
			}
		});
	}

	/**
	 * Items compare as equal whenever a value can't be read: stars that are not integers, prices
	 * without digits (group then throws), or items that are not hotel items (the cast throws and
	 * the outer catch returns 0).
	 */
	private void sort(final int type) {
		Comparator<BookingItem> comparator = new Comparator<BookingItem>() {
			@Override
			public int compare(BookingItem item1, BookingItem item2) {
				int i = 0;

				try {
					if (engine.getType() != 0) {
						HotelBookingItem hotel1 = (HotelBookingItem) item1;
						HotelBookingItem hotel2 = (HotelBookingItem) item2;

						if (type == 0) {
							i = hotel1.getName().compareTo(hotel2.getName());
						} else if (type == 1) {
							try {
								Integer stars1 = Integer.parseInt(hotel1.getStars());
								Integer stars2 = Integer.parseInt(hotel2.getStars());
								i = stars1.compareTo(stars2);
							} catch (Exception e) {
								Log.e(getClass().getName(), e.getMessage(), e);
							}
						} else {
							try {
								// Only the first run of digits counts, so a price of "89.50"
								// compares as 89.
								Pattern intsOnly = Pattern.compile("\\d+");
								Matcher makeMatch1 = intsOnly.matcher(hotel1.getPrice());
								makeMatch1.find();
								String price1 = makeMatch1.group();

								Matcher makeMatch2 = intsOnly.matcher(hotel2.getPrice());
								makeMatch2.find();
								String price2 = makeMatch2.group();

								Integer stars1 = Integer.parseInt(price1);
								Integer stars2 = Integer.parseInt(price2);
								i = stars1.compareTo(stars2);

							} catch (Exception e) {
								Log.e(getClass().getName(), e.getMessage(), e);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return i;
			}
		};

		// Sorts bookingItems in place; row and marker indexes are assigned from this new order.
		Collections.sort(bookingItems, comparator);
		createTableAndPlaceMarkers();
	}

	@Override
	protected String getViewTitle() {
		// Preselection takes precedence over the step flag.
		return isPreSelection ? getString(R.string.hotel) : isFrom ? getString(R.string.pickup) : getString(R.string.dropoff);
	}

	private void finished() {

		final String TAG = getClass().getName();
		BookingRequest bookingRequest;

		// Preselection sends one place with both dates; otherwise pickup and dropoff places are
		// sent with their own dates.
		if (isPreSelection) {
			Log.d(TAG, "SEARCH FOR OFFERS:\n\t" + selectedTo.getLocationName() + "\n\t" + fromDate + " - " + toDate + "\n\t" + officeID);
			bookingRequest = new BookingRequest(BookingConnectionStep.ITEM_SELECTION, selectedTo.getLocationName(), selectedTo.getItemId(), fromDate, toDate, bookingResponse, officeID,
					getApplicationContext());
		} else {
			Log.d(TAG, "SEARCH FOR OFFERS:\n\t" + selectedFrom.getLocationName() + " -> " + selectedTo.getLocationName() + "\n\t" + fromDate + " - " + toDate + "\n\t" + officeID);
			bookingRequest = new BookingRequest(BookingConnectionStep.ITEM_SELECTION, selectedFrom.getLocationName(), selectedFrom.getItemId(), fromDate, selectedTo.getLocationName(),
					selectedTo.getItemId(), toDate, bookingResponse, officeID, getApplicationContext());
		}

		try {
			// The loading dialog stays up until the task's onPostExecute has handled the response.
			showLoadingDialog();
			new ConnectionTask().execute(bookingRequest);
		} catch (Exception e) {
			Log.e(this.getClass().getName(), e.getMessage(), e);
		}
	}

	/**
	 * Sends the request off the main thread. Any failure is logged and yields null, which
	 * handleResponse treats as no offers.
	 */
	private class ConnectionTask extends AsyncTask<BookingRequest, Void, BookingResponse> {
		@Override
		protected BookingResponse doInBackground(BookingRequest... params) {
			BookingConnection mca = new BookingConnection();

			BookingResponse response = null;
			try {
				response = mca.sendBookingRequest(params[0], getApplicationContext());
			} catch (Exception e) {
				Log.e(this.getClass().getName(), e.getMessage(), e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(BookingResponse result) {
			handleResponse(result);
			dismissLoadingDialog();
		}
	}

	private void handleResponse(BookingResponse result) {
		// More than one booking opens the list screen, exactly one opens the detail screen with
		// its id, and null or no bookings shows a warning and restarts at pickup.
		if (result != null && result.getBookings() != null && result.getBookings().size() > 1) {
			// goto bookinglist
			try {
				Intent i = new Intent(this, BookingList.class);
				i.putExtra("KEY_RESPONSE", result.toXML(getApplicationContext()));
				i.putExtra("KEY_FROMDATE", fromDate.toString());
				i.putExtra("KEY_TODATE", toDate.toString());
				i.putExtra("KEY_OFFICE_ID", officeID);
				// Request code 100; onActivityResult acts on the result code only.
				super.startActivityForResult(i, 100);
			} catch (Exception e) {
				Log.e(this.getClass().getName(), e.getMessage(), e);
			}

		} else if (result != null && result.getBookings() != null && result.getBookings().size() == 1) {
			// goto bookingview
			try {
				BookingItem bi = result.getBookings().get(0);
				Intent i = new Intent(this, BookingView.class);
				i.putExtra("KEY_RESPONSE", result.toXML(getApplicationContext()));
				i.putExtra("KEY_FROMDATE", fromDate.toString());
				i.putExtra("KEY_TODATE", toDate.toString());
				i.putExtra("KEY_OFFICE_ID", officeID);
				i.putExtra("KEY_SELECTED_ID", bi.getItemId());
				super.startActivityForResult(i, 100);
			} catch (Exception e) {
				Log.e(this.getClass().getName(), e.getMessage(), e);
			}
		} else {
			showAlert(R.string.warning, R.string.no_offers_found);
			resetView();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result 666 closes this screen too and passes 666 on to its caller. Result 555
		// restarts selection at pickup.
		if (resultCode == 666) {
			Intent returnIntent = new Intent();
			setResult(666, returnIntent);
			finish();
		} else if (resultCode == 555) {
			resetView();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r = true;
		// Back during the dropoff step returns to pickup and reports the key as unhandled. In the
		// pickup step or preselection the base class decides.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (!isFrom && !isPreSelection)) {
			resetView();
			r = false;
		} else {
			r = super.onKeyDown(keyCode, event);
		}
		return r;
	}
}
