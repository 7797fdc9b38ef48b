package com.brilavik.model.client.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

/**
 * 
 * Response for TAN-SMS Verfication
 * 
 */
@Root(name="registerStatus")
public class TanResponse extends GeneralResponse{

	/**
	 * Transient, so not serialized. Values overlap with LoginResponse codes but mean different
	 * things: 200 here is a register code already in use, while there it is a wrong password.
	 */
	@Transient
	public final static int ERROR_WRONG_REGISTER_CODE = 100;
	@Transient
	public final static int ERROR_REGISTER_CODE_ALREADY_IN_USE = 200;
	@Transient
	public final static int ERROR_SERVER_EXCEPTION = 300;
	@Transient
	public final static int ERROR_CONFIRM_E_MAIL = 400;
    @Transient
	public final static int ERROR_TAN_SMS_EXCEEDED = 700;
	
	/**
	 * null unless filled by deserialization or one of the setters below; the two getters then throw
	 * NullPointerException. The error code is a String, so callers must convert it before comparing
	 * with the int constants.
	 */
	@Element(name="registerStatus", required=false)
	private RegisterStatus status;
	
    public String getErrorCode() { return this.status.code; }
    public void setErrorCode(String code) { ensureStatus(); this.status.code = code; }
    public void setClientID(String clientID) { ensureStatus(); this.status.clientID = clientID; }

    private void ensureStatus() {
        if (this.status == null) {
            this.status = new RegisterStatus();
        }
    }
    public String getClientID() { return this.status.clientID; }
}
