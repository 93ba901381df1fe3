package com.renmeren.shoppings;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * Blocking HTTP call that returns the response body, or null when the call fails.
 */
public class ServiceHandler {

    public final static int GET = 1;

    /**
     * Only GET (1) is made; any other method gives null. A status other than 200 gives null.
     */
    public String makeServiceCall(String url, int method) {
        if (method != GET)
            return null;
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(new HttpGet(url));
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
                return null;
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (IOException e) {
            Log.e("ServiceHandler", e.toString());
            return null;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
