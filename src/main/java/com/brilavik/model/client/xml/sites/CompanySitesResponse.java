package com.brilavik.model.client.xml.sites;

import com.brilavik.model.client.xml.GeneralResponse;

import java.util.List;

import org.simpleframework.xml.ElementList;

/**
 * Answer to a sync that asked for single sites (TMTravelRequest Sites): the full sites with
 * their facilities, services and properties.
 */
public class CompanySitesResponse extends GeneralResponse {

    @ElementList(name = "Sites", required = false)
    private List<CompanySite> sites;

    /**
     * @return the requested sites, or null if the response carried none
     */
    public List<CompanySite> getSites() {
        return sites;
    }
}
