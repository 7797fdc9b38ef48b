/*
 * Package-private holder, filled by Simple XML, for a register status code attribute and an
 * optional clientId element.
 */
package com.brilavik.model.client.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * 
 *  Status for RegisterTan Request
 * 
 */
class RegisterStatus{

    @Attribute(name="code", required=false)
    String code;
    
    @Element(name="clientId", required=false)
    String clientID = null;

    public RegisterStatus() {
    }
}
