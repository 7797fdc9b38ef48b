/*
 * Response holding an optional offices list of CompanyData records read by Simple XML; the
 * constructor starts it empty, and XML reading may replace it.
 */
package com.brilavik.model.client.xml.companydata;

import com.brilavik.model.client.xml.GeneralResponse;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;

public class TravelOfficeResponse extends GeneralResponse{

    @ElementList(name = "offices", required = false) protected ArrayList<CompanyData> offices;

    public TravelOfficeResponse() {
        this.offices = new ArrayList<CompanyData>();
    }

    public ArrayList<CompanyData> getOffices() {
        return offices;
    }

    public void setOffices(ArrayList<CompanyData> offices) {
        this.offices = offices;
    }
}
