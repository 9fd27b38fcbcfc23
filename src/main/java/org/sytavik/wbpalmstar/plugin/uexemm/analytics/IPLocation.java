package org.sytavik.wbpalmstar.plugin.uexemm.analytics;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import org.sytavik.wbpalmstar.base.ResoureFinder;

/** Asks the IP-location service (string resource ip_location_host) where the device is seen, by appId. */
public class IPLocation {

    static final Map<String, String> locations = new HashMap<String, String>();

    public static void getIPLocation(final Context ctx, final String appId) {
        final String url = ResoureFinder.getInstance().getString(ctx, "ip_location_host");
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... args) {
                String location = AnalyticsHttpClient.sendPostData("", url, ctx);
                synchronized (locations) {
                    locations.put(appId, location.trim());
                }
                return null;
            }
        }.execute();
    }
}
