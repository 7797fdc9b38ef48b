/*
 * Response carrying the available sites as SiteSelection entries, in addition to whatever
 * GeneralResponse maps.
 */
package com.brilavik.model.client.xml.sites;

import com.brilavik.model.client.xml.GeneralResponse;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class CompanySitesAvailableResponse extends GeneralResponse  {
    /**
     * Required by default, so a response without this list fails to parse.
     */
    @ElementList(name = "SiteSelection")
    private List<SiteSelection> sites;

    public List<SiteSelection> getSites() {
        return sites;
    }

    public void setSites(List<SiteSelection> sites) {
        this.sites = sites;
    }

}
