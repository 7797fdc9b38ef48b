/*
 * Login reply read and written with the Simple XML framework. errorCode is an XML attribute, and
 * clientId, tanCode and mtcDeviceID are optional child elements. Its status constants mirror
 * AuthResponse's, without ERROR_USER_EXISTS.
 */
package com.brilavik.model.client.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class LoginResponse extends GeneralResponse {

    public static final int ERROR_WRONG_PASSWORD = 200;
    public static final int ERROR_WRONG_USER = 400;
    public static final int ERROR_NOT_ACTIVE = 700;
    public static final int ERROR_SERVER_EXCEPTION = 600;
    public static final int ERROR_LOGIN_FAILED = 800;
    public static final int ERROR_DEVICE_LIMIT = 900;
    public static final int OK = -1;
    public static final int OK_MISSING_INFORMATION = 2;
    
    @Element(name="clientId", required=false)
	private String clientID;
    
    /**
     * A missing errorCode attribute leaves code at 0, which matches none of the constants, so a
     * reply without it does not read as OK (-1).
     */
    @Attribute(name="errorCode", required=false)
    private int code;
    
    @Element(name="tanCode", required=false)
    private String tanCode;

    /**
     * The tag is spelled with uppercase ID, unlike clientId above, and must match the XML exactly.
     */
    @Element(name="mtcDeviceID", required=false)
    private String mtcDeviceID = null;

    /* getter */
    public int getCode() { return code; }
    public String getClientID() { return clientID; }
    public String getTanCode() { return tanCode; }
    public String getMtcDeviceID() { return mtcDeviceID; }

    /* setter */
	public void setCode(int code) { this.code = code; }
	public void setClientID(String clientID) { this.clientID = clientID; }
	public void setTanCode(String tanCode) { this.tanCode = tanCode; }
	public void setMtcDeviceID(String mtcDeviceID) { this.mtcDeviceID = mtcDeviceID; }
}
