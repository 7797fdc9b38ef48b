/*
 * Response that adds a list of invoice offices to GeneralResponse, read from the InvoiceOffices
 * element.
 */
package com.brilavik.model.client.xml.companydata;

import com.brilavik.model.client.xml.GeneralResponse;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "BookingInvoiceOfficesResponse")
public class BookingInvoiceOfficesResponse extends GeneralResponse {

    /**
     * Required element, since required=false is absent: XML without InvoiceOffices fails to read.
     * The field starts as an empty list.
     */
    @ElementList(name = "InvoiceOffices")
    private List<BookingInvoiceOffice> invoiceOffices = new ArrayList<>();

    public List<BookingInvoiceOffice> getInvoiceOffices() {
        return invoiceOffices;
    }
}
