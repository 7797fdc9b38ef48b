/*
 * Shows the details screen for one custom itinerary item, optionally enriched by a linked point of
 * interest. createView loads the item by the intent's item id, then tries to load the POI named by
 * its start POI id; a database error is only logged and leaves poi null. createList then builds
 * the rows, and POI data is preferred over the item's own address and contact fields wherever a
 * POI exists. Finally, when a POI with coordinates exists on API 14 or later, createView shows a
 * row of action buttons for phone, web page and map.
 */
package com.brilavik.client.itinerary;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.URLOpener;
import com.brilavik.client.controller.TripController;
import com.brilavik.client.db.TripsDBController;
import com.brilavik.model.client.xml.itinerary.CustomItem;
import com.brilavik.model.client.xml.itinerary.poi.POI;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ly.count.android.api.Countly;

import mehdi.sakout.fancybuttons.FancyButton;

import org.apache.cordova.LOG;

public class CustomDetails extends DetailsView {

    private CustomItem custom;
    /**
     * Stays null when the item has no start POI id or the lookup throws; createList and the button
     * code both branch on it.
     */
    private POI poi = null;

    @Override
    protected String getViewTitle() {
        // Uses the item's subtype as the title, so custom must already be loaded when this is
        // called.
        return custom.getSubType();
    }

    @Override
    protected void createView() {
        Intent intent = getIntent();
        long tid = intent.getLongExtra(IDENTIFIER_ITEMID, -1);

        Countly.sharedInstance().recordEvent("DETAIL_VIEW", "CUSTOM", 1);
        custom = TripController.getCustom(tid, this);

        if (custom.getStartPOIID() != null) {
            try {
                poi = TripsDBController.getPOI(this, custom.getStartPOIID());
            } catch (SQLException e) {
                // The failure is swallowed: the screen still builds from the item's own fields.
                LOG.e("", e.getMessage());
            }
        }

        int apiVersion = Build.VERSION.SDK_INT;
        // The list is built before the buttons, and it does not depend on the API level.
        createList();
        // Action buttons need a POI and API 14 or later; otherwise the container keeps its default
        // visibility.
        if (poi != null && apiVersion >= 14) {
            // Show action buttons for phone, link and map, but only if the POI has a location
            boolean hasMap = false;
            if (poi.getLat() != null && poi.getLon() != null) {
                hasMap = true;
            }

            // Without coordinates no buttons are shown at all, even if a phone number or web page
            // exists.
            if (!hasMap) {
                return;
            }

            List<FancyButton> btns = new ArrayList<FancyButton>();
            // Shared value passed to each button; the phone, link and map buttons are added in
            // that order when their data exists.
            final int step = 150;
            if (poi.getPhone() != null && !poi.getPhone().isEmpty()) {
                FancyButton btnA = createCmdButton(R.drawable.actionbar_call, new TableView.CallServiceListener(poi.getPhone()), step);
                btns.add(btnA);
            }

            if (poi.getWebpage() != null && !poi.getWebpage().isEmpty()) {
                FancyButton btnB = createCmdButton(R.drawable.actionbar_link, new URLOpener(poi.getWebpage(), this), step);
                btns.add(btnB);
            }

            if (poi.getLat() != null && poi.getLon() != null) {
                FancyButton btn = createCmdButton(R.drawable.actionbar_map, new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Reads the POI coordinates when tapped, so they come from the poi field
                        // at that moment.
                        createNavigationAlert(poi.getLat(), poi.getLon(),
                                CustomDetails.this);
                    }
                }, step);
                btns.add(btn);
            }

            // The container is made visible only on this path, once at least the map button
            // exists.
            LinearLayout container = (LinearLayout) findViewById(R.id.container);
            container.setVisibility(View.VISIBLE);
            createActionButtons(container, btns);

