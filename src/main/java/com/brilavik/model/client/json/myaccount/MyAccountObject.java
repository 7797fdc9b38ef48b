package com.brilavik.model.client.json.myaccount;

/**
 * The user's account as the server's getAccount answers it (JSON, keys = field names).
 */
public class MyAccountObject {

    private String username;
    private String email;
    /**
     * The number SMS are sent to.
     */
    private String pushMsisdn;
    private String firstname;
    private String lastname;

    /**
     * @return the login name
     */
    public String getUsername() {
        return username;
    }

    /**
     * @return the e-mail address
     */
    public String getEmail() {
        return email;
    }

    /**
     * @return the number SMS are sent to
     */
    public String getPushMsisdn() {
        return pushMsisdn;
    }

    /**
     * @return the first name
     */
    public String getFirstname() {
        return firstname;
    }

    /**
     * @return the last name
     */
    public String getLastname() {
        return lastname;
    }
}
