/*
 * Shows one company's details, found by the "cid" intent extra, as a column of labelled cells. The
 * name comes first, followed by email, phone, address, web page and description, each only when it
 * has text. Tapping the email opens SendMail, tapping the phone starts a call, and the address or
 * page opens a URL; cells with nothing to tap get selectable text instead. getViewTitle reads
 * companyData, which createView sets, so the title is empty when no company is found.
 */
package com.brilavik.client.service.companydata;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.URLOpener;
import com.brilavik.client.db.CompanyDataDBController;
import com.brilavik.client.utils.SendMail;
import com.brilavik.client.utils.TelephonyUtils;
import com.brilavik.model.client.xml.companydata.CompanyData;

import ly.count.android.api.Countly;

public class CompanyDataView extends TableView {

    CompanyData companyData;

    @Override
    protected String getViewTitle() {
        return companyData != null ? companyData.getCompanyName() : "";
    }

    protected void createView() {
        Countly.sharedInstance().recordEvent("TRAVEL_OFFICE_VIEW", 1);
        Intent activityIntent = getIntent();
        // A missing extra gives -1, which is looked up like any id. If nothing matches,
        // companyData is null and no cells are added.
        long cid = activityIntent.getIntExtra("cid", -1);
        companyData = CompanyDataDBController.get(getApplicationContext(), cid);
        if (companyData != null) {
            String name = companyData.getCompanyName();
            final String email = companyData.getCompanyEMail();
            final String phone = companyData.getCompanyPhone();
            String street = companyData.getCompanyStreet();
            String page = companyData.getCompanyPage();
            String city = companyData.getCompanyCity();
            String mapURL = companyData.getMapURL();
            String description = companyData.getCompanyDescription();

            // The name cell is always shown and made selectable so it can be copied.
            table.addView(selectable(createOneLineCell(name, 0)));
            if (email != null && email.length() > 0) {
                table.addView(createListHeader(getString(R.string.lbl_email)));
                View v = createOneLineCell(email, 0, true);
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), SendMail.class);
                        // The address and a KEY_TYPE of 1 are passed to SendMail as extras.
                        intent.putExtra("KEY_RECEIVER", email);
                        intent.putExtra("KEY_TYPE", 1);
                        startActivity(intent);
                    }
                });
                table.addView(v);
            }
            if (phone != null && phone.length() > 0) {
                table.addView(createListHeader(getString(R.string.lbl_phone)));
                View v = createOneLineCell(phone, 0, true);
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Countly.sharedInstance().recordEvent("TRAVEL_OFFICE_PHONE", 1);
                        TelephonyUtils.call(getApplicationContext(), phone);
                    }
                });
                table.addView(v);
            }
            boolean hasMap = (mapURL != null && mapURL.length() > 0) ? true : false;
            // When both street and city have text, the cell shows "street city" and is tappable
            // only if a map URL exists; otherwise its text is selectable. When either is missing,
            // an address cell appears only if there is a map, showing whatever part exists. For
            // example, street "Main St 1", an empty city and a map URL give the tappable cell
            // "Main St 1 ".
            if (street != null && street.length() > 0 && city != null && city.length() > 0) {
                table.addView(createListHeader(getString(R.string.address)));
                View v = createOneLineCell((street != null ? (street + " ") : "") + city, 0, hasMap);
                if (hasMap)
                    v.setOnClickListener(new URLOpener(companyData.getMapURL(), this));
                else
                    v = selectable(v);
                table.addView(v);
            } else if (hasMap) {
                table.addView(createListHeader(getString(R.string.address)));
                View v = createOneLineCell((street != null ? (street + " ") : "") + (city != null ? city : ""), 0);
                v.setOnClickListener(new URLOpener(companyData.getMapURL(), this));
                table.addView(v);
            }
            // Only the emptiness test trims the page, so a page of whitespace alone is skipped,
            // but the untrimmed value is shown and opened.
            if (page != null && page.trim().length() > 0) {
                table.addView(createListHeader(getString(R.string.company_page)));
                View v = createOneLineCell(page, 0, true);
                v.setOnClickListener(new URLOpener(page, this));
                table.addView(v);
            }
            if (description != null && description.length() > 0) {
                table.addView(createListHeader(getString(R.string.description)));
                View v = createOneLineCell(description, 0, false);
                v = selectable(v);
                table.addView(v);
            }
        }
    }

    /**
     * The view must contain a TextView with id label. setTextIsSelectable exists only from
     * Honeycomb on, so on older devices the view is returned unchanged. The same view is returned,
     * so callers can wrap a cell inline.
     */
    @SuppressLint("NewApi")
    private View selectable(View olc) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            ((TextView) olc.findViewById(R.id.label)).setTextIsSelectable(true);
        return olc;
    }

}