            if (poi.getLat() == null || poi.getLon() == null) {
                return;
            }
        }
    }

    private void createList() {
        ArrayList<View> rowList = new ArrayList<View>();

        int index = 0;
        add(createHeaderRow(custom, index++), rowList);

        //Only one line address
        if (poi != null && poi.getAddress() != null) {
            String text = poi.getAddress();
            add(createOneLineCell(text, index++), rowList);
        } else if (custom.getAddressFrom() != null && custom.getAddressFrom().length() > 0) {
            String top = custom.getAddressFrom();
            add(createOneLineCell(top, index++), rowList);
        }

        //Date
        add(createListHeader(R.string.date), rowList);

        // The begin date is dereferenced unchecked, so every item must have one.
        String date = custom.getBeginDate().getDateDayMonthHourMinutes();
        add(createBoldOneLineCell(date, index++), rowList);


        //Duration or end time
        if (custom.getDurationMin() > 0) {
            String top = formatMinutesToHour(custom.getDurationMin());
            add(createTwoLine(R.string.lbl_duration, top, index++, false), rowList);
        } else if (custom.getEndDate() != null) {
            String bot = custom.getEndDate().getHourMinute();
            String top = getString(R.string.lbl_to_bis);

            top += ": " + bot;

            add(createOneLineCell(top, index++), rowList);
        }

        if (custom.getResName() != null && custom.getResName().length() > 0) {
            String top = custom.getResName();
            add(createTwoLine(R.string.hotel_resname, top, index++), rowList);
        }

        //Details
        add(createListHeader(R.string.details), rowList);
        if (custom.getDescription() != null) {
            String top = custom.getDescription();
            add(createOneLineCell(top, index++), rowList);
        }

        // With a POI, its description and contact rows replace the item's own phone, email and web
        // page rows entirely.
        if (poi != null) {
            Collection<? extends View> viewList = createDetailsFromPOI(poi);
            rowList.addAll(viewList);

        } else {
            if (custom.getStartPhone() != null && custom.getStartPhone().length() > 0) {
                String top = custom.getStartPhone();
                TableView.CallServiceListener l = new TableView.CallServiceListener(custom.getStartPhone());
                // Tapping the phone row starts a call; the email and link rows below open mail and
                // the web page the same way.
                View row = createIconTextCell(R.drawable.action_call_smart, top, l, index++);
                rowList.add(row);
            }
            if (custom.getStartEmail() != null && custom.getStartEmail().length() > 0) {
                String top = custom.getStartEmail();
                TableView.EmailServiceListener l = new TableView.EmailServiceListener(custom.getStartEmail());
                View row = createIconTextCell(R.drawable.action_mail, top, l, index++);
                rowList.add(row);
            }
            if (custom.getWebpage() != null && custom.getWebpage().length() > 0) {
                String top = custom.getWebpage();
                URLOpener l = new URLOpener(custom.getWebpage(), this);
                View row = createIconTextCell(R.drawable.action_link, top, l, index++);
                rowList.add(row);
            }
        }

        //Add the real views
        for (View row : rowList) {
            table.addView(row);
        }
    }



    /**
     * Splits minutes into hours and zero-padded minutes, e.g. 135 gives "2:15" and 5 gives "0:05".
     */
    private String formatMinutesToHour(int minutes) {
        int hours = minutes / 60;
        minutes %= 60;
        return String.format("%d:%02d", hours, minutes);
    }

    protected Collection<? extends View> createDetailsFromPOI(POI poi) {
        // Counts from 0 on its own, independent of the index in createList that these rows are
        // appended after.
        int index = 0;

        ArrayList<View> rowList = new ArrayList<View>();
        if (poi.getDescription() != null && poi.getDescription().length() > 0) {
            String top = poi.getDescription();

            // The description row takes an index but the counter is not advanced, so the next row
            // reuses that index.
            View row = createOneLineCell(top, index++, false);
            rowList.add(row);
        }

        if (poi.getPhone() != null && poi.getPhone().length() > 0) {
            String top = poi.getPhone();
            TableView.CallServiceListener l = new TableView.CallServiceListener(poi.getPhone());
            View row = createIconTextCell(R.drawable.action_call_smart, top, l, index++);
            rowList.add(row);
        }
        if (poi.getEmail() != null && poi.getEmail().length() > 0) {
            String top = poi.getEmail();
            TableView.EmailServiceListener l = new TableView.EmailServiceListener(poi.getEmail());
            View row = createIconTextCell(R.drawable.action_mail, top, l, index++);

            rowList.add(row);
        }
        if (poi.getWebpage() != null && poi.getWebpage().length() > 0) {
            String top = poi.getWebpage();
            URLOpener l = new URLOpener(poi.getWebpage(), this);
            View row = createIconTextCell(R.drawable.action_link, top, l, index++);
            rowList.add(row);
        }

        // Each row is included only when its field is non-null and non-empty, so a POI with none
        // of them gives an empty list.
        return rowList;
    }
}
