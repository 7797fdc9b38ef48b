/*
 * Groups message confirmations and message answers into one CCenterRequest XML document for Simple
 * XML. Both lists are optional elements, so either may stay null and is then left out of the XML.
 */
package com.brilavik.model.client.xml.ccenter.request;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "CCenterRequest")
public class CCenterRequest {

    /**
     * Simple XML uses this no-argument constructor to build the object when reading.
     */
    public CCenterRequest(){}

    /**
     * Neither list is created here, so getConfirmations and getAnswers return null until a setter
     * or XML reading fills them.
     */
    @ElementList(name = "CCCPMessageConfirmations", required = false)
    List<CCCPMessageConfirmation> confirmations;
    @ElementList(name = "CCCPMessageAnswers", required = false)
    List<CCCPMessageAnswer> answers;

    public List<CCCPMessageConfirmation> getConfirmations() {
        return confirmations;
    }

    public void setConfirmations(List<CCCPMessageConfirmation> confirmations) {
        this.confirmations = confirmations;
    }

    public List<CCCPMessageAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<CCCPMessageAnswer> answers) {
        this.answers = answers;
    }
}
