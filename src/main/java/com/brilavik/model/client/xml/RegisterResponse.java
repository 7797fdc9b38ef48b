package com.brilavik.model.client.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Answer to a registration request (type 214), sent as a Response entry whose class attribute is
 * this class's full name. Codes -1 and 1 mean registered, 500 means the user already exists; any
 * other code comes with an error text.
 */
public class RegisterResponse extends GeneralResponse {

    /**
     * Like LoginResponse, a missing errorCode attribute leaves 0, which is neither success nor a
     * known error.
     */
    @Attribute(name="errorCode", required=false)
    private int code;

    @Element(name="mtcDeviceID", required=false)
    private String mtcDeviceID;

    @Element(name="error", required=false)
    private String error;

    /**
     * @return the result code of the registration
     */
    public int getCode() { return code; }

    /**
     * @return the device id the server issued for this registration
     */
    public String getMtcDeviceID() { return mtcDeviceID; }

    /**
     * @return the error key of a failed registration, or null
     */
    public String getError() { return error; }
}
