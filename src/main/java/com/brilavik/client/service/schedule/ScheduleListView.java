/*
 * Lists flight or train schedule results parsed from XML in the intent extras: transportType 0 is
 * read as a FlightPlanResponse, and any other value as a RailPlanResponse. onCreate parses the
 * response, sorts by departure and fills the table. Action bar items re-sort by departure, arrival
 * or duration, and for flights also by carrier, with each sort rebuilding the rows. Tapping a row
 * serializes that item back to XML and opens ScheduleDetail with it and the transport type.
 */
package com.brilavik.client.service.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.actionbar.ActionBarItem;
import com.brilavik.model.client.xml.flightplan.FlightPlanResponse;
import com.brilavik.model.client.xml.railplan.RailPlanResponse;
import com.brilavik.model.client.xml.schedule.ScheduleItem;
import com.brilavik.model.client.xml.schedule.ScheduleResponse;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ScheduleListView extends TableView {
    private List<ScheduleItem> items;
    private int transportType = 0;

    @Override
    public void onCreate(Bundle b) {
        // Any exception while reading extras or parsing is caught and only printed.
        try {
            String xml = getIntent().getExtras().getString("transportItemXML");
            transportType = getIntent().getExtras().getInt("transportType");

            // Sets this thread's context class loader to the app's before the Simple XML read, so
            // class lookups during parsing use this app's classes.
            ClassLoader thisClassLoader = getContext().getClassLoader();
            Thread.currentThread().setContextClassLoader(thisClassLoader);
            Serializer serializer = new Persister();

            ScheduleResponse schedule = serializer.read(transportType == 0 ? FlightPlanResponse.class : RailPlanResponse.class, xml);

            items = schedule.getScheduleItems();

            // sort and createList both write to table, so they run after the base onCreate;
            // sort(0) orders the items by departure.
            super.onCreate(b);
            sort(0);
            createList();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each item captures its sortID, so tapping it re-sorts by that key and rebuilds the list.
     */
    private ActionBarItem createActionBarItem(int stringID, final int sortID) {
        ActionBarItem ret = new ActionBarItem(-1, this
                .getString(stringID), new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                sort(sortID);

            }

        });

        return ret;
    }

    @Override
    public List<ActionBarItem> getActionBarItems() {
        List<ActionBarItem> ret = super.getActionBarItems();

        // Flights get a fourth sort option by carrier, which trains do not offer.
        if (transportType == 0) {
            ret.add(this.createActionBarItem(R.string.sort_dep, 0));
            ret.add(this.createActionBarItem(R.string.sort_arr, 1));
            ret.add(this.createActionBarItem(R.string.sort_duration, 2));
            ret.add(this.createActionBarItem(R.string.sort_carrier, 3));
        } else {
            ret.add(this.createActionBarItem(R.string.sort_dep, 0));
            ret.add(this.createActionBarItem(R.string.sort_arr, 1));
            ret.add(this.createActionBarItem(R.string.sort_duration, 2));
        }

        return ret;
    }

    /**
     * Sort keys are 0 for departure, 1 for arrival, 2 for duration and any other value for
     * carrier.
     */
    private void sort(final int type) {
        Comparator<ScheduleItem> comp = new Comparator<ScheduleItem>() {
            @Override
            public int compare(ScheduleItem one, ScheduleItem two) {
                int ret = 0;
                if (type == 0) {
                    ret = one.getDepDate().compareTo(two.getDepDate());
                } else if (type == 1) {
                    ret = one.getArrDate().compareTo(two.getArrDate());
                } else if (type == 2) {
                    try { // missing data in the xml makes these calls throw
                        Long onelong = one.getDurationMillis();
                        Long twoelong = two.getDurationMillis();
                        // If either duration is null, or reading one throws, the pair compares as
                        // 0.
                        if (onelong != null && twoelong != null) {
                            return onelong.compareTo(twoelong);
                        }
                    } catch (Exception e) {
                        Log.e(this.getClass().getName(), e.getMessage(), e);
                    }

                } else {
                    try { // missing data in the xml makes these calls throw
                        // If reading either carrier throws, the pair compares as 0.
                        ret = one.getCarrier().compareTo(two.getCarrier());
                    } catch (Exception e) {
                        Log.e(this.getClass().getName(), e.getMessage(), e);
                    }

                }

                return ret;
            }
        };

        // Sorts items in place and rebuilds the table, so the rows shown follow the new order.
        Collections.sort(items, comp);
        createList();

    }

    @Override
    protected String getViewTitle() {
        return transportType == 0 ? getString(R.string.em_flight_plan) : getString(R.string.trains);
    }

    private void createList() {
        // Clearing first keeps repeated sorts from stacking rows; rows get indexes 0, 1, 2 in list
        // order.
        table.removeAllViews();

        int i = 0;
        for (final ScheduleItem item : items) {
            String f = item.getFromTo();
            String s = item.getNumberCarriers();
            String t = item.getTimeSummary();

            View v = createThreeLineCell(f, s, t, i++, true);
            v.setOnClickListener(new View.OnClickListener() {

                public void onClick(View arg0) {
                    try {
                        Intent intent = new Intent(getApplicationContext(), ScheduleDetail.class);
                        // The XML and type go under the keys that ScheduleDetail reads,
                        // transportItemXML and transportItemType; a serialization error is logged,
                        // and no screen opens.
                        intent.putExtra("transportItemXML", item.toXML());
                        intent.putExtra("transportItemType", transportType);

                        // NEW_TASK is required because the activity is started from the
                        // application context rather than from this activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(intent);
                    } catch (Exception e) {
                        Log.e("ScheduleListView", "Error on serializing", e);
                    }
                }
            });
            table.addView(v);
        }
    }

    @Override
    protected void createView() {

    }
}
