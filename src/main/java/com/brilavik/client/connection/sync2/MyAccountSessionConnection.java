/*
 * Obtains a server session id by posting a timestamp to the myaccountlogin endpoint and reading
 * the JSESSIONID cookie that the HTTP client kept.
 */
package com.brilavik.client.connection.sync2;

import android.content.Context;

import com.brilavik.client.R;

import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class MyAccountSessionConnection extends GenericConnection {

    public MyAccountSessionConnection(Context cxt) {
        super(Object.class, cxt);
    }

    public String getSession() throws Exception {

        String session = null;

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("timestamp", System.currentTimeMillis());
        // Passing true makes post return the still-open client instead of a parsed body, so its
        // cookie store can be read; the reply body is ignored.
        DefaultHttpClient client = (DefaultHttpClient) post(null, null,
                jsonObject, getPublicKey(), true);

        CookieStore cookieStore = client.getCookieStore();
        List<Cookie> cookies = cookieStore.getCookies();

        // The first cookie named JSESSIONID wins; without one the method returns null.
        for (Cookie cookie : cookies) {

            if (cookie.getName().equals("JSESSIONID")) {

                session = cookie.getValue();
                break;
            }
        }
        // Needed because post skips shutdown when it returns the client.
        client.getConnectionManager().shutdown();

        return session;
    }

    @Override
    protected String getUrl() {
        return cxt.getString(R.string.myAccountURL)
                + "/core/starfall/auth/myaccountlogin";
    }

}
