/*
 * Holds the rule lists of a response read by Simple XML, under the ClientRules and ClientRuleLinks
 * elements, plus a local counter that is not serialized. Callers add rules and links to the lists
 * and draw descending values from the counter.
 */
package com.brilavik.model.client.xml.travelGuard;

import com.brilavik.model.client.xml.GeneralResponse;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Transient;

public class TGSettings extends GeneralResponse {

    @ElementList(name = "ClientRules", required = false)
    private List<TGRule> rules = new ArrayList<TGRule>();

    @ElementList(name = "ClientRuleLinks", required = false)
    private List<TGClientRuleLink> clientRuleLinks = new ArrayList<TGClientRuleLink>();

    @Transient
    private long localRuleId = -1;

    public List<TGRule> getRules() {
        return rules;
    }

    public void setRules(List<TGRule> rules) {
        this.rules = rules;
    }

    public List<TGClientRuleLink> getClientRuleLinks() {
        return clientRuleLinks;
    }

    public void setClientRuleLinks(List<TGClientRuleLink> clientRuleLinks) {
        this.clientRuleLinks = clientRuleLinks;
    }

    public long getLocalRuleId() {
        return localRuleId;
    }

    public void setLocalRuleId(long localRuleId) {
        this.localRuleId = localRuleId;
    }

    public void decrementLocalRuleID() {
        this.localRuleId--;
    }

    public void addClientRuleLink(TGClientRuleLink rule) {
        clientRuleLinks.add(rule);
    }

    public void addClientRule(TGRule rule) {
        rules.add(rule);
    }

}
