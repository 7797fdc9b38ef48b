/*
 * Shows the details screen for one car rental booking. createView takes the item id from the
 * launching intent, loads the booking through TripController and hands it to createList.
 * createList builds every row into a local list first and only then attaches them to the table, in
 * this order: header, reference codes, pickup and drop-off times, pickup and drop-off locations,
 * then optional detail fields. The two inner listeners read the shared car field when clicked, so
 * it must be loaded before any row can be tapped.
 */
package com.brilavik.client.itinerary;

import android.content.Intent;
import android.view.View;

import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.controller.TripController;
import com.brilavik.model.client.xml.itinerary.CarBooking;

import java.util.ArrayList;

import ly.count.android.api.Countly;

public class CarDetails extends DetailsView {

    /**
     * Set once in createView and read by createList and by both map listeners at click time.
     */
    private CarBooking car;

    @Override
    protected void createView() {
        Intent intent = getIntent();
        // A missing extra yields -1, which is passed on to the lookup unchanged.
        long tid = intent.getLongExtra(IDENTIFIER_ITEMID, -1);

        Countly.sharedInstance().recordEvent("DETAIL_VIEW", "CAR", 1);
        // The booking is used right after without a null check, so the lookup must succeed for the
        // list to build.
        car = TripController.getCarBooking(tid, this);
        createList();
    }

    protected void createToolbar() {
    }

    private void createList() {
        ArrayList<View> rowList = new ArrayList<View>();

        // Running position for every data row, incremented as each row is created; list headers do
        // not take an index.
        int index = 0;
        add(createHeaderRow(car, index++), rowList);

        String agencyCode = car.getAgencyCode();
        String supplierCode = car.getSupplierCode();
        String referenceNumber = car.getReferenceCode();

        // An absent or empty supplier code falls back to the booking's general code, so the
        // supplier row can still show.
        if (supplierCode == null || supplierCode.length() == 0) {
            supplierCode = car.getCode();
        }

        // Agency and supplier share one two-column row when both pass checkString; otherwise
        // whichever one is present gets a single row, and neither means no row.
        if(checkString(agencyCode) && checkString(supplierCode)){
            add(createTwoLineTuple(R.string.agencyref, agencyCode, R.string.supplierref, supplierCode, index++), rowList);
        }else if(checkString(supplierCode)){
            add(createTwoLine(R.string.supplierref, supplierCode, index++), rowList);
        }else if(checkString(agencyCode)){
            add(createTwoLine(R.string.agencyref, agencyCode, index++), rowList);
        }

        if(checkString(referenceNumber)){
            add(createTwoLine(R.string.reference_code, referenceNumber, index++), rowList);
        }

        //Addresses + times
        add(createListHeader(R.string.pickup, R.string.dropoff, 35), rowList);

        // Both dates are dereferenced without checks, so a booking must carry pickup and return
        // dates.
        String fromDate = car.getFromDate().getDateDayMonth();
        String fromTime = car.getFromDate().getHourMinute();
        String toDate = car.getToDate().getDateDayMonth();
        String toTime = car.getToDate().getHourMinute();

        add(createFromToRow(fromDate, fromTime, toDate, toTime, index++), rowList);

        //Locations with address summary; without one, a map link is shown if coordinates exist
        //Pick up
        boolean mapAdded = car.getDepLat() != null && car.getDepLon() != null;
        // Text falls back from the pickup summary to the generic map label, and stays null when
        // there is neither a summary nor both coordinates, which suppresses the row.
        String text = null;
        if(car.getPickupSummary() != null && car.getPickupSummary().length() > 0){
            text = car.getPickupSummary();
        }else if(mapAdded){
            text = getString(R.string.map);
        }

        if(text != null){
            String topText = getString(R.string.pickup);
            // Only rows with both coordinates become clickable; a summary without coordinates is
            // shown as plain text.
            View.OnClickListener listener = mapAdded ? new DepMapListener() : null;
            View row = createIconTextCell(R.drawable.action_map, topText, text, listener, index++);
            add(row, rowList);
        }

        //Drop off
        mapAdded = car.getArrLat() != null && car.getArrLon() != null;
        // Reset so a pickup value cannot leak into the drop-off row.
        text = null;
        if(car.getDropoffSummary()  != null && car.getDropoffSummary().length() > 0){
            text = car.getDropoffSummary();
        }else if(mapAdded){
            text = getString(R.string.map);
        }

        if(text != null){
            String topText = getString(R.string.dropoff);
            View.OnClickListener listener = mapAdded ? new ArrMapListener() : null;
            View row = createIconTextCell(R.drawable.action_map, topText, text, listener, index++);
            add(row, rowList);
        }

        //Car Details
        add(createListHeader(R.string.details), rowList);

        if(checkString(car.getBookingEngine())){
            String top = car.getBookingEngine();
            add(createTwoLine(R.string.crs, top, index++), rowList);
        }

        if(checkString(car.getDescription())){
            String top = car.getDescription();
            add(createTwoLine(R.string.description, top, index++), rowList);
        }

        if(checkString(car.getCategory())){
            String top = car.getCategory();
            add(createTwoLine(R.string.category, top, index++), rowList);
        }

        // The telephone row is drawn in its tappable style and starts a call to that number when
        // clicked.
        if(checkString(car.getTelephone())){
            String top = car.getTelephone();
            View row = createTwoLine(R.string.hotel_tel, top, index++, true);
            row.setOnClickListener(new TableView.CallServiceListener(car.getTelephone()));
            add(row, rowList);
        }

        if(checkString(car.getEmission())){
            String top = car.getEmission();
            add(createTwoLine(R.string.emission, top, index++), rowList);
        }

        if(checkString(car.getMiles())){
            String top = car.getMiles();
            add(createTwoLine(R.string.miles, top, index++), rowList);
        }


        // Rows are attached only after the whole list is built, keeping the table's order equal to
        // the insertion order above.
        for(View view : rowList){
            table.addView(view);
        }
    }


    @Override
    protected String getViewTitle() {
        return getString(R.string.carbooking);
    }

    /**
     * Opens the navigation prompt for the pickup coordinates, which createList guarantees are
     * non-null before attaching this listener.
     */
    class DepMapListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            Countly.sharedInstance().recordEvent("CAR_MAP", 1);
            createNavigationAlert(car.getDepLat(), car.getDepLon(), CarDetails.this);
        }
    }

    /**
     * Same as the pickup listener but for the drop-off coordinates.
     */
    class ArrMapListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            Countly.sharedInstance().recordEvent("CAR_MAP", 1);
            createNavigationAlert(car.getArrLat(), car.getArrLon(), CarDetails.this);
        }
    }

}
