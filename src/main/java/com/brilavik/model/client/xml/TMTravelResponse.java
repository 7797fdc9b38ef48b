package com.brilavik.model.client.xml;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * 
 * A TMTravelResponse can hold multiple responses.
 * 
 */
@Root(name="TMTravelResponse")
public class TMTravelResponse extends GeneralResponse {

    /**
     * Stays 0 when the element is absent.
     */
    @Element(name="clientVariant", required=false)
    private int clientVariant;
    
    /**
     * Starts as an empty list, so a response without Responses gives an empty list instead of
     * null. The getter returns this same list, so changes to it change the response.
     */
    @ElementList(name="Responses", required=false)
    private List<GeneralResponse> concreteResponses = new ArrayList<GeneralResponse>();
    
    /**
     * Defaults to the moment this object was built. After deserializing without updateTime, it
     * holds the local creation time.
     */
    @Element(name="updateTime", required=false)
    private Long updateTime = System.currentTimeMillis();
    
    public int getClientVariant() {
    	return clientVariant;
    }
    
    public void setClientVariant(int clientVariant) {
        this.clientVariant = clientVariant;
    }
    
    /**
     * holds all the responses of one request
     * 
     * @return a List off all the responses
     */
    public List<GeneralResponse> getConcreteResponses() {
        return concreteResponses;
    }
    
    /**
     * sets all the responses the belong to one request
     * 
     * @param concreteResponses list of responses
     */
    public void setConcreteResponses(List<GeneralResponse> concreteResponses) {
        this.concreteResponses = concreteResponses;
    }
    
    /**
     * Update time, defaults to the creation time of this instance
     * 
     * @return syncTime in millis()
     */
    public Long getUpdateTime() {
        return this.updateTime;
    }
    
    /**
     * 
     * setter for update time
     * 
     * @param updateTime syncTime in millis()
     */
    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}
