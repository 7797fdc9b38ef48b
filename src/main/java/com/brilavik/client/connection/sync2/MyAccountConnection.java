/*
 * Fetches the account record from /getAccount directly below the shared base and caches its last
 * name in Controller.
 */
package com.brilavik.client.connection.sync2;

import android.content.Context;
import android.util.Log;

import com.brilavik.client.Controller;
import com.brilavik.model.client.json.myaccount.MyAccountObject;

public class MyAccountConnection extends GenericConnection {

    public MyAccountConnection(Context cxt) {
        super(MyAccountObject.class, cxt);
    }

    /**
     * Retrieves the {@link MyAccountObject} and stores its last name
     * @return and instance of {@link MyAccountObject}
     * @throws Exception
     */
    public MyAccountObject getMyAccount() throws Exception {
        // If the reply parses to null, getLastname throws; the error is logged and null is
        // returned with no name stored.
        MyAccountObject account = (MyAccountObject) get("/getAccount");
        try {
            String lastName = account.getLastname();
            Controller.getInstance(cxt).setLastName(lastName);
        } catch (Exception e) {
            Log.e("", "", e);
        }
        return account;
    }
    
    @Override
    protected String getUrl() {
        return getURL(cxt);
    }
}
