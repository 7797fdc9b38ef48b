/*
 * Shows the legs of one flight or train trip decoded from XML passed in the intent extras:
 * transportItemType 0 reads it as a FlightPlanItem, and any other value as a TTTrip. onCreate
 * decodes the trip and decides whether it is direct, then fills the table through createList after
 * the base setup. Each leg gets route, departure, arrival and, for flights, cabin-class cells. An
 * action bar item sends a text summary of every leg to the travel-office address from settings
 * through the SendMail screen.
 */
package com.brilavik.client.service.schedule;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brilavik.client.Controller;
import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.actionbar.ActionBarItem;
import com.brilavik.client.utils.SendMail;
import com.brilavik.model.client.xml.XMLDate;
import com.brilavik.model.client.xml.flightplan.FlightPlanFlight;
import com.brilavik.model.client.xml.flightplan.FlightPlanItem;
import com.brilavik.model.client.xml.railplan.TTTrip;
import com.brilavik.model.client.xml.schedule.ScheduleItem;
import com.brilavik.model.client.xml.schedule.ScheduleSubItem;

import java.util.List;

import ly.count.android.api.Countly;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ScheduleDetail extends TableView {
    private ScheduleItem trip;
    private boolean direct;
    /**
     * 0 means flight and any other value means train; it also picks the title and the analytics
     * label.
     */
    private int transportType = 0;

    @Override
    public void onCreate(Bundle b) {
        // Any exception here, such as missing extras or XML that does not parse, is caught and
        // only printed.
        try {
            String tripXML = getIntent().getExtras().getString("transportItemXML");
            transportType = getIntent().getExtras().getInt("transportItemType");

            Serializer serializer = new Persister();
            // The thread's context class loader is set to the app's loader before the Simple XML
            // read, so class lookups made during that read use this app's classes.
            ClassLoader thisClassLoader = getContext().getClassLoader();
            Thread.currentThread().setContextClassLoader(thisClassLoader);
            trip = serializer.read(transportType == 0 ? FlightPlanItem.class : TTTrip.class, tripXML);

            // A trip with exactly one sub-item is direct: it gets no connection headers, and its
            // cells show the trip duration.
            direct = trip.getSubItems().size() == 1;

            // createList adds to table, so it runs only after the base onCreate.
            super.onCreate(b);
            createList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Concatenates each leg's summary, passing the leg index, with three line breaks after every
     * leg including the last; two legs give summary 0, three newlines, summary 1, three newlines.
     */
    private String getFlightSummary() {
        String txt = "";

        for (int i = 0; i < trip.getSubItems().size(); i++) {
            ScheduleSubItem item = trip.getSubItems().get(i);
            txt += item.getSummary(this, i);

            txt += "\n\n\n";

        }


        return txt;
    }

    @Override
    public List<ActionBarItem> getActionBarItems() {
        List<ActionBarItem> ret = super.getActionBarItems();

        ActionBarItem item = new ActionBarItem(-1, this
                .getString(R.string.cmd_booking_request), new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The receiver and summary are read at tap time; the summary travels as the
                // hidden-text extra of the mail screen.
                String receiver = Controller.getInstance(getApplicationContext()).getSettings().geteTravelOffice();

                String text = getFlightSummary();
                Intent intent = new Intent(getApplicationContext(), SendMail.class);
                intent.putExtra("KEY_RECEIVER", receiver);

                intent.putExtra("KEY_HIDDEN_TEXT", text);
                Countly.sharedInstance().recordEvent("TRANSPORT_PLAN_BOOKING", transportType==0?"FLIGHT":"TRAIN", 1);

                startActivity(intent);

            }

        });

        ret.add(item);
        return ret;
    }

    @Override
    protected String getViewTitle() {
        return transportType == 0 ? getString(R.string.flight) : getString(R.string.trains);
    }

    @Override
    protected void createView() {
    }

    /**
     * Adds the route cell, a departure header and cell, an arrival header and cell, then a
     * duration row only when direct, and cabin classes only for flights with at least one class
     * value.
     */
    private void createCellsForItem(ScheduleSubItem item, boolean direct) {
        table.addView(createFromToNumberCell(item));

        XMLDate dep = item.getDepDate();
        XMLDate arr = item.getArrDate();
        String depLbl;
        String arrLbl;

        depLbl = getString(R.string.departure);
        arrLbl = getString(R.string.arrival);

        String tmp = depLbl + "\t  " + dep.getDateDayMonth();
        table.addView(createListHeader(tmp));
        table.addView(createTimeLocWeatherCell(null, null, dep, item.getDepCode(), item.getDepName(), -1, "", 0));

        tmp = arrLbl + "\t  " + arr.getDateDayMonth();
        table.addView(this.createListHeader(tmp));
        table.addView(createTimeLocWeatherCell(null, null, arr, item.getArrCode(), item.getArrName(), -1, "", 0));

        // The duration comes from the whole trip, so it is shown only for a direct trip, where
        // trip and leg are the same.
        if (direct) {
            table.addView(this.createListHeader(R.string.lbl_duration));
            table.addView(this.createOneLineCell(trip.getDuration(), 0));
        }


        // hasClass is true only for FlightPlanFlight items, so the cast below cannot fail.
        if (transportType == 0 && this.hasClass(item)) {
            table.addView(this.createListHeader(R.string.cabinclass));

            FlightPlanFlight tmpFlight = (FlightPlanFlight) item;

            String f = getString(R.string.flight_first) + " " + tmpFlight.getFirst();
            String b = getString(R.string.flight_business) + " " + tmpFlight.getBusiness();
            String e = getString(R.string.flight_economy) + " " + tmpFlight.getEconomy();

            table.addView(this.createTripleCell(f, b, e, 0));
        }
    }

    private boolean hasClass(ScheduleSubItem item) {
        boolean ret = false;

        if (item instanceof FlightPlanFlight) {
            FlightPlanFlight tmp = ((FlightPlanFlight) item);
            // True if economy, first or business is non-null and non-empty; && binds tighter than
            // ||, so each null check pairs with its own length check.
            ret = (tmp.getEconomy() != null && tmp.getEconomy().length() > 0
                    || tmp.getFirst() != null && tmp.getFirst().length() > 0 || tmp.getBusiness() != null
                    && tmp.getBusiness().length() > 0);


        }

        return ret;
    }


    private View createFromToNumberCell(ScheduleSubItem item) {
        String one = item.getFromSummary();
        String two = item.getToSummary();
        String three = item.getCarrierNumber();

        // The first two lines are recolored and bolded after the cell is built, while the carrier
        // number line keeps its default style.
        View tr = this.createThreeLineCell(one, two, three, 1, false);

        TextView lineOne = (TextView) tr.findViewById(R.id.title);
        TextView lineTwo = (TextView) tr.findViewById(R.id.subtitle);

        lineOne.setTextColor(getResources().getColor(R.color.labelColor));
        lineOne.setTypeface(null, Typeface.BOLD);

        lineTwo.setTextColor(getResources().getColor(R.color.labelColor));
        lineTwo.setTypeface(null, Typeface.BOLD);

        return tr;
    }


    private void createList() {
        // Non-direct trips number their legs from 1 under a connection header, so three legs get
        // the connection label followed by 1, 2 and 3, each block ending with a placeholder row.
        if (direct) {
            this.createCellsForItem(trip.getSubItems().get(0), true);
        } else {
            int i = 1;
            String connectionLbl = getString(R.string.connection);
            for (ScheduleSubItem item : trip.getSubItems()) {
                table.addView(this.createListHeader(connectionLbl + " " + i++));
                createCellsForItem(item, false);
                table.addView(createPlaceHolder());
            }

        }

    }
}
