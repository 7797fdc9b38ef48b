package com.brilavik.model.client.xml.ccenter.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The user's answer to a communication center message. Sent as JSON (keys = field names) to
 * postAnswer, and as a CCCPMessageAnswers entry of the CCenterRequest of a sync.
 */
@Root(name = "CCCPMessageAnswer")
public class CCCPMessageAnswer {

    @Element(name = "answer", required = false)
    private String answer;

    @Element(name = "msgStatusDeviceDBID")
    private Long msgStatusDeviceDBID;

    @Element(name = "uuid", required = false)
    private String uuid;

    /**
     * For Simple XML.
     */
    private CCCPMessageAnswer() {
    }

    /**
     * @param answer the text the user entered
     * @param msgStatusDeviceDBID the id of the answered message on this device
     * @param uuid the uuid of the answered message
     */
    public CCCPMessageAnswer(String answer, Long msgStatusDeviceDBID, String uuid) {
        this.answer = answer;
        this.msgStatusDeviceDBID = msgStatusDeviceDBID;
        this.uuid = uuid;
    }
}
