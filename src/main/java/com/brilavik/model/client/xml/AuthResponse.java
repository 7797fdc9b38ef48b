/*
 * Mutable result of a login attempt. errorCode starts at OK (-1), and the string fields (user
 * name, password, client id, device id, register code, error message) stay null until a setter
 * fills them. Unlike the XML response types in the same package, it carries no serialization
 * annotations.
 */
package com.brilavik.model.client.xml;

/**
 * Klasse um Ergebnisse des Logins in den Klasseninstanzen abzulegen.
 *
 */
public class AuthResponse
{
    /**
     * Error codes share one int space with OK and OK_MISSING_INFORMATION, so every value must stay
     * distinct. The set equals LoginResponse's codes plus ERROR_USER_EXISTS.
     */
    public static final int ERROR_WRONG_PASSWORD = 200;
    public static final int ERROR_WRONG_USER = 400;
    public static final int ERROR_NOT_ACTIVE = 700;
    public static final int ERROR_SERVER_EXCEPTION = 600;
    public static final int ERROR_LOGIN_FAILED = 800;
    public static final int ERROR_USER_EXISTS = 500;
    public static final int ERROR_DEVICE_LIMIT = 900;
    
    public static final int OK = -1;
    public static final int OK_MISSING_INFORMATION = 2;

    /**
     * Defaults to OK, so a new instance reports success until setErrorCode is called.
     */
    private int errorCode = OK;
    private String userName = null;
    private String password = null;
    private String errorMsg = null;
    private String clientId = null;
    private String mtcDeviceId = null;
    private String registerCode = null;

    /* getter */
    public int getErrorCode() { return errorCode; }
    public String getUserName() { return userName; }
    public String getPassword() { return password; }
    public String getClientId() { return clientId; }
    public String getMtcDeviceId() { return mtcDeviceId; }
    public String getRegisterCode() { return registerCode; }
    /**
     * Static accessor for the OK constant, -1.
     */
    public static int getOk() { return OK; }
    public String getErrorMsg() { return errorMsg; }

	/* setter */
    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
    public void setUserName(String userName) { this.userName = userName; }
    public void setPassword(String password) { this.password = password; }
    public void setClientId(String clientId) { this.clientId = clientId; }
    public void setMtcDeviceId(String mtcDeviceId) { this.mtcDeviceId = mtcDeviceId; }
    public void setRegisterCode(String registerCode) { this.registerCode = registerCode; }
    public void setErrorMsg(String errorMsg) { this.errorMsg = errorMsg; }
}
