/*
 * Response payload that adds an optional update time and an optional list of check-in links to
 * GeneralResponse, both mapped to XML elements by Simple XML.
 */
package com.brilavik.model.client.xml.checkinitem;

import com.brilavik.model.client.xml.GeneralResponse;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * Class representing DTO response XML result entity for the check-in items provision to the clients
 * @see CheckInItem
 */
public class CheckinLinkResponse extends GeneralResponse{

    /**
     * XML response entity
     */
    @Element (name = "UpdateTime", required = false)
    protected long updateTime;

    /**
     * The constructor starts this as an empty list, so the getter returns a list rather than null
     * unless a setter passes null; XML reading may replace it.
     */
    @ElementList(name = "CheckInLinks", required = false)
    protected List<CheckInItem> checkinLinks;

    public CheckinLinkResponse() {
        this.checkinLinks = new ArrayList<>();
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public List<CheckInItem> getCheckinLinks() {
        return checkinLinks;
    }

    public void setCheckinLinks(List<CheckInItem> checkinLinks) {
        this.checkinLinks = checkinLinks;
    }
}
