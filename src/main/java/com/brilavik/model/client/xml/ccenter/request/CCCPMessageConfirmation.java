/*
 * Wraps one message-status id as a CCCPMessageConfirmation XML element, written by Simple XML as
 * its msgStatusDeviceDBID child.
 */
package com.brilavik.model.client.xml.ccenter.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "CCCPMessageConfirmation")
public class CCCPMessageConfirmation {

    /**
     * The element has no required=false, so Simple XML treats the id as required.
     */
    @Element (name = "msgStatusDeviceDBID")
    private Long msgStatusDeviceDBID;

    public CCCPMessageConfirmation(final Long mid){
        msgStatusDeviceDBID = mid;
    }

    public Long getMsgStatusDeviceDBID() {
        return msgStatusDeviceDBID;
    }

    public void setMsgStatusDeviceDBID(Long msgStatusDeviceDBID) {
        this.msgStatusDeviceDBID = msgStatusDeviceDBID;
    }
}
